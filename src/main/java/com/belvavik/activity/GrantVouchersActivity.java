/*
 * Lists the user's lower-level members page by page in a pull-to-refresh list, lets the user tick
 * some or all of them, and posts a grant of the first coupon rule passed in the intent. onCreate
 * runs initView, then setData (which starts the first fetch), then setListener. getData asks for
 * currentPage: page 1 replaces the adapter's rows and later pages are appended, while a failed
 * page rolls the counter back. Submit gathers ticked ids through getSelectedUserIds and hands them
 * to SendData, which posts JSON with the stored token. The success dialog's confirm button returns
 * to MainActivity.
 */
package com.belvavik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belvavik.adapter.GrantVouchersAdapter;
import com.belvavik.application.Constant;
import com.belvavik.application.R;
import com.belvavik.http.BaseResponse;
import com.belvavik.http.RequestListener;
import com.belvavik.http.VolleyHttpClient;
import com.belvavik.modle.CouponInfo;
import com.belvavik.modle.MenberInfo;
import com.belvavik.modle.MyMenberInfo;
import com.belvavik.modle.ParamIn;
import com.belvavik.modle.ReospnInfo;
import com.belvavik.pullrefresh.PullToRefreshBase;
import com.belvavik.pullrefresh.PullToRefreshListView;
import com.belvavik.util.ToastUtils;
import com.belvavik.view.LayoutDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

/**
 * 发送代金券
 */
public class GrantVouchersActivity extends BaseActivity implements View.OnClickListener{
	
	
	private Button back;
	private CheckBox allNenber;
	private TextView menberNum,submit; 
	private LinearLayout layout;
	private LayoutDialog successDialog,failDialog;
	
	private GrantVouchersAdapter adapter;
	
	private PullToRefreshListView mPullListView;
	private ListView list;
	
	/**
	 * 1-based page index sent as pageIndex. Pull-down resets it to 1, pull-up adds one, and a
	 * failed request takes it back down, but never below 1.
	 */
	private int currentPage = 1;
	private static final int pageSize = 10;
	
	/**
	 * Filled from the "couponInfo" extra; only the first element's rule id is ever sent.
	 */
	private List<CouponInfo> couponInfos;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grant_vourchers);
	
		initView();
		setData();
		setListener();
	}

	/**
	 * 初始化
	 */
	private void initView() {
		// If the extra is absent this is null, and submit then only shows the "select members"
		// toast.
		couponInfos = (List<CouponInfo>)getIntent().getSerializableExtra("couponInfo");
		
		back = (Button)findViewById(R.id.activity_grant_vouchers_back);
		allNenber = (CheckBox)findViewById(R.id.activity_grant_vouchers_all);
		menberNum = (TextView)findViewById(R.id.activity_grant_vouchers_menbers_number);
		submit = (TextView)findViewById(R.id.activity_grant_vouchers_submit);
		layout = (LinearLayout)findViewById(R.id.selsect_vourchers_ll_gone);
		successDialog = new LayoutDialog(GrantVouchersActivity.this, "发放成功", "", "确定", "取消");
		failDialog = new LayoutDialog(GrantVouchersActivity.this, "发放失败", "", "确定", "取消");
		mPullListView = (PullToRefreshListView)findViewById(R.id.ptrlv_grant_vouchers_list);
		// Pull-up starts enabled; getData turns it off when a page comes back empty.
		mPullListView.setPullLoadEnabled(true);
		mPullListView.setScrollLoadEnabled(false);
		list = mPullListView.getRefreshableView();
		adapter = new GrantVouchersAdapter(GrantVouchersActivity.this);
	}
	
	/**
	 * 赋值
	 */
	private void setData() {
		list.setDivider(null);
		list.setAdapter(adapter);
		getData();
	}

	/**
	 * 添加监听
	 */
	private void setListener() {
		back.setOnClickListener(this);
		allNenber.setOnClickListener(this);
		submit.setOnClickListener(this);
		
		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The refresh animation is closed at once, before the request; getData closes it
				// again when the response arrives.
				mPullListView.setLastUpdatedLabel(setLastUpdateTime());
				mPullListView.onPullUpRefreshComplete();
				// Example: with pages 1–2 loaded, a pull-up asks for page 3; if that fails, the
				// counter returns to 2.
				currentPage += 1;
				getData();
			}
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				mPullListView.setLastUpdatedLabel(setLastUpdateTime());
				mPullListView.onPullDownRefreshComplete();
				currentPage = 1;
				getData();
			}
		});
		successDialog.setOnClickListener(new LayoutDialog.onClickListener() {
			
			@Override
			public void onClick() {
				Intent intent = new Intent(GrantVouchersActivity.this,MainActivity.class);
				startActivity(intent);
				finish();
			}
		});
		// The failure dialog's confirm does nothing, so the user stays here and can submit again.
		failDialog.setOnClickListener(new LayoutDialog.onClickListener() {
			
			@Override
			public void onClick() {
				
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_grant_vouchers_all:
			// Select-all sets every row loaded so far to the checkbox state; rows on pages not yet
			// fetched are not touched here.
			if(adapter.getData() != null && adapter.getData().size() > 0){
				
				if(allNenber.isChecked()){
					for(MenberInfo menberInfo : adapter.getData()){
						menberInfo.setSellected(true);
					}
					adapter.notifyDataSetChanged();
				}
				else{
					for(MenberInfo menberInfo : adapter.getData()){
						menberInfo.setSellected(false);
					}
					adapter.notifyDataSetChanged();
				}
			}else{
				ToastUtils.showToast(GrantVouchersActivity.this, "暂时没有任何下级会员");
			}
			
			break;
		case R.id.activity_grant_vouchers_back:
			finish();
			break;
		case R.id.activity_grant_vouchers_submit:
			List<String> data = getSelectedUserIds();
			// Submitting needs at least one ticked member, a non-empty coupon list and a non-null
			// rule id on its first entry.
			if(data != null && data.size() > 0 && couponInfos != null && couponInfos.size() > 0 && couponInfos.get(0).getRuleId() != null){
				SendData(couponInfos.get(0).getRuleId(),data);
			}else{
				ToastUtils.showToast(GrantVouchersActivity.this, "请选择需要发放的会员");
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 获取下级会员
	 */
	public void getData(){
		getlDialog().show();
		VolleyHttpClient volleyClient = VolleyHttpClient.getInstance(GrantVouchersActivity.this);
		Map<String,String> headers = new HashMap<String,String>();
		// The Token header is added only when a non-empty access token is held in
		// Constant.userInfo.
		if(Constant.userInfo != null && Constant.userInfo.getAccess_token() != null && !"".equals(Constant.userInfo.getAccess_token())){
			headers.put("Token", Constant.userInfo.getAccess_token());
		}
		Map<String,String> params = new HashMap<String,String>();
		params.put("pageIndex",String.valueOf(currentPage));
		params.put("pageSize", String.valueOf(pageSize));
		volleyClient.get(Constant.getUserUrl, params, headers, 0, new RequestListener() {
			
			@Override
			public void onRequestSuccess(BaseResponse response) {
				MyMenberInfo  myMenberInfo = new Gson().fromJson(response.getData(), new TypeToken<MyMenberInfo>(){}.getType());
				if(myMenberInfo != null){
					// The response's message text is shown inside full-width parentheses in the
					// member-number label.
					menberNum.setText("（" + myMenberInfo.getMessage() + "）");
				}
				if(myMenberInfo != null){
					// A null or empty page disables pull-up, so no further pages are asked for
					// until a later page-1 response with rows enables it again.
					if(myMenberInfo.getSource() != null && myMenberInfo.getSource().size() != 0){
						mPullListView.setPullLoadEnabled(true);
					}
					else{
						mPullListView.setPullLoadEnabled(false);
					}
				}
				// Page 1 replaces the rows and later pages append to them. Example: pages 1 and 2
				// of 10 give 20 rows, and a pull-down brings it back to 10.
				if(currentPage == 1){
					adapter.setData(myMenberInfo.getSource());
				}else if(myMenberInfo.getSource() != null){
					List<MenberInfo> data = adapter.getData();
					data.addAll(myMenberInfo.getSource());
					adapter.setData(data);
				}
				adapter.notifyDataSetChanged();
				// With no rows, the empty-state layout is shown and select-all and submit stop
				// responding to clicks.
				if(adapter.getData().size() == 0){
					layout.setVisibility(View.VISIBLE);
					allNenber.setClickable(false);
					submit.setClickable(false);
					
				}else{
					layout.setVisibility(View.GONE);
					allNenber.setClickable(true);
					submit.setClickable(true);
				}
				// Both completions are called because the request may have come from either pull
				// direction.
				mPullListView.onPullDownRefreshComplete();
				mPullListView.onPullUpRefreshComplete();
				getlDialog().cancel();
			}
			
			@Override
			public void onRequestFail(String code, String msg) {
				// A failed next page is asked for again on the next pull-up.
				if(currentPage > 1){
					currentPage--;
				}
				mPullListView.onPullDownRefreshComplete();
				mPullListView.onPullUpRefreshComplete();
				getlDialog().cancel();
			}
			
			@Override
			public void onRequestError(String code, String msg) {
				// Same rollback as the fail path, so a page that errored is asked for again on the
				// next pull-up.
				if(currentPage > 1){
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
	
	/**
	 * 发送代金券
	 */
	public void SendData(String ruleId,List<String> userIdList){
		ParamIn paramIn = new ParamIn();
		paramIn.setCouponRuleId(ruleId);
		paramIn.setUserIdList(userIdList);
		// The request also carries the select-all checkbox state, alongside the explicit id list.
		paramIn.setIsSendToAllUsers(allNenber.isChecked());
		HttpEntity entity = null;
		try {
			// The body is the ParamIn serialised to JSON and encoded as UTF-8.
			entity = new StringEntity(new Gson().toJson(paramIn),"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		AsyncHttpClient client = new AsyncHttpClient();
		if(Constant.userInfo != null && Constant.userInfo.getAccess_token() != null && !"".equals(Constant.userInfo.getAccess_token())){
			client.addHeader("Token", Constant.userInfo.getAccess_token());
		}
		client.post(GrantVouchersActivity.this, Constant.sendCouponUrl,entity,"application/json",new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Only HTTP 200 is examined; any other success status shows no dialog.
				if(statusCode == 200){
					try {
						String str = new String(responseBody,"utf-8");
						ReospnInfo reospnInfo = new Gson().fromJson(str, ReospnInfo.class);
						System.out.println(reospnInfo);
						// Success is decided by the body's code field being the string "200".
						// Otherwise the failure dialog appears, plus a toast of the server message
						// if there is one.
						if("200".equals(reospnInfo.getCode())){
							successDialog.show();
						}else{
							failDialog.show();
							if(reospnInfo.getMsg() != null){
								ToastUtils.showToast(GrantVouchersActivity.this, reospnInfo.getMsg());
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						// A body that cannot be decoded or parsed also ends in the failure dialog.
						failDialog.show();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Transport or HTTP-level failures show the failure dialog without a message.
				failDialog.show();
			}
		});
	}
	
	/**
	 * Walks the loaded rows in list order and collects the user id of each ticked one; the result
	 * is empty when none are ticked.
	 */
	private List<String> getSelectedUserIds(){
		List<String> userIds = new ArrayList<String>();
		for(MenberInfo menberInfo : adapter.getData()){
			if(menberInfo.isSellected()){
				userIds.add(menberInfo.getUserId());
			}
		}
		return userIds;
		
	}
	
}
