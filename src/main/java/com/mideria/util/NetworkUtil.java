/*
 * Reports whether the device has an active, connected network, using the Application held by
 * MyApplication so callers need no Context.
 */
package com.mideria.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mideria.app.MyApplication;

public class NetworkUtil {

	/**
	 * 判断当前是否有可用的网络连接
	 */
	public static boolean isNetworkConnected() {
		ConnectivityManager manager = (ConnectivityManager) MyApplication.getInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// With no active network, getActiveNetworkInfo returns null, which is read as offline.
		return info != null && info.isConnected();
	}
}
