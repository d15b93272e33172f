package com.youku.assistant.model;

public class YoukuRouter extends Device{
	/**
	 * Shadows Device.bssid. These overrides read and write only this field.
	 */
	private String bssid;

	@Override
	public String getBssid() {
		return bssid;
	}

	@Override
	public void setBssid(String bssid) {
		this.bssid = bssid;
	}
	
	@Override
	public boolean equals(String bssid) {
		boolean rs = false;
		if (bssid != null) {
			rs = bssid.equals(this.bssid);
		}
		return rs;
	}
}
