/*
 * Shows coupons in a list where clicks keep one coupon selected: choosing a coupon clears the one
 * this adapter chose before. getView binds each coupon and puts a click listener on its row
 * layout. The listener flips selection flags held on the CouponInfo objects themselves and calls
 * notifyDataSetChanged, which redraws every visible row from those flags. currIndex remembers the
 * position last selected by a click.
 */
package com.belvavik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvavik.application.R;
import com.belvavik.modle.CouponInfo;

import java.util.ArrayList;
import java.util.List;

public class CouponAdapter extends BaseAppAdapter {

    private Context mContext;
    private List<CouponInfo> mData;
	/**
	 * -1 means no coupon has been selected by a click yet; otherwise it is the position last set
	 * to selected.
	 */
	private int currIndex = -1;
    public CouponAdapter(Context context) {
        super(context);
        mContext = context;
        // Starts empty, so the list shows nothing until setData supplies coupons.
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
    	// A new row is inflated and its nine views are cached in a Holder kept as the view's tag;
    	// a recycled row reuses them.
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
    		convertView.setTag(holder);
    	}else{
    		holder=(Holder)convertView.getTag();
    	}
    	// Both branches set the two marks and the header background, so a recycled row never keeps
    	// the look of the coupon it showed before.
    	if (mData.get(position).isSellected()) {
    		holder.select.setVisibility(View.VISIBLE);
    		holder.choose.setVisibility(View.VISIBLE);
    		holder.top.setBackgroundResource(R.drawable.coupon_top_blue);
		} else {
			holder.select.setVisibility(View.INVISIBLE);
    		holder.choose.setVisibility(View.INVISIBLE);
    		holder.top.setBackgroundResource(R.drawable.dan_lan);
		}
    	// A fresh listener is attached on each bind, capturing this row's position and replacing
    	// the one left from the row's earlier use.
    	holder.layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicking a selected coupon only clears it. Otherwise the coupon at currIndex is
				// cleared first: with currIndex 2, clicking row 5 clears coupon 2, selects coupon
				// 5 and sets currIndex to 5.
				if (mData.get(position).isSellected()) {
					mData.get(position).setSellected(false);
				} else {
					if (currIndex >= 0)
					{
						mData.get(currIndex).setSellected(false);
					}
					mData.get(position).setSellected(true);
					currIndex = position;
				}
				// Redraws all rows so the old choice loses its marks and the new one gains them.
				notifyDataSetChanged();
			}
		});
    	holder.name.setText(mData.get(position).getName());
    	holder.typeName.setText(mData.get(position).getServiceName());
    	// The limit text reads "满" + limit + "元可用", so a limit of 100 gives "满100元可用".
    	holder.LimtPrice.setText("满"+mData.get(position).getLimitPrice()+"元可用");
    	holder.time.setText(mData.get(position).getStartDate()+"——"+mData.get(position).getEndDate());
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
    }
}
