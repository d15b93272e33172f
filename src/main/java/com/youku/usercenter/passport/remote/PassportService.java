/*
 * Hands every binding client the same PassportBinder, built with this service so it can report
 * outcomes back through sendResult.
 */
package com.youku.usercenter.passport.remote;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.youku.usercenter.passport.util.ErrorLogger;

public class PassportService extends Service {
	private Binder binder = new PassportBinder(this);

	final void sendResult(ResultCallback callback, int errorCode, String errorMsg) {
		if (null != callback) {
			// A null callback is skipped; a throwing callback is logged and swallowed.
			try {
				callback.onResult(errorCode, errorMsg);
			}
			catch (Exception localRemoteException) {
				ErrorLogger.log(localRemoteException);
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
