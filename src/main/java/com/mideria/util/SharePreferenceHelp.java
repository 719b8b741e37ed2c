/*
 * Wraps one private preferences file, config, behind a cached singleton. Its typed getters fall
 * back to an empty string, false or 0, and its setters write synchronously with commit.
 */
package com.mideria.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences的简单封装
 */
public class SharePreferenceHelp {
	private static final String FILE_NAME = "config";
	private static SharePreferenceHelp instance;
	private Context appContext;
	private SharedPreferences preferences;

	private SharePreferenceHelp(Context appContext) {
		this.appContext = appContext;
		preferences = appContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized SharePreferenceHelp getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		// A new instance is made whenever the application context differs from the cached one, so
		// the cache never reads through a stale application.
		if (instance == null || instance.appContext != appContext) {
			instance = new SharePreferenceHelp(appContext);
		}
		return instance;
	}

	public String getStringValue(String key) {
		return preferences.getString(key, "");
	}

	public void setStringValue(String key, String value) {
		// commit blocks until the write is done, so a value set here is readable at once, even by
		// a new instance.
		preferences.edit().putString(key, value).commit();
	}

	public boolean getBooleanValue(String key) {
		return getBooleanValue(key, false);
	}

	public boolean getBooleanValue(String key, boolean defValue) {
		return preferences.getBoolean(key, defValue);
	}

	public void setBooleanValue(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}

	public int getIntValue(String key) {
		return preferences.getInt(key, 0);
	}

	public void setIntValue(String key, int value) {
		preferences.edit().putInt(key, value).commit();
	}
}
