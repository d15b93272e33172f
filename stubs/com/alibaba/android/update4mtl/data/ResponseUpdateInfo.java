/*
 * Stand-in for the app-update SDK (ResponseUpdateInfo), which isn't here: the new version an update reply describes.
 */
package com.alibaba.android.update4mtl.data;

public class ResponseUpdateInfo {
	public String name;
	public String md5;
	public String size;
	public String version;
	public String pri;
	public String info;
	public String url;
	public String patchUrl;
	public String patchSize;
}
