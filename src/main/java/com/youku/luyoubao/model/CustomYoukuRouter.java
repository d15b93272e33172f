/*
 * Holds five string settings of a router and moves them to and from JSON: toJSONString writes each
 * field under a key equal to its field name, and jsonToAttr reads the same keys back into the
 * fields. The two methods must keep the same key spellings, including the capitalized
 * AppManageEnable, or values are lost on a round trip.
 */
package com.youku.luyoubao.model;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomYoukuRouter {
	private String showUGold;
	private String fixedEnable;
	private String customName;
	private String AppManageEnable;
	private String customReference;

	public String getShowUGold() {
		return showUGold;
	}

	public void setShowUGold(String showUGold) {
		this.showUGold = showUGold;
	}

	public String getFixedEnable() {
		return fixedEnable;
	}

	public void setFixedEnable(String fixedEnable) {
		this.fixedEnable = fixedEnable;
	}

	public String getCustomName() {
		return customName;
	}

	public void setCustomName(String customName) {
		this.customName = customName;
	}

	public String getAppManageEnable() {
		return AppManageEnable;
	}

	public void setAppManageEnable(String AppManageEnable) {
		this.AppManageEnable = AppManageEnable;
	}

	public String getCustomReference() {
		return customReference;
	}

	public void setCustomReference(String customReference) {
		this.customReference = customReference;
	}

	public String toJSONString() throws JSONException {
		JSONObject obj = new JSONObject();
		// org.json drops a key whose value is null, so an unset field is left out of the output,
		// and after jsonToAttr it comes back as an empty string rather than null.
		obj.put("showUGold", this.showUGold);
		obj.put("fixedEnable", this.fixedEnable);
		obj.put("customName", this.customName);
		obj.put("AppManageEnable", this.AppManageEnable);
		obj.put("customReference", this.customReference);
		return obj.toString();
	}

	/**
	 * A missing key is read as an empty string, so a string from toJSONString with a null field
	 * can be read back here.
	 */
	public void jsonToAttr(JSONObject obj) throws JSONException {
		this.showUGold = obj.optString("showUGold", "");
		this.fixedEnable = obj.optString("fixedEnable", "");
		this.customName = obj.optString("customName", "");
		this.AppManageEnable = obj.optString("AppManageEnable", "");
		this.customReference = obj.optString("customReference", "");
	}
}
