/*
 * Mutable holder for the fields of a login request; mLoginType selects password or SMS-code login
 * and defaults to password.
 */
package com.youku.usercenter.passport.data;

public class LoginData {

    /**
     * Not final, so reassigning them changes the default mLoginType of every instance created
     * afterwards.
     */
    public static String LOGIN_PASSWORD = "passport_pwd";
    public static String LOGIN_SMS = "mobile_sms_code";

    public String mPassport;
    public String mPassword;
    public String mCaptchaKey;
    public String mCaptchaCode;
    public String mUMID;
    public String mWua;
    public boolean mCheckCaptcha = false;
    public String mLoginType = LOGIN_PASSWORD;
    public String mRegion;
    public String mFrom;

    public String mMobileCode;
    public String mSlideCaptchaSessionId;

}
