/*
 * Stand-in for the app-update SDK (UpdateService), which isn't here: the SDK's download service; the stand-in does nothing (no manifest entry).
 */
package com.alibaba.android.update;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class UpdateService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
