/*
 * Shows a paged list of CouponInfo items, ten per page, requested with isLose=2 and status=2, in a
 * pull-to-refresh list. onViewCreated binds a CouponSelectAdapter to the list and loads page 1.
 * Pulling down resets currentPage to 1 and pulling up advances it, and both then call getData,
 * which reads currentPage when it builds the request. On success the page either replaces or
 * extends the adapter data, and an empty-state layout appears when nothing is listed. On failure
 * or error currentPage is stepped back.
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

public class CanUseFragment extends BaseFragment {
	private PullToRefreshListView mPullListView;
	private LinearLayout layout;
	/**
	 * One-based page index sent as pageIndex; the refresh listener, getData and the response
	 * callbacks all read or change it.
	 */
	private int currentPage = 1;
	/**
	 * Kept as a string because it goes straight into the URL values; the success handler parses it
	 * to compare with the returned count.
	 */
	private static final String pageSize = "10";
	private ListView list;
	private CouponSelectAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_order_child, null);
		mPullListView = (PullToRefreshListView) view
				.findViewById(R.id.ptrlv_fragment_order_child_list);
		// Empty-state view, made visible by the success handler when the adapter holds no items.
		layout = (LinearLayout) view.findViewById(R.id.wait_for_pay_no_data);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView();
		setData();
		setListener();
	}

	private void initView() {
		mPullListView.setPullLoadEnabled(true);
		// Scroll loading stays off, so a further page is fetched only by an explicit pull-up,
		// which the success handler enables or disables.
		mPullListView.setScrollLoadEnabled(false);
		list = mPullListView.getRefreshableView();
		adapter = new CouponSelectAdapter(getActivity());
	}

	private void setData() {
		list.setDivider(null);
		list.setAdapter(adapter);
		// Starting at page 1 makes the first response replace, not extend, the adapter data.
		currentPage = 1;
		getData();
	}

	private void setListener() {
		mPullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						mPullListView.setLastUpdatedLabel(setLastUpdateTime());
						// The pull state is closed at once; the dialog that getData opens shows
						// progress instead.
						mPullListView.onPullDownRefreshComplete();
						currentPage = 1;
						getData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						mPullListView.setLastUpdatedLabel(setLastUpdateTime());
						mPullListView.onPullUpRefreshComplete();
						// From page 2 a pull-up asks for page 3; if that request fails, the
						// callbacks set it back to 2.
						currentPage = currentPage + 1;
						getData();
					}
				});
	}

	public void getData() {
		getlDialog().show();
		VolleyHttpClient volleyClient = VolleyHttpClient.getInstance(
				getActivity());
		Map<String, String> headerParams = new HashMap<String, String>();
		// The Token header is added only for a non-null, non-empty access token; otherwise the
		// request goes out without it.
		if (Constant.userInfo != null
				&& Constant.userInfo.getAccess_token() != null &&! "".equals(Constant.userInfo.getAccess_token())) {
			headerParams.put("Token", Constant.userInfo.getAccess_token());
		}
		Map<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("isLose", 2 + "");
		urlParams.put("status", 2 + "");
		urlParams.put("pageIndex", String.valueOf(currentPage));
		urlParams.put("pageSize", pageSize);
		volleyClient.get(Constant.getCouponListUrl, urlParams, headerParams,
				1, new RequestListener() {

					@Override
					public void onPreRequest() {

					}

					@Override
					public void onRequestSuccess(BaseResponse response) {
						CouponIn couponIn = new Gson().fromJson(response.getData(),
								new TypeToken<CouponIn>() {
								}.getType());
						if (couponIn != null) {
							// A full page suggests more may follow, so pull-up stays on: 10 items
							// keep it enabled, while 7 items or a null list disable it.
							if (couponIn.getSource() != null && couponIn.getSource().size() >= Integer.valueOf(pageSize)) {
								mPullListView.setPullLoadEnabled(true);
							} else {
								mPullListView.setPullLoadEnabled(false);
							}
						}
						// Page 1 replaces the data; a later page is added to the list the adapter
						// returns, and a null list on a later page leaves the data as it was.
						if (currentPage == 1) {
							adapter.setData(couponIn.getSource());
						} else if (couponIn.getSource() != null) {
							List<CouponInfo> list = adapter.getData();
							list.addAll(couponIn.getSource());
							adapter.setData(list);
						}
						adapter.notifyDataSetChanged();
						if (adapter.getData().size() == 0) {
							layout.setVisibility(View.VISIBLE);
						} else {
							layout.setVisibility(View.GONE);
						}
						// Both pull states are closed because either direction may have started
						// this request.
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
						// Same rollback as onRequestFail, so an error on page 3 leaves currentPage
						// at 2.
						if (currentPage > 1) {
							currentPage--;
						}
						mPullListView.onPullDownRefreshComplete();
						mPullListView.onPullUpRefreshComplete();
						getlDialog().cancel();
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
