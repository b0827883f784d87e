/*
 * Entry screen that asks the update URL for the newest version and then opens LoginActivity,
 * passing the parsed UpdateInfo when the request succeeds and nothing when it fails or errors.
 * Either way the splash finishes itself, so back from login does not return here.
 */
package com.belvavik.activity;

import android.content.Intent;
import android.os.Bundle;

import com.belvavik.application.Constant;
import com.belvavik.application.R;
import com.belvavik.http.BaseResponse;
import com.belvavik.http.RequestListener;
import com.belvavik.http.VolleyHttpClient;
import com.belvavik.modle.UpdateInfo;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

/**
 * 启动页：查询最新版本，然后打开登录页（带上查到的版本信息）
 */
public class SplashActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		getUpdateInfo();
	}

	private void getUpdateInfo() {
		VolleyHttpClient volleyClient = VolleyHttpClient.getInstance(this);
		// No params or headers are sent; the reply is handled only through the listener below.
		volleyClient.get(Constant.updateUrl, null, null, 0, new RequestListener() {

			@Override
			public void onRequestSuccess(BaseResponse response) {
				// The data field holds the whole reply text, so it is parsed again and only its
				// "source" object becomes UpdateInfo.
				JsonElement source = JsonParser.parseString(response.getData()).getAsJsonObject().get("source");
				toLogin(new Gson().fromJson(source, UpdateInfo.class));
			}

			@Override
			public void onRequestFail(String code, String msg) {
				toLogin(null);
			}

			@Override
			public void onRequestError(String code, String msg) {
				toLogin(null);
			}

			@Override
			public void onPreRequest() {
			}
		});
	}

	private void toLogin(UpdateInfo updateInfo) {
		Intent intent = new Intent(this, LoginActivity.class);
		if (updateInfo != null) {
			// LoginActivity gets no updateInfo extra when the version check failed or errored.
			intent.putExtra("updateInfo", updateInfo);
		}
		startActivity(intent);
		overridePendingTransition(R.anim.fade, R.anim.hold);
		finish();
	}
}
