/*
 * A router setup screen that sets the WiFi name, the WiFi password and the admin password. The
 * name field is prefilled from the ssid_name extra. Save checks the fields and sends
 * router.set.wifiandadminfor. When the reply's code is true, handler removes the current device
 * from the new-device list, opens step four with the name, broadcasts finish.action and closes
 * this screen.
 */
package com.youku.assistant.router.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.youku.assistant.R;
import com.youku.assistant.base.BaseActivity;
import com.youku.assistant.base.Configs;
import com.youku.assistant.common.Alert;
import com.youku.assistant.manager.DeviceListManager;
import com.youku.assistant.network.NetWorkService;
import com.youku.assistant.network.Parameter;

import org.json.JSONException;
import org.json.JSONObject;

public class RouterConfigStepThree extends BaseActivity{

	private LinearLayout adminPasswordLay;
	/**
	 * Starts at 0, so until the switch changes, the admin password is the WiFi password.
	 */
	private int mFlag = 0;
	private EditText wifiNameEdit;
	private EditText wifiPasswordEdit;
	private EditText adminPasswordEdit;
	private EditText mPwdEdit;
	/**
	 * Written on each save click and read by handler, so step four gets the name from the most
	 * recent submit.
	 */
	private String wifiName = null;
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			Alert.hideProcess();
			String isSuccee ="false";
			// A what other than 0 only runs Alert.hideProcess, with no toast and no navigation.
			if(msg.what==0){
				
				try {
					JSONObject o = new JSONObject(msg.obj.toString());
				     isSuccee = o.getString("code");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// A missing or unparsable code leaves false in place, so the setting-failed toast
				// shows.
				if(isSuccee.equals("true")){
					
					DeviceListManager.getInstance().removeNewDevice(Configs.sCurrentDevice);
					
					Intent intent = new Intent();
					intent.putExtra("wifi_name", wifiName);
					intent.setClass(RouterConfigStepThree.this, RouterConfigStepFour.class);
					RouterConfigStepThree.this.startActivity(intent);
					// finish.action is sent after step four starts and before this screen
					// finishes.
					Intent intentBroad = new Intent();
					intentBroad.setAction("finish.action");
					RouterConfigStepThree.this.sendBroadcast(intentBroad);
					RouterConfigStepThree.this.finish();
				}else {
					showToast("设置失败！");
				}
			}
		};
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.router_config_step_three);
		TextView view = (TextView) this.findViewById(R.id.r_config_title);
		view.setText(R.string.router_deploy_title);
		
		init();
	}
	
	@SuppressLint("NewApi") 
	private void init() {
		
		// When opened from step one this holds the router's WiFi name. The bind screen sets no
		// extra, so the field then starts empty.
		String ssidName = this.getIntent().getStringExtra("ssid_name");
		wifiNameEdit = (EditText) this.findViewById(R.id.wifi_name_edit);
		wifiPasswordEdit = (EditText) this.findViewById(R.id.wifi_pwd_edit);
		adminPasswordEdit = (EditText) this.findViewById(R.id.admin_password_edit);
		
		
		wifiNameEdit.setText(ssidName);
		
		ImageButton backBtn = (ImageButton) this.findViewById(R.id.router_config_back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RouterConfigStepThree.this.finish();
			}
		});
		adminPasswordLay = (LinearLayout) this.findViewById(R.id.admin_password_lay);
		Switch wifiConfigSwitch = (Switch) this.findViewById(R.id.wifi_config_switch);
		wifiConfigSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				// checked: admin password follows the WiFi password; unchecked: a separate one is entered
				if (isChecked) {
					mFlag = 0;
					adminPasswordLay.setVisibility(View.GONE);
				} else {
					mFlag = 1;
					adminPasswordLay.setVisibility(View.VISIBLE);
				}
				
			}
		});
		
		LinearLayout saveBtn = (LinearLayout) this.findViewById(R.id.wifi_save_btn);
		saveBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				wifiName = wifiNameEdit.getText().toString();
				String password = wifiPasswordEdit.getText().toString();
				String adminPassword;
				if (TextUtils.isEmpty(wifiName)) {
					Toast.makeText(RouterConfigStepThree.this, "WiFi名称不能为空！", Toast.LENGTH_SHORT).show();
				} else if (password.length() < 8 || password.length() >32) {
					Toast.makeText(RouterConfigStepThree.this, RouterConfigStepThree.this.getResources().getString(R.string.router_password_empty), Toast.LENGTH_SHORT).show();
				} else {
					if(mFlag==1){
						 adminPassword = adminPasswordEdit.getText().toString();
						 // A separate admin password must meet the same 8 to 32 rule; a failure
						 // returns before anything is sent.
						 if (adminPassword.length()<8 || adminPassword.length() >32) {
								Toast.makeText(RouterConfigStepThree.this, RouterConfigStepThree.this.getResources().getString(R.string.router_password_empty), Toast.LENGTH_SHORT).show();
								return;
							}
					}else {
						adminPassword = password;
					}
					
					// Called before send; handler runs Alert.hideProcess on every reply.
					Alert.sendTask(RouterConfigStepThree.this);
					// flog carries mFlag (0 or 1). adminPassword is always sent, and it equals the
					// WiFi password when mFlag is 0.
					NetWorkService.getInstance().send(Configs.sCurrentDevice, "router.set.wifiandadminfor", handler,
							new Parameter("flog", mFlag),
							new Parameter("adminPassword",adminPassword),
							new Parameter("wifiName", wifiName),
							new Parameter("wifiPassword", password));
				}
				
			}
		});
	}
}
