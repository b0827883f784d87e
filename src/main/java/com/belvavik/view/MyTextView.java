package com.belvavik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvavik.application.R;

/**
 * Shows a goods name and price pair. The one-argument constructor inflates its layout into this
 * LinearLayout and looks up both TextViews, and setData then fills them with fixed text.
 */
public class MyTextView extends LinearLayout {
	private TextView goodsName;
	private TextView price;
	public MyTextView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.item_layout_mytextview,this);
		init();
	}
	
	public MyTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
	}

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}
	/**
	 * 初始化控件
	 */
	private void init(){
		goodsName = (TextView) findViewById(R.id.item_ll_order_goods_name);
		price = (TextView) findViewById(R.id.item_ll_order_goods_price);
		
	}
	
	/**
	 * Each call writes the same fixed label and the price 228, replacing any earlier text.
	 */
	public void setData(){
		goodsName.setText("机油：");
		price.setText("228");
	}

}
