/*
 * Wraps the system WifiManager for the radio state, the current connection's details and joining a
 * network. Integer addresses from the connection data are printed low byte first. SSIDs are
 * compared after both pass through Device.unformatSSID, so quoted and unquoted forms of one name
 * match.
 */
package com.youku.luyoubao.manager;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.youku.luyoubao.model.Device;

import java.util.List;

/**
 * WiFi操作：开关、当前连接信息、连接指定WiFi
 */
public class NetManager {
	private WifiManager mWifiManager;

	public NetManager(Context context) {
		// The application context is used, so the manager keeps no activity alive.
		mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	public WifiManager getWifiManger() {
		return mWifiManager;
	}

	public boolean isWifiEnabled() {
		return mWifiManager.isWifiEnabled();
	}

	public void openWifi() {
		if (!mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(true);
		}
	}

	public void closeWifi() {
		if (mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(false);
		}
	}

	/**
	 * WifiManager.WIFI_STATE_*（1 = 已关闭）
	 */
	public int checkState() {
		return mWifiManager.getWifiState();
	}

	public String getWifiBSSID() {
		WifiInfo info = mWifiManager.getConnectionInfo();
		return info == null ? null : info.getBSSID();
	}

	/** 当前WiFi名称（不带引号） */
	public String getWifiSSID() {
		WifiInfo info = mWifiManager.getConnectionInfo();
		return info == null ? null : Device.unformatSSID(info.getSSID());
	}

	/** 网关（路由器）地址，如 192.168.1.1 */
	public String getServerIp() {
		DhcpInfo di = mWifiManager.getDhcpInfo();
		if (di == null) {
			return null;
		}
		int ip = di.gateway;
		// The first octet sits in the lowest byte and each byte is masked, so the sign of the int
		// does not matter: 0x0A00000A prints as 10.0.0.10.
		return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
	}

	/** 连接速率 Mbps；未知时 -1 */
	public int getWifiSpeed() {
		WifiInfo info = mWifiManager.getConnectionInfo();
		return info == null ? -1 : info.getLinkSpeed();
	}

	/** 手机当前是否连在这个WiFi上 */
	public boolean isCurrentWiFi(String ssid) {
		String current = getWifiSSID();
		// A null on either side gives false.
		return ssid != null && current != null && current.equals(Device.unformatSSID(ssid));
	}

	/**
	 * 连接WiFi
	 * @param ssid 带引号的SSID
	 * @param pwd 密码，开放网络为空
	 * @param capabilities 扫描结果的加密方式，如 [WPA2-PSK-CCMP][ESS]
	 */
	public void wifiConnect(String ssid, String pwd, String capabilities) {
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = ssid;
		// Capabilities are matched as substrings: anything containing WPA is set up with a
		// pre-shared key, else anything with WEP, else as an open network.
		if (capabilities != null && capabilities.contains("WPA")) {
			// The surrounding double quotes make the framework read the password as a text
			// passphrase.
			config.preSharedKey = "\"" + pwd + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		} else if (capabilities != null && capabilities.contains("WEP")) {
			config.wepKeys[0] = "\"" + pwd + "\"";
			config.wepTxKeyIndex = 0;
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
		} else {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		}
		// Saved networks with the same SSID are removed first, so the new configuration replaces
		// them instead of sitting beside them.
		List<WifiConfiguration> existing = mWifiManager.getConfiguredNetworks();
		if (existing != null) {
			for (WifiConfiguration c : existing) {
				if (ssid.equals(c.SSID)) {
					mWifiManager.removeNetwork(c.networkId);
				}
			}
		}
		int netId = mWifiManager.addNetwork(config);
		// true disables the other saved networks so the device joins this one.
		mWifiManager.enableNetwork(netId, true);
		mWifiManager.reconnect();
	}
}
