/*
 * Stand-in for the app-update SDK (ResponseData), which isn't here: an update reply.
 */
package com.alibaba.android.update4mtl.data;

public class ResponseData {
	public boolean hasAvailableUpdate;
	public ResponseUpdateInfo updateInfo;
}
