/*
 * Plain holder for a router that was logged into: its key, admin password and MAC, as strings set
 * and read without checks.
 */
package com.youku.luyoubao.preventrubnet;

/**
 * 防蹭网登录过的路由器：登录key、管理密码、MAC
 */
public class Router {
	private String key;
	private String pwd;
	private String mac;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}
}
