/*
 * Lists notices of two message types, "1" for a plain notice and "2" for an order notice, with a
 * red dot driven by a status code. getView picks the icon and body text from the type, shows or
 * hides the dot from the status, and puts a click listener on the row layout. The listener opens
 * NewsActivity or OrderDetailsActivity according to the same type code.
 */
package com.belvavik.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvavik.activity.NewsActivity;
import com.belvavik.activity.OrderDetailsActivity;
import com.belvavik.application.R;
import com.belvavik.modle.NoticeInfo;

import java.util.ArrayList;
import java.util.List;

public class NoticeCenterAdapter extends BaseAppAdapter {

    private Context mContext;
    private List<NoticeInfo> mData;

    public NoticeCenterAdapter(Context context) {
        super(context);
        mContext = context;
        // Starts empty, so getCount is 0 until setData supplies notices.
        mData = new ArrayList<NoticeInfo>();
    }

    public void setData(List<NoticeInfo> data) {
        if (data != null) {
            mData = data;
        }
    }

    public List<NoticeInfo> getData() {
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
    	// A new row is inflated and its six views are cached in a Holder set as the tag; a
    	// recycled row gets them back.
    	if(convertView==null){
    		holder=new Holder();
    		convertView=LayoutInflater.from(mContext).inflate(R.layout.item_activity_notice_center, null);
    		holder.icon=(ImageView)convertView.findViewById(R.id.item_notice_center_iv_pictuer);
    		holder.spot=(ImageView)convertView.findViewById(R.id.item_notice_center_tv_pictuer_right_corner);//小红点
    		holder.title=(TextView)convertView.findViewById(R.id.item_notice_center_tv_title);
    		holder.time=(TextView)convertView.findViewById(R.id.item_notice_center_tv_time);
    		holder.content=(TextView) convertView.findViewById(R.id.item_notice_center_tv_context);
    		holder.layout=(LinearLayout) convertView.findViewById(R.id.notice_centen_jump_to_next);
    		convertView.setTag(holder);
    	}else{
    		holder=(Holder)convertView.getTag();
    	}
    	// Type "1" shows the notice's own details and type "2" shows fixed text. For any other
    	// code neither the icon nor the body is set, so a recycled row keeps what it showed
    	// before.
    	if ("1".equals(mData.get(position).getMessageType())) {//通知
    		holder.icon.setBackgroundResource(R.drawable.xi_tong_tong_zhi);
    		holder.content.setText(mData.get(position).getDetails());
		}else if ("2".equals(mData.get(position).getMessageType())) {//订单
			holder.icon.setBackgroundResource(R.drawable.ic_complete_pay);
			holder.content.setText("您有新订单 请点击查看");
		}
    	// Status "0" shows the dot and "1" hides it with GONE, so it takes no space; any other
    	// code leaves its visibility unchanged.
    	if ("0".equals(mData.get(position).getStatue())) {
			holder.spot.setVisibility(View.VISIBLE);
		}else if ("1".equals(mData.get(position).getStatue())) {
			holder.spot.setVisibility(View.GONE);
		}
    	holder.title.setText(mData.get(position).getTitle());
    	holder.time.setText(mData.get(position).getCreateTime());
     	
    	// The listener captures this row's position. A type other than "1" or "2" opens nothing.
    	holder.layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				//消息中心
				if ("1".equals(mData.get(position).getMessageType())) {
					Intent intent = new Intent(mContext, NewsActivity.class);
					// Both targets get the item under the key "NoticeInfo".
					intent.putExtra("NoticeInfo", mData.get(position));
					mContext.startActivity(intent);
				}
				
				//订单详情
				if ("2".equals(mData.get(position).getMessageType())) {
					Intent intent = new Intent(mContext, OrderDetailsActivity.class);
					intent.putExtra("NoticeInfo", mData.get(position));
					mContext.startActivity(intent);
				}
				
			}
		});
    	return convertView;
    }

    class Holder {
    	public ImageView icon;
    	public ImageView spot;
    	public TextView  title;
    	public TextView  time;
    	public TextView  content;
    	public LinearLayout layout;
    }
}
