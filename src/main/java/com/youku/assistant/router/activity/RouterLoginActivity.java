/*
 * Login screen for a router identified by the "pid" extra. A password of 8 to 32 characters is
 * passed to RouterService in an intent extra keyed by the pid itself, and a progress alert is
 * shown. The result comes back as a "router.login.finish" broadcast to RouterLoginReceiver, which
 * is registered on the application context in onCreate and unregistered in onDestroy. On success
 * RouterActivity opens with the pid and name, and on failure a toast appears. The incoming
 * "from_to" value (2 or 1) decides which "from_to" value the service receives and whether the
 * device is first added to the user's device list.
 */
package com.youku.assistant.router.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.youku.assistant.R;
import com.youku.assistant.base.BaseActivity;
import com.youku.assistant.common.Alert;
import com.youku.assistant.manager.DeviceListManager;
import com.youku.assistant.model.Device;
import com.youku.assistant.router.service.RouterService;

public class RouterLoginActivity extends BaseActivity {
	private String mPid = null;
	private String mDeviceName = null;
	private int mFromList = 0;
	/**
	 * Static, so it outlives this activity. It is assigned only when from_to is 2 and keeps its
	 * earlier value otherwise.
	 */
	public static Device mNewDevice = null;

	private RouterLoginReceiver loginReceiver;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.router_login_activity);
		
		TextView titleName = (TextView)findViewById(R.id.r_config_title);
		titleName.setText(R.string.router_login_title);
		mPid = getIntent().getStringExtra("pid");
		mDeviceName = getIntent().getStringExtra("name");
		mFromList = getIntent().getIntExtra("from_to", 0);
		if (mFromList == 2) {
			mNewDevice = DeviceListManager.getInstance().getNewDeviceByPeerid(mPid);
		}
		init();
		IntentFilter filter = new IntentFilter();
		filter.addAction("router.login.finish");
		
		loginReceiver = new RouterLoginReceiver();
		// Registered on the application context, not the activity, so it must be unregistered on
		// that same context in onDestroy, or it stays registered after the activity is gone.
		getApplicationContext().registerReceiver(loginReceiver, filter);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
	}
	
	
	@Override
	protected void onStop() {
		super.onStop();
		
	}
	
	@Override
	protected void onDestroy() {
		getApplicationContext().unregisterReceiver(loginReceiver);
		super.onDestroy();
	}
	
	
	private void init() {
		final EditText pwd = (EditText) findViewById(R.id.router_login_edit_pwd);
		TextView deviceName = (TextView) findViewById(R.id.device_name);
		deviceName.setText(mDeviceName);

		ImageButton backBtn = (ImageButton) findViewById(R.id.router_config_back);
		// This screen offers only a close button, and closing simply finishes it.
		backBtn.setVisibility(View.GONE);
		ImageButton closeBtn = (ImageButton) findViewById(R.id.router_config_closed);
		closeBtn.setVisibility(View.VISIBLE);
		closeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		CheckBox routerPasswordShow = (CheckBox) findViewById(R.id.router_password_check);

		routerPasswordShow
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							// The visible-password variation shows the typed characters, and the
							// plain password variation masks them again.
							pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
						} else {
							pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
						}
					}
				});

		LinearLayout loginBtn = (LinearLayout) findViewById(R.id.router_login_lay_btn);
		loginBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final String password = pwd.getText().toString();
				// Length is checked on the raw text: 7 characters are rejected, 8 to 32 accepted,
				// and 33 rejected. A toast duration of 0 equals Toast.LENGTH_SHORT.
				if(password.length() < 8 || password.length() > 32){
					Toast.makeText(RouterLoginActivity.this, RouterLoginActivity.this.getContext().getResources().getString(R.string.router_password_empty),0).show();
				}else{
					Intent service = new Intent(RouterLoginActivity.this, RouterService.class);
					// An incoming from_to of 2 is sent to the service as 1, and an incoming 1 as 5
					// (set below). Any other value sends no from_to extra.
					if (mFromList == 2) {
						DeviceListManager.getInstance().getNewDeviceByPeerid(mPid);
						service.putExtra("from_to", 1);
					}
					
					if (mFromList == 1) {
						service.putExtra("from_to", 5);
						// On the from_to 1 path the device must already be found by pid, or a
						// toast shows and login stops before the service starts. If it is not yet
						// among the user's devices, it is given state 2 and a null URL and then
						// uploaded.
						Device device = DeviceListManager.getInstance().getMyDeviceByPeerid(mPid);
						if (device == null) {
							showToast("路由宝信息为空");
							return;
						}
						
						if (!DeviceListManager.getInstance().isHaveMyDevice(device)) {
							device.setState(2);
							device.setHttpUrl(null);
							DeviceListManager.getInstance().upLoadMyDevice(device);
						}
					}
					
					Log.e("youku", "RouterLoginActivity   :" + mPid);
					service.putExtra("pid", mPid);
					// The password travels under an extra whose key is the pid value itself, so
					// the service must read it back with that same pid.
					service.putExtra(mPid, password);
					startService(service);
					// Alert.sendTask shows the progress alert. The receiver hides it on every
					// broadcast it gets.
					Alert.sendTask(RouterLoginActivity.this);
				}
			}
		});

	}
	
	
	class RouterLoginReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Alert.hideProcess();
			if (intent.getAction().equals("router.login.finish")) {
				// login_state defaults to true, so a finish broadcast without that extra is
				// treated as a successful login.
				if (intent.getBooleanExtra("login_state", true) == true) {
					Intent intentAc = new Intent();
					intentAc.putExtra("pid", mPid);
					intentAc.putExtra("name", mDeviceName);
					intentAc.setClass(RouterLoginActivity.this, RouterActivity.class);
					startActivity(intentAc);
					finish();
				} else {
					Toast.makeText(RouterLoginActivity.this, "登录失败！", 0).show();
				}
					
			}
		}

	}
}
