/*
 * Runs a one-step router upgrade across three layouts: guide, progress and success. showLayout
 * keeps exactly one of them visible. A tap sends router.checkupgrade. A nonzero hasupdate then
 * sends router.doupgrade, and a code of "true" starts a timer that polls router.get.upgradestatus
 * every second. Each poll reply updates the progress bar. At persent 100 the timer stops and the
 * success layout appears; a negative persent shows a failure text. Every handler parses a reply
 * only when msg.what is 0 and obj is non-null.
 */
package com.youku.luyoubao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.youku.assistant.R;
import com.youku.luyoubao.NewHomeActivity;
import com.youku.luyoubao.base.Configs;
import com.youku.luyoubao.base.WindowActivity;
import com.youku.luyoubao.common.Alert;
import com.youku.luyoubao.model.Device;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 老路由宝一键升级系统界面
 * 
 */

public class OldRouterUpgradeActivity extends WindowActivity {

	protected LinearLayout guideLayout;
	protected LinearLayout processLayout;
	protected LinearLayout succesLayout;

	protected Button upgradeBtn;
	protected Button nextBtn;
	protected TextView processTxt;// 显示进度
	private Device mDevice;
	protected ProgressBar process;
	/**
	 * One timer serves the whole screen. It is cancelled when the download reaches 100 and again
	 * in onDestroy, so polling stops when the screen closes.
	 */
	private Timer downloadSysImageProgressTimer = new Timer();
	protected TextView descProcessTxt; // 描述进度条

	/**
	 * 引导界面
	 * 
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oldrouter_upgrade);

		backButton = (ImageButton) findViewById(R.id.title_left);
		titleText = (TextView) findViewById(R.id.title_label);

		guideLayout = (LinearLayout) findViewById(R.id.old_upgrade_guide_layout);
		processLayout = (LinearLayout) findViewById(R.id.old_upgrade_loading_layout);
		succesLayout = (LinearLayout) findViewById(R.id.old_upgrade_ok_layout);

		upgradeBtn = (Button) findViewById(R.id.old_upgrade_login_btn);
		nextBtn = (Button) findViewById(R.id.old_upgrade_next_btn);
		processTxt = (TextView) findViewById(R.id.old_upgrade_process_txt); // 显示进度
		process = (ProgressBar) findViewById(R.id.old_upgrade_process);
		descProcessTxt = (TextView) findViewById(R.id.old_desc_upgrade);
		// The device must arrive as the serializable device extra. Its name becomes the title, and
		// every router request is sent to it.
		mDevice = (Device) getIntent().getSerializableExtra("device");
		titleText.setText(mDevice.getName());
		titleText.setTextSize(15);
		TextView titleDescribe = (TextView) findViewById(R.id.dec_title_label);
		titleDescribe.setVisibility(View.VISIBLE);
		// The subtitle reads Configs.sCurrentDevice, not the passed device. State 5 shows the
		// remote-online label; any other state shows the LAN label.
		if (Configs.sCurrentDevice.getState() == 5) {
			titleDescribe.setText("远程在线");
		} else {
			titleDescribe.setText("局域网");
		}

	}

	/**
	 * Switches to the progress layout and shows the busy indicator before the check request. The
	 * indicator is hidden by whichever handler ends the chain.
	 */
	public void oldUpgradeLoginClick(View v) {
		showLayout(processLayout);
		Alert.sendTask(this);
		netWorkService.sendToLYB(mDevice, "router.checkupgrade",
				checkupgradeResultHandler);
	}

	/**
	 * Back and next both open the home screen and finish this one, so it is removed from the back
	 * stack.
	 */
	public void oldUpgradeBackClick(View v) {
		Intent login = new Intent();
		login.setClass(OldRouterUpgradeActivity.this, NewHomeActivity.class);
		startActivity(login);
		finish();
	}

	public void oldUpgradeNextClick(View v) {
		Intent login = new Intent();
		login.setClass(OldRouterUpgradeActivity.this, NewHomeActivity.class);
		startActivity(login);
		finish();
	}

	// 显示图层
	private void showLayout(LinearLayout linearLayout) {
		// Shows the given layout and hides the other two, leaving exactly one of the three
		// visible.
		linearLayout.setVisibility(View.VISIBLE);
		if (!guideLayout.equals(linearLayout)) {
			guideLayout.setVisibility(View.GONE);
		}
		if (!processLayout.equals(linearLayout)) {
			processLayout.setVisibility(View.GONE);
		}
		if (!succesLayout.equals(linearLayout)) {
			succesLayout.setVisibility(View.GONE);
		}

	}

	/* handler start 检查升级 */
	private Handler checkupgradeResultHandler = new Handler() {
		// Each failure path hides the busy indicator and asks for a retry: nonzero what, null obj,
		// bad JSON or a missing hasupdate. The success path keeps the indicator shown while
		// router.doupgrade is sent.
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				if (msg.obj != null) {
					String resultStr = msg.obj.toString();
					try {
						JSONObject jsonObject = new JSONObject(resultStr);
						int result = jsonObject.getInt("hasupdate");
						if (result != 0) {
							processTxt.setText("检测到有新版本，正在执行升级");
							netWorkService.sendToLYB(mDevice,
									"router.doupgrade", doUpgradeResultHandler);
						} else {
							Alert.hideProcess();
							processTxt.setText("没有检测到路由宝新版本，无法进行升级");
						}
					} catch (Exception e) {
						Alert.hideProcess();
						processTxt.setText("检测新版本失败，请重试");
						e.printStackTrace();
					}
				} else {
					Alert.hideProcess();
					processTxt.setText("检测新版本失败，请重试");
				}
			} else {
				Alert.hideProcess();
				processTxt.setText("检测新版本失败，请重试");
			}
		}
	};

	/* handler start 执行升级 */
	private Handler doUpgradeResultHandler = new Handler() {
		// The busy indicator is hidden at once. From here on, progress is shown only through
		// processTxt and the progress bar.
		public void handleMessage(Message msg) {
			Alert.hideProcess();
			if (msg.what == 0) {
				if (msg.obj != null) {
					String resultStr = msg.obj.toString();
					try {
						JSONObject jsonObject = new JSONObject(resultStr);
						String result = jsonObject.getString("code");
						// code is read as a string, so only the exact text true starts polling.
						if ("true".equals(result)) {
							// 轮询查询下载升级包的进度
							downloadSysImageProgressTimer.schedule(new TimerTask() {

								@Override
								public void run() {
									// Runs on the timer's background thread, and replies arrive
									// through downloadProgressResultHandler. The first poll is
									// immediate (delay 0), then one follows every 1000 ms.
									netWorkService.sendToLYB(
											mDevice,
											"router.get.upgradestatus",
											downloadProgressResultHandler);
								}
							}, 0, 1000);
							processTxt.setText("正在下载升级包");
						} else {
							processTxt.setText("下载升级包失败，请重试");
						}
					} catch (Exception e) {
						processTxt.setText("下载升级包失败，请重试");
						e.printStackTrace();
					}
				} else {
					processTxt.setText("下载升级包失败，请重试");
				}
			} else {
				processTxt.setText("下载升级包失败，请重试");
			}
		}
	};

	/* handler start 轮询查询下载进度 结果处理 */
	private Handler downloadProgressResultHandler = new Handler() {
		// Replies with a nonzero what or a null obj are ignored while polling goes on. Example:
		// persent 40 sets the bar to 40; persent 100 cancels the timer and shows success; persent
		// -1 resets the bar to 0 with a failure text.
		public void handleMessage(Message msg) {
			if (msg.what == 0 && msg.obj != null) {
				String resultStr = msg.obj.toString();
				try {
					JSONObject jsonObject = new JSONObject(resultStr);
					int persent = jsonObject.getInt("persent");
					if (persent < 0) {
						Alert.hideProcess();
						processTxt.setText("下载升级包失败，请重试");
						process.setProgress(0);
					} else {
						descProcessTxt.setVisibility(View.VISIBLE);
						process.setVisibility(View.VISIBLE);
						process.setProgress(persent);
						if (persent == 100) {
							downloadSysImageProgressTimer.cancel();
							showLayout(succesLayout);
						}
					}
					process.postInvalidate();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		downloadSysImageProgressTimer.cancel();
	}

}
