/*
 * Base Activity that ties each screen into shared lifecycle plumbing. onCreate registers a
 * receiver for three broadcast actions and adds the activity to the ActivityManager singleton, and
 * onDestroy undoes both before calling super. The "finish.action" and "finish.router.action"
 * broadcasts call the overridable finishSelf and finishRouterSelf hooks, which only log here. It
 * also supplies an alert and toast helper, a Handler exposed through BaseActivityInterface, and
 * no-op click, touch and gesture callbacks for subclasses to override.
 */
package com.youku.luyoubao.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.youku.assistant.R;
import com.youku.luyoubao.NewHomeActivity;
import com.youku.luyoubao.manager.ActivityManager;

/**
 * @name BaseActivity
 */
public class BaseActivity extends Activity implements BaseActivityInterface, View.OnClickListener,
		DialogInterface.OnCancelListener, View.OnTouchListener, GestureDetector.OnGestureListener {

	private Configs mConfig;
	private int code;
	/**
	 * Built with the no-argument constructor, so it binds to the looper of the thread that creates
	 * the activity, which is the main thread. A message with what == 10 shows a toast, and every
	 * message is then passed to the default handleMessage.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10:
				showToast("XXXX");
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	private BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Each action is tested with its own if rather than else-if. "net.state" is registered
			// and matched but has no effect here.
			if ("finish.action".equals(intent.getAction())) {
				finishSelf();
			}
			if ("net.state".equals(intent.getAction())) {
			}
			if ("finish.router.action".equals(intent.getAction())) {
				finishRouterSelf();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mConfig = new Configs();
		IntentFilter filter = new IntentFilter();
		filter.addAction("finish.action");
		filter.addAction("finish.router.action");
		filter.addAction("net.state");
		// Registered before super.onCreate so that broadcasts reach the activity for its whole
		// life. onDestroy pairs this with unregisterReceiver.
		registerReceiver(mFinishReceiver, filter);

		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
	}

	protected Configs getConfig() {
		return mConfig;
	}


	/**
	 * 校验response错误码
	 */
    public void handleResopnseCodeErr(int respCode, String msg) {
        switch (respCode) {
			default:
				break;
        }
    }
	
	/** <弹出框信息> */
	public void showAlert(String title,String text) {
		try {
			View toastView=View.inflate(this, R.layout.dialog_lay,null);
			TextView titleMsg=(TextView)toastView.findViewById(R.id.title_msg);
			TextView message=(TextView)toastView.findViewById(R.id.dialog_msg);
			titleMsg.setText(title);
			message.setText(text);
			// The OK button's listener does nothing, and the dialog closes on click. Any exception
			// while inflating or showing is printed and swallowed, so the caller gets neither a
			// dialog nor an error.
			new AlertDialog.Builder(this)
			.setView(toastView)
			.setNeutralButton("确定", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}}).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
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
		switch (v.getId()) {
		default:
			break;
		}
	}

	@Override
	public void onCancel(DialogInterface arg0) {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	protected void onDestroy() {
		if (mFinishReceiver != null) {
			unregisterReceiver(mFinishReceiver);
		}
		ActivityManager.getInstance().removeActivity(this);
		super.onDestroy();
	}
	
	protected void finishRouterSelf() {
		Log.e("BroadcastReceiver", "I am finishRouterSelf" + getLocalClassName());
	}

	protected void finishSelf() {
		Log.e("BroadcastReceiver", "I am BaseActivity" + getLocalClassName());
	}

	//如果是最顶层Activity，则返主界面，并结束当前界面
	@Override
	public void onBackPressed() {
		// When this activity is the task root, leaving it would empty the task, so the home screen
		// is started first. super.onBackPressed then still finishes this activity.
		if(isTaskRoot()) {
			backToHome();
		}
		super.onBackPressed();
	}
	
	protected void backToHome() {
		Intent intent = new Intent();
		intent.setClass(this, NewHomeActivity.class);
		startActivity(intent);
	}
}
