/*
 * Feeds a list view with balance records: setData swaps in a new list by reference (a null list is
 * ignored and the old one kept), getCount and getItem read that list, and getView fills one
 * recycled row per record with its serial number, date, formatted amount and remark. Because the
 * list is kept by reference and not copied, edits the caller makes to it show once the view is
 * redrawn.
 */
package com.belvavik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvavik.application.R;
import com.belvavik.modle.BalanceInfo;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class BalanceAdapter extends BaseAppAdapter {

	private Context mContext;
	private List<BalanceInfo> mData;
	public BalanceAdapter(Context context) {
		super(context);
		mContext = context;
		// Starts empty, so getCount returns 0 and nothing is drawn before the first setData.
		mData = new ArrayList<BalanceInfo>();
	}
	  public void setData(List<BalanceInfo> data) {
	        if (data != null) {
	            mData = data;
	        }
	    }

	    public List<BalanceInfo> getData() {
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
	    
	    /**
	     * Shared by every row and always gives two decimals, e.g. 12.5 becomes "12.50" and 3
	     * becomes "3.00".
	     */
	    DecimalFormat df = new DecimalFormat("0.00");
	
	    @Override
	    public View getView(final int position, View convertView, ViewGroup parent) {
	    	Holder holder;
	    	// The first time a row is needed it is inflated and its four text views are cached in
	    	// a Holder stored as the view's tag; a recycled view hands that Holder back, so no
	    	// lookups repeat.
	    	if(convertView==null){
	    		holder=new Holder();
	    		convertView=LayoutInflater.from(mContext).inflate(R.layout.item_activity_balance, null);
	    		holder.serialNo=(TextView)convertView.findViewById(R.id.item_activity_balance_title);
	    		holder.recordDate=(TextView)convertView.findViewById(R.id.item_activity_balance_time);
	    		holder.changeMoney=(TextView)convertView.findViewById(R.id.item_activity_balance_money);
	    		holder.remark=(TextView)convertView.findViewById(R.id.item_activity_balance_money_money);
	    		convertView.setTag(holder);
	    	}else{
	    		holder=(Holder)convertView.getTag();
	    	}
	    	holder.serialNo.setText(mData.get(position).getSerialNo());
	    	holder.recordDate.setText(mData.get(position).getRecordDate());
	    	// The amount is turned into a Double and then formatted, so a change of 12.5 is shown
	    	// as "¥ 12.50".
	    	Double  d = Double.valueOf(mData.get(position).getChangeMoney());
	    	holder.changeMoney.setText("¥ "+df.format(d));
	    	// The remark is written only when it is non-null and non-empty; else a reused row's is cleared.
	    	if(mData.get(position).getRemark()!=null && !"".equals(mData.get(position).getRemark())){
	    		holder.remark.setText(mData.get(position).getRemark());
	    	}else{
	    		holder.remark.setText("");
	    	}
	    	
	        return convertView;
	    }

	    class Holder {
	    	public TextView serialNo;
	    	public TextView recordDate;
	    	public TextView changeMoney;
	    	public TextView remark;
	    }
	}
