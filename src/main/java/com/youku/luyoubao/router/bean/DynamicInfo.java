/*
 * Process-wide singleton for the router's changing statistics: up and down rates, device count,
 * access mode, new-version string and a web target. jsonInit copies these from a response body.
 * The four rate, count and mode keys are required, while newver and toweb are optional. Getters
 * return the raw strings with no parsing or unit conversion.
 */
package com.youku.luyoubao.router.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 路由器动态信息
 */
public class DynamicInfo {
	/**
	 * Created lazily by the first getInstance call and kept for the life of the process, so every
	 * caller shares the same values.
	 */
	private static DynamicInfo instance;

	private String toWeb;
	/** 路由器下载速度 */
	private String down_rate = "0";
	private String up_rate = "0";
	private String deviceCount = "0";
	/**
	 * These defaults remain until jsonInit reads the matching keys.
	 */
	private String accmode = "3";
	private String newver = "";

	public static DynamicInfo getInstance() {
		if (instance == null) {
			instance = new DynamicInfo();
		} 
		return instance;
	}

	/**
	 * Fields are assigned in order, and getString throws when a key is missing. For example, a
	 * body with up_rate and down_rate but no devicecount updates both rates, then stops.
	 * deviceCount, accmode, newver and toWeb keep their old values. The setter calls after the
	 * assignments only store the same values again.
	 */
	public void jsonInit(JSONObject bodyJson) {
		try {
			up_rate = bodyJson.getString("up_rate");
			down_rate = bodyJson.getString("down_rate");
			deviceCount = bodyJson.getString("devicecount");
			accmode = bodyJson.getString("accmode");
			// An absent optional key leaves the previous value in place. It is not reset.
			if (bodyJson.has("newver")) {
				newver = bodyJson.getString("newver");
				setNewver(newver);
			}
			if (bodyJson.has("toweb")) {
				toWeb = bodyJson.getString("toweb");
				setToWeb(toWeb);
			}
			setAccmode(accmode);
			setDeviceCount(deviceCount);
			setDspeed(down_rate);
			setUspeed(up_rate);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	public String getNewver() {
		return newver;
	}

	public void setNewver(String newver) {
		this.newver = newver;
	}

	public String getToWeb() {
		return toWeb;
	}

	public void setToWeb(String toWeb) {
		this.toWeb = toWeb;
	}

	public String getDspeed() {
		return down_rate;
	}

	public void setDspeed(String down_rate) {
		this.down_rate = down_rate;
	}

	public String getUspeed() {
		return up_rate;
	}

	public void setUspeed(String up_rate) {
		this.up_rate = up_rate;
	}

	public String getDeviceCount() {
		return deviceCount;
	}

	public void setDeviceCount(String deviceCount) {
		this.deviceCount = deviceCount;
	}
	public String getAccmode() {
		return accmode;
	}

	public void setAccmode(String accmode) {
		this.accmode = accmode;
	}
	@Override
	public String toString() {
		// The label reads SpeedInfo. accmode and newver are left out of the output.
		return "SpeedInfo [toWeb=" + toWeb + ", down_rate=" + down_rate
				+ ", up_rate=" + up_rate + ", deviceCount=" + deviceCount + "]";
	}
	

}
