/*
 * Stand-in for the push SDK's service (its MQTT connection to a push server isn't here): it takes
 * the SDK's commands (pushsdk/constants/CMD) and keeps the last one; messages reach the app as the
 * SDK's broadcast (com.youku.android.pushsdk.action.MESSAGE), which a run sends.
 */
package com.youku.pushsdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {
	public static volatile int lastCommand;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null)
			lastCommand = intent.getIntExtra("cmd", 0);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
