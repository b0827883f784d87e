/*
 * Shows the signed-in shop's channel screen: the avatar and shop name from Constant.userInfo, a
 * square image fetched from the spread-shop endpoint, and a full-screen share popup. onCreate runs
 * initView, setData and setListener in that order. initView must come first because setData reads
 * the screen width and density it stores and sizes the img view it finds. initView also builds the
 * popup, so it exists before the share button can be tapped. SendData shows the loading dialog,
 * and the success, fail and error callbacks each cancel it.
 */
package com.belvavik.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belvavik.application.Constant;
import com.belvavik.application.R;
import com.belvavik.http.BaseResponse;
import com.belvavik.http.RequestListener;
import com.belvavik.http.VolleyHttpClient;
import com.belvavik.modle.SpeedShopInfo;
import com.belvavik.util.ScreenUtils;
import com.belvavik.view.CircularImage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

public class MyChannelActivity extends BaseActivity implements OnClickListener{
	
	private Button back;
	private CircularImage photo;
	private TextView name;
	private ImageView img;
	private String url;
	private ImageView share;
	/**
	 * Screen width in pixels, used with dp to size the image view.
	 */
	private int ScreenWidth;
	/**
	 * Display density in pixels per dp, so dp*100 is 100dp expressed in pixels.
	 */
	private float dp;
	private PopupWindow popupWindow;
	private ImageView QQZone;
	private ImageView weix;
	private ImageView circle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_channel);
		
		initView();
		setData();
		setListener();
	}
	
	private void initView(){
		ScreenWidth = ScreenUtils.getScreenWidth(this);
		dp = this.getResources().getDisplayMetrics().density;
		back = (Button) findViewById(R.id.activity_my_channel_back);
		photo = (CircularImage) findViewById(R.id.ci_user_photo_icon);
		name = (TextView) findViewById(R.id.tv_user_name_my);
		img = (ImageView) findViewById(R.id.ic_qr_code_create);
		share = (ImageView) findViewById(R.id.activity_my_channel_share);
		// url is only built when user info is present; otherwise it stays null.
		if(Constant.userInfo!=null){
			url = "http://www.shop.example/weixin/public/Index?userId="+Constant.userInfo.getShopId();
		}
		// The popup is created once here and reused by every tap on the share button.
		initmPopupWindowView();
	}
	
	private void setData(){
		ViewGroup.LayoutParams lp = img.getLayoutParams();
		// The image becomes a square 100dp narrower than the screen; for example, 1080 px wide at
		// density 3 gives 1080 - 300 = 780 px a side. On screens no wider than 100dp, the layout's
		// own size is kept.
		if(ScreenWidth > dp*100){
			lp.width = (int) (ScreenWidth - dp*100);
			lp.height = (int) (ScreenWidth - dp*100);
			img.setLayoutParams(lp);
		}
		// The request starts after the view is sized, so the image loads into its final bounds.
		SendData();
		if(Constant.userInfo!=null&&!"".equals(Constant.userInfo)){
			// A null photo passes the first test, because "".equals(null) is false, then fails the
			// null test, so both null and empty fall back to the default header drawable.
			if(!"".equals(Constant.userInfo.getPhoto())&&Constant.userInfo.getPhoto()!=null){
				imageLoader.displayImage(Constant.userInfo.getPhoto(), photo, options);
			}else{
				photo.setImageDrawable(getResources().getDrawable(R.drawable.ic_header));
			}
			// With no shop name, the text view keeps whatever the layout set.
			if(Constant.userInfo.getShopName()!=null&&!"".equals(Constant.userInfo.getShopName())){
				name.setText(Constant.userInfo.getShopName());
			}
		}
	}
	
	private void setListener(){
		back.setOnClickListener(this);
		share.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_my_channel_back:
			this.finish();
			break;
		case R.id.activity_my_channel_share:
			// The popup is placed in the clicked view's window at the bottom, with the x offset of
			// 20 passed as given.
			popupWindow.showAtLocation(v, Gravity.BOTTOM, 20, 0);
			break;
		default:break;
		}
		
	}
	/**
	 * Requests the spread-shop record and shows its image in img, keeping the dialog up until a
	 * callback runs.
	 */
	public void SendData(){
		getlDialog().show();		
		VolleyHttpClient volleyClient = VolleyHttpClient.getInstance(this);
		Map<String, String> headers = new HashMap<String, String>();
		// The Token header is sent only for a non-empty access token; otherwise the request goes
		// without it.
		if(Constant.userInfo!=null&&Constant.userInfo.getAccess_token()!=null&&!"".equals(Constant.userInfo.getAccess_token())){
			headers.put("Token", Constant.userInfo.getAccess_token());
		}
		Map<String, String> params = new HashMap<String, String>();
		volleyClient.get(Constant.spreadShopUrl, params, headers, 1, new RequestListener() {
			@Override
			public void onRequestSuccess(BaseResponse response) {
				// Only a "200" code is parsed; any other code just closes the dialog.
				if("200".equals(response.getCode())){
					Gson gson = new Gson();
					SpeedShopInfo speedShopInfo = gson.fromJson(response.getData(), new TypeToken<SpeedShopInfo>() {}.getType());
					if("".equals(speedShopInfo.getSource())||speedShopInfo.getSource()==null){
						img.setImageDrawable(getResources().getDrawable(R.drawable.ic_header));
					}else{
						// Backslashes become forward slashes so the image loader receives a
						// slash-separated URL.
						String imgUrl = speedShopInfo.getSource().replace("\\", "/");
						// The view's tag holds the last URL loaded, so a repeat response with the
						// same URL skips reloading.
						if(!imgUrl.equals(img.getTag())){
							imageLoader.displayImage(imgUrl,img,options);
							img.setTag(imgUrl);
						}
					}
				}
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
	/**
	 * 初始化PopupWindow View
	 */
	private void initmPopupWindowView() {
		// 获取自定义布局文件的视图
		View customView = getLayoutInflater().inflate(R.layout.acitvity_share1,
				null, false);
		// 创建全屏的PopupWindow实例
		popupWindow = new PopupWindow(customView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// 自定义view添加触摸事件
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// With focus, outside touches and a background drawable set, a tap outside the popup or
		// the back key dismisses it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 自定义view中组件的监听========微信
		TextView weixin = (TextView) customView
				.findViewById(R.id.tv_activity_share_wx1);
		// Each share entry closes the popup if it is showing, so a second tap during dismissal
		// does nothing.
		weixin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
		});
		// 自定义view中组件的监听==========朋友圈
		TextView friends = (TextView) customView
				.findViewById(R.id.tv_activity_share_wx_circle1);
		friends.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
		});
		// 自定义view中组件的监听=====qq
		TextView QQkongjian = (TextView) customView
				.findViewById(R.id.tv_activity_share_qq_kong);
		QQkongjian.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
		});
	}
}
