/*
 * Describes a reachable device: its identity (peerid), its address (host and port), its connection
 * protocol, its state and its Wi-Fi credentials. The two HTTP base URLs are built lazily from host
 * and port and then cached, and setHost and setPort drop that cache so the next getter rebuilds
 * it. Two equals overloads compare devices by peerid only, and the static helpers add or strip
 * surrounding double quotes on an SSID.
 */
package com.youku.luyoubao.model;

import com.youku.luyoubao.network.ConnectionProtocol;

import java.io.Serializable;

/**
 * 设备类，标识其id、名称、ip、端口等
 */
public class Device implements Serializable,Cloneable{
	/** 设备来源 本地，服务器 */
	public static final int SOURCE_LOCAL = 0;
	public static final int SOURCE_REMOTE = 1;
	
	public static final int DEVICE_TYPE_ROUTER = 1; // 路由器类型
	private int source;
	private int deviceType;
	private String capabilities;// WPA2 PSK
	private String name;
	private String peerid;
	private String host; // 192.168.1.1
	private String port; // 8080
	/**
	 * Defaults to HTTP_JSON; NetWorkService.sendToLYB switches on this value to choose how a
	 * request is sent.
	 */
	private byte connectionProtocal = ConnectionProtocol.HTTP_JSON; // socket还是http
	private int devType;
	private int state; // 0 离线 1 在线 2 绑定
	private String devImageType; // 0002
	private String info;
	private String httpUrl;  // http://192.168.1.1
	private String httpServerUrl; // http://192.168.1.1:8080
	private String key; //SSID
	private String password;

	public int getSource() {
		return source;
	}

	public void setSource(int source) {
		this.source = source;
	}

	public int getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}
	
	public String getCapabilities() {
		return capabilities;
	}

	public void setCapabilities(String capabilities) {
		this.capabilities = capabilities;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPeerid() {
		return peerid;
	}

	public void setPeerid(String peerid) {
		this.peerid = peerid;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
		// Both cached URLs contain the host, so both are cleared and rebuilt on the next get.
		this.httpServerUrl = null;
		this.httpUrl = null;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
		// Only the server URL contains the port, so httpUrl stays cached.
		this.httpServerUrl = null;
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

	public String getHttpURL() {
		if (this.httpUrl == null) {
			this.httpUrl = "http://" + this.host;
		}
		return this.httpUrl;
	}

	public void setHttpUrl(String httpUrl) {
		this.httpUrl = httpUrl;
	}

	public String getHttpServerUrl() {
		if (this.httpServerUrl == null) {
			this.httpServerUrl = "http://" + this.host + ":" + this.port;
		}
		return this.httpServerUrl;
	}

	public void setHttpServerUrl(String httpServerUrl) {
		this.httpServerUrl = httpServerUrl;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}
	
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean equals(String peerid) {
		boolean rs = false;
		if (peerid != null) {
			// Matches on peerid alone; other fields such as host or name may differ.
			rs = this.peerid.equals(peerid);
		}

		return rs;
	}

	public boolean equals(Device deivce) {
		boolean rs = false;
		if (deivce != null) {
			rs = this.peerid.equals(deivce.getPeerid());
		}

		return rs;
	}

	@Override
	public String toString() {
		return "Device [peerid=" + peerid + ", name=" + name + ", host="
				+ host + ", port=" + port + ", connectionProtocal="
				+ connectionProtocal + ", devType=" + devType + ", state="
				+ state + ", devImageType=" + devImageType + ", info=" + info
				+ ", httpUrl=" + httpUrl + ", capabilities=" + capabilities
				+ "]";
	}
	
	/**
	 * 对ssid转码
	 * @param ssid
	 * @return
	 */
	public static String formatSSID(String ssid) {
		if (ssid!=null) {
			// indexOf == 0 only tests whether the first character is a quote; for example, abc
			// becomes "abc", and an already quoted "abc" is returned unchanged.
			if (ssid.indexOf("\"")!=0) {
				ssid = "\"" + ssid;
			}
			
			if (ssid.lastIndexOf("\"")!=ssid.length()-1) {
				ssid += "\"";
			}
		}
		
		return ssid;
	}
	/**
	 * 对ssid逆转码
	 * @param ssid
	 * @return
	 */
	public static String unformatSSID(String ssid) {
		// Strips exactly one quote from each end, and only when both ends are quotes and the
		// length exceeds 1, so a lone quote character is returned as is; for example, "abc" gives
		// abc and "" gives an empty string.
		if (ssid != null && ssid.length()>1
				&& ssid.indexOf("\"")==0 && ssid.lastIndexOf("\"")==ssid.length()-1) {
			ssid = ssid.substring(1, ssid.length()-1);
		}
		
		return ssid;
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		Object obj = null;
		try {
			// Object.clone makes a shallow copy; the fields are primitives and Strings, so the
			// copy shares no mutable state with the original.
			obj = super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return obj;
	}
	
	
}
