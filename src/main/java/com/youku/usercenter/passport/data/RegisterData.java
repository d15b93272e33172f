/*
 * Mutable holder for the fields of a registration request; mRegisterType defaults to
 * REGISTER_MOBILE, the only type defined here, and captcha checking is off by default.
 */
package com.youku.usercenter.passport.data;

public class RegisterData {

    public static String REGISTER_MOBILE = "mobile_pwd";

    public String mPassport;
    public String mRegion;
    public String mCaptchaKey;
    public String mCaptchaCode;
    public String mPassword;
    public String mUMID;
    public String mWua;
    public String mRegisterType = REGISTER_MOBILE;
    public boolean mCheckCaptcha = false;
    public String mFrom;

    public String mMobileCode;
    public String mSlideCaptchaSessionId;

}
