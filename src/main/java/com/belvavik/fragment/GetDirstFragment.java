/*
 * Shows a paged list of BalanceInfo items, ten per page, requested from yongJinListUrl with
 * type=1, in a pull-to-refresh list. onViewCreated binds a BalanceAdapter and loads page 1, and
 * onResume reloads page 1 whenever Constant.userInfo is set. Pull-down resets currentPage to 1 and
 * pull-up raises it before getData sends the request. A successful page replaces or extends the
 * adapter data and toggles the empty-state layout, while failures step currentPage back.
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

public class GetDirstFragment extends BaseFragment {
	private PullToRefreshListView mPullListView;
	private LinearLayout layout;
	private BalanceAdapter adapter;
	/**
	 * One-based page number sent as pageIndex; the listener, getData, onResume and the callbacks
	 * all share it.
	 */
	private int currentPage = 1;
	/**
	 * Held as a string for direct use as a URL value; the success handler parses it to test for a
	 * full page.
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
		// Shown here as well as in getData; the response callbacks cancel it.
		getlDialog().show();
		mPullListView.setPullLoadEnabled(true);
		// Scroll loading is off, so the next page loads only on pull-up, which the success handler
		// enables or disables.
		mPullListView.setScrollLoadEnabled(false);
		list = mPullListView.getRefreshableView();
		adapter = new BalanceAdapter(getActivity());
	}

	private void setData() {
		list.setDivider(null);
		list.setAdapter(adapter);
		// The first request is for page 1, so its result replaces the adapter data.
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
						// Closes the pull state at once; getData's dialog shows the wait instead.
						mPullListView.onPullDownRefreshComplete();
						currentPage = 1;
						getData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						mPullListView.setLastUpdatedLabel(setLastUpdateTime());
						mPullListView.onPullUpRefreshComplete();
						// From page 3 a pull-up asks for page 4; on failure the callbacks put it
						// back to 3.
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
		// The token is read without a null check on Constant.userInfo; onResume makes that check
		// before its own call.
		headerParams.put("Token", Constant.userInfo.getAccess_token());
		Map<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("type", 1 + "");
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

						// A response of ten or more items keeps pull-up enabled; for example 4
						// items or a null list disable it.
						if (balanceIn.getSource() != null
								&& balanceIn.getSource().size() >= Integer
										.valueOf(pageSize)) {
							mPullListView.setPullLoadEnabled(true);
						} else {
							mPullListView.setPullLoadEnabled(false);
						}
						// Page 1 replaces the data; a later non-null page is appended to the
						// adapter's list, and a null later page is ignored.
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
						// Both pull states are closed because either gesture may have triggered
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
						// Same rollback as onRequestFail, so a retry asks for the same page.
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
			// Every resume restarts the list at page 1, so the response discards pages loaded
			// earlier.
			currentPage = 1;
			getData();
		}
		super.onResume();
	}
}
