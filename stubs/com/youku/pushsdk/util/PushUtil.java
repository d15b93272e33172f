/*
 * Stand-in for the push SDK's settings helper: switches kept in the app's preferences, and the
 * topic the app listens on (its package name).
 */
package com.youku.pushsdk.util;

import android.content.Context;

public class PushUtil {
	private static final String PREFS = "push_sdk";

	public static boolean getPreference(Context context, String key, boolean defaultValue) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(key, defaultValue);
	}

	public static String getMqttTopic(Context context) {
		return context.getPackageName();
	}

	public static boolean getLogPreference(Context context) {
		return getPreference(context, "log_switch", false);
	}
}
