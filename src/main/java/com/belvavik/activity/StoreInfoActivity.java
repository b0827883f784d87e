/*
 * Shows a shop's details fetched from the server and lets the owner edit its two phone numbers.
 * getData loads the record into the text views and fills placeholders when the name, owner or
 * address is missing. Tapping either phone field opens a full-screen popup. The popup's confirm
 * button validates the input, copies it into the field, and reveals the submit button. Submit
 * sends the fields' current text through editShopInfo. On code "200" it shows a success dialog,
 * reloads the record and hides submit, and confirming that dialog reloads the record once more.
 */
package com.belvavik.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Request;
import com.belvavik.application.Constant;
import com.belvavik.application.R;
import com.belvavik.http.BaseResponse;
import com.belvavik.http.RequestListener;
import com.belvavik.http.VolleyHttpClient;
import com.belvavik.modle.LoginInfo;
import com.belvavik.util.ToastUtils;
import com.belvavik.util.ValidatorUtil;
import com.belvavik.view.LayoutDialog;
import com.belvavik.view.LayoutDialog.onClickListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

public class StoreInfoActivity extends BaseActivity implements OnClickListener {

	private Button back;
	private PopupWindow mobilePopup;
	private PopupWindow landlinePopup;
	private TextView submit;
	private TextView storePhone;
	private TextView telephone;
	private TextView address;
	private TextView storeName;
	private TextView StoreOwner;
	/**
	 * Holds the last parsed store response and is replaced on every successful load.
	 */
	private LoginInfo loginInfos;
	/**
	 * Success dialog shown after a save; its confirm button triggers a fresh getData.
	 */
	private LayoutDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store_info);
		// Keeps the soft keyboard hidden when the window gains focus, since the phone fields are
		// edited only through the popups.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		initView();
		setData();
		setListener();
	}

	private void initView() {
		back = (Button) findViewById(R.id.iv_activity_store_info_back);
		storeName = (TextView) findViewById(R.id.iv_activity_store_info_name);
		StoreOwner = (TextView) findViewById(R.id.iv_activity_store_info_user);
		storePhone = (TextView) findViewById(R.id.iv_activity_store_info_user_phone);
		telephone = (TextView) findViewById(R.id.iv_activity_store_info_user_home_phone);
		address = (TextView) findViewById(R.id.iv_activity_store_info_address);
		submit = (TextView) findViewById(R.id.iv_activity_store_info_submit_modify);
		// Each popup inflates its own copy of the same layout, so the mobile and landline editors
		// keep separate input fields and buttons.
		initMobilePopup();
		initLandlinePopup();
		dialog = new LayoutDialog(this, "修改成功", "", "确定", "取消");
	}

	private void setData() {
		getData();
	}

	private void setListener() {
		back.setOnClickListener(this);
		storePhone.setOnClickListener(this);
		telephone.setOnClickListener(this);
		submit.setOnClickListener(this);

		dialog.setOnClickListener(new onClickListener() {

			@Override
			public void onClick() {
				getData();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_activity_store_info_back:
			finish();
			break;
		case R.id.iv_activity_store_info_user_phone:
			// Submit appears as soon as an editor opens, even if that popup is then cancelled. It
			// is hidden again only after a successful save.
			submit.setVisibility(View.VISIBLE);
			// The popup is anchored to the tapped view's window at the bottom, shifted 20 pixels
			// along x.
			mobilePopup.showAtLocation(v, Gravity.BOTTOM, 20, 0);
			break;
		case R.id.iv_activity_store_info_user_home_phone:
			submit.setVisibility(View.VISIBLE);
			landlinePopup.showAtLocation(v, Gravity.BOTTOM, 20, 0);
			break;
		case R.id.iv_activity_store_info_submit_modify:
			// The values sent are whatever the fields show now: the loaded numbers, unless a popup
			// has replaced one of them.
			String phone = storePhone.getText().toString().trim();
			String landline = telephone.getText().toString().trim();
			editShopInfo(phone, landline);
			break;
		default:
			break;
		}
	}

	/**
	 * 获取店铺信息
	 */
	private void getData() {
		// The progress dialog is cancelled in every callback except onPreRequest, including the
		// early return when the source is missing.
		getlDialog().show();
		VolleyHttpClient httpClient = VolleyHttpClient
				.getInstance(StoreInfoActivity.this);
		Map<String, String> headers = new HashMap<String, String>();
		// Constant.userInfo is read here without a null check, so this needs a logged-in user. Its
		// access token goes in the Token header.
		headers.put("Token", Constant.userInfo.getAccess_token());
		httpClient.get(Constant.getStoreInfoUrl, null, headers, 0,
				new RequestListener() {
					@Override
					public void onRequestSuccess(BaseResponse response) {
						loginInfos = new Gson()
								.fromJson(response.getData(),
										new TypeToken<LoginInfo>() {
										}.getType());
						// A reply without the shop leaves the screen as it is.
						if (loginInfos.getSource() == null) {
							getlDialog().cancel();
							return;
						}
						if (loginInfos.getSource().getShopName() != null
								&& !"".equals(loginInfos.getSource()
										.getShopName())) {
						storeName.setText(loginInfos.getSource().getShopName());
						} else {
							storeName.setText("店主暂未上传店铺名");
						}
						if (loginInfos.getSource().getContractPerson() != null
								&& !"".equals(loginInfos.getSource()
										.getContractPerson())) {
						StoreOwner.setText(loginInfos.getSource()
								.getContractPerson());
						} else {
							StoreOwner.setText("店主暂未上传店主信息");
						}
						// Unlike the name, owner and address, a blank phone number gets no
						// placeholder, and the field keeps whatever text it already had.
						if (loginInfos.getSource().getContractPhone() != null
								&& !"".equals(loginInfos.getSource()
										.getContractPhone())) {
						storePhone.setText(loginInfos.getSource()
								.getContractPhone());
						}
						if (loginInfos.getSource().getTelNumber() != null
								&& !"".equals(loginInfos.getSource()
										.getTelNumber())) {
							telephone.setText(loginInfos.getSource()
									.getTelNumber());
						}
						if (loginInfos.getSource().getAddress() != null
								&& !"".equals(loginInfos.getSource()
										.getAddress())) {
							address.setText(loginInfos.getSource()
									.getAddress());
						} else {
							address.setText("店主暂未上传店铺地址");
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
	 * A save counts as successful only when the response code is exactly "200". Any other code, a
	 * failure or an error shows its message and leaves the screen unchanged.
	 */
	private void editShopInfo(String phone, String telephone) {

		VolleyHttpClient volleyClient = VolleyHttpClient
				.getInstance(StoreInfoActivity.this);
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Token", Constant.userInfo.getAccess_token());
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("contractPhone", phone);
		// The parameter telephone shadows the field of the same name, so here it is the landline
		// string, not the view.
		params.put("telNumber", telephone);

		volleyClient.post(Constant.editShopInfoUrl, params, headers,
				Request.Method.POST, new RequestListener() {
					@Override
					public void onRequestSuccess(BaseResponse response) {
						if ("200".equals(response.getCode())) {
							// The success dialog and the reload start together, so confirming the
							// dialog calls getData a second time.
							dialog.show();
							getData();
							submit.setVisibility(View.GONE);
							Log.e("", "修改成功");
						}
					}

					@Override
					public void onRequestFail(String code, String msg) {
						Log.e("+++++++", "转换失败");
						ToastUtils.showToast(StoreInfoActivity.this, msg);
					}

					@Override
					public void onRequestError(String code, String msg) {
						ToastUtils.showToast(StoreInfoActivity.this, msg);
					}
					@Override
					public void onPreRequest() {
						
					}
				});
	}

	protected void initMobilePopup() {
		View customView = getLayoutInflater().inflate(
				R.layout.popview_edit_storeinfo, null, false);
		// MATCH_PARENT in both directions makes the popup cover the whole screen.
		mobilePopup = new PopupWindow(customView,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mobilePopup.setFocusable(true);
		mobilePopup.setOutsideTouchable(true);
		// A background drawable is set so that the outside-touch setting above can dismiss the
		// popup when the user taps outside it.
		mobilePopup.setBackgroundDrawable(new BitmapDrawable());
		// 自定义view添加触摸事件
		final EditText numberInput = (EditText) customView
				.findViewById(R.id.iv_activity_store_info_user_phone_pop);
		TextView cancelButton = (TextView) customView
				.findViewById(R.id.btn_my_info_cancel);
		TextView confirmButton = (TextView) customView
				.findViewById(R.id.btn_my_info_sure);
		numberInput.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		});
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (mobilePopup != null && mobilePopup.isShowing()) {
					mobilePopup.dismiss();
				}
			}
		});
		confirmButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String number = numberInput.getText().toString().trim();
				// Empty input is ignored, and the popup closes either way. A number that fails
				// ValidatorUtil.isMobile shows a toast and leaves storePhone unchanged.
				if (number != null && !"".equals(number)) {
					boolean mobile = ValidatorUtil.isMobile(number);
					if (mobile) {
						storePhone.setText(number);
					} else {
						ToastUtils.showToast(StoreInfoActivity.this, "请输入正确手机号");
					}
				}
				if (mobilePopup != null && mobilePopup.isShowing()) {
					mobilePopup.dismiss();
				}
			}
		});
	}

	/**
	 * Mirrors initMobilePopup, but validates with ValidatorUtil.isTelephone and writes to the
	 * landline field.
	 */
	protected void initLandlinePopup() {
		View customView = getLayoutInflater().inflate(
				R.layout.popview_edit_storeinfo, null, false);
		landlinePopup = new PopupWindow(customView,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		landlinePopup.setFocusable(true);
		landlinePopup.setOutsideTouchable(true);
		landlinePopup.setBackgroundDrawable(new BitmapDrawable());
		// 自定义view添加触摸事件
		final EditText numberInput = (EditText) customView
				.findViewById(R.id.iv_activity_store_info_user_phone_pop);
		TextView cancelButton = (TextView) customView
				.findViewById(R.id.btn_my_info_cancel);
		TextView confirmButton = (TextView) customView
				.findViewById(R.id.btn_my_info_sure);
		numberInput.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		});
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (landlinePopup != null && landlinePopup.isShowing()) {
					landlinePopup.dismiss();
				}
			}
		});
		confirmButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String number = numberInput.getText().toString().trim();
				// Empty input is ignored. An invalid landline shows a toast, keeps the old field
				// text, and the popup is still dismissed below.
				if (number != null && !"".equals(number)) {
					boolean landline = ValidatorUtil.isTelephone(number);
					if (landline) {
						telephone.setText(number);
					} else {
						ToastUtils.showToast(StoreInfoActivity.this, "请输入固定电话");
					}
				}
				if (landlinePopup != null && landlinePopup.isShowing()) {
					landlinePopup.dismiss();
				}
			}
		});
	}
}
