/*
 * Looks up an order by a typed verification code, then shows the first matching order's number,
 * total, time, service icon and goods, and confirms that order when submit is tapped. getData
 * stores the result in the checkOrderIn field, which the submit click later reads for the order
 * id. A lookup must therefore succeed before submit sends anything. Both lookup and confirmation
 * go through VolleyHttpClient and add a Token header only when the user has a non-empty access
 * token. getCarTrafficInfo sends the same confirmation request with AsyncHttpClient and parses the
 * raw JSON itself. Tapping the success dialog's button returns the screen to its empty state.
 */
package com.belvavik.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvavik.adapter.OrderGoodAdapter;
import com.belvavik.application.Constant;
import com.belvavik.application.R;
import com.belvavik.http.BaseResponse;
import com.belvavik.http.RequestListener;
import com.belvavik.http.VolleyHttpClient;
import com.belvavik.modle.CheckOrderIn;
import com.belvavik.modle.OrderDetialsInfo;
import com.belvavik.modle.ReospnInfo;
import com.belvavik.util.ToastUtils;
import com.belvavik.util.UtilityListview;
import com.belvavik.view.LayoutDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public class CheckOrderActivity extends BaseActivity implements View.OnClickListener {
	private OrderGoodAdapter adapter;
	private Button back;
	/**
	 * Result of the latest successful lookup; each successful response replaces it, and submit
	 * takes the order id from it.
	 */
	private CheckOrderIn checkOrderIn;
	private LinearLayout goodsLayout;
	private LinearLayout noDataLayout;
	private ListView listView;
	private ImageView type;
	private TextView totalPrice;
	private TextView createTime;
	private TextView submit;
	private EditText key;
	private TextView verify;
	private LayoutDialog successDialog;
	private LayoutDialog failDialog;
	private TextView orderNumber;
	private ImageView clear;
	private RelativeLayout totalLayout;
	/**
	 * Formats the order total with two decimals, e.g. "88" is shown as "88.00".
	 */
	DecimalFormat df = new DecimalFormat("0.00");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_order);
		// Keeps the soft keyboard closed when the screen opens, until the code field is touched.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		initView();
		setData();
		setListener();
	}

	private void initView() {
		clear = (ImageView) findViewById(R.id.clear_check_order);
		back = (Button) findViewById(R.id.iv_activity_check_order_back);
		orderNumber = (TextView) findViewById(R.id.iv_activity_check_order_munber);
		type = (ImageView) findViewById(R.id.iv_activity_check_order_service_type);
		listView = (ListView) findViewById(R.id.iv_activity_check_order_listview);
		totalLayout = (RelativeLayout) findViewById(R.id.check_order_rel_total);
		totalPrice = (TextView) findViewById(R.id.iv_activity_check_order_goods_price_total_price);
		createTime = (TextView) findViewById(R.id.iv_activity_check_order_goods_price_create_time);
		submit = (TextView) findViewById(R.id.iv_activity_check_order_goods_submit_order);
		key = (EditText) findViewById(R.id.iv_activity_check_order_edit);
		verify = (TextView) findViewById(R.id.iv_activity_check_order_edit_cancle);
		goodsLayout = (LinearLayout) findViewById(R.id.ll_checke_order_listview);
		noDataLayout = (LinearLayout) findViewById(R.id.wait_for_check_order_no_data);
		successDialog = new LayoutDialog(this, "核销成功", "", "确定", "取消");
		failDialog = new LayoutDialog(this, "核销失败", "", "确定", "取消");
		adapter = new OrderGoodAdapter(this);
	}

	private void setData() {
		listView.setDivider(null);
		listView.setAdapter(adapter);
	}

	private void setListener() {
		clear.setOnClickListener(this);
		submit.setOnClickListener(this);
		back.setOnClickListener(this);
		key.setOnClickListener(this);
		verify.setOnClickListener(this);
		key.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					// 修改回车键功能
					boolean handled = false;
					// Only a non-blank trimmed code starts a lookup. Done is reported as handled
					// either way, so the default Done action is not run.
					if (actionId == EditorInfo.IME_ACTION_DONE) {
						if (key.getText().toString().trim() != null&&!"".equals(key.getText().toString().trim())) {
							getData(key.getText().toString().trim());
						}
						handled = true;
					}
					return handled;
				}
					});
		// After a confirmation the order details are hidden and the code field is cleared, ready
		// for the next code.
		successDialog.setOnClickListener(new LayoutDialog.onClickListener() {
			public void onClick() {
				submit.setVisibility(View.GONE);
				orderNumber.setVisibility(View.GONE);
				totalLayout.setVisibility(View.GONE);
				goodsLayout.setVisibility(View.GONE);
				noDataLayout.setVisibility(View.VISIBLE);
				key.setText("");
			}
		});
		failDialog.setOnClickListener(new LayoutDialog.onClickListener() {
			public void onClick() {
			}
		});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_activity_check_order_back:
			finish();
			break;
		case R.id.iv_activity_check_order_edit_cancle:
			// The verify button uses the same non-blank rule as the keyboard's Done key, and shows
			// a toast when the code is blank.
			if (key.getText().toString().trim() != null&&!"".equals(key.getText().toString().trim())) {
				getData(key.getText().toString().trim());
			}else{
				ToastUtils.showToast(this, "请输入正确的验证码");
			}
			break;
		case R.id.iv_activity_check_order_goods_submit_order:

			// Needs a lookup result with at least one order and a non-empty order id; only the
			// first order is confirmed.
			if (checkOrderIn != null && checkOrderIn.getSource() != null&& checkOrderIn.getSource().size() > 0) {
				if(checkOrderIn.getSource().get(0).getOrderId() != null&&!"".equals(checkOrderIn.getSource().get(0).getOrderId())){
				SendData(checkOrderIn.getSource().get(0).getOrderId());
				// Stays disabled until SendData's response comes back, so repeated taps cannot
				// send the confirmation twice.
				submit.setEnabled(false);
				}

			}

			break;
		case R.id.clear_check_order:
			key.setText("");
			break;
		default:
			break;
		}
	}

	public void getData(String code) {
		// Every response branch below cancels this progress dialog.
		getlDialog().show();
		VolleyHttpClient volleyClient = VolleyHttpClient
				.getInstance(this);
		Map<String, String> headers = new HashMap<String, String>();
		if (Constant.userInfo != null
				&& Constant.userInfo.getAccess_token() != null
				&& !"".equals(Constant.userInfo.getAccess_token())) {
			headers.put("Token", Constant.userInfo.getAccess_token());
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("code", code);
		volleyClient.get(Constant.checkCodeUrl, params, headers,
				1, new RequestListener() {
					@Override
					public void onRequestSuccess(BaseResponse response) {
						// Parses the data part of the response into the shared field. If parsing
						// yields null, the layout is left as it was and only the progress dialog
						// closes.
						checkOrderIn = new Gson().fromJson(response.getData(),
								new TypeToken<CheckOrderIn>() {
								}.getType());
						if (checkOrderIn != null) {
							if (checkOrderIn.getSource() != null
									&& checkOrderIn.getSource().size() > 0) {
								submit.setVisibility(View.VISIBLE);
								orderNumber.setVisibility(View.VISIBLE);
								totalLayout.setVisibility(View.VISIBLE);
								goodsLayout.setVisibility(View.VISIBLE);
								noDataLayout.setVisibility(View.GONE);
								OrderDetialsInfo info = checkOrderIn.getSource()
										.get(0);
								orderNumber.setText("订单号："+info.getOrderNo());
								totalPrice.setText(df.format(Double.valueOf(info
										.getTotalMoney()))+"元");
								createTime.setText(info.getOrderTime());
								// Maps the project name to one of four icons. Any other name keeps
								// whatever icon the previous lookup set.
								if ("保养".equals(info.getProjectName())) {
									type.setBackgroundResource(R.drawable.main_option1);
								} else if ("美容".equals(info.getProjectName())) {
									type.setBackgroundResource(R.drawable.main_option2);
								} else if ("洗车".equals(info.getProjectName())) {
									type.setBackgroundResource(R.drawable.main_option3);
								} else if ("装潢".equals(info.getProjectName())) {
									type.setBackgroundResource(R.drawable.main_option4);
								}
								// Replaces the list rows with this order's goods and resizes the
								// list to fit them.
								if (info.getLs() != null
										&& info.getLs().size() > 0) {
									adapter.setData(info.getLs());
									UtilityListview
											.setListViewHeightBasedOnChildren(listView);
									adapter.notifyDataSetChanged();
								} else {
									// No goods: the last lookup's goods go.
									adapter.getData().clear();
									UtilityListview
											.setListViewHeightBasedOnChildren(listView);
									adapter.notifyDataSetChanged();
								}
							}else{
								// A response with no orders switches to the no-data view and hides
								// the submit button, so nothing can be confirmed.
								noDataLayout.setVisibility(View.VISIBLE);
								submit.setVisibility(View.GONE);
								orderNumber.setVisibility(View.GONE);
								totalLayout.setVisibility(View.GONE);
								goodsLayout.setVisibility(View.GONE);
							}
						}
						getlDialog().cancel();
					}

					@Override
					public void onRequestFail(String code, String msg) {
						// A failed lookup shows the empty state. checkOrderIn keeps its previous
						// value, but submit is hidden.
						noDataLayout.setVisibility(View.VISIBLE);
						submit.setVisibility(View.GONE);
						orderNumber.setVisibility(View.GONE);
						totalLayout.setVisibility(View.GONE);
						goodsLayout.setVisibility(View.GONE);
						getlDialog().cancel();
					}

					@Override
					public void onRequestError(String code, String msg) {
						// On error only the progress dialog closes, and the previous result stays
						// on screen.
						getlDialog().cancel();

					}

					@Override
					public void onPreRequest() {
					}
				});
	}

	public void SendData(String orderId) {
		getlDialog().show();
		VolleyHttpClient volleyClient = VolleyHttpClient
				.getInstance(this);
		Map<String, String> headers = new HashMap<String, String>();
		if (Constant.userInfo != null&& Constant.userInfo.getAccess_token() != null
				&& !"".equals(Constant.userInfo.getAccess_token())) {
			headers.put("Token", Constant.userInfo.getAccess_token());
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("orderId", orderId);
		volleyClient.get(Constant.orderSureUrl, params, headers,
				1, new RequestListener() {
					@Override
					public void onRequestSuccess(BaseResponse response) {
						// The success dialog's button is what clears the screen; submit is enabled
						// again here for the next order.
						successDialog.show();
						submit.setEnabled(true);
						getlDialog().cancel();
					
					}

					@Override
					public void onRequestFail(String code, String msg) {
						// Failure keeps the order shown, so the same order can be submitted again.
						failDialog.show();
						getlDialog().cancel();
						submit.setEnabled(true);
					}

					@Override
					public void onRequestError(String code, String msg) {
						getlDialog().cancel();
						submit.setEnabled(true);
					}

					@Override
					public void onPreRequest() {
					}
				});
	}
	/**
	 * Appends the order id to the confirmation URL as a query string and sends a GET request with
	 * the Token header when the user is known.
	 */
	public void getCarTrafficInfo(String orderId) {
		getlDialog().show();
		 String url = Constant.orderSureUrl + "?orderId="
		 + orderId;
		AsyncHttpClient client = new AsyncHttpClient();
		if (Constant.userInfo != null) {
			client.addHeader("Token",Constant.userInfo.getAccess_token());
		}
		client.get(this, url, null, "application/json",
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// Only HTTP 200 parses the body. The server's own code field, "200", then
						// picks the success or the failure dialog, and the server's message is
						// shown as a toast either way.
						if (statusCode == 200) {
							String str = null;
							try {
								// Decodes the raw response bytes as UTF-8 before Gson parses them.
								str = new String(responseBody, "utf-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							ReospnInfo reospnInfo = new Gson().fromJson(str,ReospnInfo.class);
							if ("200".equals(reospnInfo.getCode())){
								successDialog.show();
								ToastUtils.showToast(CheckOrderActivity.this,
										reospnInfo.getMsg());
							}
							else {
								failDialog.show();
								ToastUtils.showToast(CheckOrderActivity.this,
										reospnInfo.getMsg());
							}
							getlDialog().cancel();
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// On a network failure a toast is shown and submit is enabled again, so
						// the user can retry.
						ToastUtils.showToast(CheckOrderActivity.this, "服务器连接失败，请检查网络设置");
						submit.setEnabled(true);
						getlDialog().cancel();
					}
				});
	}

}
