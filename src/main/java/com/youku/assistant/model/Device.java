/*
 * Serializable bean holding one device's identity, network address, connection protocol and Wi‑Fi
 * details. setSsid stores the SSID wrapped in double quotes through formatSSID, and unformatSSID
 * strips them again. getHttpURL builds a URL from the host on first use and keeps it.
 */
package com.youku.assistant.model;

import java.io.Serializable;

public class Device implements Serializable {
	private String peerid;
	private String name;
	private String ssid;
	private String host;
	private String port;
	private byte connectionProtocal;
	private int devType;
	private int state;
	private String devImageType;
	private String info;
	private String httpUrl;
	private String bssid;
	private String wifiPassword;
	private String capabilities;

	public String getCapabilities() {
		return capabilities;
	}
	public void setCapabilities(String capabilities) {
		this.capabilities = capabilities;
	}

	public String getWifiPassword() {
		return wifiPassword;
	}

	public void setWifiPassword(String wifiPassword) {
		this.wifiPassword = wifiPassword;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBssid() {
		return bssid;
	}

	public void setBssid(String bssid) {
		this.bssid = bssid;
	}

	public String getPeerid() {
		return peerid;
	}

	public void setPeerid(String peerid) {
		this.peerid = peerid;
	}

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		// The SSID is always stored in quoted form, so a device set with MyNet returns "MyNet"
		// from getSsid; null stays null.
		this.ssid = formatSSID(ssid);
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public byte getConnectionProtocal() {
		return connectionProtocal;
	}

	public void setConnectionProtocal(byte connectionProtocal) {
		this.connectionProtocal = connectionProtocal;
	}

	public int getDevType() {
		return devType;
	}

	public void setDevType(int devType) {
		this.devType = devType;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getDevImageType() {
		return devImageType;
	}

	public void setDevImageType(String devImageType) {
		this.devImageType = devImageType;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	/**
	 * Once built from the host, the URL is cached, so a later setHost has no effect on it unless
	 * setHttpUrl(null) clears it first.
	 */
	public String getHttpURL() {
		if (this.httpUrl == null) {
			this.httpUrl = "http://" + this.host;
		}
		return httpUrl;
	}

	public void setHttpUrl(String url) {
		this.httpUrl = url;
	}

	/**
	 * This overloads rather than overrides Object.equals: it compares only peerid with the given
	 * id and returns false for a null id.
	 */
	public boolean equals(String pid) {
		boolean rs = false;
		if (pid != null) {
			rs = this.peerid.equals(pid);
		}
		return rs;
	}

	@Override
	public String toString() {
		return "Device [peerid=" + peerid + ", name=" + name + ", ssid="
				+ ssid + ", host=" + host + ", port=" + port
				+ ", connectionProtocal=" + connectionProtocal
				+ ", devType=" + devType + ", state=" + state
				+ ", devImageType=" + devImageType + ", info=" + info
				+ ", httpUrl=" + httpUrl + ", bssid=" + bssid + ", wifiPassword=" + wifiPassword
				+ ", capabilities=" + capabilities + "]";
	}
	
	/**
	 * Each end is checked on its own. For example, abc" gets a leading quote only and becomes
	 * "abc", while an already quoted value is returned unchanged.
	 */
	public static String formatSSID(String ssid) {
		if (ssid != null) {
			if (ssid.indexOf("\"") != 0) {
				ssid = "\"" + ssid;
			}
			if (ssid.lastIndexOf("\"") != ssid.length() -1) {
				ssid = ssid + "\"";
			}
		}
		return ssid;
	}
	
	/**
	 * Quotes are removed only when both ends carry one and the length exceeds one. For example,
	 * "abc" gives abc, and "abc keeps its quote.
	 */
	public static String unformatSSID(String ssid) {
		if (ssid != null && ssid.length() > 1 && 
				ssid.indexOf("\"") == 0 && 
				ssid.lastIndexOf("\"") == ssid.length() - 1) {
			ssid = ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}
}
