/*
 * Router settings menu with eight rows: six open a settings screen, and two, reboot and factory
 * reset, ask for confirmation first. One shared click listener switches on the view id. Confirming
 * sends router.restart or router.reset through the NetWorkService singleton. The matching handler
 * parses code: 0 shows a progress dialog whose button goes to HomeActivity, while any other code,
 * or a reply that cannot be parsed, shows a failure alert.
 */
package com.youku.assistant.router.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youku.assistant.HomeActivity;
import com.youku.assistant.R;
import com.youku.assistant.base.BaseActivity;
import com.youku.assistant.base.Configs;
import com.youku.assistant.common.Alert;
import com.youku.assistant.network.INetWorkService;
import com.youku.assistant.network.NetWorkService;

import org.json.JSONException;
import org.json.JSONObject;

public class RouterSettings extends BaseActivity {
	/**
	 * Taken from the NetWorkService singleton, so requests from this screen go through the same
	 * service as the rest of the app.
	 */
	private INetWorkService networkService = NetWorkService.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.router_setting);
		TextView title = (TextView) findViewById(R.id.title_label);
		title.setText(R.string.router_settings);
		init();
	}

	/**
	 * Every row gets the same listener, so a new row added here also needs a case in onClick or
	 * its clicks do nothing.
	 */
	private void init() {

		RelativeLayout wifiSetting = (RelativeLayout) findViewById(R.id.wifi_settings_lay);
		wifiSetting.setOnClickListener(clickListener);

		RelativeLayout connectType = (RelativeLayout) findViewById(R.id.connect_type_lay);
		connectType.setOnClickListener(clickListener);

		RelativeLayout lightLayout = (RelativeLayout) findViewById(R.id.panel_control_lay);
		lightLayout.setOnClickListener(clickListener);

		RelativeLayout adminLayout = (RelativeLayout) findViewById(R.id.modification_pwd_lay);
		adminLayout.setOnClickListener(clickListener);

		RelativeLayout rebootLayout = (RelativeLayout) findViewById(R.id.reboot_system_lay);
		rebootLayout.setOnClickListener(clickListener);

		RelativeLayout recoverLayout = (RelativeLayout) findViewById(R.id.recover_system_lay);
		recoverLayout.setOnClickListener(clickListener);

		RelativeLayout upgradeLayout = (RelativeLayout) findViewById(R.id.upload_system_lay);
		upgradeLayout.setOnClickListener(clickListener);

		RelativeLayout sysinfoLayout = (RelativeLayout) findViewById(R.id.state_system_lay);
		sysinfoLayout.setOnClickListener(clickListener);

	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Built on every click, but only the navigation cases use it; the two dialog cases
			// leave it unused.
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.wifi_settings_lay:
				intent.setClass(RouterSettings.this, WifiSettings.class);
				// This screen passes enter_page 0 to WifiSettings; RouterWifiCache forwards the
				// value it was started with instead.
				intent.putExtra("enter_page", 0);
				startActivity(intent);
				break;
			case R.id.connect_type_lay:
				intent.setClass(RouterSettings.this, RouterConnetType.class);
				startActivity(intent);
				break;
			case R.id.panel_control_lay:
				intent.setClass(RouterSettings.this, RouterManagerLight.class);
				startActivity(intent);
				break;
			case R.id.modification_pwd_lay:
				intent.setClass(RouterSettings.this, RouterManagerAdmin.class);
				startActivity(intent);
				break;
			case R.id.upload_system_lay:
				intent.setClass(RouterSettings.this, RouterManagerUpgrade.class);
				startActivity(intent);
				break;
			case R.id.reboot_system_lay:
				// Only the confirm button is paired with a listener, so the restart request is
				// sent only after the user confirms.
				Alert.show(RouterSettings.this, "确定重启路由器吗？", "重启路由器大概需要30秒，会断开所有与优酷路由宝的连接，你确定要重启吗？", "取消", null, "确定", rebootOKListener);
				break;
			case R.id.recover_system_lay:
				// Same confirm pattern as reboot; the request is sent from recoverOKListener.
				Alert.show(RouterSettings.this, "确定恢复出厂吗？", "恢复出厂设置将删除所有信息，但不会解除与优酷账号的绑定关系，你确定要恢复出厂设置吗？", "取消", null, "确定", recoverOKListener);
				break;
			case R.id.state_system_lay:
				intent.setClass(RouterSettings.this, RouterManagerSysinfo.class);
				startActivity(intent);
				break;
			}
		}
	};

	/**
	 * Public with a View parameter, the signature an android:onClick attribute needs.
	 */
	public void backBtnClickHandle(View source) {
		finish();
	}

	/**
	 * Starts HomeActivity without finishing this screen.
	 */
	public void homeBtnClickHandle(View source) {
		Intent intent = new Intent();
		intent.setClass(RouterSettings.this, HomeActivity.class);
		startActivity(intent);
	}

	private DialogInterface.OnClickListener rebootOKListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The reply is delivered to restartHandler on the UI thread, since that Handler was
			// created there.
			networkService.send(Configs.sCurrentDevice, "router.restart", restartHandler);
		}
	};

	private Handler restartHandler = new Handler() {
		public void handleMessage(Message msg) {
			// A null reply body shows nothing, so the user gets no feedback.
			if (msg.obj != null) {
				String str = msg.obj.toString();
				JSONObject jo;
				try {
					jo = new JSONObject(str);
					int rlt = jo.getInt("code");
					// Unlike the upgrade request, success here is the integer 0 in code. For
					// example, {"code":0} shows the restarting dialog and {"code":1} shows the
					// failure alert.
					if (rlt == 0) {
						Alert.show(RouterSettings.this, "正在重启...", "大概需要30秒，重启之后手机会自动重新连接路由宝，若未自动连接可手动设置？", "连接路由宝", backToHomeListener);
					} else {
						Alert.show(RouterSettings.this, "提示", "重启请求失败");
					}
				} catch (JSONException e) {
					Alert.show(RouterSettings.this, "提示", "重启请求失败");
					e.printStackTrace();
				}
			}

		}
	};

	/**
	 * Shared by the restart and reset dialogs; either way the user goes back to the home screen to
	 * reconnect.
	 */
	private DialogInterface.OnClickListener backToHomeListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			Intent intent = new Intent();
			intent.setClass(RouterSettings.this, HomeActivity.class);
			startActivity(intent);
		}
	};

	private DialogInterface.OnClickListener recoverOKListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			networkService.send(Configs.sCurrentDevice, "router.reset", resetHandler);
		}
	};

	private Handler resetHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.obj != null) {
				String str = msg.obj.toString();
				JSONObject jo;
				try {
					jo = new JSONObject(str);
					int rlt = jo.getInt("code");
					// Follows the same rule as restartHandler: 0 succeeds, and any other code or a
					// parse failure shows the reset-failed alert.
					if (rlt == 0) {
						Alert.show(RouterSettings.this, "正在恢复出厂设置...", "大概需要30秒，恢复出厂设置后请返回首页，选择路由宝进行连接", "连接路由宝", backToHomeListener);
					} else {
						Alert.show(RouterSettings.this, "提示", "恢复出厂设置请求失败");
					}
				} catch (JSONException e) {
					Alert.show(RouterSettings.this, "提示", "恢复出厂设置请求失败");
					e.printStackTrace();
				}
			}

		}
	};

}
