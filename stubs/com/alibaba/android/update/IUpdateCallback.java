/*
 * Stand-in for the app-update SDK (IUpdateCallback), which isn't here: the callback an update check reports to.
 */
package com.alibaba.android.update;

import android.content.Context;

public interface IUpdateCallback {
	void execute(Context context, Object response);

	void onPreExecute(Context context);

	void onPostExecute(Context context, Object response);
}
