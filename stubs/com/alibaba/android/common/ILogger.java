/*
 * Stand-in for the app-update SDK (ILogger), which isn't here: a logger service.
 */
package com.alibaba.android.common;

public interface ILogger {
	void logd(String tag, String message);
}
