/*
 * Mutable holder for a request to send an SMS code; mRequestType names its purpose with one of the
 * TYPE constants and defaults to login.
 */
package com.youku.usercenter.passport.data;

public class SMSData {

    public static final String TYPE_LOGIN         = "login";
    public static final String TYPE_REGISTER      = "register";
    public static final String TYPE_VERIFY_DEVICE = "verify_device";
    public static final String TYPE_ADD_MOBILE    = "add_mobile";
    public static final String TYPE_MODIFY_PWD    = "modify_pwd";
    public static final String TYPE_RESET_PWD     = "reset_pwd";

    public String mRequestType = TYPE_LOGIN;
    public String mRegion;
    public String mMobile;
    public String mCaptchaKey;
    public String mCaptchaCode;
    /**
     * False by default, so the captcha key and code fields only matter once this is set.
     */
    public boolean mCheckCaptcha = false;

}
