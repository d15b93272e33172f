/*
 * Loading step shown before the Wi-Fi settings screen. It shows a progress indicator, requests the
 * router's Wi-Fi configuration, and copies eight reply fields into the WifiInfo singleton. It then
 * starts WifiSettings and finishes itself, so WifiSettings reads the fetched values from WifiInfo
 * rather than from the intent. The enter_page extra it received is forwarded unchanged, and each
 * branch of handlerGet ends with finish().
 */
package com.youku.assistant.router.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.youku.assistant.R;
import com.youku.assistant.base.BaseActivity;
import com.youku.assistant.base.Configs;
import com.youku.assistant.common.Alert;
import com.youku.assistant.network.NetWorkService;
import com.youku.assistant.router.bean.WifiInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class RouterWifiCache extends BaseActivity {
	private RouterLoginActivity.RouterLoginReceiver loginReceiver;
	/**
	 * Stays -1 when the starting intent has no enter_page extra, and is forwarded as -1.
	 */
	private int enterPage = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.router_fragment_cache);
		TextView title = (TextView) findViewById(R.id.title_label);
		title.setText(R.string.wifi_settings);
		enterPage = getIntent().getIntExtra("enter_page", -1);
		init();
	}

	private void init() {
		// Progress is hidden on success and when the request fails. An empty body or a parse error
		// also hides the progress and closes this activity.
		Alert.sendTask(this);
		NetWorkService.getInstance().send(Configs.sCurrentDevice, "router.get.wifi", handlerGet);
	}

	private Handler handlerGet = new Handler() {
		public void handleMessage(Message msg) {
			Log.e("youku", "handlerGet handlerGet");
			// Only what == 0 is read as a reply; any other what closes the screen without a toast.
			if (msg.what == 0) {
				String body = msg.obj.toString();
				// An empty body shows a "network request error" toast before closing.
				if (body.equals("")) {
					Toast.makeText(RouterWifiCache.this, "网络请求错误", Toast.LENGTH_SHORT).show();
					Alert.hideProcess();
					RouterWifiCache.this.finish();
				} else {
					JSONObject bodyJson;
					try {
						bodyJson = new JSONObject(body);
						// All eight values are read before any is stored, so a reply missing any
						// key throws here and leaves WifiInfo untouched.
						String mWifiStatus = bodyJson.getString("status");
						String mWifiName = bodyJson.getString("name");
						String mWifiPwd = bodyJson.getString("pwd");
						String mSignalpath = bodyJson.getString("signalpath");
						String mWifiHidden = bodyJson.getString("hidden");
						String mStrengthMode = bodyJson.getString("strengthmode");
						String mGuestMode = bodyJson.getString("guestMode");
						String mPublicNetwork = bodyJson.getString("publicnetwork");

						// WifiInfo is how these values reach WifiSettings.
						WifiInfo.getInstance().setmWifiStatus(mWifiStatus);
						WifiInfo.getInstance().setmWifiName(mWifiName);
						WifiInfo.getInstance().setmWifiPwd(mWifiPwd);
						WifiInfo.getInstance().setmSignalpath(mSignalpath);
						WifiInfo.getInstance().setmWifiHidden(mWifiHidden);
						WifiInfo.getInstance().setmStrengthMode(mStrengthMode);
						WifiInfo.getInstance().setmGuestMode(mGuestMode);
						WifiInfo.getInstance().setmPublicNetwork(mPublicNetwork);

						Alert.hideProcess();
						// WifiSettings is started and this screen finished, so Back from
						// WifiSettings skips this loading screen.
						Intent intent = new Intent(RouterWifiCache.this, WifiSettings.class);
						intent.putExtra("enter_page", enterPage);
						startActivity(intent);
						RouterWifiCache.this.finish();
					} catch (JSONException e) {
						e.printStackTrace();
						Alert.hideProcess();
						RouterWifiCache.this.finish();
					}
					try {
						// Runs after both the success path and the parse-failure path, pausing the
						// handler's thread for 500 ms before it returns.
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}
			} else {
				Alert.hideProcess();
				RouterWifiCache.this.finish();
			}

		}
	};
}
