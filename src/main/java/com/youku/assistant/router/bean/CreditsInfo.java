/*
 * Holds one process-wide set of credit figures parsed from a server reply. jsonInit reads a JSON
 * body and, only when code is 0, sets the device count from the length of data.p and the total,
 * today and last-day credits from data.u. The remaining fields change only through their setters.
 * getInstance creates the shared instance on its first call, so every caller reads whatever the
 * last jsonInit or setter wrote.
 */
package com.youku.assistant.router.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreditsInfo {
	private static CreditsInfo instance;

	/**
	 * Number of entries in the reply's data.p array, not a value read from the reply.
	 */
	private int deviceCount;
	private String creditsToday;
	private String nextCreditDur;
	private String code;
	private String totalCredits, creditsEst, creditsLastday, uploadmode;
	
	
	public static CreditsInfo getInstance() {
		if (instance == null)
			instance = new CreditsInfo();
		return instance;
	}

	public int getDeviceCount() {
		return deviceCount;
	}

	public void setDeviceCount(int deviceCount) {
		this.deviceCount = deviceCount;
	}

	public String getCreditsToday() {
		return creditsToday;
	}

	public void setCreditsToday(String creditsToday) {
		this.creditsToday = creditsToday;
	}

	public String getNextCreditDur() {
		return nextCreditDur;
	}

	public void setNextCreditDur(String nextCreditDur) {
		this.nextCreditDur = nextCreditDur;
	}

	
	public String getCode() {
		return code;
	}

	/**
	 * deviceCount is not included in this text.
	 */
	@Override
	public String toString() {
		return "CreditsInfo [creditsToday=" + creditsToday
				+ ", nextCreditDur=" + nextCreditDur + ", code=" + code
				+ ", totalCredits=" + totalCredits + ", creditsEst="
				+ creditsEst + ", creditsLastday=" + creditsLastday
				+ ", uploadmode=" + uploadmode + "]";
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getTotalCredits() {
		return totalCredits;
	}

	public void setTotalCredits(String totalCredits) {
		this.totalCredits = totalCredits;
	}

	public String getCreditsEst() {
		return creditsEst;
	}

	public void setCreditsEst(String creditsEst) {
		this.creditsEst = creditsEst;
	}

	public String getCreditsLastday() {
		return creditsLastday;
	}

	public void setCreditsLastday(String creditsLastday) {
		this.creditsLastday = creditsLastday;
	}

	public String getUploadmode() {
		return uploadmode;
	}

	public void setUploadmode(String uploadmode) {
		this.uploadmode = uploadmode;
	}

	/**
	 * The key "text" must be present even though its value is discarded. All setters run only
	 * after every read succeeds, so any JSONException leaves the earlier values untouched.
	 */
	public void jsonInit(String msg) {
		try {
			JSONObject bodyJsonObj = new JSONObject(msg);
			int code = bodyJsonObj.getInt("code");
			bodyJsonObj.getString("text");
			if (code == 0) {
				JSONObject dataJson = bodyJsonObj.getJSONObject("data");
				JSONObject uJson = dataJson.getJSONObject("u");
				JSONArray deviceJsonArray = dataJson.getJSONArray("p");
				String totalCredits = uJson.getString("total_credits");
				// credits_today and credits_lastday are optional and become "0" when missing
				// rather than keeping old values. For example, a reply with only total_credits
				// "120" stores "0" for today and "0" for the last day.
				String creditsToday = "0";
				if (uJson.has("credits_today"))
					creditsToday = uJson.getString("credits_today");
				String creditsLastday = "0";
				if (uJson.has("credits_lastday"))
					creditsLastday = uJson.getString("credits_lastday");
				setDeviceCount(deviceJsonArray.length());
				setTotalCredits(totalCredits);
				setCreditsToday(creditsToday);
				setCreditsLastday(creditsLastday);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
