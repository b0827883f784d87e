/*
 * Initialises the app process. onCreate keeps this object in a static field, starts JPushInterface
 * and KF5SDKInitializer with it, and then registers a push alias built from the device number. The
 * outcome of that registration arrives later through mAliasCallback.
 */
package com.belvavik.application;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.belvavik.util.JSONUtil;
import com.belvavik.util.JpushUtils;
import com.kf5sdk.init.KF5SDKInitializer;

import java.util.Set;

public class BaseApplication extends Application {
	private static BaseApplication instance = null;
	@Override
	public void onCreate() {
		super.onCreate();
		if (instance == null) {
			instance = this;
		}
		JPushInterface.init(instance);
		KF5SDKInitializer.initialize(instance);
		
		setJpushAlias();
	}
	
	public static BaseApplication getInstance() {
		if (instance == null) {
			instance = new BaseApplication();
		}
		return instance;
	}
	
	 /**
	  * Created along with the object, before onCreate runs, so it already exists when
	  * setJpushAlias passes it on. Code 0 logs success, 6002 is dropped without logging, and any
	  * other code is logged as an error.
	  */
	 private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
	        @Override
	        public void gotResult(int code, String alias, Set<String> tags) {
	            switch (code) {
	                case 0:
	                    String logs = "Set tag and alias success";
	                    Log.i("steven", logs);
	                    break;

	                case 6002:
	                    break;

	                default:
	                    logs = "Failed with errorCode = " + code;
	                    Log.e("steven", logs);
	            }
	        }

	    };
		
		/**
		 * Needs instance to have been set by onCreate. Hyphens become underscores, so ab-12 gives
		 * ab_12; an empty or rejected alias only shows a toast and skips setAlias.
		 */
		public void setJpushAlias(){
	        String alias = JSONUtil.getDeviceNumber(instance).replace("-", "_");
	        if (TextUtils.isEmpty(alias)) {
	        	Toast.makeText(this,"111111", Toast.LENGTH_SHORT).show();
	            return;
	        }
	        if (!JpushUtils.isValidTagAndAlias(alias)) {
	        	Toast.makeText(this,"222222", Toast.LENGTH_SHORT).show();
	            return;
	        }else{
	        	JPushInterface.setAlias(getApplicationContext(), alias, mAliasCallback);
	        }
	       
	    }
}
