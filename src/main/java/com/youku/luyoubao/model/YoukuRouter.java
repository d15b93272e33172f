/*
 * Holds one router as a Device: its Wi-Fi scan or saved values, the identifiers returned at login,
 * the earning mode and an optional custom-info object. All fields are plain values set through
 * setters, with no checks. The custom name and custom type are not stored here but derived on each
 * call from customYoukuRouter, so they change as soon as that object is replaced.
 */
package com.youku.luyoubao.model;

public class YoukuRouter extends Device{
	/**
	 * Wi-Fi side of the router: BSSID, SSID and password as scanned or saved.
	 */
	private String bssid;
	private String ssid;
	private String wifiPassword;
	private int wifiRssi;
	private int wifiChannel;
	private int wifiHz;
	//登录返回的路由器信息
	private String rkey;
	private String softid;
	private String devid;
	private String ipaddr;
	//赚钱模式，-1 没有
	private int mode = -1;
	private String modeDesc;
	/**
	 * Starts as null and stays null until setCustomYoukuRouter is called; both getCustomName and
	 * getCustomType handle that case.
	 */
	private CustomYoukuRouter customYoukuRouter;

	/** A router: AppDataManager keeps and reloads only devices of this type. */
	public YoukuRouter() {
		setDeviceType(DEVICE_TYPE_ROUTER);
	}

	public String getBssid() {
		return bssid;
	}

	public void setBssid(String bssid) {
		this.bssid = bssid;
	}

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public String getWifiPassword() {
		return wifiPassword;
	}

	public void setWifiPassword(String wifiPassword) {
		this.wifiPassword = wifiPassword;
	}

	public int getWifiRssi() {
		return wifiRssi;
	}

	public void setWifiRssi(int wifiRssi) {
		this.wifiRssi = wifiRssi;
	}

	public int getWifiChannel() {
		return wifiChannel;
	}

	public void setWifiChannel(int wifiChannel) {
		this.wifiChannel = wifiChannel;
	}

	public int getWifiHz() {
		return wifiHz;
	}

	public void setWifiHz(int wifiHz) {
		this.wifiHz = wifiHz;
	}

	public String getRkey() {
		return rkey;
	}

	public void setRkey(String rkey) {
		this.rkey = rkey;
	}

	public String getSoftid() {
		return softid;
	}

	public void setSoftid(String softid) {
		this.softid = softid;
	}

	public String getDevid() {
		return devid;
	}

	public void setDevid(String devid) {
		this.devid = devid;
	}

	public String getIpaddr() {
		return ipaddr;
	}

	public void setIpaddr(String ipaddr) {
		this.ipaddr = ipaddr;
	}

	public int getMode() {
		return mode;
	}

	/**
	 * Any int is accepted; nothing here keeps mode in a known range, and setting -1 returns it to
	 * its initial "none" value.
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	public String getModeDesc() {
		return modeDesc;
	}

	public void setModeDesc(String modeDesc) {
		this.modeDesc = modeDesc;
	}

	public CustomYoukuRouter getCustomYoukuRouter() {
		return customYoukuRouter;
	}

	public void setCustomYoukuRouter(CustomYoukuRouter customYoukuRouter) {
		this.customYoukuRouter = customYoukuRouter;
	}

	/**
	 * 1 when the router carries a custom name (from its custominfo), else 0.
	 */
	public int getCustomType() {
		// getCustomName is called twice, so a null, missing custom-info object or "" name all give
		// 0, while a name such as "Home" gives 1.
		return getCustomName() == null || "".equals(getCustomName()) ? 0 : 1;
	}

	public String getCustomName() {
		// Returns null instead of throwing when no custom-info object has been set.
		return customYoukuRouter == null ? null : customYoukuRouter.getCustomName();
	}
}
