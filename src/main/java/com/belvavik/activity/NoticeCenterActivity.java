/*
 * Shows the user's notices as a paged list with pull-to-refresh and an empty-state view. SendData
 * requests page currentPage with a page size of 10. Its success callback sets whether pull-up
 * stays available, then replaces or extends the adapter's list. The list is loaded from setData
 * during creation and again from page 1 on every resume. The loading dialog is shown per request
 * and cancelled in the success, fail and error callbacks.
 */
package com.belvavik.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.belvavik.adapter.NoticeCenterAdapter;
import com.belvavik.application.Constant;
import com.belvavik.application.R;
import com.belvavik.http.BaseResponse;
import com.belvavik.http.RequestListener;
import com.belvavik.http.VolleyHttpClient;
import com.belvavik.modle.NoticeIn;
import com.belvavik.modle.NoticeInfo;
import com.belvavik.pullrefresh.PullToRefreshBase;
import com.belvavik.pullrefresh.PullToRefreshBase.OnRefreshListener;
import com.belvavik.pullrefresh.PullToRefreshListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoticeCenterActivity extends BaseActivity implements
		OnClickListener {

	private Button back;
	private LinearLayout noData;
	private NoticeCenterAdapter adapter;
	private PullToRefreshListView mPullListView;
	private ListView list;
	/**
	 * Kept as a String because it is sent as a request parameter; it is parsed to an int when
	 * compared with the page size returned.
	 */
	private static final String pageSize ="10";
	/**
	 * Current page, reset to 1 on pull-down and resume, and advanced on pull-up.
	 */
	private int currentPage = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_center);

		initView();
		setData();
		setListener();
	}

	private void initView() {
		back = (Button) findViewById(R.id.iv_activity_notice_center_back);
		noData = (LinearLayout) findViewById(R.id.wait_for_notice_center_no_data);
		mPullListView = (PullToRefreshListView) findViewById(R.id.ptrlv_notice_center_list);
		mPullListView.setPullLoadEnabled(true);
		mPullListView.setScrollLoadEnabled(false);
		list = mPullListView.getRefreshableView();
		adapter = new NoticeCenterAdapter(NoticeCenterActivity.this);
	}

	private void setData() {
		list.setDivider(null);
		list.setAdapter(adapter);
		SendData();
	}

	/**
	 * Pull-down reloads page 1; pull-up loads the next page.
	 */
	private void setListener() {
		back.setOnClickListener(this);
		mPullListView
				.setOnRefreshListener(new OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Unlike a member list that completes the header at once, here the header
						// stays until a response callback completes it.
						mPullListView
								.setLastUpdatedLabel(setLastUpdateTime());
						currentPage = 1;
						SendData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						mPullListView
								.setLastUpdatedLabel(setLastUpdateTime());
						// Incremented before the request; the failure callbacks undo it so the
						// page can be retried.
						currentPage++;
						SendData();
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_activity_notice_center_back:
			this.finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Requests page currentPage of notices and merges the result into the adapter.
	 */
	public void SendData() {
		getlDialog().show();
		VolleyHttpClient volleyClient = VolleyHttpClient
				.getInstance(NoticeCenterActivity.this);
		Map<String, String> headers = new HashMap<String, String>();
		if (Constant.userInfo != null
				&& Constant.userInfo.getAccess_token() != null
				&& !"".equals(Constant.userInfo.getAccess_token())) {
			headers.put("Token", Constant.userInfo.getAccess_token());
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("pageIndex", String.valueOf(currentPage));
		params.put("pageSize", pageSize);

		
		volleyClient.get(Constant.getMsgUrl, params, headers, 1,
				new RequestListener() {
					@Override
					public void onRequestSuccess(BaseResponse response) {
						Gson gson = new Gson();
						NoticeIn noticeIn = gson.fromJson(
								response.getData(),
								new TypeToken<NoticeIn>() {
								}.getType());

						if (noticeIn != null) {
							if(noticeIn.getSource() == null
									|| noticeIn.getSource().size() < Integer.valueOf(pageSize)) {
								mPullListView.setPullLoadEnabled(false);
							} else {
								mPullListView.setPullLoadEnabled(true);
							}

						}
						
						// Page 1 replaces the list, and later pages are appended to it.
						if (currentPage == 1) {
							adapter.setData(noticeIn.getSource());
						} else if (noticeIn.getSource() != null) {
							List<NoticeInfo> data = adapter.getData();
							data.addAll(noticeIn.getSource());
							adapter.setData(data);
						}
						adapter.notifyDataSetChanged();
						// The empty-state view follows the combined list across all loaded pages.
						if (adapter.getData().size() == 0) {
							noData.setVisibility(View.VISIBLE);
						} else {
							noData.setVisibility(View.GONE);
						}
						// Both completions are called because either pull may have started this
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
						// Rolls back the page on errors too, matching the failure path.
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
	
	@Override
	protected void onResume() {
		// onResume runs after onCreate and on each return to this screen, so the list is fetched
		// again from page 1 whenever it becomes visible.
		currentPage = 1;
		// The request is started before the superclass resume runs.
		SendData();
		super.onResume();
	}
}
