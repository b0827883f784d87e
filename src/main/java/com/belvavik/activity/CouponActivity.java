/*
 * Loads up to 100 vouchers from the server into a CouponAdapter list, lets the user tick some, and
 * sends the ticked ones to GrantVouchersActivity. getData runs once from onCreate after the
 * adapter is attached; on success it replaces the adapter's data and shows the empty-state layout
 * when the list is empty. The submit button collects the entries whose isSellected flag is set,
 * since selection is kept on the CouponInfo objects themselves.
 */
package com.belvavik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belvavik.adapter.CouponAdapter;
import com.belvavik.application.Constant;
import com.belvavik.application.R;
import com.belvavik.http.BaseResponse;
import com.belvavik.http.RequestListener;
import com.belvavik.http.VolleyHttpClient;
import com.belvavik.modle.CouponIn;
import com.belvavik.modle.CouponInfo;
import com.belvavik.util.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发放代金券：选择一张可用的代金券，再去选择会员
 */
public class CouponActivity extends BaseActivity implements View.OnClickListener {
	private Button back;
	private ListView listView;
	private TextView submit;
	private LinearLayout layout;
	private CouponAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon);

		initView();
		setData();
		setListener();
	}

	private void initView() {
		back = (Button) findViewById(R.id.activity_coupon_iv_back);
		listView = (ListView) findViewById(R.id.activity_coupon_list_view);
		submit = (TextView) findViewById(R.id.activity_coupon_submit);
		layout = (LinearLayout) findViewById(R.id.wait_for_coupon_no_data);
		adapter = new CouponAdapter(this);
	}

	private void setData() {
		// setAdapter needs the adapter that initView creates, so initView has to run before
		// setData.
		listView.setDivider(null);
		listView.setAdapter(adapter);
		getData();
	}

	private void setListener() {
		back.setOnClickListener(this);
		submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_coupon_iv_back:
			finish();
			break;
		case R.id.activity_coupon_submit:
			//选中的代金券
			List<CouponInfo> couponInfos = new ArrayList<CouponInfo>();
			// Selection lives in each CouponInfo's isSellected flag, so this walk gives the chosen
			// vouchers in list order.
			for (CouponInfo couponInfo : adapter.getData()) {
				if (couponInfo.isSellected()) {
					couponInfos.add(couponInfo);
				}
			}
			if (couponInfos.size() > 0) {
				Intent intent = new Intent(this, GrantVouchersActivity.class);
				// The list is cast to Serializable; ArrayList is Serializable and CouponInfo
				// implements it, so the whole list fits in the extra.
				intent.putExtra("couponInfo", (Serializable) couponInfos);
				startActivity(intent);
			} else {
				ToastUtils.showToast(this, "请选择需要发放的代金券");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 获取可用的代金券
	 */
	public void getData() {
		getlDialog().show();
		VolleyHttpClient volleyClient = VolleyHttpClient.getInstance(this);
		Map<String, String> headers = new HashMap<String, String>();
		// The token header is added only when a user with a non-empty token exists; otherwise the
		// request goes without it.
		if (Constant.userInfo != null && Constant.userInfo.getAccess_token() != null && !"".equals(Constant.userInfo.getAccess_token())) {
			headers.put("Token", Constant.userInfo.getAccess_token());
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("isLose", "2");
		params.put("status", "2");
		// Only the first page, of at most 100 entries, is requested; no later pages are fetched.
		params.put("pageIndex", "1");
		params.put("pageSize", "100");
		volleyClient.get(Constant.getCouponListUrl, params, headers, 1, new RequestListener() {

			@Override
			public void onPreRequest() {
			}

			@Override
			public void onRequestSuccess(BaseResponse response) {
				// The response data is the whole reply text, parsed again here into CouponIn to
				// reach the source list.
				CouponIn couponIn = new Gson().fromJson(response.getData(), new TypeToken<CouponIn>() {
				}.getType());
				adapter.setData(couponIn.getSource());
				adapter.notifyDataSetChanged();
				// The empty check reads the adapter's list after setData, not the reply itself.
				if (adapter.getData().size() == 0) {
					layout.setVisibility(View.VISIBLE);
				} else {
					layout.setVisibility(View.GONE);
				}
				getlDialog().cancel();
			}

			@Override
			public void onRequestFail(String code, String msg) {
				// Fail and error only close the dialog, leaving the list and empty view as they
				// were.
				getlDialog().cancel();
			}

			@Override
			public void onRequestError(String code, String msg) {
				getlDialog().cancel();
			}
		});
	}
}
