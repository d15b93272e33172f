/*
 * Process-wide singleton for the router's binding details. jsonInit fills only the bound user's
 * name from the "name" key. The flag, link, MAC address and version change only through their
 * setters, and the WAN IP setter is private.
 */
package com.youku.luyoubao.router.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定信息
 */
public class RouterBandInfo {

	/**
	 * Created lazily on the first getInstance call, so every caller shares one instance.
	 */
	private static RouterBandInfo instance;

	/** 绑定状态 */
	private String bindflag = "0";
	private String bindUrl;
	/**
	 * A placeholder label ("bind now") shown as the user name until a name is received.
	 */
	private String bindUsername = "马上绑定";
	private String wanIp;
	private String macAddr;
	private String version;

	public static RouterBandInfo getInstance() {
		if (instance == null) {
			instance = new RouterBandInfo();
		}
		return instance;
	}

	/**
	 * Reads only "name". If the key is missing, the previous name is kept and the stack trace is
	 * printed.
	 */
	public void jsonInit(JSONObject bodyJson) {
		try {
			String binduser = bodyJson.getString("name");
			setBindUsername(binduser);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void setWanIp(String wanIP) {
		this.wanIp = wanIP;
	}

	public String getWanIp() {
		return wanIp;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getBindUsername() {
		return bindUsername;
	}

	public void setBindUsername(String bindUsername) {
		this.bindUsername = bindUsername;
	}

	public String getMacAddr() {
		return macAddr;
	}

	public void setMacAddr(String macAddr) {
		this.macAddr = macAddr;
	}

	public String getBindUrl() {
		return bindUrl;
	}

	public void setBindUrl(String bindUrl) {
		this.bindUrl = bindUrl;
	}

	public String getBindStatue() {
		return bindflag;
	}

	public void setBindStatue(String bindflag) {
		this.bindflag = bindflag;
	}

}
