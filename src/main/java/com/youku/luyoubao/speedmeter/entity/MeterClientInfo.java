package com.youku.luyoubao.speedmeter.entity;

import java.io.Serializable;

/**
 * The "client" object of the speed-test server list (Gson bean): the user's IP, ISP, AS number
 * and region code. The speeds are filled in by the test itself: actual_speed in MB/s,
 * download_speed and upload_speed in KB/s.
 */
public class MeterClientInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String ip;
	private String isp;
	private String asn;
	private String rc;
	private float actual_speed;
	private float download_speed;
	private float upload_speed;

	public String getIp() {
		return ip;
	}

	public String getIsp() {
		return isp;
	}

	public String getAsn() {
		return asn;
	}

	public String getRc() {
		return rc;
	}

	public float getActual_speed() {
		return actual_speed;
	}

	public void setActual_speed(float actual_speed) {
		this.actual_speed = actual_speed;
	}

	public void setDownload_speed(float download_speed) {
		this.download_speed = download_speed;
	}

	public float getUpload_speed() {
		return upload_speed;
	}

	public void setUpload_speed(float upload_speed) {
		this.upload_speed = upload_speed;
	}
}
