/*
 * Connectivity checks built on ConnectivityManager: whether Wi-Fi is connected, whether any
 * network is connected, and whether a BSSID begins with one of the MAC prefixes from
 * configuration.
 */
package com.youku.luyoubao.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.youku.luyoubao.manager.ConfigManager;

public class NetTools {

	/**
	 * 当前是否连着WiFi（false 即流量或无网络）
	 */
	public static boolean checkNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// This reads the Wi-Fi network's own state, not the active network. A device with no Wi-Fi
		// returns null here and gets false.
		return wifi != null && wifi.isConnected();
	}

	/**
	 * 是否有可用网络
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * BSSID是否属于路由宝（以配置 router_mac 中的某个前缀开头）
	 */
	public static boolean isNetworkLYB(String bssid) {
		if (bssid == null) {
			return false;
		}
		// The BSSID is lowercased, but the configured prefixes are compared as stored, so they
		// must be lowercase to match.
		String macString = bssid.toLowerCase();
		// Prefixes are comma-separated with no trimming, so a space after a comma becomes part of
		// the next prefix and stops it matching.
		String[] macHeaders = ConfigManager.getInstance().getString(ConfigManager.CFG_ROUTER_MAC, "54:36:9b").split(",");
		for (int i = 0; i < macHeaders.length; i++) {
			// indexOf returning 0 means the BSSID starts with this prefix. A match anywhere later
			// does not count.
			if (macString.indexOf(macHeaders[i]) == 0) {
				return true;
			}
		}
		return false;
	}
}
