/*
 * Reads the phone's own WiFi address and hardware address from the current connection info,
 * through the application context's WifiManager.
 */
package com.youku.luyoubao.network;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class NetUtil {

	/**
	 * 手机在WiFi下的IP地址，如 192.168.1.100；未连接时返回null
	 */
	public static String getLocalIPAddress(Context context) {
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wm.getConnectionInfo();
		// An address of 0 means none is assigned, so null is returned.
		if (info == null || info.getIpAddress() == 0) {
			return null;
		}
		int ip = info.getIpAddress();
		// The int holds the first octet in its low byte, so it is printed low byte first.
		return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
	}

	/**
	 * 手机WiFi网卡的MAC地址；取不到时返回""
	 */
	public static String getLocalMacAddress(Context context) {
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wm.getConnectionInfo();
		if (info == null || info.getMacAddress() == null) {
			return "";
		}
		return info.getMacAddress();
	}
}
