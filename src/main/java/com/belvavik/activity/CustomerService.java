/*
 * Help-center screen with a back button and a phone row; tapping the row starts a call intent to a
 * fixed service number.
 */
package com.belvavik.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;

import com.belvavik.application.R;

/**
 * 客服中心：返回、拨打客服电话
 */
public class CustomerService extends BaseActivity implements OnClickListener {

	private Button back;
	private LinearLayout telephone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_service_center);
		back = (Button) findViewById(R.id.iv_activity_customer_back);
		telephone = (LinearLayout) findViewById(R.id.help_center_layout_telephone_help_cent_phnoe);
		back.setOnClickListener(this);
		telephone.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_activity_customer_back:
			finish();
			break;
		case R.id.help_center_layout_telephone_help_cent_phnoe:
			// ACTION_CALL dials at once instead of opening the dialer and needs the CALL_PHONE
			// permission; without it startActivity throws a SecurityException.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:400-0000-000"));
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
