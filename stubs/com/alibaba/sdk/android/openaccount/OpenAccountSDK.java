/*
 * Stand-in for the OpenAccount sign-in SDK (a sign-in service that isn't here): hands out the
 * SDK's services; sign-in is a plain local session (see session/SessionManagerService).
 */
package com.alibaba.sdk.android.openaccount;

import com.alibaba.sdk.android.openaccount.session.SessionManagerService;

public class OpenAccountSDK {
	private static final SessionManagerService sessions = new SessionManagerService();
	private static final OpenAccountService accounts = new OpenAccountService(sessions);

	@SuppressWarnings("unchecked")
	public static <T> T getService(Class<T> type) {
		if (type == SessionManagerService.class)
			return (T) sessions;
		if (type == OpenAccountService.class)
			return (T) accounts;
		return null;
	}
}
