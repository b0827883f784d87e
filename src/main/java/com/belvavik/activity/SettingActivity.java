/*
 * Shows the settings screen: a back button, links to the password, customer service and about
 * pages, a cache-clearing entry whose label carries the current cache size, and a logout entry.
 * Clicks on all six views go through one onClick switch. The cache and logout entries only open a
 * confirm dialog, and the real work runs in that dialog's own listener. Logout removes the
 * in-memory user, both preference files and the registered screens before the login screen takes
 * over.
 */
package com.belvavik.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvavik.application.Constant;
import com.belvavik.application.R;
import com.belvavik.util.DataCleanManager;
import com.belvavik.view.LayoutDialog;
import com.belvavik.view.LayoutDialog.onClickListener;

public class SettingActivity extends BaseActivity implements OnClickListener {
	
	private ImageButton back;
	private TextView changePassword;
	private TextView clear;
	private TextView customerCenter;
	private TextView aboutUs;
	private RelativeLayout loginOut;
	private LayoutDialog clearCacheDialog;
	private LayoutDialog logoutDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initView();
		setData();
		setListener();
	}
	/**
	 * Both dialogs are built once here, so setListener must run after initView or it would attach
	 * listeners to null fields.
	 */
	private void initView() {
		back = (ImageButton) findViewById(R.id.iv_activity_setting_back);
		changePassword = (TextView) findViewById(R.id.tv_activity_setting_change_password);
		clear = (TextView) findViewById(R.id.tv_activity_setting_clear_huancun);
		customerCenter = (TextView) findViewById(R.id.tv_activity_setting_custorm);
		aboutUs = (TextView) findViewById(R.id.tv_activity_setting_aboutus);
		loginOut = (RelativeLayout) findViewById(R.id.login_out_ll_netx);
		clearCacheDialog = new LayoutDialog(this, "是否清除缓存？", "", "确定", "取消");
		logoutDialog = new LayoutDialog(this, "是否退出登录？", "", "确定", "取消");
	}
	private void setData() {
		// The size text is appended straight after the label. When the size lookup fails,
		// getCacheSize returns an empty string and the label reads just 清除缓存.
		clear.setText("清除缓存"+getCacheSize());
	}
	
	private void setListener() {
		back.setOnClickListener(this);
		changePassword.setOnClickListener(this);
		clear.setOnClickListener(this);
		customerCenter.setOnClickListener(this);
		aboutUs.setOnClickListener(this);
		loginOut.setOnClickListener(this);
		clearCacheDialog.setOnClickListener(new onClickListener() {
			@Override
			public void onClick() {
				if (!"清除缓存".equals(clear.getText())) {
					DataCleanManager.cleanInternalCache(SettingActivity.this);
					// The label is rebuilt after cleaning so it shows the size measured again
					// rather than the old figure.
					clear.setText("清除缓存"+getCacheSize());
				}
			}
		});
		
		logoutDialog.setOnClickListener(new onClickListener() {
			@Override
			public void onClick() {
				// 清空程序中的用户信息
				Constant.userInfo = null;
				// Logout empties both preference files before opening the login screen, and
				// finishing every open screen keeps Back from returning to one that needs the user.
				SharedPreferences preferences = getSharedPreferences(
						"UserInfo", 0);
				if (preferences != null) {
					Editor edit = preferences.edit();
					edit.clear();
					edit.commit();
				}
				SharedPreferences autoLoginPreferences = getSharedPreferences(
						"isCanAutoLogin", 0);
				if (preferences != null) {
					Editor edit = autoLoginPreferences.edit();
					edit.clear();
					edit.commit();
				}
				Intent intent = new Intent(SettingActivity.this,
						LoginActivity.class);
				startActivity(intent);
				for (Activity activity : Constant.activitys) {
					activity.finish();
				}
				finish();
			}
		});
	}
	@Override
	public void onClick(View v) {
		// Only the three navigation cases set an intent. Back, cache and logout leave it null, so
		// the check at the end starts nothing for them.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.iv_activity_setting_back:
			finish();
			break;
		case R.id.tv_activity_setting_change_password:
			intent = new Intent(this, ResetPassWordActivity.class);
			break;
		case R.id.tv_activity_setting_custorm:
			intent= new Intent(this, CustomerService.class);
			break;
		case R.id.tv_activity_setting_aboutus:
			intent = new Intent(this, AboutUsActivity.class);
			break;
		case R.id.tv_activity_setting_clear_huancun:
			clearCacheDialog.show();
			break;
		case R.id.login_out_ll_netx:
			logoutDialog.show();
			break;
		default:
			break;
		}
		if(intent != null){
			startActivity(intent);
		}
	}
	/**
	 * Any exception from the size lookup is caught and printed, so a failed lookup yields the
	 * empty string instead of propagating to setData or the dialog listener.
	 */
	public String getCacheSize(){
		String cache = "";
		try {
			cache = DataCleanManager.getCacheSize(getCacheDir());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cache;
	}
	
}
