/*
 * Mutable holder for binding a third-party login to an account; the bind type defaults to bindNew
 * and mNeedCompleted defaults to true.
 */
package com.youku.usercenter.passport.data;

public class SNSLoginBindData {

    public static final String TYPE_BINDNEW = "bindNew";

    public String mTuserInfoKey;
    public String mPassport;
    public String mMobile;
    public String mMobileCode;
    public String mPassword;
    public String mRegion;
    public boolean mBindNewMobile;
    public String mBindType = TYPE_BINDNEW;
    public boolean mNeedCompleted = true;
}
