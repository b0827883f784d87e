/*
 * Lists coupons without selection: each row is coloured by whether its coupon is available, and
 * tapping a row opens that coupon's detail screen. setData swaps in the list by reference and
 * ignores null. getView inflates the same row layout as the selectable coupon list, caches its
 * views in a Holder and rebinds every field on each call, attaching a new click listener each
 * time.
 */
package com.belvavik.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvavik.activity.VouchersDetailsActivity;
import com.belvavik.application.R;
import com.belvavik.modle.CouponInfo;

import java.util.ArrayList;
import java.util.List;

public class CouponSelectAdapter extends BaseAppAdapter {

    private Context mContext;
    private List<CouponInfo> mData;

    public CouponSelectAdapter(Context context) {
        super(context);
        mContext = context;
        // Starts empty, so getCount is 0 until setData is called.
        mData = new ArrayList<CouponInfo>();
    }

    public void setData(List<CouponInfo> data) {
        if (data != null) {
            mData = data;
        }
    }

    public List<CouponInfo> getData() {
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
    	// A new row is inflated and ten views, including the extra title, are cached in a Holder
    	// set as the view's tag; a recycled row gets them back from the tag.
    	if(convertView==null){
    		holder=new Holder();
    		convertView=LayoutInflater.from(mContext).inflate(R.layout.item_activity_coupon, null);
    		holder.layout=(RelativeLayout) convertView.findViewById(R.id.item_coupon_layout_parent);
    		holder.select=(ImageView)convertView.findViewById(R.id.item_coupon_top_selsec);
    		holder.top=(ImageView)convertView.findViewById(R.id.item_coupon_top_gray);
    		holder.name=(TextView)convertView.findViewById(R.id.item_coupon_money_title);
    		holder.typeName=(TextView)convertView.findViewById(R.id.item_coupon_type_name);
    		holder.LimtPrice=(TextView)convertView.findViewById(R.id.item_coupon_limit_price);
    		holder.choose=(TextView)convertView.findViewById(R.id.item_coupon_alreandy_choose);
    		holder.time=(TextView)convertView.findViewById(R.id.item_coupon_end_time);
    		holder.couponPrice=(TextView)convertView.findViewById(R.id.item_coupon_money);
    		// This title view is coloured grey for unavailable coupons and orange for usable ones.
    		holder.title=(TextView)convertView.findViewById(R.id.tt_tt_tt);
    		convertView.setTag(holder);
    	}else{
    		holder=(Holder)convertView.getTag();
    	}
    	// The selection marks are hidden in both branches. The header background and the price and
    	// title colours differ, and both branches set them, so a recycled row takes the look of the
    	// coupon it now shows.
    	if (mData.get(position).isIsAvailable()) {
    		holder.select.setVisibility(View.INVISIBLE);
    		holder.choose.setVisibility(View.INVISIBLE);
    		holder.top.setBackgroundResource(R.drawable.coupon_top_blue);
    		holder.couponPrice.setTextColor(mContext.getResources().getColor(R.color.orange));
    		holder.title.setTextColor(mContext.getResources().getColor(R.color.orange));
		}  else if (!mData.get(position).isIsAvailable()) {
			holder.select.setVisibility(View.INVISIBLE);
    		holder.choose.setVisibility(View.INVISIBLE);
    		holder.top.setBackgroundResource(R.drawable.coupon_top_gray);
    		holder.couponPrice.setTextColor(mContext.getResources().getColor(R.color.gary));
    		holder.title.setTextColor(mContext.getResources().getColor(R.color.gary));
		}
    	// The listener captures this row's position and starts the detail activity from the
    	// adapter's context.
    	holder.layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, VouchersDetailsActivity.class);
				// The coupon is passed under the key "CouponDetials", and the receiving activity
				// must read that exact spelling.
				intent.putExtra("CouponDetials", mData.get(position));
				mContext.startActivity(intent);
			}
		});
    	// These texts are set for every coupon, whatever its availability.
    	holder.name.setText(mData.get(position).getName());
    	holder.typeName.setText(mData.get(position).getServiceName());
    	// Shows "满" + limit + "元可用", so a limit of 50 reads "满50元可用".
    	holder.LimtPrice.setText("满"+mData.get(position).getLimitPrice()+"元可用");
    	// Start and end dates are joined with "至", which reads as a range from the first date to
    	// the second.
    	holder.time.setText(mData.get(position).getStartDate()+"至"+mData.get(position).getEndDate());
    	holder.couponPrice.setText(mData.get(position).getShowPrice());
    	return convertView;
    }

    class Holder {
    	public RelativeLayout layout;
    	public ImageView select;
    	public ImageView top;
    	private TextView  name;
    	public TextView  typeName;
    	public TextView  LimtPrice;
    	public TextView  choose;
    	public TextView time;
    	public TextView  couponPrice;
    	public TextView title;
    }
}
