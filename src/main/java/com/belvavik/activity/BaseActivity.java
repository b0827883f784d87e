/*
 * Base for the app's activities: each one registers itself in Constant.activitys while alive,
 * makes sure the shared ImageLoader is set up once, and lazily creates one waiting dialog per
 * screen.
 */
package com.belvavik.activity;

import android.app.Activity;
import android.os.Bundle;

import com.belvavik.application.Constant;
import com.belvavik.util.ImageLoaderUtils;
import com.belvavik.view.WattingDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Parent of the app's screens: the waiting dialog shown around requests and the image loader.
 */
public class BaseActivity extends Activity {

	protected ImageLoader imageLoader;
	protected DisplayImageOptions options;
	private WattingDialog lDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Added on create and removed on destroy, so the list holds the activities not yet
		// destroyed.
		Constant.activitys.add(this);
		imageLoader = ImageLoader.getInstance();
		// The ImageLoader is shared, so only the first activity created initialises it and later
		// ones reuse that configuration.
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderUtils.imageLoaderConfiguration(this));
		}
		options = ImageLoaderUtils.getListOptions();
	}

	@Override
	protected void onDestroy() {
		Constant.activitys.remove(this);
		super.onDestroy();
	}

	/**
	 * 等待对话框
	 */
	public WattingDialog getlDialog() {
		// Built on first use, so screens that never wait never create a dialog; each activity gets
		// its own.
		if (lDialog == null) {
			lDialog = new WattingDialog(this);
		}
		return lDialog;
	}

	/**
	 * 下拉刷新的更新时间
	 */
	public String setLastUpdateTime() {
		// Example: at 14:05 on 3 March this returns "03-03 14:05".
		return new SimpleDateFormat("MM-dd HH:mm").format(new Date());
	}
}
