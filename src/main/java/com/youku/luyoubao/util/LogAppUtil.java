/*
 * Thin wrapper over android.util.Log with one tag, gated by the fixed LEVEL, plus a helper that
 * turns a throwable's stack trace into a string.
 */
package com.youku.luyoubao.util;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class LogAppUtil {
	
	public static final String TAG = "APP_TAG";
	
	/**
	 * With LEVEL 4, i, w and e all log, while d has no body and drops every message.
	 */
	private static final int LEVEL = 4;

	public static void d(String log)
	{
	}
	
	public static void i(String log)
	{
		if (LEVEL >= 3)
		{
			Log.i(TAG, log);
		}
	}
	
	public static void w(String log)
	{
		if (LEVEL >= 2)
		{
			Log.w(TAG, log);
		}
	}
	
	public static void e(String log)
	{
		if (LEVEL >= 1)
		{
			Log.e(TAG, log);
		}
	}
	
	public static String toString(Throwable throwable)
	{
		String result = "";
		// A null throwable gives an empty string.
		if (throwable == null)
		{
			return result;
		}
		else
		{
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw, true);
			throwable.printStackTrace(pw);
			pw.flush();
			sw.flush();
			result = sw.toString();
		}
		return result;
	}
}
