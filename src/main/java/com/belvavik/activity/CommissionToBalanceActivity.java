/*
 * Moves commission money into the account balance. On creation it fetches the store info and shows
 * the commission amount. Submitting checks the typed amount against the commission stored in
 * Constant.userInfo and asks for confirmation; confirming sends the amount. After a successful
 * transfer getUserInfoDetail refetches the store info, copies the new balance and commission into
 * Constant.userInfo, saves it to preferences and closes the screen.
 */
package com.belvavik.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belvavik.application.Constant;
import com.belvavik.application.R;
import com.belvavik.http.BaseResponse;
import com.belvavik.http.RequestListener;
import com.belvavik.http.VolleyHttpClient;
import com.belvavik.modle.LoginInfo;
import com.belvavik.modle.UserInfo;
import com.belvavik.util.PreferencesUtils;
import com.belvavik.util.ToastUtils;
import com.belvavik.view.LayoutDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * 佣金转余额页面
 */

public class CommissionToBalanceActivity extends BaseActivity implements View.OnClickListener {

	private Button back;
	private TextView shareMoney;
	private TextView submit;
	private EditText money;
	private LayoutDialog confirmDialog;
	private LayoutDialog successDialog;
	/**
	 * Two-decimal format for the displayed commission, so 8 is shown as "8.00".
	 */
	DecimalFormat df = new DecimalFormat("0.00");  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commission_to_balance);
		initView();
		setData();
		setListener();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		back = (Button) findViewById(R.id.iv_activity_comm_to_balan_back);
		shareMoney = (TextView) findViewById(R.id.tv_money_share_num);
		money = (EditText) findViewById(R.id.comm_to_banl_shu_ru);
		submit = (TextView) findViewById(R.id.comm_to_balan_step_tv_input);
		// confirmDialog asks before the transfer is sent. Confirming successDialog only closes
		// the screen.
		confirmDialog = new LayoutDialog(CommissionToBalanceActivity.this, "是否确定提交申请", "", "确定", "取消");
		successDialog = new LayoutDialog(CommissionToBalanceActivity.this, "转入成功", "", "确定", "取消");
	}

	/**
	 * 设置数据
	 */
	private void setData() {
		getData();
	}

	/**
	 * 设置监听
	 */
	private void setListener() {
		back.setOnClickListener(this);
		submit.setOnClickListener(this);
		confirmDialog.setOnClickListener(new LayoutDialog.onClickListener() {

			@Override
			public void onClick() {
				// Reads the field when the dialog is confirmed, so the amount sent is whatever the
				// field holds then.
				sendData(money.getText().toString().trim());

			}

		});
		successDialog.setOnClickListener(new LayoutDialog.onClickListener() {

			@Override
			public void onClick() {
				finish();

			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_activity_comm_to_balan_back:
			CommissionToBalanceActivity.this.finish();
			break;
		case R.id.comm_to_balan_step_tv_input:
			// Empty text shows a toast. Text that is not a number shows the same toast and leaves
			// the switch through the break in the catch.
			String amountText = money.getText().toString().trim();
			if (amountText != null && !amountText.equals("")) {
				float amount;
				try {
					amount = Float.valueOf(amountText);
				} catch (NumberFormatException e) {
					// Not a number, such as a lone "."
					ToastUtils.showToast(CommissionToBalanceActivity.this, "请输入转换金额 ");
					break;
				}
				// The limit comes from Constant.userInfo rather than from getData, which only
				// displays the amount. An amount equal to the limit is allowed: "10.50" against
				// "10.5" passes.
				float limit = Float.valueOf(Constant.userInfo.getShareMoney());
				if (amount <= limit) {
					confirmDialog.show();

				} else
					ToastUtils.showToast(CommissionToBalanceActivity.this, "转出金额大于佣金余额 ");

			} else {
				ToastUtils.showToast(CommissionToBalanceActivity.this, "请输入转换金额 ");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 获取佣金金额
	 */
	private void getData() {
		// Only displays the commission. Failure and error close the progress dialog and leave the
		// label as the layout set it.
		getlDialog().show();
		VolleyHttpClient httpClient = VolleyHttpClient.getInstance(this);
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Token", Constant.userInfo.getAccess_token());

		httpClient.get(Constant.getStoreInfoUrl, null, headers, 0, new RequestListener() {

			@Override
			public void onRequestSuccess(BaseResponse response) {

				LoginInfo loginInfos = new Gson().fromJson(response.getData(), new TypeToken<LoginInfo>() {
				}.getType());
				UserInfo userInfo = loginInfos.getSource();

				if (userInfo != null) {
					String shareMoney1 = userInfo.getShareMoney();
					Double shareMoneyDouble = Double.valueOf(shareMoney1);
					shareMoney.setText("¥   " + df.format(shareMoneyDouble));

				} else {
					shareMoney.setText("¥   0.00");
				}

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

	/**
	 * 通过volley框架 请求网络
	 */
	private void sendData(String money) {

		// Sends the amount as a GET parameter named "money" and shows no progress dialog. Success
		// goes on to getUserInfoDetail, failure shows the server message if there is one, and an
		// error is silent.
		VolleyHttpClient httpClient = VolleyHttpClient.getInstance(this);
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Token", Constant.userInfo.getAccess_token());
		Map<String, String> params = new HashMap<String, String>();

		params.put("money", money);
		httpClient.get(Constant.changeBalanceUrl, params, headers, 0, new RequestListener() {

			@Override
			public void onRequestSuccess(BaseResponse response) {
				ToastUtils.showToast(CommissionToBalanceActivity.this, "申请成功");
				getUserInfoDetail();
			}

			@Override
			public void onRequestFail(String code, String msg) {
				if (msg != null) {
					ToastUtils.showToast(CommissionToBalanceActivity.this, msg);
				}
			}

			@Override
			public void onRequestError(String code, String msg) {
			}

			@Override
			public void onPreRequest() {
			}
		});
	}
	
	/**
	 * Refreshes the stored user after a transfer. Both the balance and the commission are
	 * overwritten from the server, so other screens reading Constant.userInfo see the new values.
	 */
	public void getUserInfoDetail(){
        VolleyHttpClient volleyClient = VolleyHttpClient.getInstance(this);
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Token", Constant.userInfo.getAccess_token());

        Map<String, String> params = new HashMap<String, String>();
        volleyClient.get(Constant.getStoreInfoUrl,
                params,
                headers,
                0,
                new RequestListener() {

                    @Override
                    public void onRequestSuccess(BaseResponse response) {
                        LoginInfo loginInfos = new Gson().fromJson(response.getData(), new TypeToken<LoginInfo>() {
                        }.getType());
                        Constant.userInfo.setMoney(loginInfos.getSource().getMoney());
                        Constant.userInfo.setShareMoney(loginInfos.getSource().getShareMoney());
                        // Saves the updated user as JSON under the key "UserInfo", so the new
                        // amounts are kept after the app restarts.
                        PreferencesUtils.setStringPreferences("UserInfo", "UserInfo", new Gson().toJson(Constant.userInfo));
                        // The screen closes only here; if this refresh fails, the screen stays
                        // open after the success toast.
                        finish();
                    }

                    @Override
                    public void onRequestFail(String code, String msg) {
                    }

                    @Override
                    public void onRequestError(String code, String msg) {
                    }

                    @Override
                    public void onPreRequest() {
                    }
                });
    }

}
