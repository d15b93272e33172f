/*
 * Returns the device manufacturer, model and Android release string straight from
 * android.os.Build.
 */
package com.youku.luyoubao.util;

import android.os.Build;

public class PhoneTools {

	/** 手机厂商 */
	public static String getManufacturerName() {
		return Build.MANUFACTURER;
	}

	/** 手机型号 */
	public static String getModeName() {
		return Build.MODEL;
	}

	/** 系统版本 */
	public static String getSoftVsersion() {
		return Build.VERSION.RELEASE;
	}
}
