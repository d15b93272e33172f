/*
 * Forwards the broadcasts registered in HomeActivity.onCreate to that activity. Each of the five
 * actions it matches goes to one handler, through HomeActivity's static dispatch methods or, for
 * again.login, a direct call.
 */
package com.youku.luyoubao;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class HomeActivity$MainBroadcastReceiver extends BroadcastReceiver {
	final HomeActivity activity;

    public HomeActivity$MainBroadcastReceiver(HomeActivity activity) {
		this.activity = activity;
	}

    @Override
    public void onReceive(Context context, Intent intent) {
		// An action outside these five falls through every branch and is ignored.
		if (intent.getAction().equals("router.login.finish"))
			HomeActivity.dispatchLoginState(activity,intent);
		else if (intent.getAction().equals("youku.login.success"))
			HomeActivity.dispatchLoginSuccess(activity,intent);
		else if (intent.getAction().equals("youku.login.fail"))
			HomeActivity.dispatchLoginFail(activity,intent);
		else if (intent.getAction().equals("net.wifistate"))
			HomeActivity.dispatchWifiState(activity,intent);
		else if (intent.getAction().equals("again.login"))
			activity.handleLoginRequired(intent);
	}
}
