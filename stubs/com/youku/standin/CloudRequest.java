/*
 * One request the cloud stand-in (CloudStandIn) received, kept so tests can read back what the app sent.
 * Part of the stand-in for the cloud services; replaces nothing of the app.
 */
package com.youku.standin;

import java.util.Map;

public class CloudRequest {
	public final String method;
	public final String host;
	public final String path;
	/** Query and form parameters, decoded. */
	public final Map<String, String> params;
	/** The raw body (null for speed-test uploads, of which only the size is kept). */
	public final byte[] body;
	public final long size;

	CloudRequest(String method, String host, String path, Map<String, String> params, byte[] body, long size) {
		this.method = method;
		this.host = host;
		this.path = path;
		this.params = params;
		this.body = body;
		this.size = size;
	}

	public String param(String name) {
		return params.get(name);
	}
}
