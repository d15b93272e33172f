/*
 * Stand-in for the push SDK's service (its MQTT connection to a push server isn't here): it takes
 * the SDK's commands (pushsdk/constants/CMD) and keeps the last one; the start command subscribes the
 * package it names (extra "package_name") to its topic. A message published to that topic reaches
 * the app as the SDK's broadcast (com.youku.android.pushsdk.action.MESSAGE, the message's bytes in
 * "push_msg_content"); a run publishes it with publish().
 */
package com.youku.pushsdk.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.youku.pushsdk.constants.CMD;
import com.youku.pushsdk.constants.PushConstants;

import java.nio.charset.StandardCharsets;

public class PushService extends Service {
	public static volatile int lastCommand;
	/** The package subscribed by the start command, or null before it. */
	public static volatile String subscribedPackage;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			lastCommand = intent.getIntExtra("cmd", 0);
			if (lastCommand == CMD.CMD_START_PUSH_SERVICE)
				subscribedPackage = intent.getStringExtra("package_name");
		}
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/** Delivers a message as the push server would; false if no package subscribed yet. */
	public static boolean publish(Context context, String message) {
		if (subscribedPackage == null)
			return false;
		Intent intent = new Intent(PushConstants.ACTION_MESSAGE);
		intent.setPackage(subscribedPackage);
		intent.putExtra(PushConstants.KEY_PUSH_MSG, message.getBytes(StandardCharsets.UTF_8));
		context.sendBroadcast(intent);
		return true;
	}
}
