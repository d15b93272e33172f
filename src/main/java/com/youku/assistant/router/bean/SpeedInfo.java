/*
 * Holds the latest traffic figures and device count parsed from a reply, shared through one
 * instance created on first use. jsonInit requires toWeb, dspeed, uspeed and deviceCount, and
 * stores each one unchanged as a string.
 */
package com.youku.assistant.router.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class SpeedInfo {

	private static SpeedInfo instance;
	private String toWeb;
	/**
	 * dspeed, uspeed and deviceCount start at "0", so readers get a number-like string before the
	 * first parse, while toWeb starts as null.
	 */
	private String dspeed = "0";
	private String uspeed = "0";
	private String deviceCount = "0";


	public static SpeedInfo getInstance(){
		if(instance == null)
			instance = new SpeedInfo();
		return instance;
	}
	
	/**
	 * All four keys are read first, so a missing one throws and none of the fields is updated.
	 */
	public void jsonInit(String msg) {
		try {
			JSONObject bodyJsonObj = new JSONObject(msg);           
			String toweb = bodyJsonObj.getString("toWeb");
				String dspeed = bodyJsonObj.getString("dspeed"); 
				String uspeed = bodyJsonObj.getString("uspeed"); 
				String deviceCount = bodyJsonObj.getString("deviceCount");
				setDeviceCount(deviceCount);
				setDspeed(dspeed);
				setToWeb(toweb);
				setUspeed(uspeed);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String toString() {
		return "SpeedInfo [toWeb=" + toWeb + ", dspeed=" + dspeed + ", uspeed="
				+ uspeed + ", deviceCount=" + deviceCount + "]";
	}

	public String getToWeb() {
		return toWeb;
	}

	public void setToWeb(String toWeb) {
		this.toWeb = toWeb;
	}

	public String getDspeed() {
		return dspeed;
	}

	public void setDspeed(String dspeed) {
		this.dspeed = dspeed;
	}

	public String getUspeed() {
		return uspeed;
	}

	public void setUspeed(String uspeed) {
		this.uspeed = uspeed;
	}

	public String getDeviceCount() {
		return deviceCount;
	}

	public void setDeviceCount(String deviceCount) {
		this.deviceCount = deviceCount;
	}
	
	
}
