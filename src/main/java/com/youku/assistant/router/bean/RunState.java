/*
 * Stores the router's running-state values from a status reply in one shared instance. jsonInit
 * requires runTime, guessMode, wifiSignal, signalIntensity and lightMode. It copies them as
 * strings, except guessMode, which it normalises to "0" or "1" before storing.
 */
package com.youku.assistant.router.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class RunState {

	private static RunState instance;
	private String runTime;
	/**
	 * Always holds "0", "1" or null after jsonInit, because of the mapping applied there.
	 */
	private String guessMode;
	private String wifiSignal;
	private String signalIntensity;
	private String lightMode;

	public static RunState getInstance() {
		if (instance == null)
			instance = new RunState();
		return instance;
	}

	public String getRunTime() {
		return runTime;
	}

	public void setRunTime(String runTime) {
		this.runTime = runTime;
	}

	public String getGuessMode() {
		return guessMode;
	}

	public void setGuessMode(String guessMode) {
		this.guessMode = guessMode;
	}

	public String getWifiSignal() {
		return wifiSignal;
	}

	public void setWifiSignal(String wifiSignal) {
		this.wifiSignal = wifiSignal;
	}

	public String getSignalIntensity() {
		return signalIntensity;
	}

	public void setSignalIntensity(String signalIntensity) {
		this.signalIntensity = signalIntensity;
	}

	public String getLightMode() {
		return lightMode;
	}

	public void setLightMode(String lightMode) {
		this.lightMode = lightMode;
	}

	/**
	 * All five reads happen before the setters, so a missing key throws JSONException and every
	 * field keeps its prior value.
	 */
	public void jsonInit(String msg) {
		try {
			JSONObject bodyJsonObj = new JSONObject(msg);
			String runtime = bodyJsonObj.getString("runTime");
			String guessmode = bodyJsonObj.getString("guessMode");
			String wifiSignal = bodyJsonObj.getString("wifiSignal");
			String signalIntensity = bodyJsonObj.getString("signalIntensity");
			String lightMode = bodyJsonObj.getString("lightMode");

			setRunTime(runtime);
			// Only the exact string "false" gives "0". Anything else, such as "true" or even "0",
			// gives "1".
			if (guessmode.equals("false")) {
				setGuessMode("0");
			} else {
				setGuessMode("1");
			}
			setWifiSignal(wifiSignal);
			setSignalIntensity(signalIntensity);
			setLightMode(lightMode);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String toString() {
		return "RunState [runTime=" + runTime + ", guessMode=" + guessMode
				+ ", wifiSignal=" + wifiSignal + ", signalIntensity="
				+ signalIntensity + ", lightMode=" + lightMode + "]";
	}

}
