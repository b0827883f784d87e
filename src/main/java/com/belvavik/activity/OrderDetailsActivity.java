/*
 * Shows one order's details: a header view with status, order number, phone, car, time and
 * service, a list of goods through the adapter, and a footer with the total amount. The order
 * number comes from the "OrderDetailsInfo" extra or, if that is absent, from the details of the
 * "NoticeInfo" extra. getData fetches the order and fills every view from the same parsed source
 * object.
 */
package com.belvavik.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.belvavik.adapter.OrderDetialsGoodsAdapter;
import com.belvavik.application.Constant;
import com.belvavik.application.R;
import com.belvavik.http.BaseResponse;
import com.belvavik.http.RequestListener;
import com.belvavik.http.VolleyHttpClient;
import com.belvavik.modle.NoticeInfo;
import com.belvavik.modle.OrderDetialsIn;
import com.belvavik.modle.OrderInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

public class OrderDetailsActivity extends BaseActivity implements
		OnClickListener {
	private Button back;
	private ListView list;
	private TextView orderType, orderNum, phone, carType, createTime,
			serviceType, totalMoney;
	private OrderDetialsGoodsAdapter adapter;
	private View handerView, footerView;
	/**
	 * Formats the total with two decimals, for example 12.5 becomes "12.50".
	 */
	DecimalFormat df = new DecimalFormat("0.00");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detial);
		initView();
		setData();
		setListener();
	}

	private NoticeInfo noticeInfo;
	private OrderInfo mData;

	private void initView() {
		// Both extras are read, and either may be absent; setData decides which one supplies the
		// order number.
		noticeInfo = (NoticeInfo) getIntent()
				.getSerializableExtra("NoticeInfo");
		mData = (OrderInfo) getIntent()
				.getSerializableExtra("OrderDetailsInfo");
		back = (Button) findViewById(R.id.iv_activity_order_detial_back);
		list = (ListView) findViewById(R.id.ptrlv_activity_order_detial_list);
		// Header and footer are inflated without a parent and are attached to the list in setData.
		handerView = getLayoutInflater().inflate(
				R.layout.activity_order_detial_header_view, null);
		orderType = (TextView) handerView
				.findViewById(R.id.activity_order_detial_staue);
		orderNum = (TextView) handerView
				.findViewById(R.id.activity_order_detial_order);
		phone = (TextView) handerView
				.findViewById(R.id.activity_order_detial_phone);
		carType = (TextView) handerView
				.findViewById(R.id.activity_order_detial_car_type);
		createTime = (TextView) handerView
				.findViewById(R.id.activity_order_detial_create_time);
		serviceType = (TextView) handerView
				.findViewById(R.id.activity_order_detial_order_service_type);
		footerView = getLayoutInflater().inflate(
				R.layout.activity_order_detial_footer_view, null);
		totalMoney = (TextView) footerView
				.findViewById(R.id.activity_order_detial_order_total_money);
		adapter = new OrderDetialsGoodsAdapter(this);
	}

	private void setData() {
		// The header and footer are added before setAdapter, which older Android versions require
		// for header views.
		list.addHeaderView(handerView);
		list.addFooterView(footerView);
		list.setAdapter(adapter);
		// The OrderInfo extra takes precedence. The notice's details are used as the order number
		// only when it is absent. With neither extra, no request is made and the views keep their
		// layout defaults.
		if (mData != null) {
			getData(mData.getOrderNo());
		} else if (noticeInfo != null) {
			getData(noticeInfo.getDetails());
		}

	}

	private void setListener() {
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_activity_order_detial_back:
			finish();
			break;
		default:
			break;
		}
	}

	public void getData(String orderNo) {
		getlDialog().show();
		// 获取单例请求类的实例
		VolleyHttpClient volleyClient = VolleyHttpClient.getInstance(this);
		// 设置请求头参数
		Map<String, String> headers = new HashMap<String, String>();
		// Unlike the order list screen, this checks userInfo itself for null and sends the header
		// under "Token".
		if (Constant.userInfo != null) {
			if (Constant.userInfo.getAccess_token() != null
					&& !"".equals(Constant.userInfo.getAccess_token())) {
				headers.put("Token", Constant.userInfo.getAccess_token());
			}
		}

		// 设置请求参数
		Map<String, String> params = new HashMap<String, String>();
		params.put("orderNo", orderNo);
		// Sends a GET to the detail URL with orderNo as the only parameter.
		volleyClient.get(Constant.getOrderDetailUrl, params, headers, 1,
				new RequestListener() {

					@Override
					public void onRequestSuccess(BaseResponse response) {
						System.out.println(response);
						OrderDetialsIn orderDetialsIn = new Gson().fromJson(
								response.getData(),
								new TypeToken<OrderDetialsIn>() {
								}.getType());
						if (orderDetialsIn != null) {
							System.out.println(orderDetialsIn.getSource());
						}
						// The views are filled only when both the parsed object and its source are
						// present; otherwise they keep their defaults, but the dialog is still
						// closed.
						if (orderDetialsIn != null) {
							if (orderDetialsIn.getSource() != null) {
								orderType.setText(orderDetialsIn.getSource()
										.getStatus());
								orderNum.setText(orderDetialsIn.getSource()
										.getOrderNo());
								phone.setText(orderDetialsIn.getSource().getPhone());
								carType.setText(orderDetialsIn.getSource()
										.getCarInfo());
								createTime
										.setText(orderDetialsIn.getSource()
												.getOrderTime());
								serviceType.setText(orderDetialsIn.getSource()
										.getProjectName());
								// The total arrives as a string, is parsed with Double.valueOf and
								// reformatted, so "99.5" is shown as the prefix followed by
								// "99.50".
								totalMoney.setText("总金额：¥ "
										+ df.format(Double
												.valueOf(orderDetialsIn.getSource()
														.getTotalMoney())));
								// The goods rows from getLs replace the adapter's data.
								adapter.setData(orderDetialsIn.getSource().getLs());
								adapter.notifyDataSetChanged();
							}
						}
						getlDialog().cancel();
					}

					@Override
					public void onRequestFail(String code, String msg) {
						// A failure or an error only closes the dialog; no message is shown and
						// the views stay unchanged.
						getlDialog().cancel();
					}

					@Override
					public void onRequestError(String code, String msg) {
						getlDialog().cancel();
					}

					@Override
					public void onPreRequest() {

					}
				});
	}
}
