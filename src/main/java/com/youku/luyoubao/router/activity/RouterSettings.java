/*
 * Shows the router settings menu and routes each tapped row by view id, either to a sub-screen or
 * to a confirmation dialog. Reboot and factory reset are two-step: a confirmation dialog's
 * positive button shows a busy indicator and sends a router command through the shared network
 * service. The matching Handler then hides the indicator and reads the JSON reply. A reply whose
 * "result" is 0 shows a dialog whose button opens the router list. The URL filter row first checks
 * the current firmware version and offers an upgrade dialog instead when it is too old.
 */
package com.youku.luyoubao.router.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youku.assistant.R;
import com.youku.luyoubao.base.BaseActivity;
import com.youku.luyoubao.base.Configs;
import com.youku.luyoubao.common.Alert;
import com.youku.luyoubao.network.INetWorkService;
import com.youku.luyoubao.network.NetWorkService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *   路由器设置界面  
 */
public class RouterSettings extends BaseActivity {

	/**
	 * Shared service instance; both confirmation listeners send their router commands through it
	 * and name a Handler field of this class as the reply target.
	 */
	private INetWorkService networkService = NetWorkService.getInstance();


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.router_setting);
		
		((TextView)findViewById(R.id.title_label)).setText(R.string.router_settings);
		// Must run after setContentView, because init looks up every row with findViewById.
		init();
	}
	
	

	/**
	 * 初始化界面元素
	 */
	private void init() {
		// All ten rows share one listener, which tells them apart by view id, so adding a row
		// needs both a registration here and a case in clickListener.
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
		
		RelativeLayout portLayout = (RelativeLayout) findViewById(R.id.port_send_lay);
		portLayout.setOnClickListener(clickListener);
		
		RelativeLayout FilterLayout = (RelativeLayout) findViewById(R.id.filter_lay);
		FilterLayout.setOnClickListener(clickListener);
	}

	/**
	 * 返回事件
	 * 
	 * @param source
	 */
	public void backBtnClickHandle(View source) {
		
		finish();
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// One Intent serves every case; the reboot, reset and filter branches leave it unused.
			Intent intent = new Intent();

			switch (v.getId()) {
			// WIFI设置
			case R.id.wifi_settings_lay:
				intent.setClass(RouterSettings.this, WifiSetting.class);
				RouterSettings.this.startActivity(intent);
				break;

			// 互联网接入设置/PPPoE接入信息
			case R.id.connect_type_lay:
				intent.setClass(RouterSettings.this, RouterConnetType.class);
				RouterSettings.this.startActivity(intent);
				break;

			// 面板控制
			case R.id.panel_control_lay:
				intent.setClass(RouterSettings.this, RouterManagerLight.class);
				RouterSettings.this.startActivity(intent);
				break;

			// 管理员设置
			case R.id.modification_pwd_lay:
				intent.setClass(RouterSettings.this, RouterManagerAdmin.class);
				RouterSettings.this.startActivity(intent);
				break;

			// 升级
			case R.id.upload_system_lay:

				intent.setClass(RouterSettings.this, RouterManagerUpgrade.class);
				RouterSettings.this.startActivity(intent);

				break;

			// 重启路由
			case R.id.reboot_system_lay:
				// Nothing is sent here; the reboot request only goes out from rebootOKListener
				// when the user confirms with the positive button.
				Alert.show(RouterSettings.this, "确定重启路由器吗？", "重启路由器大概需要30秒，会断开所有与优酷路由宝的连接，你确定要重启吗？", "取消", null, "确定",
						rebootOKListener);
				break;

			// 恢复出厂设置，远程管理时不允许
			case R.id.recover_system_lay:
				// A null current device skips the state check and goes straight to the reset
				// confirmation. When the state equals 5, only a one-button notice is shown, so no
				// reset request can be started.
				if((Configs.sCurrentDevice!=null)&&(Configs.sCurrentDevice.getState()==5)){
					Alert.show(RouterSettings.this, "远程管理时不能进行此操作", "恢复出厂设置后，将导致路由宝无法访问，请在连接本路由宝Wi-Fi时进行", "我知道了", OKListener);
					
				}else{
				Alert.show(RouterSettings.this, "确定恢复出厂吗？","恢复出厂设置将删除所有信息，但不会解除与优酷账号的绑定关系，你确定要恢复出厂设置吗？", "取消", null, "确定", recoverOKListener);
				}
				break;
			// 系统信息
			case R.id.state_system_lay:

				intent.setClass(RouterSettings.this, RouterManagerSysinfo.class);
				RouterSettings.this.startActivity(intent);
				break;
				
				
			case R.id.port_send_lay:

				intent.setClass(RouterSettings.this, RouterPortActivity.class);
				RouterSettings.this.startActivity(intent);
				break;
				
				
			case R.id.filter_lay:
				// Versions are compared part by part, numerically where both parts are digits.
				// A version equal to or below filterVersion is refused. A null version
				// skips the check and opens the filter screen.
				if(Configs.getCurRouterVersion()!=null&&(Configs.compareVersion(Configs.getCurRouterVersion(), Configs.filterVersion)<=0)){
					// This break leaves the whole switch, so the filter screen is not opened when
					// the version check fails.
					String msg="您的优酷土豆路由宝固件版本过低，不支持该功能！";
				    showUploadAlert("升级提示", msg); 
				    break;
				}
				Intent intent1 = new Intent(RouterSettings.this, RouterManagerUrlFilterActivity.class);
				startActivity(intent1);
				break;

				
			default:
				break;
			}

		}
	};

	private DialogInterface.OnClickListener rebootOKListener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {

			// The busy indicator is shown before the request, and restartHandler hides it first
			// thing, whatever the reply is.
			Alert.sendTask(RouterSettings.this); // 显示菊花
			
			networkService.sendToLYB(Configs.sCurrentDevice, "router.reboot", restartHandler);
		}
	};

	private android.os.Handler restartHandler = new android.os.Handler() {

		@Override
		public void handleMessage(Message msg) {
			// 隐藏菊花
			Alert.hideProcess();
			// Success needs a non-null JSONObject that has "result" equal to 0. A missing or
			// non-zero result, a JSONException, or a null msg.obj all show the same failure
			// dialog.
			JSONObject jo = null;
			if (msg.obj != null) {
				try {
					jo = (JSONObject) msg.obj;
					if (jo.has("result") && (jo.getInt("result") == 0)) {
						// The stored key of the current device is cleared only after a confirmed
						// reboot; a failed request leaves it untouched.
						Configs.sCurrentDevice.setKey(null); // 清除钥匙
						Alert.show(RouterSettings.this, "正在重启...", "大概需要30秒，重启之后手机会自动重新连接路由宝，若未自动连接可手动设置", "连接路由宝", backToHomeListener);
					} else {
						Alert.show(RouterSettings.this, "提示", "重启请求失败");
					}
				} catch (JSONException e) {
					Alert.show(RouterSettings.this, "提示", "重启请求失败");
					e.printStackTrace();
				}
			} else {
				Alert.show(RouterSettings.this, "提示", "重启请求失败");
			}
		}
	};
	
	private DialogInterface.OnClickListener backToHomeListener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			
			Intent intent = new Intent();
			// Used by both the reboot and the reset success dialogs. It does not call finish, so
			// this screen stays on the back stack beneath the router list.
			intent.setClass(RouterSettings.this, MyRouterListActivity.class);
			RouterSettings.this.startActivity(intent);

		}


	};
	
	
	
	private DialogInterface.OnClickListener recoverOKListener = new DialogInterface.OnClickListener(){
		
		@Override
		public void onClick(DialogInterface dialog, int which) {

			Alert.sendTask(RouterSettings.this); // 显示菊花
			networkService.sendToLYB(Configs.sCurrentDevice, "router.reset", resetHandler);
		}
	};
	
	
	private DialogInterface.OnClickListener OKListener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	};


	
	/**
	 * Same reply handling as restartHandler, except that a successful reset leaves the device key
	 * in place.
	 */
	private android.os.Handler resetHandler = new android.os.Handler() {

		@Override
		public void handleMessage(Message msg) {
			// 隐藏菊花
			Alert.hideProcess();
			JSONObject jo = null;
			if (msg.obj != null) {
				try {
					jo = (JSONObject) msg.obj;
					if (jo.has("result") && (jo.getInt("result") == 0)) {
						
						Alert.show(RouterSettings.this, "正在恢复出厂设置...", "大概需要30秒，恢复出厂设置后请返回首页，选择路由宝进行连接", "连接路由宝", backToHomeListener);
						
					} else {
						Alert.show(RouterSettings.this, "提示", "恢复出厂设置请求失败");
					}
				} catch (JSONException e) {
					Alert.show(RouterSettings.this, "提示", "恢复出厂设置请求失败");
					e.printStackTrace();
				}
			} else {
				Alert.show(RouterSettings.this, "提示", "恢复出厂设置请求失败");
			}
		}
	};

	
	public void showUploadAlert(String title ,String text) {
		try {
			// Builds a custom title and message view for the dialog. Any exception while inflating
			// or showing it is logged and swallowed, so the user then sees nothing.
			View toastView = View.inflate(this, R.layout.dialog_lay, null);
			TextView titleMsg = (TextView) toastView.findViewById(R.id.title_msg);
			TextView message = (TextView) toastView.findViewById(R.id.dialog_msg);
			titleMsg.setText(title);
			message.setText(text);
			new AlertDialog.Builder(this).setView(toastView)
					.setNeutralButton("升级固件", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(RouterSettings.this, RouterManagerUpgrade.class);
							RouterSettings.this.startActivity(intent);
							// Finishing here removes the settings screen, so pressing back from
							// the upgrade screen does not return to it.
							finish();
			
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
