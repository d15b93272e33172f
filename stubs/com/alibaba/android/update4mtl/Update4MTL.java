/*
 * Stand-in for the app-update SDK (Update4MTL), which isn't here: the update check is a no-op; the app's own upgrade check (api_pcdn_check_upgrade) does the work.
 */
package com.alibaba.android.update4mtl;

import android.content.Context;

import com.alibaba.android.update.IUpdateCallback;

public class Update4MTL {
	private static final Update4MTL instance = new Update4MTL();

	public static Update4MTL getInstance() {
		return instance;
	}

	public void execute(Context context, Object request, IUpdateCallback callback) {
	}

	public void setProxy(Context context, Object proxy) {
	}
}
