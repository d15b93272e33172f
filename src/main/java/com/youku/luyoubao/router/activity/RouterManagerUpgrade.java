/*
 * Checks for, starts and tracks a firmware upgrade of one router. onCreate picks the device and
 * sends a "check" request. The reply either shows the up-to-date note or shows the new version,
 * size, description and upgrade button. Starting the upgrade sends "start", and on success a Timer
 * polls "progress" every second with at most one request outstanding. At 90% or more, polling
 * stops, the device key is cleared and a dialog sends the user to the router list. Leaving after a
 * login-time open also clears the key.
 */
package com.youku.luyoubao.router.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.youku.assistant.R;
import com.youku.luyoubao.base.Configs;
import com.youku.luyoubao.base.WindowActivity;
import com.youku.luyoubao.common.Alert;
import com.youku.luyoubao.model.YoukuRouter;
import com.youku.luyoubao.network.Parameter;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RouterManagerUpgrade extends WindowActivity {

	private TextView currentVersionTxt, newVersionTxt, upgradeContentTxt;
	/**
	 * One timer per screen. It is cancelled in onDestroy, on a failed progress reply, at 90% and
	 * by its own task once the screen is destroyed. A cancelled Timer cannot be scheduled again.
	 */
	private Timer downloadSysImageProgressTimer = new Timer();
	private ProgressBar upgradeProgress;
	LinearLayout progressBarLayout,upgradeBtnLayout,upgradeContentLayout;
	FrameLayout bottomLayout;
	/**
	 * Target of every "router.upgrade" request sent here.
	 */
	private YoukuRouter sCurrentDevice;
	/**
	 * Read from the intent extra. It decides where the device comes from and whether leaving the
	 * screen clears the device key.
	 */
	private boolean fromlogin = false;
	private TextView newSystemDes;
	/**
	 * Gate for the polling loop. It is true while no progress request is pending, set false after
	 * each send and set true by each reply.
	 */
	private boolean downContinue = true;
	private ImageView backButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.router_upgrade_new);
		backButton = (ImageView) findViewById(R.id.back_icon);
		backButton.setOnClickListener(clickListener);
		progressBarLayout = (LinearLayout) findViewById(R.id.progress_bar_layout);
		upgradeBtnLayout = (LinearLayout) findViewById(R.id.upgrade_btn_layout);
		upgradeContentLayout = (LinearLayout) findViewById(R.id.upgrade_content_layout);
		bottomLayout = (FrameLayout) findViewById(R.id.bottom_layout);
		currentVersionTxt = (TextView) findViewById(R.id.current_version_text);
		newVersionTxt = (TextView) findViewById(R.id.new_version_text);
		upgradeContentTxt = (TextView) findViewById(R.id.upgrade_des_text);
		upgradeProgress = (ProgressBar) findViewById(R.id.progress_bar);
		
		newSystemDes = (TextView) findViewById(R.id.new_system_des);

		Intent intent = getIntent();
		fromlogin = intent.getBooleanExtra("fromlogin", false);
		// Used only when fromlogin is true. Otherwise it is replaced by Configs.sCurrentDevice
		// below.
		sCurrentDevice = (YoukuRouter) intent.getSerializableExtra("device");
		if (fromlogin) {
			checkUpgrade();
		} else {
			sCurrentDevice = (YoukuRouter) Configs.sCurrentDevice;
			// Shown at once from Configs and then replaced by curver from the check reply.
			currentVersionTxt.setText(Configs.getCurRouterVersion());
			checkUpgrade();
		}
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_icon:
				RouterManagerUpgrade.this.finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Sends "start". doUpgradeResultHandler receives the reply and begins polling on success.
	 */
	public void upgradeBtnOnClickHandle(View source) {
		Alert.sendTask(this);
		netWorkService.sendToLYB(sCurrentDevice, "router.upgrade",
				doUpgradeResultHandler, new Parameter("context", "start"));
	}

	private void checkUpgrade() {
		Alert.sendTask(this);
		netWorkService.sendToLYB(sCurrentDevice, "router.upgrade",
				checkupgradeResultHandler, new Parameter("context", "check"));
	}

	private Handler checkupgradeResultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Alert.hideProcess();
			if (msg.obj != null) {
				try {
					JSONObject jo = (JSONObject) msg.obj;
					if (jo.has("result") && jo.getInt("result") == 0
							&& jo.has("data")) {
						jo = jo.getJSONObject("data");
						currentVersionTxt.setText(jo.getString("curver"));
						// A hasupdate of 0 shows only the up-to-date note. Any other value shows
						// newver and size joined by three spaces, for example a version followed
						// by "   " and the size, plus the description.
						if (jo.getInt("hasupdate") == 0) {
							newSystemDes.setVisibility(View.VISIBLE);
							bottomLayout.setVisibility(View.GONE);
							upgradeContentLayout.setVisibility(View.GONE);
						} else {
							bottomLayout.setVisibility(View.VISIBLE);
							upgradeContentLayout.setVisibility(View.VISIBLE);
							upgradeBtnLayout.setVisibility(View.VISIBLE);
							newVersionTxt.setText(jo.getString("newver") + "   "
									+ jo.getString("size"));
							upgradeContentTxt.setText(jo.getString("desc"));
							newSystemDes.setVisibility(View.GONE);
						}
					}
				} catch (JSONException e) {
					// A missing key such as hasupdate is only logged, and the layouts keep their
					// previous visibility.
					e.printStackTrace();
				}
			} else {
				showToast("新版本信息获取失败");
				bottomLayout.setVisibility(View.GONE);
				upgradeContentLayout.setVisibility(View.GONE);
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Cancelled before super.onDestroy so no further ticks send requests for a finished
		// screen.
		downloadSysImageProgressTimer.cancel();
		super.onDestroy();
	}

	private Handler doUpgradeResultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Alert.hideProcess();
			if (msg.obj != null) {
				try {
					JSONObject jo = (JSONObject) msg.obj;
					// The isDestroyed check keeps the timer from being scheduled when the reply
					// arrives after the screen is gone.
					if (jo.has("result") && jo.getInt("result") == 0 && !isDestroyed()) {
						bottomLayout.setVisibility(View.GONE);
						progressBarLayout.setVisibility(View.VISIBLE);
						// The first run is immediate, then every 1000 ms with fixed delay; ticks
						// that find the gate closed send nothing, and the first tick after the
						// screen is destroyed ends the timer.
						downloadSysImageProgressTimer.schedule(
								new TimerTask() {
									@Override
									public void run() {
										if (isDestroyed()) {
											downloadSysImageProgressTimer.cancel();
										} else if (downContinue) {
											netWorkService.sendToLYB(
													sCurrentDevice,
													"router.upgrade",
													downloadProgressResultHandler,
													new Parameter("context",
															"progress"));
											// Later ticks skip sending until
											// downloadProgressResultHandler reopens the gate, so a
											// slow reply never stacks requests.
											downContinue = false;
										}
									}
								}, 0, 1000);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showToast("设置失败");
				}
			} else {
				showToast("设置失败");
			}
		}
	};

	private Handler downloadProgressResultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Reopened before any check, so even a failed or unparsable reply lets the next tick
			// send again.
			downContinue = true;
			// Any what other than 0 counts as failure. It shows a toast and ends polling for good.
			if (msg.what == 0) {
				if (msg.obj != null) {
					try {
						JSONObject jo = (JSONObject) msg.obj;
						if (jo.has("result") && jo.getInt("result") == 0
								&& jo.has("data")) {
							int progress = jo.getJSONObject("data").getInt(
									"persent");
							// A negative persent is drawn as 0 and never triggers the finish step.
							if (progress < 0) {
								upgradeProgress.setProgress(0);
							} else {
								upgradeProgress.setProgress(progress);
								// A value of 95, for example, sets the bar to 95, shows the
								// dialog, stops the timer and clears the current device's key.
								if (progress >= 90) {
									showAlert("安装包下载完毕，路由宝正在升级，这个过程大致需要8分钟",
											"稍后请重新连接路由宝");
									downloadSysImageProgressTimer.cancel();
									Configs.sCurrentDevice.setKey(null);
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else {
				showToast("获取路由宝升级进度失败");
				downloadSysImageProgressTimer.cancel();
			}
		}
	};
	
	@Override
	public void showAlert(String title,String text) {
		try {
			// Builds the dialog from dialog_lay with the given title and message instead of the
			// default dialog text.
			View toastView = View.inflate(this, R.layout.dialog_lay, null);
			TextView titleMsg = (TextView) toastView
					.findViewById(R.id.title_msg);
			TextView message = (TextView) toastView
					.findViewById(R.id.dialog_msg);
			titleMsg.setText(title);
			LinearLayout layout = (LinearLayout) toastView
					.findViewById(R.id.dialog_title);

			message.setText(text);

			AlertDialog.Builder builder = new AlertDialog.Builder(this)
					.setView(toastView).setNeutralButton("我知道了", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The only button opens MyRouterListActivity and closes this screen.
							Intent intent = new Intent();
							intent.setClass(RouterManagerUpgrade.this,
									MyRouterListActivity.class);
							startActivity(intent);
							RouterManagerUpgrade.this.finish();
						}
					});
			builder.show();
		} catch (Exception e) {
			// Any failure while building or showing the dialog is only logged, so no dialog
			// appears.
			e.printStackTrace();
		}
	}
	
	@Override
	public void onBackPressed() {
		// The key is cleared only for a login-time open, after the default back handling.
		super.onBackPressed();
		if (fromlogin) {
			Configs.sCurrentDevice.setKey(null);
		}
	}

	@Override
	public void backBtnClickHandle(View source) {
		// The back button clears the key under the same rule as onBackPressed, then finishes.
		if (fromlogin) {
			Configs.sCurrentDevice.setKey(null);
		}
		finish();
	}

}
