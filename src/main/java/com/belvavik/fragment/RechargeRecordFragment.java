/*
 * Shows a paged list of balance records, requested with type 1, in a pull-to-refresh list, and
 * shows an empty-state layout when no rows are loaded. onCreateView finds the views, and
 * onViewCreated then sets up the adapter, loads page 1 and attaches the pull listeners. Every load
 * goes through getData and reads the shared currentPage field. Pull-down and onResume reset it to
 * 1 and pull-up advances it. On success the callbacks replace or append rows, and on failure they
 * roll the page back.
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

public class RechargeRecordFragment extends BaseFragment {
	private PullToRefreshListView mPullListView;
	private BalanceAdapter adapter;
	private ListView list;
	private int currentPage = 1;
	/**
	 * Sent as the pageSize query value, and also parsed to 10 to decide whether a returned page
	 * was full.
	 */
	private static final String pageSize = "10";
	/**
	 * Empty-state layout, made visible only when the adapter holds no rows after a successful
	 * load.
	 */
	private LinearLayout layout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_balance_record_child, null);
		mPullListView = (PullToRefreshListView) view.findViewById(R.id.ptrlv_fragment_balance_child_list);
		layout = (LinearLayout) view.findViewById(R.id.first_class_balance_hehe_ll_gone);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView();
		setData();
		setListener();
	}

	/**
	 * Must run before setData, because setData uses the list and adapter created here.
	 */
	private void initView() {
		getlDialog().show();
		mPullListView.setPullLoadEnabled(true);
		mPullListView.setScrollLoadEnabled(false);
		list = mPullListView.getRefreshableView();
		adapter = new BalanceAdapter(getActivity());
	}

	private void setData() {
		list.setDivider(null);
		list.setAdapter(adapter);
		currentPage = 1;
		getData();
	}

	private void setListener() {
		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				mPullListView.setLastUpdatedLabel(setLastUpdateTime());
				// The pull indicator closes at once, and the progress dialog shown by getData
				// covers the wait.
				mPullListView.onPullDownRefreshComplete();
				currentPage = 1;
				getData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				mPullListView.setLastUpdatedLabel(setLastUpdateTime());
				mPullListView.onPullUpRefreshComplete();
				// Example: with pages 1 and 2 shown, this asks for page 3, and its rows are
				// appended on success.
				currentPage++;
				getData();
			}
		});
	}

	public void getData() {
		getlDialog().show();
		VolleyHttpClient volleyClient = VolleyHttpClient.getInstance(getActivity());
		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Token", Constant.userInfo.getAccess_token());
		Map<String, String> urlParams = new HashMap<String, String>();
		// The type value is the only request value that differs from TransferRecordFragment.
		urlParams.put("type", "1");
		urlParams.put("pageIndex", String.valueOf(currentPage));
		urlParams.put("pageSize", pageSize);
		volleyClient.get(Constant.getBalanceListlUrl, urlParams, headerMap, 1, new RequestListener() {

			public void onRequestSuccess(BaseResponse response) {
				Gson gson = new Gson();
				BalanceIn balanceIn = gson.fromJson(response.getData(), new TypeToken<BalanceIn>(){}.getType());
				// a full page means more records may follow
				if (balanceIn.getSource() != null && balanceIn.getSource().size() >= Integer.valueOf(pageSize)) {
					mPullListView.setPullLoadEnabled(true);
				} else {
					mPullListView.setPullLoadEnabled(false);
				}
				// Page 1 replaces all rows. A later page is appended to the adapter's current
				// list, and a later page with no source list leaves the rows unchanged.
				if (currentPage == 1) {
					adapter.setData(balanceIn.getSource());
				} else if (balanceIn.getSource() != null) {
					List<BalanceInfo> addList = adapter.getData();
					addList.addAll(balanceIn.getSource());
					adapter.setData(addList);
				}
				adapter.notifyDataSetChanged();
				if (adapter.getData().size() == 0) {
					layout.setVisibility(View.VISIBLE);
				} else {
					layout.setVisibility(View.GONE);
				}
				// Both indicators are closed because the load may have come from either pull
				// direction.
				mPullListView.onPullDownRefreshComplete();
				mPullListView.onPullUpRefreshComplete();
				getlDialog().cancel();
			}

			// The loaded rows stay as they are; the indicators and dialog are cleared.
			public void onRequestFail(String errorCode, String message) {
				// A failed next page is asked for again on the next pull-up.
				if (currentPage > 1) {
					currentPage--;
				}
				mPullListView.onPullDownRefreshComplete();
				mPullListView.onPullUpRefreshComplete();
				getlDialog().cancel();
			}

			public void onRequestError(String errorCode, String message) {
				// Same rollback as onRequestFail, for the transport-level errors that
				// VolleyHttpClient reports.
				if (currentPage > 1) {
					currentPage--;
				}
				mPullListView.onPullDownRefreshComplete();
				mPullListView.onPullUpRefreshComplete();
				getlDialog().cancel();
			}

			public void onPreRequest() {

			}
		});
	}

	@Override
	public void onResume() {
	    // Reloads page 1 each time the fragment resumes while user info is present.
	    if (Constant.userInfo != null) {
	        currentPage = 1;
	        getData();
        }
		super.onResume();
	}
}
