/*
 * Shows a paged list of BalanceInfo items, ten per page, requested from yongJinListUrl with
 * type=3, in a pull-to-refresh list. onViewCreated binds a BalanceAdapter and loads page 1, and
 * onResume reloads page 1 when Constant.userInfo is set. Pull-down resets currentPage to 1,
 * pull-up increments it, and getData then requests that page. The success handler replaces data
 * for page 1 or appends later pages and toggles the empty-state layout, while failure and error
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

public class OutDirstFragment extends BaseFragment {
	private PullToRefreshListView mPullListView;
	private LinearLayout layout;
	private BalanceAdapter adapter;
	/**
	 * One-based page number passed as pageIndex and shared by the listener, getData, onResume and
	 * the callbacks.
	 */
	private int currentPage = 1;
	/**
	 * Kept as a string to go straight into the URL values; the success handler parses it to
	 * compare with the result size.
	 */
	private static final String pageSize = "10";
	private ListView list;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.fragment_distr_child, null);
		mPullListView = (PullToRefreshListView) view
				.findViewById(R.id.ptrlv_fragment_dir_child_list);
		layout = (LinearLayout) view
				.findViewById(R.id.first_class_dir_hehe_ll_gone);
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
		// Scroll loading is off, so more items come only from pull-up, which the success handler
		// switches on or off.
		mPullListView.setScrollLoadEnabled(false);
		list = mPullListView.getRefreshableView();
		adapter = new BalanceAdapter(getActivity());
	}

	private void setData() {
		list.setDivider(null);
		list.setAdapter(adapter);
		// Starting at page 1 means the first response replaces the adapter contents.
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
						// The pull state ends immediately, and the dialog from getData covers the
						// wait.
						mPullListView.onPullDownRefreshComplete();
						currentPage = 1;
						getData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						mPullListView.setLastUpdatedLabel(setLastUpdateTime());
						mPullListView.onPullUpRefreshComplete();
						// For example, at page 2 a pull-up requests page 3; if it fails,
						// currentPage returns to 2.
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
		// Requires Constant.userInfo to be set, since the token is read without a check; onResume
		// checks before calling.
		headerParams.put("Token", Constant.userInfo.getAccess_token());
		Map<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("type", 3 + "");
		urlParams.put("pageIndex", String.valueOf(currentPage));
		urlParams.put("pageSize", pageSize);
		volleyClient.get(Constant.yongJinListUrl, urlParams, headerParams,
				1, new RequestListener() {

					@Override
					public void onPreRequest() {

					}

					@Override
					public void onRequestSuccess(BaseResponse response) {
						BalanceIn balanceIn = new Gson().fromJson(response.getData(),
								new TypeToken<BalanceIn>() {
								}.getType());

						// At least ten items keep pull-up enabled because another page may exist;
						// for example 9 items or a null list disable it.
						if (balanceIn.getSource() != null
								&& balanceIn.getSource().size() >= Integer
										.valueOf(pageSize)) {
							mPullListView.setPullLoadEnabled(true);
						} else {
							mPullListView.setPullLoadEnabled(false);
						}
						// Page 1 replaces the data; a later non-null page is added to the
						// adapter's list and set back, and a null one leaves it unchanged.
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
						// Both pull states are closed because either gesture may have started the
						// request.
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
						// Same rollback as onRequestFail, so the page that failed is requested
						// again next time.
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
			// Each resume restarts from page 1, so the list is rebuilt from its first page.
			currentPage = 1;
			getData();
		}
		super.onResume();
	}
}
