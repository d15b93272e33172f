/*
 * Stand-in for the OpenAccount SDK's account service: logout ends the local session.
 */
package com.alibaba.sdk.android.openaccount;

import android.content.Context;

import com.alibaba.sdk.android.openaccount.callback.LogoutCallback;
import com.alibaba.sdk.android.openaccount.session.SessionManagerService;

public class OpenAccountService {
	private final SessionManagerService sessions;

	OpenAccountService(SessionManagerService sessions) {
		this.sessions = sessions;
	}

	public void logout(Context context, LogoutCallback callback) {
		if (!sessions.getSession().isLogin()) {
			callback.onFailure(-1, "not signed in");
			return;
		}
		sessions.logout();
		callback.onSuccess();
	}
}
