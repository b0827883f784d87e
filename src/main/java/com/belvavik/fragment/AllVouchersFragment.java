/*
 * Lists coupons page by page with pull-to-refresh, requesting the coupon list endpoint with isLose
 * 0 and status 2. onViewCreated wires the list and adapter, loads page 1 and then installs the
 * pull listeners. Pull-down resets currentPage to 1, pull-up advances it, and both call getData.
 * Each response replaces (page 1) or extends the adapter's list, decides whether pull-up stays
 * enabled and toggles the no-data layout.
 */
package com.belvavik.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.belvavik.adapter.CouponSelectAdapter;
import com.belvavik.application.Constant;
import com.belvavik.application.R;
import com.belvavik.http.BaseResponse;
import com.belvavik.http.RequestListener;
import com.belvavik.http.VolleyHttpClient;
import com.belvavik.modle.CouponIn;
import com.belvavik.modle.CouponInfo;
import com.belvavik.pullrefresh.PullToRefreshBase;
import com.belvavik.pullrefresh.PullToRefreshListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 全部电子券
 */

public class AllVouchersFragment extends BaseFragment {
	private PullToRefreshListView mPullListView;
	private CouponSelectAdapter adapter;
	private ListView list;
	private LinearLayout layout;

	/**
	 * 1-based index of the page last requested. It is advanced before a pull-up request and rolled
	 * back if that request errors or fails.
	 */
	private int currentPage = 1;
	/**
	 * Sent as a string parameter, and parsed back to 10 when judging whether a response was a full
	 * page.
	 */
	private static final String pageSize = "10";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_order_child, null);
		mPullListView = (PullToRefreshListView) view
				.findViewById(R.id.ptrlv_fragment_order_child_list);
		layout = (LinearLayout) view.findViewById(R.id.wait_for_pay_no_data);
		return view;
	}

	/**
	 * initView must run before setData, because setData binds the adapter initView creates and
	 * starts the first load.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView();
		setData();
		setListener();
	}

	private void initView() {
		// 设置是否可以上拉加载
		mPullListView.setPullLoadEnabled(true);
		// 设置是否滚动到底部自动加载
		mPullListView.setScrollLoadEnabled(false);
		// 获取listview
		list = mPullListView.getRefreshableView();
		adapter = new CouponSelectAdapter(getActivity());
	}

	private void setData() {
		// 去掉listview的分割线
		list.setDivider(null);
		// 将适配器绑定到listview上
		list.setAdapter(adapter);
		currentPage = 1;
		getData();
	}

	private void setListener() {
		mPullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 刷新时执行
						mPullListView.setLastUpdatedLabel(setLastUpdateTime());
						mPullListView.onPullDownRefreshComplete();
						currentPage = 1;
						getData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 加载时执行
						mPullListView.setLastUpdatedLabel(setLastUpdateTime());
						mPullListView.onPullUpRefreshComplete();
						// Advance before requesting, so page 2 becomes 3 for this request.
						currentPage++;
						getData();
					}

				});
	}

	/**
	 * Every callback below closes the loading dialog and ends both pull indicators, since a
	 * pull-down, a pull-up or the first load may have started this request.
	 */
	public void getData() {
		getlDialog().show();
		VolleyHttpClient volleyClient = VolleyHttpClient
				.getInstance(getActivity());
		Map<String, String> headers = new HashMap<String, String>();
		// The Token header is added only when a non-empty access token exists.
		if (Constant.userInfo != null
				&& Constant.userInfo.getAccess_token() != null
				&& !"".equals(Constant.userInfo.getAccess_token())) {
			headers.put("Token", Constant.userInfo.getAccess_token());
		}
		Map<String, String> params = new HashMap<String, String>();
		// isLose is the only parameter that differs from AlreadyUseFragment, which sends 1.
		params.put("isLose", 0 + "");
		params.put("status", 2 + "");
		params.put("pageIndex", String.valueOf(currentPage));
		params.put("pageSize", pageSize);
		volleyClient.get(Constant.getCouponListUrl, params, headers, 1,
				new RequestListener() {

					@Override
					public void onRequestError(String code, String msg) {
						// Page 1 is never decremented, so currentPage stays at least 1; a failed
						// page 3 returns to 2.
						if (currentPage > 1) {
							currentPage--;
						}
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
					public void onRequestSuccess(BaseResponse response) {
						Gson gson = new Gson();
						CouponIn coupon = gson.fromJson(response.getData(),
								new TypeToken<CouponIn>() {
								}.getType());
						// A full page of 10 or more items keeps pull-up loading on, since more may
						// follow. A shorter or missing list, for example 7 items, turns it off. A
						// null body leaves the setting as it was.
						if (coupon != null) {
							if (coupon.getSource() != null
									&& coupon.getSource().size() >= Integer
											.valueOf(pageSize)) {
								mPullListView.setPullLoadEnabled(true);
							} else {
								mPullListView.setPullLoadEnabled(false);
							}
						}
						if (coupon != null) {
							// Page 1 replaces the adapter's list, while later pages are appended
							// to the list the adapter already holds, keeping server order. A null
							// list on a later page adds nothing.
							if (currentPage == 1) {
								adapter.setData(coupon.getSource());
							} else if (coupon.getSource() != null) {
								List<CouponInfo> data = adapter.getData();
								data.addAll(coupon.getSource());
								adapter.setData(data);
							}
						}
						adapter.notifyDataSetChanged();
						// Checked after the replace or append, so it reflects the whole list.
						if (adapter.getData().size() == 0) {
							layout.setVisibility(View.VISIBLE);
						} else {
							layout.setVisibility(View.GONE);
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

	@Override
	public void onResume() {
		if (Constant.userInfo != null) {

		}
		super.onResume();
	}
}
