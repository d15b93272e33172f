/*
 * Mutable holder for a third-party login request and its result fields: the site code,
 * authorization code, tokens with their expiry times, and profile values. mTlsite defaults to the
 * WeChat code, and mNeedBind starts false.
 */
package com.youku.usercenter.passport.data;

public class SNSLoginData {

    // login params start
    /**
     * 微信
     */
    public static String TLSITE_WECHAT = "wechat";

    /**
     * QQ
     */
    public static String TLSITE_QQ = "qzone";

    /**
     * 微博
     */
    public static String TLSITE_WEIBO = "sina";

    /**
     * 支付宝
     */
    public static String TLSITE_ALIPAY = "alipay";
    /**
     * 淘宝
     */
    public static String TLSITE_TAOBAO = "taobao";

    /**
     * Copied from the non-final static at construction, so later reassignment of TLSITE_WECHAT
     * changes the default of new instances only.
     */
    public String mTlsite = TLSITE_WECHAT;

    public String mAuthCode;

    public String mOpenSid;

    public String mRefreshToken;

    public String mAccessToken;

    public long mRefreshTimeExpireTime;

    public long mAccessTokenExpireTime;

    public String mUMID;
    public String mWua;
    public String mFrom;
    public String mNickName;
    public String mPortrait;
    public String mEmail;
    public String mMobile;
    public String mUserId;

    public boolean mNeedBind = false;

    // login params end

}
