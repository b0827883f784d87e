/*
 * Shows one coupon's details. Of the CouponInfo passed in the intent under CouponDetials, only the
 * ruleId is used. getData fetches the full record for that rule and writes its name, prices,
 * counts, dates and availability into the text views. Without the extra, no request is made and
 * the views keep their layout text.
 */
package com.belvavik.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.belvavik.application.Constant;
import com.belvavik.application.R;
import com.belvavik.http.BaseResponse;
import com.belvavik.http.RequestListener;
import com.belvavik.http.VolleyHttpClient;
import com.belvavik.modle.CouponInfo;
import com.belvavik.modle.CouponInfoDetials;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

public class VouchersDetailsActivity extends BaseActivity implements OnClickListener{
	private Button back;
	private TextView name;
	private TextView value;
	private TextView limitValue;
	private TextView sum;
	private TextView type;
	private TextView alreadySum;
	private TextView notSum;
	private TextView useSum;
	private CouponInfo couponInfos;
	private TextView createTime;
	private TextView startTime;
	private TextView endTime;
	private TextView isUse;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vouchersl_detial);
		initView();
		setData();
		setListener();
	}

	private void initView() {
		// getSerializableExtra returns null when the extra is absent, and setData checks for that
		// before loading.
		couponInfos = (CouponInfo) getIntent().getSerializableExtra("CouponDetials");
		back = (Button) findViewById(R.id.activity_vouchers_details_back);
		name = (TextView) findViewById(R.id.activity_vouchers_details_titel_id);
		value = (TextView) findViewById(R.id.activity_vouchers_details_face_value_id);
		limitValue = (TextView) findViewById(R.id.activity_vouchers_details_limit_amount_id);
		sum = (TextView) findViewById(R.id.activity_vouchers_details_circulation_id);
		type = (TextView) findViewById(R.id.activity_vouchers_details_type_id);
		alreadySum = (TextView) findViewById(R.id.activity_vouchers_details_already_sum_id);
		notSum = (TextView) findViewById(R.id.activity_vouchers_details_not_sum_id);
		useSum = (TextView) findViewById(R.id.activity_vouchers_details_use_sum_id);
		createTime = (TextView) findViewById(R.id.activity_vouchers_details_create_time_id);
		startTime = (TextView) findViewById(R.id.activity_vouchers_details_start_tome_id);
		endTime = (TextView) findViewById(R.id.activity_vouchers_details_over_time_id);
		isUse = (TextView) findViewById(R.id.activity_vouchers_details_isuse_id);
		
	}

	private void setData() {
		if (couponInfos != null) {
			getData(couponInfos.getRuleId());
		}
	}
	
	private void setListener() {
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_vouchers_details_back:
			finish();
			break;

		default:
			break;
		}
	}
	
	
	public void getData(String ruleId){
		
		getlDialog().show();
		VolleyHttpClient volleyClient = VolleyHttpClient.getInstance(this);
		Map<String, String> headers = new HashMap<String, String>();
		// The Token header is added only for a non-empty token, so the request is still sent when
		// no user is logged in.
		if (Constant.userInfo != null && Constant.userInfo.getAccess_token() != null && !"".equals(Constant.userInfo.getAccess_token())) {
			headers.put("Token", Constant.userInfo.getAccess_token());
		}
		Map<String, String> params = new HashMap<String, String>();
		// ruleId is the only request parameter and comes straight from the passed coupon.
		params.put("ruleId",ruleId);
		volleyClient.get(Constant.getCouponDetailUrl, params, headers, 1, new RequestListener() {
			
			@Override
			public void onRequestSuccess(BaseResponse response) {
				CouponInfoDetials couponIn = new Gson().fromJson(response.getData(), new TypeToken<CouponInfoDetials>(){}.getType());
				System.out.println(couponIn != null ? couponIn.getSource() : null);
				// A null parse result or a missing source skips every field update, and the views
				// keep their previous text.
				if (couponIn != null && couponIn.getSource() != null) {
					CouponInfo couponInfo = couponIn.getSource();
					name.setText(couponInfo.getCouponName());
					// Prices get a 元 suffix and counts a 张 suffix, appended to whatever the
					// getters return.
					value.setText(couponInfo.getShowPrice()+"元");
					limitValue.setText(couponInfo.getLimitPrice()+"元");
					sum.setText(couponInfo.getSendCount()+"张");
					type.setText(couponInfo.getCouponCategory());
					alreadySum.setText(couponInfo.getAlreadyGetCount()+"张");
					notSum.setText(couponInfo.getWithoutGetCount()+"张");
					useSum.setText(couponInfo.getIsUsedCount()+"张");
					// Only the first ten characters of each time are kept, so a value starting
					// with yyyy-MM-dd is trimmed to that date part. Each time string must be at
					// least ten characters long, or substring throws.
					createTime.setText(couponInfo.getCreateTime().substring(0, 10));
					startTime.setText(couponInfo.getStartTime().substring(0, 10));
					endTime.setText(couponInfo.getEndTime().substring(0, 10));
					// Available shows 否 and unavailable shows 是. The else-if covers every
					// remaining case, so isUse is always set once a source is present.
					if (couponInfo.isIsAvailable()) {
						isUse.setText("否");
					}else if (!couponInfo.isIsAvailable()){
						isUse.setText("是");
					}
				}
				// The progress dialog closes here whether or not the response held a source.
				getlDialog().cancel();
			}
			
			@Override
			public void onRequestFail(String code, String msg) {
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
