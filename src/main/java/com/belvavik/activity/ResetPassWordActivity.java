/*
 * Lets a signed-in user change their password. Three form fields are checked locally, and then the
 * old and new passwords are posted with the access token as a header. The server's message is
 * shown on success, and the screen then closes.
 */
package com.belvavik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvavik.application.Constant;
import com.belvavik.application.R;
import com.belvavik.http.BaseResponse;
import com.belvavik.http.RequestListener;
import com.belvavik.http.VolleyHttpClient;
import com.belvavik.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class ResetPassWordActivity extends BaseActivity implements
		OnClickListener {
	private Button back;
	private TextView oldPassword,newPassword,confirmPassword;
	private RelativeLayout submitPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);
		initView();
		setData();
		setListener();
	}

	private void initView() {
		back = (Button) findViewById(R.id.iv_activity_reset_password_back);
		oldPassword = (TextView) findViewById(R.id.tv_reset_old_password);
		newPassword = (TextView) findViewById(R.id.tv_reset_new_password);
		confirmPassword = (TextView) findViewById(R.id.tv_reset_new_sure_password);
		submitPassword = (RelativeLayout) findViewById(R.id.rl_reset_submit_new_password);
	}

	/**
	 * Click listeners are registered here rather than in setListener, which does nothing.
	 */
	private void setData() {
		back.setOnClickListener(this);
		submitPassword.setOnClickListener(this);
	}

	private void setListener() {
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.iv_activity_reset_password_back:
			finish();
			break;
		case R.id.rl_reset_submit_new_password:
			// All three inputs are trimmed, so a field holding only spaces counts as empty; for
			// example, "  " becomes "" and shows the first prompt.
			String oldPassWord = oldPassword.getText().toString().trim();
			String newPassWord = newPassword.getText().toString().trim();
			String confirmPassWord = confirmPassword.getText().toString().trim();
			// The checks run in order, and the first one that fails shows its toast and returns,
			// so only one message appears per tap.
			if (oldPassWord == null || "".equals(oldPassWord)) {
				ToastUtils.showToast(this, "请输入旧密码");
				return;
			}
			if (newPassWord == null || "".equals(newPassWord)) {
				ToastUtils.showToast(this, "请输入新密码");
				return;
			}
			if (confirmPassWord == null || "".equals(confirmPassWord)) {
				ToastUtils.showToast(this, "请输入确认新密码");
				return;
			}
			// The comparison is made after trimming, so "abc " and "abc" count as matching.
			if (!newPassWord.equals(confirmPassWord)) {
				ToastUtils.showToast(this, "两次输入的新密码不一致");
				return;
			}
			// The request is reached only when all four checks pass.
			postData(oldPassWord, newPassWord);
			break;
		default:
			break;
		}
		if (intent != null) {
			startActivity(intent);
		}
	}

	private void postData(String oldPassWord, String newPassWord) {
		getlDialog().show();
		VolleyHttpClient httpClient = VolleyHttpClient.getInstance(this);
		Map<String, String> headers = new HashMap<String, String>();
		// The token is sent under the "Token" header and taken directly from the stored user info.
		headers.put("Token", Constant.userInfo.getAccess_token());
		Map<String, String> params = new HashMap<String, String>();

		// The passwords are sent as the oldPwd and newPwd form parameters of a POST.
		params.put("oldPwd", oldPassWord);
		params.put("newPwd", newPassWord);
		httpClient.post(Constant.resetPassWordUrl, params, headers, 0,
				new RequestListener() {

					@Override
					public void onRequestSuccess(BaseResponse response) {
						// On success the server message is shown when present, and the screen
						// closes in every case.
						if (response.getMsg() != null) {
							ToastUtils.showToast(ResetPassWordActivity.this,
									response.getMsg());
						}
						finish();
						getlDialog().cancel();
					}

					@Override
					public void onRequestFail(String code, String msg) {
						// A failure keeps the screen open so the user can retry, showing the
						// message when there is one.
						if (msg != null) {
							ToastUtils.showToast(ResetPassWordActivity.this, msg);
						}
						getlDialog().cancel();
					}

					@Override
					public void onRequestError(String code, String msg) {
						// An error only closes the dialog, without any toast.
						getlDialog().cancel();
					}

					@Override
					public void onPreRequest() {
						getlDialog().cancel();
					}
				});
	}
}
