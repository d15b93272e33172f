/*
 * Gathers app-wide constants for device types, device states and request modes, plus static
 * holders for update details and the current Device; every field is static, so a Configs instance
 * carries no state of its own.
 */
package com.youku.assistant.base;

import com.youku.assistant.model.Device;

public class Configs {
    /**
     * Device type codes: BaseListAdapter shows 3 as a connected router and 1 and 2 as new routers.
     */
    public static final int CONN_ROUTE_DEV_TYPE = 3;

    public static final int NEW_FIRST_ROUTEDEV_TYPE = 2;

    public static final int NEW_MOBILE_TYPE = 6;

    public static final int NEW_ROUTEDEV_TYPE = 1;

    public static final boolean TEST_DATA = false;

    /**
     * Device state codes; the adapter shows a type-3 router as online for states 1, 2 and 3.
     */
    public final static int DEVICE_STATE_OFF = 0;

    public final static int DEVICE_STATE_ACTION = 1;

    public final static int DEVICE_STATE_CONN = 2;

    public final static int DEVICE_STATE_ONLINE = 3;

    public final static int DEVICE_STATE_FAIL = 4;

    /**
     * Not final, so these codes can be reassigned at runtime.
     */
    public static int LOGIN_TO_SERVICE = 1;

    public static int HOME_AUTO_LOGIN = 2;

    public static int HOME_AUTO_REFRESH = 3;

    public static int HOME_AUTO_UPLOAD = 4;

    public static int HOME_HAND_LOGIN = 5;
    
    private static  String NewVersion;
	
	private static  String VersionDesc;
	
	private static  String PackageUrl;
	
	private static  String IsUpdate;

    public static Device sCurrentDevice = null;
    
    public static String getNewVersion() {
		return NewVersion;
	}

	public static void setNewVersion(String newVersion) {
		Configs.NewVersion = newVersion;
	}

	public static String getVersionDesc() {
		return VersionDesc;
	}

	public static void setVersionDesc(String versionDesc) {
		Configs.VersionDesc = versionDesc;
	}

	public static String getPackageUrl() {
		return PackageUrl;
	}

	public static void setPackageUrl(String packageUrl) {
		Configs.PackageUrl = packageUrl;
	}

	public static String getIsUpdate() {
		return IsUpdate;
	}

	public static void setIsUpdate(String isUpdate) {
		Configs.IsUpdate = isUpdate;
	}
	

}
