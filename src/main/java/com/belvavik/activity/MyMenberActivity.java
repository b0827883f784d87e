/*
 * Shows the user's members as a paged list with pull-to-refresh, plus a count label taken from the
 * response message. currentPage and the adapter's list are shared by the refresh listeners and
 * getData's callbacks. A pull-down resets to page 1, and a pull-up advances the page before the
 * request is made. Page 1 replaces the adapter data, and later pages are appended. An empty-state
 * layout is shown whenever the combined list is empty.
 */
package com.belvavik.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belvavik.adapter.MyMenberAdapter;
import com.belvavik.application.Constant;
import com.belvavik.application.R;
import com.belvavik.http.BaseResponse;
import com.belvavik.http.RequestListener;
import com.belvavik.http.VolleyHttpClient;
import com.belvavik.modle.MenberInfo;
import com.belvavik.modle.MyMenberInfo;
import com.belvavik.pullrefresh.PullToRefreshBase;
import com.belvavik.pullrefresh.PullToRefreshListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyMenberActivity extends BaseActivity implements OnClickListener {
	private Button back;
	private TextView menberNum;
	private PullToRefreshListView mPullListView;
	private ListView list;
	private MyMenberAdapter adapter;
	/**
	 * Page index sent to the server, starting at 1; changed by the pull listeners and rolled back
	 * on failure.
	 */
	private int currentPage = 1;
	private int pageSize = 10;
	private LinearLayout layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_menber);

		initView();
		setData();
		setListener();
	}

	private void initView() {
		back = (Button) findViewById(R.id.iv_activity_my_menber_back);
		menberNum = (TextView) findViewById(R.id.ed_activity_my_menber_number);
		layout = (LinearLayout) findViewById(R.id.selsect_my_menber_ll_gone);
		mPullListView = (PullToRefreshListView) findViewById(R.id.ptrlv_activity_my_menber_list);
		// Pull-up loading starts enabled and is then switched by each response depending on
		// whether that page had items.
		mPullListView.setPullLoadEnabled(true);
		mPullListView.setScrollLoadEnabled(false);
		list = mPullListView.getRefreshableView();
		adapter = new MyMenberAdapter(MyMenberActivity.this);
	}

	private void setData() {
		list.setDivider(null);
		list.setAdapter(adapter);
		getData();
	}

	private void setListener() {
		back.setOnClickListener(this);
		mPullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 下拉刷新
						mPullListView.setLastUpdatedLabel(setLastUpdateTime());
						// The pull header is completed at once, and completed again in every
						// callback after the response.
						mPullListView.onPullDownRefreshComplete();
						currentPage = 1;
						getData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 上拉刷新
						mPullListView.setLastUpdatedLabel(setLastUpdateTime());
						mPullListView.onPullUpRefreshComplete();
						// The page is advanced before the request. For example, on page 2 a
						// pull-up asks for page 3; if that fails, the callbacks step back to 2, so
						// the next pull-up asks for 3 again.
						currentPage++;
						getData();
					}

				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_activity_my_menber_back: // 返回按钮
			this.finish();
			break;
		default:
			break;
		}

	}

	/**
	 * Fetches page currentPage of members with pageSize 10.
	 */
	public void getData() {
		getlDialog().show();
		VolleyHttpClient volleyClient = VolleyHttpClient
				.getInstance(MyMenberActivity.this);
		Map<String, String> headers = new HashMap<String, String>();
		// Constant.userInfo is dereferenced directly here, so it must be set before this screen
		// opens.
		if (Constant.userInfo.getAccess_token() != null
				&& !"".equals(Constant.userInfo.getAccess_token())) {
			headers.put("Token", Constant.userInfo.getAccess_token());
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("pageIndex", String.valueOf(currentPage));
		params.put("pageSize", String.valueOf(pageSize));

		volleyClient.get(Constant.getUserUrl, params, headers, 0,
				new RequestListener() {
					@Override
					public void onRequestSuccess(BaseResponse response) {
						Gson gson = new Gson();
						MyMenberInfo myMenberInfo = gson.fromJson(
								response.getData(),
								new TypeToken<MyMenberInfo>() {
								}.getType());
						if (myMenberInfo != null) {
							// The count shows the response's message text wrapped in full-width
							// parentheses.
							menberNum.setText("（" + myMenberInfo.getMessage()
									+ "）");
						}

						// A page with no items turns pull-up off; any page with at least one item
						// turns it back on.
						if (myMenberInfo.getSource() == null
								|| myMenberInfo.getSource().size() == 0) {
							mPullListView.setPullLoadEnabled(false);
						} else {
							mPullListView.setPullLoadEnabled(true);
						}

						// On page 1 the list is replaced. On later pages non-null results are
						// appended to the adapter's own list, so ten items followed by ten more
						// give twenty rows.
						if (currentPage == 1) {
							adapter.setData(myMenberInfo.getSource());
						} else if (myMenberInfo.getSource() != null) {
							List<MenberInfo> data = adapter.getData();
							data.addAll(myMenberInfo.getSource());
							adapter.setData(data);
						}
						adapter.notifyDataSetChanged();
						// The empty-state layout reflects the combined list, not just the latest
						// page.
						if (adapter.getData().size() == 0) {
							layout.setVisibility(View.VISIBLE);
						} else {
							layout.setVisibility(View.GONE);
						}
						// Both completions are called because the response may answer either a
						// pull-down or a pull-up.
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
						// Same rollback as on failure, so an error on a later page does not skip
						// that page.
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
