/*
 * Turns a list of GoodsInfo into order rows that show the name and the money amount with two
 * decimals. setData swaps in the list, and getCount and getItem read it by position. getView fills
 * one row, inflating item_order_listview only when no recycled view is offered; otherwise it pulls
 * the cached Holder from the view's tag.
 */
package com.belvavik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvavik.application.R;
import com.belvavik.modle.GoodsInfo;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class OrderGoodAdapter extends BaseAppAdapter {

	/**
	 * Formats amounts with exactly two decimals, so 7 shows as 7.00.
	 */
	DecimalFormat df = new DecimalFormat("0.00");
	/**
	 * 数据源
	 */
	private List<GoodsInfo> mData;

	private Context mContext;

	public OrderGoodAdapter(Context context) {
		super(context);
		this.mContext = context;
		mData = new ArrayList<GoodsInfo>();
	}

	/**
	 * Keeps the current list when given null; a non-null list is stored by reference, so later
	 * edits the caller makes to it reach this adapter too.
	 */
	public void setData(List<GoodsInfo> data) {
		if (data != null) {
			mData = data;
		}
	}

	public List<GoodsInfo> getData() {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;

		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_order_listview, null);
			holder.goodsName = (TextView) convertView
					.findViewById(R.id.iv_activity_check_order_goods_name);
			holder.price = (TextView) convertView
					.findViewById(R.id.iv_activity_check_order_goods_price);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		holder.goodsName.setText(mData.get(position).getName());
		holder.price.setText(df.format(Double.valueOf(mData.get(position)
				.getMoney())));

		return convertView;
	}

	class Holder {
		public TextView goodsName;
		public TextView price;
	}
}
