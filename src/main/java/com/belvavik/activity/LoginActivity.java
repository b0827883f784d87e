/*
 * Login screen. It restores saved credentials and checkbox states from preferences and may log in
 * automatically as soon as it is built. login sends a signed GET with the name and password. On
 * success it passes the returned token to getShopInfo and saves or clears the remembered values
 * according to the two checkboxes. getShopInfo stores the returned store info, with that token, as
 * the global Constant.userInfo and in preferences. It then starts countDown, whose Runnable ticks
 * once a second on mHandler until time reaches zero. The handler then opens MainActivity with the
 * passed-through updateInfo. onDestroy removes any pending tick.
 */
package com.belvavik.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belvavik.application.BaseApplication;
import com.belvavik.application.Constant;
import com.belvavik.application.R;
import com.belvavik.http.BaseResponse;
import com.belvavik.http.RequestListener;
import com.belvavik.http.VolleyHttpClient;
import com.belvavik.modle.LoginInfo;
import com.belvavik.modle.UpdateInfo;
import com.belvavik.util.JSONUtil;
import com.belvavik.util.NetWorkUtil;
import com.belvavik.util.PreferencesUtils;
import com.belvavik.util.RandomUtil;
import com.belvavik.util.ShaUtils;
import com.belvavik.util.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录
 * 
 */

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private EditText userName, passWord;
	private TextView login, forgetPassWord;
	private CheckBox remberPassword, remberLogin;
	private PopupWindow popupwindow;
	private LinearLayout layout;
	private AlphaAnimation animation;
	/**
	 * Raw preference values read in initView; a non-null flag value means that option was saved as
	 * on.
	 */
	private String savedPassword, savedUserName, savedRememberPassword, savedAutoLogin;
	/**
	 * Taken from the intent and handed unchanged to MainActivity when the countdown ends.
	 */
	private UpdateInfo updateInfo;

	/**
	 * Countdown counter. run decrements before testing, so from 5 the runs see 4, 3, 2, 1 (each
	 * rescheduled after 1000 ms) and then 0, which sends the message. That is about four seconds
	 * after countDown.
	 */
	private int time = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// Keeps the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		initView();
		setData();
		setListener();
	}

	/**
	 * 初始化所需要用的控件和变量
	 */
	private void initView() {
		updateInfo = (UpdateInfo) getIntent().getSerializableExtra(
				"updateInfo");

		// 创建一个AlphaAnimation动画（0.3代表透明度在变化前的值，1代表变化后的透明度）
		animation = new AlphaAnimation(0.3f, 1.0f);

		layout = (LinearLayout) findViewById(R.id.ll_login);
		userName = (EditText) findViewById(R.id.ed_login_account);
		passWord = (EditText) findViewById(R.id.ed_login_password);
		login = (TextView) findViewById(R.id.login_in_ll_netx);
		forgetPassWord = (TextView) findViewById(R.id.tv_forget_pass_word);
		remberPassword = (CheckBox) findViewById(R.id.tv_rember_pass_word);
		remberLogin = (CheckBox) findViewById(R.id.tv_rember_login);

		initmPopupWindowView();

		// Each value is read with null as its default, so a missing entry leaves the field null
		// and the matching branch below is skipped.
		savedPassword = PreferencesUtils.getStringPreferences("PWD", "PWD", null);
		savedUserName = PreferencesUtils.getStringPreferences("UserName", "UserName",
				null);
		savedRememberPassword = PreferencesUtils.getStringPreferences(
				"isremberPassword", "isremberPassword", null);
		savedAutoLogin = PreferencesUtils.getStringPreferences(
				"isCanAutoLogin", "isCanAutoLogin", null);
		if (savedRememberPassword != null) {
			remberPassword.setChecked(true);
			userName.setText(savedUserName);
			passWord.setText(savedPassword);
		}
		// Auto-login ticks both boxes and calls login right away, inside initView, before the
		// click listeners are attached.
		if (savedAutoLogin != null) {
			remberPassword.setChecked(true);
			remberLogin.setChecked(true);
			userName.setText(savedUserName);
			passWord.setText(savedPassword);
			login(savedUserName, savedPassword);
		}
	}

	/**
	 * 设置整个界面的渐变变化
	 */
	private void setData() {
		animation.setDuration(500);
		layout.startAnimation(animation);
	}

	/**
	 * 设置控件的监听事件
	 */
	private void setListener() {
		userName.setOnClickListener(this);
		passWord.setOnClickListener(this);
		login.setOnClickListener(this);
		forgetPassWord.setOnClickListener(this);
		remberPassword.setOnClickListener(this);
		remberLogin.setOnClickListener(this);
	}

	/**
	 * 监听事件的方法
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_in_ll_netx:
			String name = userName.getText().toString().trim();
			String password = passWord.getText().toString().trim();
			// Both fields are trimmed; the user name is checked first, so an empty name reports
			// the name even when the password is empty too.
			if (name != null && !"".equals(name)) {
				if (password != null && !"".equals(password)) {
					login(name, password);
				} else {
					ToastUtils.showToast(LoginActivity.this, "请输入密码");
				}
			} else {
				ToastUtils.showToast(LoginActivity.this, "请输入用户名");
			}
			break;
		case R.id.tv_forget_pass_word:
			// The forgot-password popup is shown anchored at the bottom of the window, 20 px in
			// from the side.
			popupwindow.showAtLocation(v, Gravity.BOTTOM, 20, 0);
			break;
		case R.id.tv_rember_pass_word:
			String name1 = userName.getText().toString().trim();
			String password1 = passWord.getText().toString().trim();
			// Either remember box can stay ticked only when both fields are non-empty; otherwise a
			// toast appears and the box is unticked again.
			if (name1 != null && !"".equals(name1) && password1 != null
					&& !"".equals(password1)) {

			} else {
				ToastUtils.showToast(LoginActivity.this, "用户名或者密码不能为空");
				remberPassword.setChecked(false);
			}
			break;
		case R.id.tv_rember_login:
			String name2 = userName.getText().toString().trim();
			String password2 = passWord.getText().toString().trim();
			if (name2 != null && !"".equals(name2) && password2 != null
					&& !"".equals(password2)) {

			} else {
				ToastUtils.showToast(LoginActivity.this, "用户名或者密码不能为空");
				remberLogin.setChecked(false);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 忘记密码的弹窗
	 */
	protected void initmPopupWindowView() {

		// 获取自定义布局文件的视图
		View customView = getLayoutInflater().inflate(
				R.layout.popview_forget_password, null, false);
		// 创建PopupWindow实例
		popupwindow = new PopupWindow(customView,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// 点击外部关闭。
		popupwindow.setFocusable(true);
		// Touches outside close the popup, which relies on the background drawable set just below.
		popupwindow.setOutsideTouchable(true);
		// 设置Popupwindow弹窗体可点击
		popupwindow.setBackgroundDrawable(new BitmapDrawable());

		Button callButton = (Button) customView
				.findViewById(R.id.popview_button_call_phone);
		Button cancelButton = (Button) customView
				.findViewById(R.id.popview_button_cancle_call);

		callButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// ACTION_CALL places the call directly instead of opening the dialer; the popup is
				// dismissed after the call activity is started.
				Intent mIntent = new Intent(Intent.ACTION_CALL, Uri
						.parse("tel:400-0000-000"));
				startActivity(mIntent);
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();
				}
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();
				}
			}
		});
	}

	/**
	 * 登录成功后获取access_token
	 * 
	 * @param name
	 * @param password
	 */
	public void login(final String name, final String password) {
		getlDialog().show();
		if (NetWorkUtil.isNetworkAvailable(BaseApplication.getInstance())) {
			VolleyHttpClient volleyClient = VolleyHttpClient
					.getInstance(LoginActivity.this);
			// The signature is the SHA-1 of the fixed prefix, the millisecond timestamp and the
			// nonce joined together. The same timestamp and nonce are also sent as plain
			// parameters.
			int[] param = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 };
			int nonce = RandomUtil.getNotSimple(param, 6);
			String timestamp = String.valueOf(System.currentTimeMillis());
			String data = "YOUR_SIGNATURE_SECRET" + timestamp + String.valueOf(nonce);
			String digest = ShaUtils.SHA1(data);

			Map<String, String> params = new HashMap<String, String>();
			params.put("userName", name);
			params.put("password", password);
			params.put("signature", digest);
			params.put("timestamp", timestamp);
			params.put("nonce", String.valueOf(nonce));
			params.put("appId", "YOUR_APP_ID");
			// Hyphens in the device number are replaced with underscores before it is sent.
			String DeviceNumber = JSONUtil.getDeviceNumber(LoginActivity.this)
					.replace("-", "_");
			params.put("deviceNumber", DeviceNumber);
			// The login request carries no headers; the token only exists after this call
			// succeeds.
			volleyClient.get(Constant.loginUrl, params, null, 0,
					new RequestListener() {
						@Override
						public void onRequestSuccess(BaseResponse response) {
							LoginInfo loginInfos = new Gson().fromJson(
									response.getData(),
									new TypeToken<LoginInfo>() {
									}.getType());
							// Store info is requested before the preferences are saved. The
							// loading dialog stays up until the countdown navigates away.
							getShopInfo(loginInfos.getSource()
									.getAccess_token());
							// Remember-password writes flag "0" plus the name and password;
							// auto-login writes flag "1" plus the same two values. An unticked box
							// clears only its own flag. Example: only remember ticked keeps
							// isremberPassword="0" and PWD, and clears isCanAutoLogin.
							if (remberPassword.isChecked()) {
								PreferencesUtils.setStringPreferences(
										"isremberPassword",
										"isremberPassword", "0");
								PreferencesUtils.setStringPreferences(
										"UserName",
										"UserName",
										userName.getText()
												.toString().trim());
								PreferencesUtils.setStringPreferences("PWD",
										"PWD", passWord
												.getText().toString().trim());
							} else {
								PreferencesUtils.setStringPreferences(
										"isremberPassword", "isremberPassword", null);
							}
							if (remberLogin.isChecked()) {
								PreferencesUtils.setStringPreferences(
										"isCanAutoLogin",
										"isCanAutoLogin", "1");
								PreferencesUtils.setStringPreferences(
										"UserName",
										"UserName",
										userName.getText()
												.toString().trim());
								PreferencesUtils.setStringPreferences("PWD",
										"PWD", passWord
												.getText().toString().trim());
							} else {
								PreferencesUtils.setStringPreferences(
										"isCanAutoLogin", "isCanAutoLogin", null);
							}
							// With neither box ticked, the saved password goes too.
							if (!remberPassword.isChecked() && !remberLogin.isChecked()) {
								PreferencesUtils.setStringPreferences("PWD", "PWD", null);
							}

						}

						@Override
						public void onRequestFail(String code, String msg) {
							if(msg != null){
								ToastUtils.showToast(LoginActivity.this, msg);
							}
							getlDialog().cancel();
						}

						@Override
						public void onRequestError(String code, String msg) {
							// Unlike the fail path, the message is toasted even when it is null.
							ToastUtils.showToast(LoginActivity.this, msg);
							getlDialog().cancel();
						}

						@Override
						public void onPreRequest() {
						}

					});
		} else {
			// Without a network, the dialog is closed and nothing is sent.
			getlDialog().cancel();
			ToastUtils.showToast(LoginActivity.this,
					"连接网络失败！请检查手机网络连接,并重新打开APP");
		}
	}

	/**
	 * 获取门店的信息
	 * 
	 * @param token
	 */
	public void getShopInfo(final String token) {
		if (NetWorkUtil.isNetworkAvailable(BaseApplication.getInstance())) {
			VolleyHttpClient volleyClient = VolleyHttpClient
					.getInstance(LoginActivity.this);
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("Token", token);
			// Store info is a GET with no parameters, sent only with the new token as its header.
			volleyClient.get(Constant.getStoreInfoUrl, null, headers, 0,
					new RequestListener() {
						@Override
						public void onRequestSuccess(BaseResponse response) {
							LoginInfo loginInfos = new Gson().fromJson(
									response.getData(),
									new TypeToken<LoginInfo>() {
									}.getType());
							// The returned store info becomes the global user; the login token is
							// copied onto it, and the whole object is saved as JSON under
							// "UserInfo".
							Constant.userInfo = loginInfos.getSource();
							Constant.userInfo.setAccess_token(token);

							PreferencesUtils.setStringPreferences("UserInfo",
									"UserInfo", new Gson().toJson(Constant.userInfo));

							// Called only after Constant.userInfo has been assigned and saved.
							BaseApplication.getInstance().setJpushAlias();

							countDown();
						}

						@Override
						public void onRequestFail(String code, String msg) {
							// Failures here still lead to MainActivity, just without
							// Constant.userInfo having been set by this call.
							countDown();
						}

						@Override
						public void onRequestError(String code, String msg) {
							countDown();
						}

						@Override
						public void onPreRequest() {
						}

					});
		} else {
			getlDialog().cancel();
			ToastUtils.showToast(LoginActivity.this,
					"连接网络失败！请检查手机网络连接,并重新打开APP");
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Intent intent = new Intent(LoginActivity.this, MainActivity.class);
			intent.putExtra("updateInfo", updateInfo);
			getlDialog().cancel();
			finish();
			startActivity(intent);
			overridePendingTransition(R.anim.fade, R.anim.hold);
		};
	};

	/**
	 * Posts the first tick at once; only the later ticks wait one second each.
	 */
	private void countDown() {
		mHandler.post(mRunnable);
	}

	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {

			time--;
			if (time > 0) {
				mHandler.postDelayed(mRunnable, 1000);
			} else {
				mHandler.sendEmptyMessage(0);
			}
		}
	};

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Pending ticks are removed so a destroyed login screen does not go on to open
		// MainActivity.
		mHandler.removeCallbacks(mRunnable);
		super.onDestroy();
	}
}
