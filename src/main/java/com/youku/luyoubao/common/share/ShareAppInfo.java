package com.youku.luyoubao.common.share;

import android.graphics.drawable.Drawable;

/**
 * One app that can receive a share: its activity to launch, plus the label and icon shown in the
 * share list.
 */
public class ShareAppInfo {

	private String packageName;
	private String launcherClassName;
	private String appName;
	private Drawable appIcon;

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getLauncherClassName() {
		return launcherClassName;
	}

	public void setLauncherClassName(String launcherClassName) {
		this.launcherClassName = launcherClassName;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public Drawable getAppIcon() {
		return appIcon;
	}

	public void setAppIcon(Drawable appIcon) {
		this.appIcon = appIcon;
	}
}
