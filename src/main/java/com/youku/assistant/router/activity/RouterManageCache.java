/*
 * Loading screen that asks the current router (Configs.sCurrentDevice) for
 * "router.get.AllDeviceInfo", rebuilds RouterDeviceManager's device cache from the "devicelist"
 * JSON array, then opens RouterManageActivity and finishes. The progress alert is shown in init
 * before the request and hidden on each reply path. A set_result of "result", sent by
 * RouterInfoActivity after a block change, adds a success toast.
 */
package com.youku.assistant.router.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.youku.assistant.R;
import com.youku.assistant.base.BaseActivity;
import com.youku.assistant.base.Configs;
import com.youku.assistant.common.Alert;
import com.youku.assistant.network.NetWorkService;
import com.youku.assistant.router.RouterDeviceManager;
import com.youku.assistant.router.model.RouterDevice;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RouterManageCache extends BaseActivity {
	private String mSetResult = null;
	private RouterLoginActivity.RouterLoginReceiver loginReceiver;
	
	private Handler handlerRouterDevice = new Handler() {
		public void handleMessage(Message msg) {
			// Replies can arrive after the back button has finished the activity. They are ignored
			// so no UI or cache work runs on a closing screen.
			if (RouterManageCache.this.isFinishing()) {
				return;
			}
			if (msg.what == 0) {
				Alert.hideProcess();
				// removeDevice runs before parsing, so whatever it clears stays cleared even when
				// the list is empty or the JSON fails to parse.
				RouterDeviceManager.getInstance().removeDevice();
				String body = msg.obj.toString();
				try {
					JSONObject object = new JSONObject(body);
					JSONArray deviceList = object.getJSONArray("devicelist");
					// An empty list shows an error toast but leaves this screen open, and the
					// progress alert is already hidden.
					if (deviceList.length() <= 0) {
						Toast.makeText(RouterManageCache.this, "网络请求错误", Toast.LENGTH_SHORT).show();
					}else {
						for (int i = 0; i < deviceList.length(); i++) {
							RouterDevice device = new RouterDevice();
							JSONObject deviceObject = deviceList.getJSONObject(i);
							// getString throws JSONException on any missing key, which ends the
							// loop with earlier devices already added to the manager.
							String mac = deviceObject.getString("mac");
							String contype = deviceObject.getString("contype");
							String name = deviceObject.getString("name");
							String accept = deviceObject.getString("accept");
							String down_rate = deviceObject.getString("down_rate");
							String up_rate = deviceObject.getString("up_rate");
							String ip = deviceObject.getString("ip");
							
							
							String pcType = "PC";
							String winType = "WIN";
							String androidType = "android";
							String iosType = "iPhone";
							
							String noneType = "none";
							
							device.setName(name);
							// The type is guessed from the name, and order matters: "PC",
							// "android" and "WIN" are case-sensitive, and "iPhone" is not. For
							// example, "android-PC" becomes PC and "my-iphone" becomes iPhone. An
							// unmatched name is replaced by the MAC with type "none".
							if (name.contains(pcType)) {
								device.setDeviceType(pcType);
							}else if (name.contains(androidType)) {
								device.setDeviceType(androidType);
							}else if (name.toLowerCase().contains(iosType.toLowerCase())) {
								device.setDeviceType(iosType);
							}else if (name.contains(winType)) {
								device.setDeviceType(winType);
							}else {
								device.setName(mac);
								device.setDeviceType(noneType);
							}
							
							device.setMac(mac);
							device.setAccept(accept);
							device.setConType(contype);
							device.setDownSpeed(down_rate);
							device.setHost(ip);
							device.setUpSpeed(up_rate);
							RouterDeviceManager.getInstance().addRouterDevice(device);
						}
						Intent intent = new Intent(RouterManageCache.this, RouterManageActivity.class);
						startActivity(intent);
						// Only RouterInfoActivity sets this to "result", after a successful forbid
						// or allow.
						if (mSetResult != null) {
							if (mSetResult.equals("result")) {
								showToast("设置成功");
							}
						}
						

						finish();
					}
				} catch (JSONException e) {
					Alert.hideProcess();
					Toast.makeText(RouterManageCache.this, "网络请求错误", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				
			}else {
				// A non-zero reply closes the screen with no message.
				Alert.hideProcess();
				finish();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.router_fragment_cache);
		TextView titleName = (TextView) findViewById(R.id.title_label);
		titleName.setText(R.string.router_manager_name);
		ImageView rightImage = (ImageView)findViewById(R.id.title_right);
		rightImage.setVisibility(View.GONE);
		titleName.setText(R.string.router_manager_name);
		mSetResult = getIntent().getStringExtra("set_result");
		init();
		// The request goes out after init shows the progress alert, and the handler hides it when
		// the reply arrives.
		NetWorkService.getInstance().send(Configs.sCurrentDevice, "router.get.AllDeviceInfo", handlerRouterDevice);
	}
	
	private void init() {
		Alert.sendTask(RouterManageCache.this);
	}

	/**
	 * Drops any queued reply on the handler so it cannot act after the back press, then hides the
	 * progress alert and closes.
	 */
	public void backBtnClickHandle(View source){
		handlerRouterDevice.removeCallbacksAndMessages(null);
		Alert.hideProcess();
		finish();
	}

}
