package com.belvavik.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public class JSONUtil {

	/**
	 * 设备号：ANDROID_ID，没有时由设备型号生成的 UUID，从不为 null
	 */
	public static String getDeviceNumber(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (TextUtils.isEmpty(id)) {
			id = UUID.nameUUIDFromBytes((Build.MANUFACTURER + Build.MODEL + Build.FINGERPRINT).getBytes()).toString();
		}
		return id;
	}
}
