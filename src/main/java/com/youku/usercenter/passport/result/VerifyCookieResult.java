/*
 * Result of a cookie check, adding three error codes and a long mCurrentTime field.
 */
package com.youku.usercenter.passport.result;

public class VerifyCookieResult extends Result {
	public static final int COOKIE_VERIFY_ERROR = 515;
	public static final int COOKIE_ANTY_REPLAY = 712;
	public static final int COOKIE_SDK_STOKEN_EXPIRE = 715;

	public long mCurrentTime;
}
