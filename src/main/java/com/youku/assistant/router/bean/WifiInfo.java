/*
 * Caches the router's Wi-Fi settings as strings in one shared instance, which jsonInit fills from
 * a reply and the settings fragments read. SignalFragment parses getStrengthMode as an integer
 * mode from 0 to 2. UserWifiFragment reads getmGuestMode as "true" or "1" for on and writes "1" or
 * "0" back after a toggle, so the field can hold either form.
 */
package com.youku.assistant.router.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class WifiInfo {

	private static WifiInfo instance;

	/**
	 * Each field stays null until jsonInit or a setter assigns it; the fragments check the
	 * strength and guest modes for null before using them.
	 */
	private String mWifiStatus, mWifiName, mWifiPwd, mSignalpath,
			mWifiHidden, mStrengthMode, mGuestMode, mPublicNetwork;

	public static WifiInfo getInstance() {
		if (instance == null)
			instance = new WifiInfo();
		return instance;
	}

	/**
	 * All eight keys must be present. Because the reads come first, one missing key throws before
	 * any setter runs and the cached values stay unchanged. guestMode is stored exactly as the
	 * reply gives it, unlike RunState, which maps it to "0" or "1".
	 */
	public void jsonInit(String msg) {
		try {
			JSONObject bodyJsonObj = new JSONObject(msg);
			// 标示WiFi开启或者关闭

			String wifiStatus = bodyJsonObj.getString("status");

			String name = bodyJsonObj.getString("name");

			String pwd = bodyJsonObj.getString("pwd");

			String signalpath = bodyJsonObj.getString("signalpath");

			String hidden = bodyJsonObj.getString("hidden");

			String strengthMod = bodyJsonObj.getString("strengthmode");

			String guestMod = bodyJsonObj.getString("guestMode");

			String publicNetwork = bodyJsonObj.getString("publicnetwork");

			setmWifiStatus(wifiStatus);
			setmWifiName(name);
			setmWifiPwd(pwd);
			setmSignalpath(signalpath);
			setmWifiHidden(hidden);
			setmStrengthMode(strengthMod);
			setmGuestMode(guestMod);
			setmPublicNetwork(publicNetwork);

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	public String getmWifiStatus() {
		return mWifiStatus;
	}

	public void setmWifiStatus(String mWifiStatus) {
		this.mWifiStatus = mWifiStatus;
	}

	public String getmWifiName() {
		return mWifiName;
	}

	public void setmWifiName(String mWifiName) {
		this.mWifiName = mWifiName;
	}

	public String getmWifiPwd() {
		return mWifiPwd;
	}

	public void setmWifiPwd(String mWifiPwd) {
		this.mWifiPwd = mWifiPwd;
	}

	public String getmSignalpath() {
		return mSignalpath;
	}

	public void setmSignalpath(String mSignalpath) {
		this.mSignalpath = mSignalpath;
	}

	public String getmWifiHidden() {
		return mWifiHidden;
	}

	public void setmWifiHidden(String mWifiHidden) {
		this.mWifiHidden = mWifiHidden;
	}

	public String getStrengthMode() {
		return mStrengthMode;
	}

	public void setmStrengthMode(String mStrengthMode) {
		this.mStrengthMode = mStrengthMode;
	}

	public String getmGuestMode() {
		return mGuestMode;
	}

	/**
	 * Besides jsonInit, UserWifiFragment calls this with "1" or "0" before the router replies.
	 */
	public void setmGuestMode(String mGuestMode) {
		this.mGuestMode = mGuestMode;
	}

	public String getmPublicNetwork() {
		return mPublicNetwork;
	}

	public void setmPublicNetwork(String mPublicNetwork) {
		this.mPublicNetwork = mPublicNetwork;
	}
}
