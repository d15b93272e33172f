package com.youku.luyoubao.speedmeter.entity;

import java.io.Serializable;

/**
 * One entry of "servers" in the speed-test server list (Gson bean); url is the address the
 * download and upload tests use.
 */
public class MeterServerInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String url;

	public String getUrl() {
		return url;
	}
}
