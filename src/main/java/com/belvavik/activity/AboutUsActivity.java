/*
 * Shows an about screen whose text view reads the app's version name from the package manager,
 * with a back button that closes the screen.
 */
package com.belvavik.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.belvavik.application.R;

/**
 * 关于我们：显示当前版本名
 */
public class AboutUsActivity extends BaseActivity implements OnClickListener {

	private Button back;
	private TextView versionName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		back = (Button) findViewById(R.id.iv_activity_about_us_back);
		versionName = (TextView) findViewById(R.id.activity_about_us_vou_name);
		back.setOnClickListener(this);
		// getPackageInfo throws NameNotFoundException when the package is not found; the catch
		// only prints the trace, so the text view keeps whatever the layout gives it.
		try {
			// 对应AndroidManifest.xml下android:versionName
			versionName.setText("版本号：" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_activity_about_us_back:
			finish();
			break;
		default:
			break;
		}
	}
}
