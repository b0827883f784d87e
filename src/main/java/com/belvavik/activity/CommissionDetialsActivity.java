/*
 * Shows a single GetCashRecomdeFragment page under a title bar whose back button closes the
 * screen.
 */
package com.belvavik.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.belvavik.application.R;
import com.belvavik.fragment.GetCashRecomdeFragment;

/**
 * 提现明细：申请提现成功后打开，内容就是余额页面的提现记录（type 3）。
 */
public class CommissionDetialsActivity extends FragmentActivity {

	private Button back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView; called after it, Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.acitvity_commission_detials);
		back = (Button) findViewById(R.id.activity_comm_detials_activity_back);
		// 重建时 FragmentManager 会自己恢复这一页，不再重复添加
		if (savedInstanceState == null) {
			// The fragment fills the content_layout container from the layout just set, so
			// setContentView must run first.
			getSupportFragmentManager().beginTransaction().add(R.id.content_layout, new GetCashRecomdeFragment()).commit();
		}
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
