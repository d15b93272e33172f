/*
 * Drives the router system-upgrade screen. On creation it sends two requests at once: one for the
 * current firmware version and one for an upgrade check. Each reply comes back on its own Handler,
 * which either fills a text view or picks which of the five panels is shown through showLayout.
 * Starting an upgrade sends router.doupgrade; a successful reply shows the upgrading panel and
 * starts polling router.get.upgradestatus every second on downloadSysImageProgressTimer. Polling
 * stops at 100 percent, on a status reply whose what is not 0, or in onDestroy.
 */
package com.youku.assistant.router.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youku.assistant.R;
import com.youku.assistant.base.Configs;
import com.youku.assistant.base.WindowActivity;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RouterManagerUpgrade extends WindowActivity {
	private LinearLayout checkingLayout;
	private LinearLayout lastVersionLayout;
	private LinearLayout needUpgradeLayout;
	private LinearLayout upgradingLayout;
	private LinearLayout upgradedLayout;
	
	private TextView currentVersionTxt;
	private TextView newVersionTxt;
	private TextView upgradeProgressTxt;
	/**
	 * Shared by the polling task and every place that stops it. java.util.Timer runs its task on a
	 * background thread, so the task only sends the request, and the reply is handled by
	 * downloadProgressResultHandler, which was created on the UI thread.
	 */
	private Timer downloadSysImageProgressTimer = new Timer();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.router_manager_upgrade);
		backButton = (ImageButton) findViewById(R.id.title_left);
		titleText = (TextView) findViewById(R.id.title_label);
		homeButton = (ImageButton) findViewById(R.id.title_right);

		titleText.setText("系统升级");
		checkingLayout = (LinearLayout) findViewById(R.id.router_check_version_layout);
		lastVersionLayout = (LinearLayout) findViewById(R.id.router_lastversion_layout);
		needUpgradeLayout = (LinearLayout) findViewById(R.id.router_need_upgrade_layout);
		upgradingLayout = (LinearLayout) findViewById(R.id.router_upgrading_layout);
		upgradedLayout = (LinearLayout) findViewById(R.id.router_upgraded_layout);
		
		currentVersionTxt = (TextView) findViewById(R.id.router_current_version_txt);
		newVersionTxt = (TextView) findViewById(R.id.new_version_txt);
		upgradeProgressTxt = (TextView) findViewById(R.id.router_upgrade_progress_txt);
		// Neither request waits for the other, and the two replies update separate views, so they
		// may arrive in any order.
		netWorkService.send(Configs.sCurrentDevice, "router.getsysbaseinfo", getVersionResultHandler);
		checkUpgrade();
	}
	
	@Override
	protected void onDestroy() {
		// Cancelled before super.onDestroy so the timer thread stops sending status requests once
		// the screen is gone.
		downloadSysImageProgressTimer.cancel();
		super.onDestroy();
	}
	
	/**
	 * Public with a single View parameter, the signature an android:onClick attribute needs. The
	 * checking panel stays visible until checkupgradeResultHandler replaces it.
	 */
	public void reCheckOnclickHandle(View source) {
		showLayout(checkingLayout);
		checkUpgrade();
	}
	
	/**
	 * Changes no panel by itself; the screen switches to the upgrading panel only when
	 * doUpgradeResultHandler gets a successful reply.
	 */
	public void upgradeOnclickHandle(View source) {
		netWorkService.send(Configs.sCurrentDevice, "router.doupgrade", doUpgradeResultHandler);
	}
	
	private void checkUpgrade() {
		netWorkService.send(Configs.sCurrentDevice, "router.checkupgrade", checkupgradeResultHandler);
	}
	
	/**
	 * Shows the given panel and hides each of the other four. View does not override equals, so
	 * this compares identity: passing one of the five fields leaves exactly that panel visible.
	 */
	private void showLayout(LinearLayout layout) {
		layout.setVisibility(View.VISIBLE);
		if (!checkingLayout.equals(layout)) {
			checkingLayout.setVisibility(View.GONE);
		}

		if (!lastVersionLayout.equals(layout)) {
			lastVersionLayout.setVisibility(View.GONE);
		}
		if (!needUpgradeLayout.equals(layout)) {
			needUpgradeLayout.setVisibility(View.GONE);
		}
		if (!upgradingLayout.equals(layout)) {
			upgradingLayout.setVisibility(View.GONE);
		}
		if (!upgradedLayout.equals(layout)) {
			upgradedLayout.setVisibility(View.GONE);
		}
	}
	
	private Handler checkupgradeResultHandler = new Handler() {
		public void handleMessage(Message msg) {
			// A null reply body is ignored, so the checking panel stays on screen.
			if (msg.obj != null) {
				String str = msg.obj.toString();
				JSONObject jo;
				try {
					jo = new JSONObject(str);
					// A hasupdate of 0 means already current; any other number shows the upgrade
					// panel. For example, version "2.1" and size "12M" display as "2.1   12M",
					// joined by three spaces.
					if (jo.getInt("hasupdate") == 0) {
						showLayout(lastVersionLayout);
					} else {
						showLayout(needUpgradeLayout);
						newVersionTxt.setText(jo.getString("version") + "   " + jo.getString("size"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
	};
	
	private Handler getVersionResultHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.obj != null) {
                String str = msg.obj.toString();
                JSONObject jo;
                try {
                	jo = new JSONObject(str);
                	// If sysversion is missing, getString throws and the catch below shows a
                	// "system version not obtained" message instead.
                	currentVersionTxt.setText(jo.getString("sysversion"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    currentVersionTxt.setText("未获取到系统版本");
                }
               
            }

        }
    };
    
    private Handler doUpgradeResultHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.obj != null) {
                String str = msg.obj.toString();
                JSONObject jo;
                try {
                	jo = new JSONObject(str);
                	String rlt = jo.getString("code");
                	// Success here is the string "true" in code, not a number. Any other value
                	// leaves the screen unchanged.
                	if ("true".equals(rlt)) {
                		showLayout(upgradingLayout);
                		// Poll the download progress once per second
                		downloadSysImageProgressTimer.schedule(new TimerTask() {
                			
                			@Override
                			public void run() {
                				// Scheduled with a delay of 0, so the first status request goes
                				// out immediately and then one follows every 1000 ms.
                				netWorkService.send(Configs.sCurrentDevice, "router.get.upgradestatus", downloadProgressResultHandler);
                			}
                		}, 0, 1000);
                	}
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that cannot be parsed replaces the current-version text with the
                    // same fallback message used by getVersionResultHandler.
                    currentVersionTxt.setText("未获取到系统版本");
                }
            }
        }
    };
    
    private Handler downloadProgressResultHandler = new Handler() {
    	public void handleMessage(Message msg) {
    		// Only what == 0 is parsed. Any other what cancels the timer and keeps the last
    		// progress text.
    		if (msg.what == 0) {
    			if (msg.obj != null) {
    				String str = msg.obj.toString();
    				JSONObject jo;
    				try {
						jo = new JSONObject(str);
						int progress = jo.getInt("persent");
						// A negative persent shows a download-error message but does not cancel
						// the timer, so polling continues.
						if (progress < 0) {
							upgradeProgressTxt.setText("下载升级包出错！");
						} else {
							upgradeProgressTxt.setText("系统升级包下载进度" + progress + "%");
							// For example, 45 shows "download progress 45%". At 100 that text is
							// replaced by an installing message saying the router will restart,
							// and the timer is cancelled.
							if (progress == 100) {
								upgradeProgressTxt.setText("正在安装升级包，路由宝稍后会重启");
								downloadSysImageProgressTimer.cancel();
							}
						}
						upgradeProgressTxt.postInvalidate();
					} catch (JSONException e) {
						e.printStackTrace();
					}
    			}
    		} else {
    			downloadSysImageProgressTimer.cancel();
    		}
    	}
    };
}
