/*
 * Stand-in for the OpenAccount SDK's logout callback.
 */
package com.alibaba.sdk.android.openaccount.callback;

public interface LogoutCallback {
	void onSuccess();

	void onFailure(int code, String message);
}
