/*
 * Lists orders. Each row shows the order number, a state label, a service icon, the total and the
 * creation time above a nested list of the order's goods. On every bind a fresh OrderGoodsAdapter
 * is set on the row's inner ListView, and only after that is
 * UtilityListview.setListViewHeightBasedOnChildren called on it. Tapping the row header or any
 * goods item opens OrderDetailsActivity with the same order.
 */
package com.belvavik.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belvavik.activity.OrderDetailsActivity;
import com.belvavik.application.R;
import com.belvavik.modle.OrderInfo;
import com.belvavik.util.UtilityListview;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class OrderAdapter extends BaseAppAdapter {

	/**
	 * Holds only the goods adapter made in the last bind; each row's inner ListView keeps its own
	 * adapter.
	 */
	private OrderGoodsAdapter goodsAdapter;
    private Context mContext;
    private List<OrderInfo> mData;
  
    public OrderAdapter(Context context) {
        super(context);
        mContext = context;
        // Starts empty, so no rows are drawn until setData.
        mData = new ArrayList<OrderInfo>();
    }

    public void setData(List<OrderInfo> data) {
        if (data != null) {
            mData = data;
        }
    }

    public List<OrderInfo> getData() {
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
    public void notifyDataSetChanged() {
    	// Only calls the superclass, which tells the list view to rebind every visible row.
    	super.notifyDataSetChanged();
    }

    /**
     * Formats the total with two decimals, e.g. 88 gives "88.00" and 12.345 gives "12.35".
     */
    DecimalFormat df=new DecimalFormat("0.00");
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	Holder holder;
    	// A new row is inflated and its seven views are cached in a Holder kept as the tag;
    	// recycled rows reuse them.
    	if(convertView==null){
    		holder=new Holder();
    		convertView=LayoutInflater.from(mContext).inflate(R.layout.item_activity_order, null);
    		holder.orderNum=(TextView)convertView.findViewById(R.id.item_activity_order_number);
    		holder.type=(TextView)convertView.findViewById(R.id.item_activity_order_service_type);
    		holder.totalMoney=(TextView)convertView.findViewById(R.id.item_activity_order_total_price);
    		holder.createTime=(TextView)convertView.findViewById(R.id.item_activity_order_create_time);
    		holder.serviceType=(ImageView)convertView.findViewById(R.id.item_activity_order_service_type_image);
    		holder.layoutParent = (LinearLayout)convertView.findViewById(R.id.item_activity_order_line_out);
    		holder.listView=(ListView) convertView.findViewById(R.id.listview_listview_hhahaha);
    		convertView.setTag(holder);
    	}else{
    		holder=(Holder)convertView.getTag();
    	}
    	holder.orderNum.setText(mData.get(position).getOrderNo());
    	// State codes "0" to "4" map to fixed labels; any other code leaves the label a recycled
    	// row already shows.
    	if (mData.get(position).getOrderState().equals("0")) {
			holder.type.setText("新订单");
		}else if (mData.get(position).getOrderState().equals("1")) {
			holder.type.setText("待销费");
		}else if (mData.get(position).getOrderState().equals("2")) {
			holder.type.setText("用户已取消");
		}else if (mData.get(position).getOrderState().equals("3")) {
			holder.type.setText("订单已消费");
		}else if (mData.get(position).getOrderState().equals("4")) {
			holder.type.setText("订单已评价");  
		}
    	// Four project type names map to the main_option1 to main_option4 icons; any other name
    	// leaves the icon unchanged.
    	if (mData.get(position).getProjectType().equals("保养")) {
    		holder.serviceType.setBackgroundResource(R.drawable.main_option1);
		}
    	else if (mData.get(position).getProjectType().equals("美容")) {
    		holder.serviceType.setBackgroundResource(R.drawable.main_option2);
		}
    	else if (mData.get(position).getProjectType().equals("洗车")) {
    		holder.serviceType.setBackgroundResource(R.drawable.main_option3);
		}
    	else if (mData.get(position).getProjectType().equals("装潢")) {
    		holder.serviceType.setBackgroundResource(R.drawable.main_option4);
		}
    	// The total is converted to a Double and then formatted, so "88" is shown as "88.00".
    	holder.totalMoney.setText(df.format(Double.valueOf(mData.get(position).getTotalMoney())));
    	holder.createTime.setText(mData.get(position).getCreateTime());
    	// The goods list goes straight into a new adapter, and the nested list is resized after
    	// the adapter is set.
    	if (mData.get(position).getGoodsList() != null) {
			goodsAdapter=new OrderGoodsAdapter(mContext);
			goodsAdapter.setData(mData.get(position).getGoodsList());
			holder.listView.setAdapter(goodsAdapter);
			UtilityListview.setListViewHeightBasedOnChildren(holder.listView);
		} else {
			// An order without goods shows none, not the goods of the order this row showed before.
			holder.listView.setAdapter(new OrderGoodsAdapter(mContext));
			UtilityListview.setListViewHeightBasedOnChildren(holder.listView);
		}
    	
    	// Tapping the row header opens the details of this row's order.
    	holder.layoutParent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext, OrderDetailsActivity.class);
				// The order goes under the key "OrderDetailsInfo".
				intent.putExtra("OrderDetailsInfo", mData.get(position));
				mContext.startActivity(intent);
			}
		});
     
    	// A tap on any goods item ignores which item was tapped and opens the whole order under
    	// the same key as the header.
    	holder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		   @Override 
    		   public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) { 
    			   	Intent intent = new Intent(mContext, OrderDetailsActivity.class);
    			   	intent.putExtra("OrderDetailsInfo", mData.get(position));
    			   	mContext.startActivity(intent);
    		   } 
    	});
    	return convertView;
    }

    class Holder {
    	public TextView  orderNum;
    	public TextView  type;
    	public TextView  totalMoney;
    	public TextView createTime;
    	public ImageView serviceType;
    	public LinearLayout layoutParent;
    	public ListView listView;
    }
}
