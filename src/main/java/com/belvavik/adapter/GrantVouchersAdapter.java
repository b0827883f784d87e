/*
 * Lists members, each with a check icon that the user toggles on its own, so any number of members
 * can be checked at once. The checked state is stored on each MenberInfo object, and getData hands
 * back that same list, so the caller can read which members are checked. getView binds the phone,
 * registration time and level, and redraws all rows after each toggle.
 */
package com.belvavik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvavik.application.R;
import com.belvavik.modle.MenberInfo;

import java.util.ArrayList;
import java.util.List;

public class GrantVouchersAdapter extends BaseAppAdapter {

	
    private Context mContext;
    private List<MenberInfo> mData;
  
    public GrantVouchersAdapter(Context context) {
        super(context);
        mContext = context;
        // Starts empty, so nothing is listed before setData.
        mData = new ArrayList<MenberInfo>();
    }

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
        return position;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	Holder holder;
    	// A new row is inflated and its views are cached in a Holder kept as the tag; recycled
    	// rows reuse them.
    	if(convertView==null){
    		holder=new Holder();
    		convertView=LayoutInflater.from(mContext).inflate(R.layout.item_activity_grant_vouchers, null);
    		holder.select=(ImageView) convertView.findViewById(R.id.activity_grant_vouchers_alone);
    		holder.phone=(TextView) convertView.findViewById(R.id.activity_grant_vouchers_phone);
    		holder.time=(TextView) convertView.findViewById(R.id.activity_grant_vouchers_time);
    		holder.name=(TextView) convertView.findViewById(R.id.activity_grant_vouchers_menbers);
    		convertView.setTag(holder);
    	}else{
    		holder=(Holder)convertView.getTag();
    	}
    	// Both branches set the icon, so a recycled row always shows the checked state of its
    	// current member.
    	if (mData.get(position).isSellected()) {
			holder.select.setBackgroundResource(R.drawable.gou_vouchers_xxhdpi);
		}else {
			holder.select.setBackgroundResource(R.drawable.gou_vourchers_kong_xxhdpi);
		}
    	// Only the icon reacts to taps, not the whole row. Each tap flips this member's flag and
    	// redraws, and no other member is touched.
    	holder.select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (mData.get(position).isSellected()) {
					mData.get(position).setSellected(false);
				}else {
					mData.get(position).setSellected(true);
				}
				notifyDataSetChanged();
			}
		});
    	holder.phone.setText(mData.get(position).getPhone());
    	holder.time.setText(mData.get(position).getRegisterTime());
    	// The view held as name shows the member's level.
    	holder.name.setText(mData.get(position).getLevel());
    	return convertView;
    }

    class Holder {
    	public ImageView select;
    	public TextView  phone;
    	public TextView  time;
    	public TextView  name;
    }
}
