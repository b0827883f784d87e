/*
 * Shows a paged list of orders, filtered by the category passed in the launching intent and by
 * optional search text whose kind (order number or phone) is picked from a drop-down popup.
 * getData builds a GET request from the shared state: currentPage, pageSize, the category, the
 * searchType label text and the key box text. The success callback replaces the adapter's rows for
 * page 1 or appends them for later pages. It then turns pull-up loading on or off depending on
 * whether a full page came back. Pull-down, a finished search and cancel reset currentPage to 1,
 * while pull-up advances it.
 */
package com.belvavik.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.belvavik.adapter.OrderAdapter;
import com.belvavik.application.Constant;
import com.belvavik.application.R;
import com.belvavik.http.BaseResponse;
import com.belvavik.http.RequestListener;
import com.belvavik.http.VolleyHttpClient;
import com.belvavik.modle.OrderIn;
import com.belvavik.modle.OrderInfo;
import com.belvavik.pullrefresh.PullToRefreshBase;
import com.belvavik.pullrefresh.PullToRefreshBase.OnRefreshListener;
import com.belvavik.pullrefresh.PullToRefreshListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderActivity extends BaseActivity implements OnClickListener {
	private EditText key;
	private Button back;
	private TextView cancle,title;
	private PullToRefreshListView mPullListView;
	private ListView list;
	private OrderAdapter adapter;
	private PopupWindow popupWindow;
	private TextView searchType;// 选择搜索方式
	/**
	 * One-based page index sent as pageIndex; it is set to 1 for a fresh load, raised by one for a
	 * pull-up, and lowered again when a later page fails.
	 */
	private int currentPage = 1;
	/**
	 * Serves both as the requested page size and as the threshold for deciding whether more pages
	 * may exist.
	 */
	private int pageSize = 10;
	/**
	 * Empty-state view, made visible only when the adapter holds no rows after a successful load.
	 */
	private LinearLayout layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);
		// Keeps the keyboard hidden on entry even though the search box is on screen.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		initView();
		setData();
		setListener();
	}

	private void initView() {
		back = (Button) findViewById(R.id.iv_activity_order_back);
		layout = (LinearLayout) findViewById(R.id.selsect_roder_ll_gone);
		key = (EditText) findViewById(R.id.item_activity_order_ed);
		cancle = (TextView) findViewById(R.id.item_activity_order_cancle);
		title = (TextView) findViewById(R.id.iv_activity_order_back_title);
		searchType = (TextView) findViewById(R.id.item_activity_order_ed_title);
		mPullListView = (PullToRefreshListView) findViewById(R.id.ptrlv_activity_order_list);
		// Pull-up paging happens only through the gesture, because loading on scroll to the end is
		// switched off.
		mPullListView.setPullLoadEnabled(true);
		mPullListView.setScrollLoadEnabled(false);
		list = mPullListView.getRefreshableView();
		adapter = new OrderAdapter(this);
	}

	private void setData() {
		list.setDivider(null);
		list.setAdapter(adapter);
		// The first load runs with currentPage still at its initial 1, so it fills the list from
		// scratch.
		getData();
	}

	private void setListener() {
		back.setOnClickListener(this);
		key.setOnClickListener(this);
		cancle.setOnClickListener(this);
		searchType.setOnClickListener(this);
		mPullListView
				.setOnRefreshListener(new OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The gesture is marked complete right away, before the request returns;
						// the request callbacks mark both gestures complete again when it
						// finishes.
						mPullListView
								.setLastUpdatedLabel(setLastUpdateTime());
						mPullListView.onPullDownRefreshComplete();
						currentPage = 1;
						getData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						mPullListView
								.setLastUpdatedLabel(setLastUpdateTime());
						mPullListView.onPullUpRefreshComplete();
						// The page number is raised before the request; if that request fails, the
						// callbacks lower it back so the same page is asked for again.
						currentPage++;
						getData();
					}
				});
		key.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the keyboard's Done action starts a search; any other action returns false
				// so the default handling goes on.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					adapter.notifyDataSetChanged();
					// A new search starts at page 1, so its results replace the list.
					currentPage = 1;
					getData();
					return true;
				}

				return false;
			}
		});
	}

	private void showPopupWindow(View v) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(R.layout.activity_pop_window, null);
        // A new popup is built on every tap of the label and stored in the field, so the option
        // handlers dismiss the one currently shown; the 200x250 size is replaced just below by
        // MATCH_PARENT.
        popupWindow = new PopupWindow(contentView, 200, 250);
		popupWindow.setWidth(LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(LayoutParams.MATCH_PARENT);
		// 获取焦点
		popupWindow.setFocusable(true);
		// 单击外部解除popupWindow的绑定  
		popupWindow.setOutsideTouchable(true);
		// A background drawable is set because some Android versions do not dismiss a popup on
		// outside touches or the back key without one.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// Anchored below the search-kind label, shifted 15 px to the right.
		popupWindow.showAsDropDown(searchType, 15, 0);
		final TextView orderno = (TextView) contentView
				.findViewById(R.id.activity_order_detial_order_search_orderno);
		orderno.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// getData compares this label text to decide the searchType parameter, so from now
				// on a non-empty box sends searchType "1".
				searchType.setText("订单号");
				key.setHint("请输入订单号");
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
		});
		final TextView phoneNO = (TextView) contentView
				.findViewById(R.id.activity_order_detial_order_search_phone);
		phoneNO.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// From now on a non-empty box sends searchType "2" with the search text.
				searchType.setText("手机号");
				key.setHint("请输入手机号");
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
		});
		// The hint and highlight follow the label as it is when the popup opens. Picking an option
		// changes the label and the hint.
		if ("订单号".equals(searchType.getText().toString())) {
			key.setHint("请输入订单号");
			phoneNO.setTextColor(getResources().getColor(R.color.black));
			orderno.setTextColor(getResources().getColor(R.color.orange));
		}
		if ("手机号".equals(searchType.getText().toString())) {
			key.setHint("请输入手机号");
			orderno.setTextColor(getResources().getColor(R.color.black));
			phoneNO.setTextColor(getResources().getColor(R.color.orange));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_activity_order_back:
			// Closes the screen without clearing any search state.
			finish();
			break;
		case R.id.item_activity_order_ed_title:
			    // Opens the popup for choosing the search kind.
			    showPopupWindow(v);
			break;
		case R.id.item_activity_order_cancle:
			// The box is cleared first, so the reload from page 1 lists every order again.
			key.setText("");
			currentPage = 1;
			getData();
			break;
		default:
			break;
		}
	}
  //获取父页面传递过来的值
	private String getParentId(){
		String parentId = getIntent().getStringExtra("parentId");
		if (parentId.equals("0")){
			title.setText("全部订单");
		}else if (parentId.equals("1")){
			title.setText("待付款");
		}else if (parentId.equals("3")){
			title.setText("已付款");
		}else if (parentId.equals("4")){
			title.setText("已完成");
		}
		return parentId;
	}
	/**
	 * 获取订单列表数据
	 */
	public void getData() {
		// The loading dialog is shown here and cancelled in the success, fail and error callbacks.
		getlDialog().show();
		String type = getParentId();
		// 获取单例请求类的实例
		VolleyHttpClient volleyClient = VolleyHttpClient.getInstance(this);
		// 设置请求头参数
		Map<String, String> headers = new HashMap<String, String>();
		// The lowercase "token" header is sent only when the access token is non-null and
		// non-empty; otherwise the request goes out with no headers.
		if (Constant.userInfo.getAccess_token() != null
				&& !"".equals(Constant.userInfo.getAccess_token())) {
			headers.put("token", Constant.userInfo.getAccess_token());
		}
		// 设置请求参数
		Map<String, String> params = new HashMap<String, String>();
		// Search parameters are added only when the label matches one of the two kinds and the box
		// is non-empty. Otherwise the request is unfiltered. For example, the order-number label
		// with " A12 " sends searchText "A12" and searchType "1". The emptiness test uses the
		// untrimmed text, so text of only spaces is sent as an empty searchText.
		if ("订单号".equals(searchType.getText().toString())) {
			if (key.getText().toString() != null
					&& !"".equals(key.getText().toString())) {
				params.put("searchText", key.getText().toString().trim());
				params.put("searchType", "1");
			}
		}
		if ("手机号".equals(searchType.getText().toString())) {
			if (key.getText().toString() != null
					&& !"".equals(key.getText().toString())) {
				params.put("searchText", key.getText().toString().trim());
				params.put("searchType", "2");
			}
		}
		params.put("type", type);
		params.put("pageIndex", String.valueOf(currentPage));
		params.put("pageSize", String.valueOf(pageSize));
		volleyClient.get(Constant.getOrderUrl, params, headers, 0,
				new RequestListener() {

					@Override
					public void onRequestSuccess(BaseResponse response) {
						OrderIn orderIn = new Gson().fromJson(
								response.getData(), new TypeToken<OrderIn>() {
								}.getType());
						// 如果记录大小小于了分页的数目，设置pull_up为不可用
						if (orderIn.getSource() == null
								|| orderIn.getSource().size() < pageSize) {
							mPullListView.setPullLoadEnabled(false);
						} else {
							mPullListView.setPullLoadEnabled(true);
						}

						// Page 1 always replaces the rows, even with a null source, while later
						// pages append only when their source is non-null.
						if (currentPage == 1) {
							adapter.setData(orderIn.getSource());
						} else if (orderIn.getSource() != null) {
							// New rows are added to the list the adapter hands back, and that list
							// is then set back on the adapter.
							List<OrderInfo> data = adapter.getData();
							data.addAll(orderIn.getSource());
							adapter.setData(data);
						}
						adapter.notifyDataSetChanged();
						// The empty-state check runs after the merge, so it reflects the whole
						// list rather than only the last page.
						if (adapter.getData().size() == 0) {
							layout.setVisibility(View.VISIBLE);
						} else {
							layout.setVisibility(View.GONE);
						}
						// Both completion calls are made because this one callback serves
						// pull-down, pull-up, search and cancel alike.
						mPullListView.onPullDownRefreshComplete();
						mPullListView.onPullUpRefreshComplete();
						getlDialog().cancel();
					}

					@Override
					public void onRequestFail(String code, String msg) {
						// A failed next page is asked for again on the next pull-up.
						if (currentPage > 1) {
							currentPage--;
						}
						mPullListView.onPullDownRefreshComplete();
						mPullListView.onPullUpRefreshComplete();
						getlDialog().cancel();
					}

					@Override
					public void onRequestError(String code, String msg) {
						// An error is handled like a failure: any page past the first is rolled
						// back, both gestures are completed and the dialog is closed.
						if (currentPage > 1) {
							currentPage--;
						}
						mPullListView.onPullDownRefreshComplete();
						mPullListView.onPullUpRefreshComplete();
						getlDialog().cancel();
					}

					@Override
					public void onPreRequest() {

					}
				});
	}

}
