/*
 * Stand-in for the app-update SDK (NetworkInfo), which isn't here: the phone's current network type.
 */
package com.alibaba.android.update;

import android.content.Context;
import android.net.ConnectivityManager;

public class NetworkInfo {
	public enum NetWorkType {
		NETWORK_TYPE_NONE, NETWORK_TYPE_WIFI, NETWORK_TYPE_MOBILE
	}

	public static NetWorkType getCurrentNetType(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo info = manager.getActiveNetworkInfo();
		if (info == null || !info.isConnected())
			return NetWorkType.NETWORK_TYPE_NONE;
		return info.getType() == ConnectivityManager.TYPE_WIFI ? NetWorkType.NETWORK_TYPE_WIFI : NetWorkType.NETWORK_TYPE_MOBILE;
	}
}
