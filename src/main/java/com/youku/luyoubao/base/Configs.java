/*
 * Process-wide static settings: device state and device type codes, router version strings used as
 * feature thresholds, the current device, and update details that callers set and read back
 * through static accessors. compareVersion orders dotted version strings so that a router version
 * can be tested against those thresholds. Nothing here is persisted, so every value lasts only as
 * long as the process.
 */
package com.youku.luyoubao.base;

import android.os.Environment;

import com.youku.luyoubao.model.Device;

import java.io.File;
import java.math.BigInteger;

/**
 * @name Configs
 */
public class Configs {
    public static final boolean TEST_DATA = false;

	public static final int DEVICE_STATE_OFF = 0;
    public static final int DEVICE_STATE_ONLINE = 3;
    public static final int DEVICE_STATE_REMOTE_ONLINE = 5;
    public static final int APP_API_VERSION = 4;

    public static final int CONN_ROUTE_DEV_TYPE = 3;
    public static final int NEW_ROUTEDEV_TYPE = 1;
    public static final int NEW_FIRST_ROUTEDEV_TYPE = 2;
    public static final int NEW_MOBILE_TYPE = 6;

	/**
	 * Read by getCurRouterVersion and written by setCurRouterVersion. The public curRouterVersion
	 * field is a separate value that these accessors never touch.
	 */
	private static String routerVersion;
	
	public static Device sCurrentDevice = null;
	public static Boolean mRouterCoinIs = false;
	public static Boolean mRouterFeature=false;
	public static String curRouterVersion = "1.5.0414.49950";
	public static String filterVersion="2.0.0805.56441";
	public static String detectionVersion = "2.1.0322.3758";
	public static String curModifRouterVersion = "1.5.0424.39950";
	public static boolean isIntoStartMakeMoney = false;
	public static boolean isfixedEnable = false;
	/**
	 * Built from the system data directory down to a headpic folder under the app's package
	 * directory. It ends with a separator so that a file name can be appended directly.
	 */
	public static String headPath=Environment.getDataDirectory().getPath()
			+File.separator
			+"data"
			+File.separator
			+"com.youku.luyoubao"
			+File.separator
			+"headpic"
			+ File.separator;

	public static String getCurRouterVersion() {
		return routerVersion;
	}

	public static void setCurRouterVersion(String curRouterVersion) {
		Configs.routerVersion = curRouterVersion;
	}

	/**
	 * Compares dotted versions part by part, numerically where both parts are digits, so "2.10"
	 * is above "2.9". A missing part counts as "0".
	 */
	public static int compareVersion(String a, String b) {
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			String x = i < pa.length ? pa[i] : "0";
			String y = i < pb.length ? pb[i] : "0";
			// Parts that are both all digits compare by value through BigInteger, so long digit
			// runs cannot overflow; otherwise plain String order applies. For example, "2.10"
			// against "2.9" compares 10 with 9 and returns a positive value, while "2.0" against
			// "2" pads the second string with "0" and returns 0. Only the sign of the result is
			// meaningful.
			int c = x.matches("\\d+") && y.matches("\\d+")
					? new BigInteger(x).compareTo(new BigInteger(y)) : x.compareTo(y);
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

    private static String NewVersion;
    public static String getNewVersion() {
        return NewVersion;
    }

    public static void setNewVersion(String newVersion) {
        NewVersion = newVersion;
    }

    private static String VersionDesc;
    public static String getVersionDesc() {
        return VersionDesc;
    }

    public static void setVersionDesc(String versionDesc) {
        VersionDesc = versionDesc;
    }

    private static String PackageUrl;
    public static String getPackageUrl() {
        return PackageUrl;
    }

    public static void setPackageUrl(String packageUrl) {
        PackageUrl = packageUrl;
    }

    private static String IsUpdate;
    public static String getIsUpdate() {
        return IsUpdate;
    }

    public static void setIsUpdate(String isUpdate) {
        IsUpdate = isUpdate;
    }
}
