/*
 * Shows short or custom-length toasts through the application context and does nothing while that
 * context is null, so callers need no Activity.
 */
package com.youku.luyoubao.util;

import android.widget.Toast;

import com.youku.luyoubao.LuyoubaoApplication;

public class LybToast {
	
	public static void show(String text){
		if(LuyoubaoApplication.getAppContext() != null){
			Toast.makeText(LuyoubaoApplication.getAppContext(), text, Toast.LENGTH_SHORT).show();
		}
	}
	public static void show(String text,int toastTime){
		if(LuyoubaoApplication.getAppContext() != null){
			Toast.makeText(LuyoubaoApplication.getAppContext(), text, toastTime).show();
		}
	}
}
