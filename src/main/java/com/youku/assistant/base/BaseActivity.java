/*
 * Serves as a base activity that ties each instance into app-wide lifecycle bookkeeping. onCreate
 * creates a Configs object, registers a receiver for finish, router-finish and network-state
 * broadcasts, and adds the activity to ActivityManager; onDestroy unregisters the receiver and
 * removes the activity again. Finish broadcasts are routed to the overridable finishSelf and
 * finishRouterSelf hooks. It also supplies a Handler, default preferences, toast and dialog
 * helpers, and listener methods that return false so touch and gesture events are not consumed.
 */
package com.youku.assistant.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.youku.assistant.R;
import com.youku.assistant.manager.ActivityManager;

public class BaseActivity extends Activity implements BaseActivityInterface,View.OnClickListener,DialogInterface.OnCancelListener,View.OnTouchListener,GestureDetector.OnGestureListener{
	
	private int code;
	
	
	private Configs mConfig;
	
	
	/**
	 * Message what 10 shows a toast; every message then reaches the default handling. Other code
	 * can reach this handler through getHandler.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 10:
				showToast("XXXX");
				break;
			}
			super.handleMessage(msg);
		}
	
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The receiver is registered before super.onCreate and unregistered in onDestroy, so it
		// stays active for the whole life of the activity, including while it is stopped.
		mConfig = new Configs();
		
		IntentFilter ifilter = new IntentFilter();
		ifilter.addAction("finish.action");
		ifilter.addAction("finish.router.action");
		ifilter.addAction("net.state");
		registerReceiver(mFinishReceiver, ifilter);
		super.onCreate(savedInstanceState);
		// Paired with removeActivity in onDestroy, so the ActivityManager entry lasts from
		// creation to destruction.
		ActivityManager.getInstance().addActivity(this);
		
	}
	
	protected Configs getConfig(){
		return mConfig;
	}
	
	public void handleResopnseCodeErr(int respCode,String msg){
		
		
		switch(respCode){
		case 21:

			break;
		
		

		}
	}
	
	public SharedPreferences getPreferences(){
		return PreferenceManager.getDefaultSharedPreferences(this);
	}

	/**
	 * Both buttons have empty listeners, so either one just dismisses the dialog; any exception
	 * while inflating or showing is printed and swallowed.
	 */
	public void showAlert(String title, String text) {
		try {
			View toastView = View.inflate(this, R.layout.dialog_lay, null);
			TextView titleMsg = (TextView) toastView
					.findViewById(R.id.title_msg);
			TextView message = (TextView) toastView
					.findViewById(R.id.dialog_msg);
			titleMsg.setText(title);
			message.setText(text);
			new AlertDialog.Builder(this)
					.setView(toastView)
					.setNeutralButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showToast(String string) {

		Toast.makeText(BaseActivity.this, string, Toast.LENGTH_SHORT).show();
	}

	

	@Override
	public Handler getHandler() {
		return mHandler;
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id){
		
		
		}
		
	}

	@Override
	public boolean onDown(MotionEvent event) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent event1, MotionEvent event2,
			float velocityX, float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent event) {
		
	}

	@Override
	public boolean onScroll(MotionEvent event1, MotionEvent event2,
			float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent event) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
	
		
	}
	/**
	 * Each action is tested with a separate if, so an intent triggers only the hook matching its
	 * action; net.state is received but does nothing here.
	 */
	private BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			if("finish.action".equals(intent.getAction())){
				finishSelf();
			}
			if("net.state".equals(intent.getAction())){
			}
			if("finish.router.action".equals(intent.getAction())){
				finishRouterSelf();
			}
		}
	};

	@Override
	protected void onDestroy() {
		
		// The receiver field is set when the instance is built, so this check always passes and
		// the registration from onCreate is removed.
		if (mFinishReceiver != null) {
			unregisterReceiver(mFinishReceiver);
		}
		ActivityManager.getInstance().removeActivity(this);
		super.onDestroy();
	}
	
	/**
	 * Hook for finish.router.action; in this class it only logs the activity's class name.
	 */
	protected void finishRouterSelf(){
		Log.e("BroadcastReceiver", "I am finishRouterSelf"+getLocalClassName());
	}
	
	protected void finishSelf(){
	
		Log.e("BroadcastReceiver", "I am BaseActivity"+getLocalClassName());
	}
}
