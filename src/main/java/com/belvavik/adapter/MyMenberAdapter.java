/*
 * List adapter for members: it holds a list of MenberInfo, shows one row per entry, and reuses row
 * views through a holder kept as the view's tag.
 */
package com.belvavik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvavik.application.R;
import com.belvavik.modle.MenberInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的会员列表
 */
public class MyMenberAdapter extends BaseAppAdapter {

    private Context mContext;
    private List<MenberInfo> mData;

    public MyMenberAdapter(Context context) {
        super(context);
        mContext = context;
        // Starts empty, so getCount is 0 before setData.
        mData = new ArrayList<MenberInfo>();
    }

    /**
     * Null is ignored; the caller's list is stored as it is, so the owner calls
     * notifyDataSetChanged after changing it.
     */
    public void setData(List<MenberInfo> data) {
        if (data != null) {
            mData = data;
        }
    }

    public List<MenberInfo> getData() {
        return mData;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position stands as the id, so ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	Holder holder;
    	// A row is inflated only when no recycled view comes in; the holder stored as tag lets
    	// recycled rows skip findViewById.
    	if(convertView==null){
    		holder=new Holder();
    		// Inflating with a null parent means the root's layout params from the XML are not
    		// applied.
    		convertView=LayoutInflater.from(mContext).inflate(R.layout.item_activity_my_menber, null);
    		holder.name=(TextView) convertView.findViewById(R.id.item_activity_my_menber_name);
    		holder.phone=(TextView) convertView.findViewById(R.id.item_activity_my_menber_phone);
    		holder.time=(TextView) convertView.findViewById(R.id.item_activity_my_menber_time);
    		convertView.setTag(holder);
    	}else{
    		holder=(Holder)convertView.getTag();
    	}
    	// The name view shows the member's level.
    	holder.name.setText(mData.get(position).getLevel());
    	holder.phone.setText(mData.get(position).getPhone());
    	holder.time.setText(mData.get(position).getRegisterTime());
    	return convertView;
    }

    class Holder {
    	public TextView  name;
    	public TextView  phone;
    	public TextView  time;
    }
}
