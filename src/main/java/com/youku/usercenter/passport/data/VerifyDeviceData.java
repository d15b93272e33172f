/*
 * Mutable holder for a device-verification request; the request type defaults to verify_device.
 */
package com.youku.usercenter.passport.data;

public class VerifyDeviceData {

    public static final String TYPE_VERIFY_DEVICE = "verify_device";

    public String mRequestType = TYPE_VERIFY_DEVICE;
    public String mPassport;
    public String mRegion;
    public String mMobile;
    public String mMobileCode;
    public String mYtid;
}
