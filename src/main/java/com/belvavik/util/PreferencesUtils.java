package com.belvavik.util;

import android.content.Context;

import com.belvavik.application.BaseApplication;

/**
 * String values kept in the app's preference files, one file per name.
 */
public class PreferencesUtils {

	public static String getStringPreferences(String name, String key, String defValue) {
		return BaseApplication.getInstance().getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, defValue);
	}

	public static void setStringPreferences(String name, String key, String value) {
		BaseApplication.getInstance().getSharedPreferences(name, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}
