/*
 * Serializable holder for one entry of an access-control list: a device's MAC address and display
 * name, read and set through plain accessors.
 */
package com.youku.luyoubao.router.model;

import java.io.Serializable;

/**
 * 访问控制名单中的设备
 */
public class ControlDevice implements Serializable {
	private String mac;
	private String name;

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
