/*
 * Gives callers an activity's message Handler and its Context.
 */
package com.youku.assistant.base;

import android.content.Context;
import android.os.Handler;

public interface BaseActivityInterface {
	public Handler getHandler();
	public Context getContext();
	
}
