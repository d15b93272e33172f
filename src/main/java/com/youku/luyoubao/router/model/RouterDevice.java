package com.youku.luyoubao.router.model;

import java.io.Serializable;

/**
 * 路由器下的终端设备
 */
public class RouterDevice implements Serializable {
	private String name;
	private String mac;
	private String host;
	private String deviceType;
	private String accept;
	private String conType;
	private String downSpeed;
	private String upSpeed;
	/**
	 * Kept as a String like the other flags, so its meaning rests on the exact text stored rather
	 * than on a boolean.
	 */
	private String isbinded;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getAccept() {
		return accept;
	}

	public void setAccept(String accept) {
		this.accept = accept;
	}

	public String getConType() {
		return conType;
	}

	public void setConType(String conType) {
		this.conType = conType;
	}

	public String getDownSpeed() {
		return downSpeed;
	}

	public void setDownSpeed(String downSpeed) {
		this.downSpeed = downSpeed;
	}

	public String getUpSpeed() {
		return upSpeed;
	}

	public void setUpSpeed(String upSpeed) {
		this.upSpeed = upSpeed;
	}

	public String getIsbinded() {
		return isbinded;
	}

	public void setIsbinded(String isbinded) {
		this.isbinded = isbinded;
	}
}
