/*
 * Holds the outcome of a login as numeric error codes to compare against, plus fields for a user
 * id, a risk interception code and its URL, the region and phone numbers. It extends SMSResult,
 * and its constructor adds the success message for code 0 to the inherited mMsgMap.
 */
package com.youku.usercenter.passport.result;

public class LoginResult extends SMSResult {
	public static final int PASSPORT_NULL = 563;
	public static final int NICKNAME_CANNOT_LOGIN = 552;
	public static final int PASSWORD_NULL = 572;
	public static final int PASSWORD_ERROR = 567;
	
	public static final String MSG_SUCCESS = "登录成功";

	public static final int USER_NOT_EXIST = 592;
	public static final int USER_FORBIDDEN = 590;
	/**
	 * Message text paired with USER_FORBIDDEN (590); it is only a constant and is not put into
	 * mMsgMap here.
	 */
	public static final String ERROR_MSG_USER_FORBIDDEN = "该示例账号存在风险，暂被锁定，请稍后再尝试登录。如有疑问，请联系客服4000000000。";
	public static final int USER_CANCELLED = 644;
	public static final String ERROR_MSG_USER_CANCELLED = "该示例账号已被注销。如有疑问，请联系客服4000000000。";
	public static final int NOT_TRUST_DEVICE = 740;
	public static final int LOGIN_FORBID_THREE_HOURS = 744;
	public static final int TMP_EMAIL_CANNOT_USED = 588;
	public static final int USER_LOGIN_EXCEED = 799;
	public static final int NICKNAME_IS_AUDIT_CANNOT_LOGIN = 685;
	public String mYtid;
	
	//风控拦截错误
	public static final int RISK_USER_INTERCEPTOR_FOR_RESET_PWD = 316;//重置密码
	public static final int RISK_USER_INTERCEPTOR_FOR_VALIDATE_MOBILE = 317;//验证手机验证码
	public static final int RISK_USER_INTERCEPTOR_FOR_BIND_MOBILE = 318;//绑定手机号
	public static final int RISK_USER_INTERCEPTOR_FOR_VALIDATE_MOBILE_WARN_RESET_PWD = 319;//验证并警告重置密码
	public static final int RISK_USER_WARN_RESET_PWD = 320;
	public static final int RISK_USER_WARN_FOR_BIND_MOBILE = 321;
	
	public int mRiskErrorCode;
	public String mRiskUserInterceptorUrl;

	public String mRegion;
	public String mMobile;
	public String mMaskMobile;
	
	/**
	 * Because of this entry, looking up code 0 in mMsgMap gives MSG_SUCCESS for every LoginResult.
	 */
	public LoginResult() {
		mMsgMap.put(0, MSG_SUCCESS);
	}
}
