/*
 * Passes the upgrade SDK's debug log calls through to Log.d with the same tag and message.
 */
package com.youku.luyoubao.update;

import android.util.Log;

import com.alibaba.android.common.ILogger;

/**
 * 升级SDK的日志输出
 */
public class Logger implements ILogger {

	@Override
	public void logd(String tag, String message) {
		Log.d(tag, message);
	}
}
