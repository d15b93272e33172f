package com.youku.luyoubao.speedmeter.entity;

import java.io.Serializable;

/**
 * One entry of "data" in the video-site server list (Gson bean); url is a file the video access
 * test downloads.
 */
public class MeterYoukuServerInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String url;

	public String getUrl() {
		return url;
	}
}
