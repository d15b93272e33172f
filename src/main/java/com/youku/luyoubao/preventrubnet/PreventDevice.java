/*
 * Plain holder for one device found on the local network: its IP, MAC and name, all strings with
 * no checks.
 */
package com.youku.luyoubao.preventrubnet;

/**
 * 局域网内扫描到的设备
 */
public class PreventDevice {
	private String ip;
	private String mac;
	private String name;

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
