/*
 * Stand-in for the app-update SDK (ANResponse), which isn't here: a network reply handed to update callbacks.
 */
package com.alibaba.android.anynetwork.core;

public class ANResponse {
	private final boolean success;
	private final byte[] body;

	public ANResponse(boolean success, byte[] body) {
		this.success = success;
		this.body = body;
	}

	public boolean getNetworkIsSuccess() {
		return success;
	}

	public byte[] getNetworkResponseByteBody() {
		return body;
	}
}
