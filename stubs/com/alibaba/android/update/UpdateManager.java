/*
 * Stand-in for the app-update SDK (UpdateManager), which isn't here: names the local file of a download URL.
 */
package com.alibaba.android.update;

public class UpdateManager {
	public static String getFileNameByString(String url) {
		return url == null ? null : url.substring(url.lastIndexOf('/') + 1);
	}
}
