/*
 * Lets the user pick the router's Wi-Fi signal strength mode ("0" green, "1" standard, "2" wall)
 * and optionally a timed mode that applies between a start and end time. onCreate reads the
 * current settings from the launching intent. initView binds the views and calls refreshView to
 * show them, then Upgrade may warn that the router firmware is too old. Clicks change signalValue,
 * timeSignalValue, initialModel and the switch's "true"/"false" tag, and the save button reads
 * these together. On save the values go back to the caller with result code 500, or, when launched
 * from RouterActivity, are sent to the router as router.set.info, and Myhandler returns 200 once
 * the router reports result 0.
 */
package com.youku.luyoubao.router.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.youku.assistant.R;
import com.youku.luyoubao.base.BaseActivity;
import com.youku.luyoubao.base.Configs;
import com.youku.luyoubao.common.Alert;
import com.youku.luyoubao.common.TimePickerAlert;
import com.youku.luyoubao.network.NetWorkService;
import com.youku.luyoubao.network.Parameter;
import com.youku.luyoubao.view.BottomView;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class SignalActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Filled on save with the chosen settings and returned either with code 500 directly or with
	 * 200 from Myhandler after the router accepts them.
	 */
	private Intent resultIntent;
	/**
	 * Receives the router's reply to the router.set.info request sent by setWifiTo.
	 */
	private Myhandler handler;
	private RelativeLayout mSignalItem01;
	private RelativeLayout mSignalItem02;
	private RelativeLayout mSignalItem03;
	private ImageView standardRadio;
	private ImageView greenRadio;
	private ImageView wallRadio;
	private ImageView switchView;
	private LinearLayout timeSignalLay;
	private RelativeLayout signalSwitchlay;
	private RelativeLayout timeMode;
	private TextView startTime;
	private TextView endTime;
	private TextView mTimeSignalName;
	private BottomView bttonView;
	/**
	 * 页面传递过来的信号强度是哪一个
	 */
	private String signalValue;
	/**
	 * 从哪个页面过来的
	 */
	private String fromActivity;
	/**
	 * initialModel is the index into timeSignalItem of the current timed mode (0 green, 1
	 * standard, 2 wall), passed to the bottom picker as its preselected row.
	 */
	private int seleteNum, initialModel = 0;
	/**
	 * Timed mode as a string index into timeSignalItem; intIntentData replaces this default, so a
	 * missing extra leaves it null.
	 */
	private String timeSignalValue = "0";
	/**
	 * Timed window as "HH:MM-HH:MM", split on "-" by refreshView and rebuilt on save.
	 */
	private String txptime;
	private String txptimingenable;
	/**
	 * Position i is the label for timed mode i; BottomHandler, refreshView and OnClickSwitch rely
	 * on this order.
	 */
	private String[] timeSignalItem = new String[] { "绿色模式", "标准模式", "穿墙模式",};

	/**
	 * msg.what is the picked row plus one, and 0 changes nothing; e.g. what 3 gives
	 * timeSignalValue "2", initialModel 2 and the label 穿墙模式.
	 */
	private Handler BottomHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what != 0) {
				timeSignalValue = "" + (msg.what - 1);
				switch (msg.what) {
				case 1:
					initialModel = 0;
					mTimeSignalName.setText("绿色模式");
					break;
				case 2:
					initialModel = 1;
					mTimeSignalName.setText("标准模式");
					break;
				case 3:
					initialModel = 2;
					mTimeSignalName.setText("穿墙模式");
					break;
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signal_layout);

		handler = new Myhandler(this);
		resultIntent = new Intent();
		// Intent data must be read before initView, because refreshView inside it reads these
		// fields.
		intIntentData();
		initView();
	}

	private void intIntentData() {
		Intent intent = getIntent();
		// All five extras are expected present, since refreshView calls equals and split on them;
		// txptimingenable is "true" or "false".
		signalValue = intent.getStringExtra("txpfullmode");
		txptimingenable = intent.getStringExtra("txptimingenable");
		timeSignalValue = intent.getStringExtra("txptimemode");
		txptime = intent.getStringExtra("txptime");
		fromActivity = intent.getStringExtra("from");
	}

	private void initView() {
		((TextView) findViewById(R.id.title_label)).setText("Wi-Fi信号强度");
		bttonView = new BottomView();
		Button saveBtn = (Button) findViewById(R.id.save_btn);
		saveBtn.setOnClickListener(this);
		// Only when opened from RouterActivity does saving go to the router, and the label tells
		// the user it takes effect at once.
		if (fromActivity != null && fromActivity.equals("RouterActivity")) {
			saveBtn.setText("保存并生效");
		}

		greenRadio = (ImageView) findViewById(R.id.green_model);
		standardRadio = (ImageView) findViewById(R.id.standard_model);
		wallRadio = (ImageView) findViewById(R.id.wall_model);
		mSignalItem01 = (RelativeLayout) findViewById(R.id.signal_item1);
		mSignalItem02 = (RelativeLayout) findViewById(R.id.signal_item2);
		mSignalItem03 = (RelativeLayout) findViewById(R.id.signal_item3);
		mSignalItem01.setOnClickListener(this);
		mSignalItem02.setOnClickListener(this);
		mSignalItem03.setOnClickListener(this);

		timeSignalLay = (LinearLayout) findViewById(R.id.time_signal_lay);
		signalSwitchlay = (RelativeLayout) findViewById(R.id.signal_switch_lay);
		timeMode = (RelativeLayout) findViewById(R.id.time_mode_lay);
		timeMode.setOnClickListener(this);
		switchView = (ImageView) findViewById(R.id.switch_btn);
		switchView.setOnClickListener(this);
		RelativeLayout startTimeLay = (RelativeLayout) findViewById(R.id.start_time_lay);
		RelativeLayout endTimeLay = (RelativeLayout) findViewById(R.id.end_time_lay);
		startTimeLay.setOnClickListener(this);
		endTimeLay.setOnClickListener(this);
		startTime = (TextView) findViewById(R.id.start_time);
		endTime = (TextView) findViewById(R.id.end_time);
		mTimeSignalName = (TextView) findViewById(R.id.time_mode_text);

		refreshView();
		// Runs after refreshView so that choosing 继续修改 in its dialog can hide the timed section
		// already shown.
		Upgrade();
	}
	
	private void Upgrade(){
		// Versions are compared part by part, numerically. A null router version skips the
		// check.
		if(Configs.getCurRouterVersion() != null && Configs.compareVersion(Configs.getCurRouterVersion(), Configs.curModifRouterVersion) < 0) {
			String msg = "您的优酷土豆路由宝固件版本过低，请升级后再使用此功能！";
			showUpgradeAlert("升级提示", msg);  
		}
	}

	/**
	 * Any signalValue other than "1" or "2" shows the green mark. With timing on, timeSignalValue
	 * must be numeric and txptime must contain "-", or parseInt or time[1] throws; a mode outside
	 * 0-2 leaves the label unchanged.
	 */
	private void refreshView() {
		if (signalValue.equals("1")) {
			//标准模式
			greenRadio.setVisibility(View.GONE);
			standardRadio.setVisibility(View.VISIBLE);
			wallRadio.setVisibility(View.GONE);
		} else if (signalValue.equals("2")) {
			//穿墙模式
			greenRadio.setVisibility(View.GONE);
			standardRadio.setVisibility(View.GONE);
			wallRadio.setVisibility(View.VISIBLE);
		} else {
			//绿色模式
			greenRadio.setVisibility(View.VISIBLE);
			standardRadio.setVisibility(View.GONE);
			wallRadio.setVisibility(View.GONE);
		}

		// The switch's tag string, not its image, is the state that onClick and OnClickSwitch
		// read.
		if (!txptimingenable.equals("true")) {
			switchView.setTag("false");
			switchView.setImageResource(R.drawable.pic_switchoff);
			timeSignalLay.setVisibility(View.GONE);
		} else {
			switchView.setTag("true");
			switchView.setImageResource(R.drawable.pic_switchon);
			timeSignalLay.setVisibility(View.VISIBLE);
			initialModel = Integer.parseInt(timeSignalValue);
			switch (initialModel) {
			case 0:
				mTimeSignalName.setText("绿色模式");
				break;
			case 1:
				mTimeSignalName.setText("标准模式");
				break;
			case 2:
				mTimeSignalName.setText("穿墙模式");
				break;
			}
			// e.g. "22:00-06:30" gives start "22:00" and end "06:30".
			String[] time = txptime.split("-");
			startTime.setText(time[0]);
			endTime.setText(time[1]);
		}
	}

	public void backBtnClickHandle(View view) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save_btn:
			// save信号强度

			String switchIsOn = (String) switchView.getTag();
			// With the switch on, equal start and end times are rejected with an alert and nothing
			// is saved; with it off the times are not checked.
			if (switchIsOn.equals("true")) {
				String start = startTime.getText().toString();
				String end = endTime.getText().toString();
				if (start.equals(end)) {
					Alert.show(this, "提示", "开始和结束时间不能相同", "确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					break;
				}
			}
			// Rebuilt from the labels, so edits made in the time pickers are what gets saved.
			txptime = startTime.getText().toString()+"-"+endTime.getText().toString();
			resultIntent.putExtra("txpfullmode", signalValue);
			// With timing off only the full mode and "false" are returned; timed mode and window
			// are left out.
			if (switchIsOn.equals("true")) {
				resultIntent.putExtra("txptimingenable", "true");
				resultIntent.putExtra("txptimemode", timeSignalValue);
				resultIntent.putExtra("txptime", txptime);
			} else {
				resultIntent.putExtra("txptimingenable", "false");
			}
			// From RouterActivity the settings go to the router and the screen stays open until
			// Myhandler gets the reply; otherwise the caller receives them at once.
			if (fromActivity != null
					&& fromActivity.equals("RouterActivity")) {
				setWifiTo(switchIsOn);
			} else {
				setResult(500, resultIntent);
				finish();
			}
			
			break;
		// Picking a full mode also resets the timed mode to a different one: green full gets
		// standard timed, while standard or wall full get green timed.
		case R.id.signal_item1:
			greenRadio.setVisibility(View.VISIBLE);
			standardRadio.setVisibility(View.GONE);
			wallRadio.setVisibility(View.GONE);
			signalValue = "0";
			mTimeSignalName.setText("标准模式");
			timeSignalValue = "1";
			initialModel = 1;
			break;
		case R.id.signal_item2:
			greenRadio.setVisibility(View.GONE);
			standardRadio.setVisibility(View.VISIBLE);
			wallRadio.setVisibility(View.GONE);
			signalValue = "1";
			mTimeSignalName.setText("绿色模式");
			timeSignalValue = "0";
			initialModel = 0;
			break;
		case R.id.signal_item3:
			greenRadio.setVisibility(View.GONE);
			standardRadio.setVisibility(View.GONE);
			wallRadio.setVisibility(View.VISIBLE);
			signalValue = "2";
			mTimeSignalName.setText("绿色模式");
			timeSignalValue = "0";
			initialModel = 0;
			break;
		case R.id.switch_btn:
			OnClickSwitch();
			break;
		case R.id.time_mode_lay:

			// The choice comes back through BottomHandler, with initialModel as the preselected
			// row.
			String selectItem = signalValue;
			bttonView.showBottomView(v, timeSignalItem, initialModel,
					BottomHandler, null, selectItem);

			break;
		case R.id.start_time_lay:
			// The label's "HH:MM" text seeds the picker; e.g. "07:05" opens it at hour 7, minute
			// 5.
			String[] starts = startTime.getText().toString().split(":");
			TimePickerAlert.show(v, "开始时间", sureStartlListener,
					Integer.parseInt(starts[0]), Integer.parseInt(starts[1]));
			break;
		case R.id.end_time_lay:
			String[] ends = endTime.getText().toString().split(":");
			TimePickerAlert.show(v, "结束时间", surelEndListener,
					Integer.parseInt(ends[0]), Integer.parseInt(ends[1]));
			break;
		}
	}

	/**
	 * With timing on the router gets all four timed keys; with it off it gets only wifi_txpwr
	 * carrying the full mode. A JSONException is only printed, and the request is still sent with
	 * whatever keys were put.
	 */
	private void setWifiTo(String switchIsOn) {
		JSONObject joValue = new JSONObject();
		try {
			if (switchIsOn.equals("true")) {
				joValue.put("txptimingenable", "true");
				joValue.put("txpfullmode", signalValue);
				joValue.put("txptimemode", timeSignalValue);
				joValue.put("txptime", txptime);
			} else {
				joValue.put("wifi_txpwr", signalValue);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Called before sending; Myhandler calls Alert.hideProcess when the reply arrives.
		Alert.sendTask(this);

		NetWorkService.getInstance().sendToLYB(Configs.sCurrentDevice,
				"router.set.info", handler, new Parameter("wifi", joValue));
	}

	private TimePicker.OnTimeChangedListener sureStartlListener = new TimePicker.OnTimeChangedListener() {

		@Override
		public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
			// Pads hour and minute to two digits so the label stays "HH:MM" for the split in
			// onClick; e.g. 7 and 5 give "07:05", 14 and 3 give "14:03".
			if (hourOfDay < 10 && minute < 10) {
				startTime.setText("0" + hourOfDay + ":0" + minute);
			} else if (hourOfDay < 10) {
				startTime.setText("0" + hourOfDay + ":" + minute);
			} else if (minute < 10) {
				startTime.setText(hourOfDay + ":0" + minute);
			} else {
				startTime.setText(hourOfDay + ":" + minute);
			}
		}
	};
	private TimePicker.OnTimeChangedListener surelEndListener = new TimePicker.OnTimeChangedListener() {

		@Override
		public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
			// Same padding as the start listener, applied to the end label.
			if (hourOfDay < 10 && minute < 10) {
				endTime.setText("0" + hourOfDay + ":0" + minute);
			} else if (hourOfDay < 10) {
				endTime.setText("0" + hourOfDay + ":" + minute);
			} else if (minute < 10) {
				endTime.setText(hourOfDay + ":0" + minute);
			} else {
				endTime.setText(hourOfDay + ":" + minute);
			}
		}
	};

	/**
	 * Turning the switch off sets timeSignalValue to "2", which save does not send while off.
	 * Turning it on picks a default timed mode that differs from the full mode, as the signal_item
	 * clicks do: "0" gives standard, while "1" or "2" gives green.
	 */
	private void OnClickSwitch() {
		String tag = (String) switchView.getTag();
		if ("true".equals(tag)) {
			timeSignalValue = "2";
			switchView.setTag("false");
			switchView.setImageResource(R.drawable.pic_switchoff);
			timeSignalLay.setVisibility(View.GONE);
		} else {
			switchView.setTag("true");
			if ("0".equals(signalValue)) {
				mTimeSignalName.setText(timeSignalItem[1]);
				timeSignalValue = "1";
				initialModel = 1;
			} else if ("1".equals(signalValue)) {
				mTimeSignalName.setText(timeSignalItem[0]);
				timeSignalValue = "0";
				initialModel = 0;
			} else if ("2".equals(signalValue)) {
				timeSignalValue = "0";
				initialModel = 0;
				mTimeSignalName.setText(timeSignalItem[0]);
			}
			switchView.setImageResource(R.drawable.pic_switchon);
			timeSignalLay.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The whole dialog build sits in a try block, so a failure to inflate or show it is only
	 * printed.
	 */
	public void showUpgradeAlert(String title, String text) {

		try {
			View toastView = View.inflate(this, R.layout.dialog_lay, null);
			TextView titleMsg = (TextView) toastView
					.findViewById(R.id.title_msg);
			TextView message = (TextView) toastView.findViewById(R.id.dialog_msg);

			titleMsg.setText(title);
			message.setText(text);

			new AlertDialog.Builder(this).setView(toastView)
					.setNeutralButton("升级固件", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(SignalActivity.this, RouterManagerUpgrade.class);
							SignalActivity.this.startActivity(intent);
							SignalActivity.this.finish();
						}
					})
					.setNegativeButton("继续修改",new DialogInterface.OnClickListener() { 
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							// Hides the timed section and its switch row and marks the switch off,
							// so only a full mode can be saved.
							timeSignalLay.setVisibility(View.GONE);
							signalSwitchlay.setVisibility(View.GONE);
							switchView.setTag("false");
						}
					}).show();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any queued router reply so Myhandler does not act after the activity is destroyed.
		handler.removeCallbacksAndMessages(null);
	}

	class Myhandler extends Handler {
		private final WeakReference<SignalActivity> wrf;

		public Myhandler(SignalActivity ac) {
			wrf = new WeakReference<SignalActivity>(ac);
		}

		@Override
		public void handleMessage(Message msg) {
			// Runs before the reference check, so it happens for every reply.
			Alert.hideProcess();

			SignalActivity ac = wrf.get();
			if (ac != null) {
				// A reply with what 0 is read as a JSONObject; result starts at 1, so a missing or
				// unreadable result counts as failure, and any other what also shows 设置失败.
				if (msg.what == 0) {
					int result = 1;
					JSONObject obj = (JSONObject) msg.obj;
					try {
						result = obj.getInt("result");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Only result 0 returns resultIntent with code 200 and closes the screen; on
					// failure the screen stays open for another try.
					if (result == 0) {
						Toast.makeText(SignalActivity.this, "设置成功",
								Toast.LENGTH_SHORT).show();
						setResult(200, resultIntent);
						finish();
					} else {
						Toast.makeText(SignalActivity.this, "设置失败",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(SignalActivity.this, "设置失败",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

}
