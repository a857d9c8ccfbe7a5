/*
 * Asks ConnectivityManager whether the device currently has a connected network.
 */
package com.ixvetor.ktvplantform.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetworkUtils {

	/**
	 * 是否有可用的网络连接
	 */
	public static boolean isNetWorkAvaliable(Context context) {
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connManager.getActiveNetworkInfo();
		// With no active network the info is null and counts as unavailable; an active network
		// that is not yet connected is unavailable too.
		return info != null && info.isConnected();
	}
}
