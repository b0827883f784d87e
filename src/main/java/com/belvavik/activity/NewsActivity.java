/*
 * Shows one notice passed in through the "NoticeInfo" intent extra and then reports it to the
 * server by its id. initView shows the loading dialog and reads the extra, setData fills the
 * title, details and time, then calls SendData. The request's response is not read; the success,
 * fail and error callbacks only cancel the dialog.
 */
package com.belvavik.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.belvavik.application.Constant;
import com.belvavik.application.R;
import com.belvavik.http.BaseResponse;
import com.belvavik.http.RequestListener;
import com.belvavik.http.VolleyHttpClient;
import com.belvavik.modle.NoticeInfo;

import java.util.HashMap;
import java.util.Map;

public class NewsActivity extends BaseActivity implements OnClickListener{
	
	private Button back;
	private TextView title;
	private TextView detils;
	private TextView time;
	/**
	 * The notice from the intent; may be null if the extra is absent, in which case setData does
	 * nothing.
	 */
	private NoticeInfo noticeInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acitvity_news);
		
		initView();
		setData();
		setListener();
	}
	
	private void initView(){
		getlDialog().show();
		noticeInfo = (NoticeInfo) this.getIntent().getSerializableExtra("NoticeInfo");
		back = (Button) findViewById(R.id.iv_activity_news_detial_back);
		title = (TextView) findViewById(R.id.iv_activity_news_detial_title);
		detils = (TextView) findViewById(R.id.iv_activity_news_detial);
		time = (TextView) findViewById(R.id.iv_activity_news_detial_time);
	}
	
	private void setData(){
		if(noticeInfo!=null){
			// The empty-string prefix makes setText receive a String whatever type the getter
			// returns.
			title.setText(""+noticeInfo.getTitle());
			// The leading spaces indent the first line of the details text.
			detils.setText("        "+noticeInfo.getDetails());
			time.setText(""+noticeInfo.getCreateTime());
			SendData(noticeInfo.getId());
		}
	}
	
	private void setListener(){
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_activity_news_detial_back:
			this.finish();
			break;
		default:break;
		}
		
	}
	/**
	 * Sends messageId to the update-message endpoint, adding the Token header only for a non-empty
	 * token.
	 */
	public void SendData(String messageId){
		VolleyHttpClient volleyClient = VolleyHttpClient.getInstance(this);
		Map<String, String> headers = new HashMap<String, String>();
		if(Constant.userInfo!=null&&Constant.userInfo.getAccess_token()!=null&&!"".equals(Constant.userInfo.getAccess_token())){
			headers.put("Token", Constant.userInfo.getAccess_token());
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("messageId", messageId);
		volleyClient.get(Constant.updateMsgUrl, params, headers, 1, new RequestListener() {
			@Override
			public void onRequestSuccess(BaseResponse response) {
				getlDialog().cancel();
			}
			
			@Override
			public void onRequestFail(String code, String msg) {
				
				getlDialog().cancel();
			}
			
			@Override
			public void onRequestError(String code, String msg) {
				getlDialog().cancel();
			}
			
			@Override
			public void onPreRequest() {
				
			}
		});
	}
}
