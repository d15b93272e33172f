/*
 * Stand-in for the OpenAccount SDK's session manager: one local session. login(account) signs the
 * account in with a freshly made session id; logout() ends it.
 */
package com.alibaba.sdk.android.openaccount.session;

import java.util.UUID;

public class SessionManagerService {
	public static class Session {
		private final String account;
		private final String id;

		Session(String account, String id) {
			this.account = account;
			this.id = id;
		}

		public boolean isLogin() {
			return id != null;
		}

		public String getAccount() {
			return account;
		}
	}

	private Session session = new Session(null, null);

	public synchronized void login(String account) {
		session = new Session(account, UUID.randomUUID().toString().replace("-", ""));
	}

	public synchronized void logout() {
		session = new Session(null, null);
	}

	public synchronized Session getSession() {
		return session;
	}

	public synchronized String getSessionId() {
		return session.id;
	}
}
