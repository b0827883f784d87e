/*
 * Shows a paged list of BalanceInfo items, ten per page, requested from the balance list URL with
 * type=3, in a pull-to-refresh list. onViewCreated binds a BalanceAdapter and loads page 1, and
 * onResume reloads page 1 whenever Constant.userInfo is set. Pull-down resets currentPage to 1 and
 * pull-up advances it before getData sends the request. The success handler replaces the data for
 * page 1 or appends later pages and toggles an empty-state layout. The failure and error handlers
 * step currentPage back.
 */
package com.belvavik.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.belvavik.adapter.BalanceAdapter;
import com.belvavik.application.Constant;
import com.belvavik.application.R;
import com.belvavik.http.BaseResponse;
import com.belvavik.http.RequestListener;
import com.belvavik.http.VolleyHttpClient;
import com.belvavik.modle.BalanceIn;
import com.belvavik.modle.BalanceInfo;
import com.belvavik.pullrefresh.PullToRefreshBase;
import com.belvavik.pullrefresh.PullToRefreshListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetCashRecomdeFragment extends BaseFragment {
	private PullToRefreshListView mPullListView;
	private LinearLayout layout;
	private BalanceAdapter adapter;
	/**
	 * One-based page index sent as pageIndex; shared by the refresh listener, getData, onResume
	 * and the callbacks.
	 */
	private int currentPage = 1;
	/**
	 * A string because it is passed straight as a URL value; parsed to an int only to compare with
	 * the size of the returned list.
	 */
	private static final String pageSize = "10";
	private ListView list;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_balance_record_child,
				null);
		mPullListView = (PullToRefreshListView) view
				.findViewById(R.id.ptrlv_fragment_balance_child_list);
		layout = (LinearLayout) view
				.findViewById(R.id.first_class_balance_hehe_ll_gone);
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
		// The dialog is shown here and again by getData; each response handler cancels it.
		getlDialog().show();
		mPullListView.setPullLoadEnabled(true);
		// With scroll loading off, a further page loads only on a pull-up, which the success
		// handler turns on or off.
		mPullListView.setScrollLoadEnabled(false);
		list = mPullListView.getRefreshableView();
		adapter = new BalanceAdapter(getActivity());
	}

	private void setData() {
		list.setDivider(null);
		list.setAdapter(adapter);
		// Page 1 first, so the first response replaces whatever the adapter holds.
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
						// Closes the pull state immediately; the dialog covers the wait instead.
						mPullListView.onPullDownRefreshComplete();
						currentPage = 1;
						getData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						mPullListView.setLastUpdatedLabel(setLastUpdateTime());
						mPullListView.onPullUpRefreshComplete();
						// For example, from page 1 a pull-up requests page 2, and a failed request
						// returns currentPage to 1.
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
		// Reads the access token from Constant.userInfo unconditionally, so a user must be set
		// before this runs; onResume checks that before calling.
		headerParams.put("Token", Constant.userInfo.getAccess_token());
		Map<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("type", 3 + "");
		urlParams.put("pageIndex", String.valueOf(currentPage));
		urlParams.put("pageSize", pageSize);
		volleyClient.get(Constant.getBalanceListlUrl, urlParams, headerParams,
				1, new RequestListener() {

					@Override
					public void onPreRequest() {

					}

					@Override
					public void onRequestSuccess(BaseResponse response) {
						BalanceIn balanceIn = new Gson().fromJson(response.getData(),
								new TypeToken<BalanceIn>() {
								}.getType());

						// Ten or more items mean another page may exist, so pull-up stays enabled;
						// a shorter or null list disables it.
						if (balanceIn.getSource() != null
								&& balanceIn.getSource().size() >= Integer
										.valueOf(pageSize)) {
							mPullListView.setPullLoadEnabled(true);
						} else {
							mPullListView.setPullLoadEnabled(false);
						}
						// Page 1 replaces the list; later pages are added to the adapter's current
						// list and set back, and a null later page changes nothing.
						if (currentPage == 1) {
							adapter.setData(balanceIn.getSource());
						} else if (balanceIn.getSource() != null) {
							List<BalanceInfo> list = adapter.getData();
							list.addAll(balanceIn.getSource());
							adapter.setData(list);
						}
						adapter.notifyDataSetChanged();
						if (adapter.getData().size() == 0) {
							layout.setVisibility(View.VISIBLE);
						} else {
							layout.setVisibility(View.GONE);
						}
						// Both pull states are closed since either direction could have started
						// the request.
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
						// Mirrors onRequestFail: a failed page 3 leaves currentPage at 2.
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
			// Resuming always restarts from page 1, dropping any appended pages once the response
			// arrives.
			currentPage = 1;
			getData();
		}
		super.onResume();
	}
}
