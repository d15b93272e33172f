/*
 * Screen for choosing the router's earning mode, an optional timed mode with start and end times,
 * and the subscription-plan entry. onCreate reads plan data from the launching Intent and inflates
 * exactly one of three ViewStubs chosen by plan state. Only the not-joined stub loads the router's
 * current settings via router.get.info, and that reply fills the shared fields moneyModeValue,
 * timeMoneyModeValue, initialModel and mSetTimeValuse. Taps and pickers change those same fields,
 * and the save button sends them back with router.set.info. The plan buttons open a web page whose
 * URL is built from a configured base plus the pid, wifiname and wifiproto extras.
 */
package com.youku.luyoubao.router.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageButton;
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
import com.youku.luyoubao.manager.ConfigManager;
import com.youku.luyoubao.manager.SystemManager;
import com.youku.luyoubao.model.YoukuRouter;
import com.youku.luyoubao.network.NetWorkService;
import com.youku.luyoubao.network.Parameter;
import com.youku.luyoubao.view.BottomView;
import com.youku.luyoubao.youcoin.YouCoinWebActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Several members are reached only from stub views, so they stay null unless the stub that holds
 * them was inflated.
 */
@SuppressLint("NewApi")
public class MakeMoneyActivity extends BaseActivity {
	private SystemManager mSystemManager;
	/**
	 * Check marks for the three earning-mode rows; exactly one is made visible by setItem1/2/3.
	 */
	private ImageView greenRadio, standardRadio, wallRadio;
	private RelativeLayout mMakeMoneyItem01, mMakeMoneyItem02, mMakeMoneyItem03;
	private RelativeLayout fixedincomLayout;
	private ViewStub stubIsFixedincome, stubNotFixedincome,
			stubExitingFixedincome;
	private BottomView bttonView;
	private TextView fixedtype, fixedtime;
	private Button exitfixed;
	private TextView mTimeMakeMoneyName, startTime, endTime, exitingFixedRouterNameTxt;
	private LinearLayout timeMakeMoneyLay;
	private ImageView mTimeSwitch;
	private RelativeLayout makeMoneySwitchLay;
	/**
	 * Picker labels for the timed mode; the order is aggressive, balanced, conservative, so index
	 * 0 pairs with timeMoneyModeValue "3" and index 2 with "1".
	 */
	private String[] timeMakeMoneyItem = { "激进 （赚取收益优先）", "平衡 （赚钱上网兼顾）",
			"保守 （上网体验优先）" };
	private String[] timeMakeMoneyTxt = { "激进", "平衡", "保守" };
	/**
	 * Kept as the text "true" or "false" because it is sent verbatim as the acctimingenable
	 * parameter.
	 */
	private String mTimeEnable = "false";
	/**
	 * Index into timeMakeMoneyItem that the bottom picker opens on; it is 3 minus the numeric
	 * timeMoneyModeValue, e.g. "2" gives 1.
	 */
	private int initialModel = 0;
	private boolean isfixedIncome;// 是否显示套餐模式
	private int state;// 1：未加入 2：已加入 3：正在退出
	private String pid, wifiname, wifiproto;
	private int fixedType;// 套餐类型
	private long fixedstarttime;
	private long fixedendtime;
	private int dateType;// 期限
	/**
	 * Router codes: moneyModeValue "3", "2", "1" select rows 1, 2, 3; timeMoneyModeValue "1" is
	 * the default until the router or the user changes it.
	 */
	private String moneyModeValue = "3", timeMoneyModeValue = "1";
	/**
	 * Timed window as "HH:MM-HH:MM"; null until the router reports acctime or a time is picked.
	 */
	private String mSetTimeValuse;
	private boolean ishidefixed;

	/**
	 * Reply to the save request. result starts at 1, so a missing or unreadable result field
	 * counts as failure; a non-zero msg.what only closes the progress dialog.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Alert.hideProcess();
			if (msg.what == 0) {
				JSONObject obj = (JSONObject) msg.obj;
				int result = 1;
				try {
					result = obj.getInt("result");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (result == 0) {
					// Duration 0 is Toast.LENGTH_SHORT.
					Toast.makeText(MakeMoneyActivity.this, "设置成功", 0).show();
				} else {
					Toast.makeText(MakeMoneyActivity.this, "设置失败", 0).show();
				}
			}

		};
	};

	/**
	 * Reply to router.get.info; copies the router's modes and timing window into the fields and
	 * refreshes the rows before the user edits anything.
	 */
	private Handler handlerSignalNetworkInfo = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Alert.hideProcess();
			JSONObject jsonObject;
			if (msg.what == 0) {
				JSONObject jsonBody = (JSONObject) msg.obj;
				int result = 1;
				try {
					result = jsonBody.getInt("result");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (result == 0) {
					try {
						jsonObject = jsonBody.getJSONObject("data");
						// accfullmode wins over accmode when the router reports both.
						if (jsonObject.has("accfullmode")) {
							moneyModeValue = jsonObject.getString("accfullmode");
						}
						else if(jsonObject.has("accmode")) {
							moneyModeValue = jsonObject.getString("accmode");
						}
						if (jsonObject.has("acctime")) {
							mSetTimeValuse = jsonObject.getString("acctime");
							// Splits on "-" so "08:00-18:30" puts "08:00" in startTime and "18:30"
							// in endTime.
							String[] time = mSetTimeValuse.split("-");
							startTime.setText(time[0]);
							endTime.setText(time[1]);
						}
						if (jsonObject.has("acctimingenable")) {
							Boolean timeEnable = jsonObject.getBoolean("acctimingenable");
							if (timeEnable) {
								timeMoneyModeValue = jsonObject.getString("acctimemode");
								// acctimemode is converted into a picker index: "1" gives 0 and
								// becomes 2, "2" gives 1 and stays 1, "3" gives 2 and becomes 0,
								// which equals 3 minus the mode.
								initialModel = Integer.parseInt(jsonObject.getString("acctimemode")) - 1;
								switch (initialModel) {
								case 1:
									initialModel = 1;
									break;
								case 0:
									initialModel = 2;
									break;
								case 2:
									initialModel = 0;
									break;
								default:
									break;
								}
								// clickSwitch(true) reads timeMoneyModeValue to set the label, so
								// that value has to be assigned first, as above.
								clickSwitch(true);
							} else {
								clickSwitch(false);
							}
						}
						// Runs even when the data lacks acctimingenable, so the earning-mode row
						// still reflects the router.
						initData();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(MakeMoneyActivity.this, "获取失败", 1000)
							.show();
				}
			} else {
				Toast.makeText(MakeMoneyActivity.this, "获取失败", 1000).show();
			}
		};
	};

	/**
	 * Shows the check mark matching moneyModeValue; any value other than "1", "2" or "3" leaves
	 * the marks unchanged.
	 */
	public void initData() {
		if ("3".equals(moneyModeValue)) {
			setItem1();
		}
		else if ("2".equals(moneyModeValue)) {
			setItem2();
		}
		else if ("1".equals(moneyModeValue)) {
			setItem3();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.make_money_layout);
		mSystemManager = SystemManager.getInstance();

		ImageButton backBtn = (ImageButton) this.findViewById(R.id.title_left);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView title = (TextView) this.findViewById(R.id.title_label);
		title.setText("赚钱模式");

		// Extras must be read before the branch below, which depends on isfixedIncome and state.
		initIntentData();
		// A state other than 1, 2 or 3 with isfixedIncome true inflates no stub, leaving only the
		// title bar.
		if (isfixedIncome) {// 显示套餐模式
			if (state == 1) {// 显示还未加入套餐模式
				initStubNotFixed();
			} else if (state == 2) {// 显示已经加入套餐模式
				initStubIsFixed();
			} else if (state == 3) {// 显示正在退出套餐模式
				initStubExitingFixed();
			}
		} else {
			// 未获取到套餐数据，默认显示还未加入套餐
			initStubNotFixed();
			// fixedincomLayout is only assigned inside initStubNotFixed, so this check has to
			// follow that call.
			if (ishidefixed) {
				fixedincomLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Defaults when extras are absent: plan type 1, term 4 (half a year), times 0 and state -1,
	 * which matches none of the stub cases.
	 */
	private void initIntentData() {
		Intent intent = getIntent();
		isfixedIncome = intent.getBooleanExtra("isfixedIncome", false);
		pid = intent.getStringExtra("pid");
		wifiname = intent.getStringExtra("wifiname");
		wifiproto = intent.getStringExtra("wifiproto");
		fixedType = intent.getIntExtra("fixedType", 1);
		dateType = intent.getIntExtra("dateType", 4);
		fixedstarttime = intent.getLongExtra("starttime", 0);
		fixedendtime = intent.getLongExtra("endtime", 0);
		state = intent.getIntExtra("state", -1);
		ishidefixed = intent.getBooleanExtra("ishidefixed", false);
	}

	/**
	 * Plan-joined view: shows the plan name and term, and offers a quit button that opens the quit
	 * page.
	 */
	private void initStubIsFixed() {// 显示已经加入套餐模式
		stubIsFixedincome = (ViewStub) findViewById(R.id.viewstub_isfixedincome);
		stubIsFixedincome.inflate();

		fixedtype = (TextView) findViewById(R.id.fixed_type);
		fixedtime = (TextView) findViewById(R.id.fixed_time);

		// Any plan type other than 1 is labelled as plan B, but the term line is only set for
		// types 1 and 2.
		fixedtype
				.setText((fixedType == 1) ? "套餐A(每天100积分)" : "套餐B(看优酷视频免广告)");
		if (fixedType == 1) {
			fixedtime.setText(getFixedTimeA(dateType));
		} else if (fixedType == 2) {
			fixedtime.setText(getFixedTimeB(dateType));
		}

		exitfixed = (Button) findViewById(R.id.exitfixed);
		exitfixed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = ConfigManager.getInstance().getString(
						"yjb_plan_quit_url", null);
				String urlparam = null;
				try {
					// pid is URL-encoded twice and wifiname once; the query starts at "pid=" with
					// no separator, so the configured base URL must supply its own "?" or "&".
					urlparam = "pid="
							+ URLEncoder.encode(URLEncoder.encode(pid, "utf-8"), "utf-8")
							+ "&wifiname=" + URLEncoder.encode(wifiname, "utf-8");
					// Any protocol other than "pppoe" is sent as pppoe=0.
					if (wifiproto.equals("pppoe")) {
						urlparam += "&pppoe=1";
					} else {
						urlparam += "&pppoe=0";
					}
					url += urlparam;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// The page is opened even if encoding failed, in which case url is still the bare
				// configured value.
				Intent intent = new Intent();
				intent.setClass(MakeMoneyActivity.this, YouCoinWebActivity.class);
				intent.putExtra("url", url);
				startActivity(intent);
			}
		});
	}

	/**
	 * Builds the plan A term text: a term label followed by the start and end dates read from
	 * fixedstarttime and fixedendtime. Codes 1, 2, 4 and 5 are 7 days, one month, half a year and
	 * one year; anything else, including 3, falls back to one month.
	 */
	private String getFixedTimeA(int fixedtime) {
		String str = "";
		switch (fixedtime) {
		case 1:
			str = "7天";
			break;
		case 2:
			str = "1个月";
			break;
		case 4:
			str = "半年";
			break;
		case 5:
			str = "1年";
			break;

		default:
			str = "1个月";
			break;
		}
		Calendar tempCal = Calendar.getInstance();

		tempCal.setTimeInMillis(fixedstarttime);
		// Calendar.MONTH is zero-based, so 1 is added: March is stored as 2 and printed as 3.
		// Month and day are not zero-padded.
		str += "("
				+ tempCal.get(Calendar.YEAR)
				+ "-"
				+ (tempCal.get(Calendar.MONTH) + 1)
				+ "-"
				+ tempCal.get(Calendar.DAY_OF_MONTH);

		tempCal.setTimeInMillis(fixedendtime);
		str += "至"
				+ tempCal.get(Calendar.YEAR)
				+ "-"
				+ (tempCal.get(Calendar.MONTH) + 1)
				+ "-"
				+ tempCal.get(Calendar.DAY_OF_MONTH) + ")";

		return str;
	}

	/**
	 * Same term labels as getFixedTimeA, but with a fixed note about expiry instead of a date
	 * range.
	 */
	private String getFixedTimeB(int fixedtime) {
		String str = "";
		switch (fixedtime) {
		case 1:
			str = "7天";
			break;
		case 2:
			str = "1个月";
			break;
		case 4:
			str = "半年";
			break;
		case 5:
			str = "1年";
			break;

		default:
			str = "1个月";
			break;
		}
		str += "(到期自动失效，可再次添加)";

		return str;
	}

	/**
	 * Exiting view: only shows the current router's name from Configs.sCurrentDevice.
	 */
	private void initStubExitingFixed() {// 显示正在退出套餐模式
		stubExitingFixedincome = (ViewStub) findViewById(R.id.viewstub_exitingfixedincome);
		stubExitingFixedincome.inflate();
		exitingFixedRouterNameTxt = (TextView) findViewById(R.id.exiting_fixed_router_name_txt);
		exitingFixedRouterNameTxt.setText(Configs.sCurrentDevice.getName());
	}

	/**
	 * Not-joined view, which also carries the earning-mode rows, the timed-mode controls and the
	 * save button, and starts the settings load.
	 */
	private void initStubNotFixed() {// 显示还未加入套餐模式
		stubNotFixedincome = (ViewStub) findViewById(R.id.viewstub_notfixedincome);
		stubNotFixedincome.inflate();

		fixedincomLayout = (RelativeLayout) findViewById(R.id.fixed_income);
		greenRadio = (ImageView) findViewById(R.id.green_model);
		standardRadio = (ImageView) findViewById(R.id.standard_model);
		wallRadio = (ImageView) findViewById(R.id.wall_model);
		mMakeMoneyItem01 = (RelativeLayout) findViewById(R.id.make_money_item1);
		mMakeMoneyItem02 = (RelativeLayout) findViewById(R.id.make_money_item2);
		mMakeMoneyItem03 = (RelativeLayout) findViewById(R.id.make_money_item3);
		mTimeMakeMoneyName = (TextView) findViewById(R.id.time_money_mode_text);

		fixedincomLayout.setOnClickListener(clickListener);
		mMakeMoneyItem01.setOnClickListener(clickListener);
		mMakeMoneyItem02.setOnClickListener(clickListener);
		mMakeMoneyItem03.setOnClickListener(clickListener);

		TextView fixed_text = (TextView) findViewById(R.id.fixed_text);
		String texttemp;
		// state 1 gets the "add" text and a row that cannot be clicked, with its arrow hidden; any
		// other state, including -1 when no plan data came, gets the other text and stays
		// clickable.
		if (state == 1) {
			texttemp = this.getResources().getString(R.string.fixed_add);
		} else {
			texttemp = this.getResources().getString(R.string.fixed_not_add);
		}
		if (state == 1) {// state =1 未加入
			ImageView intoimage = (ImageView) findViewById(R.id.intoimage);
			intoimage.setVisibility(View.INVISIBLE);
			fixedincomLayout.setClickable(false);
		}
		fixed_text.setText(texttemp);

		RelativeLayout startTimeLay = (RelativeLayout) findViewById(R.id.start_time_money_lay);
		RelativeLayout endTimeLay = (RelativeLayout) findViewById(R.id.end_time_money_lay);
		startTimeLay.setOnClickListener(clickListener);
		endTimeLay.setOnClickListener(clickListener);

		startTime = (TextView) findViewById(R.id.start_time);
		endTime = (TextView) findViewById(R.id.end_time);
		timeMakeMoneyLay = (LinearLayout) findViewById(R.id.time_make_money_lay);
		RelativeLayout timeMode = (RelativeLayout) findViewById(R.id.time_money_mode_lay);
		timeMode.setOnClickListener(clickListener);
		makeMoneySwitchLay = (RelativeLayout) findViewById(R.id.money_switch_lay);
		mTimeSwitch = (ImageView) findViewById(R.id.money_time_switch);
		// Starts with timing off and its defaults (mode "2", index 1) until the router reply
		// arrives.
		clickSwitch(false);
		timeMakeMoneyLay.setVisibility(View.GONE);

		bttonView = new BottomView();

		Button saveBtn = (Button) findViewById(R.id.commit_btn);
		saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If timing is on but no time was ever picked or received, the window is taken
				// from the two labels as shown.
				if (mSetTimeValuse == null && mTimeEnable.equals("true")) {
					mSetTimeValuse = startTime.getText().toString() + "-"
							+ endTime.getText().toString();
				}

				// With timing off only accmode and the flag go out; with it on the full-time mode
				// is sent as accfullmode along with acctimemode and the window.
				if (mTimeEnable.equals("false")) {
					NetWorkService.getInstance().sendToLYB(
							Configs.sCurrentDevice, "router.set.info",
							handler,
							new Parameter("accmode", moneyModeValue),
							new Parameter("acctimingenable", mTimeEnable));
				} else {
					NetWorkService.getInstance().sendToLYB(
							Configs.sCurrentDevice, "router.set.info",
							handler,
							new Parameter("acctimingenable", mTimeEnable),
							new Parameter("accfullmode", moneyModeValue),
							new Parameter("acctimemode", timeMoneyModeValue),
							new Parameter("acctime", mSetTimeValuse));
				}

				Alert.sendTask(MakeMoneyActivity.this);
			}
		});
		// Versions are compared part by part, numerically. A null version skips the check and
		// fetches directly.
		if (Configs.getCurRouterVersion() != null
				&& Configs.compareVersion(Configs.getCurRouterVersion(), Configs.curModifRouterVersion) < 0) {
			String msg = "您的优酷土豆路由宝固件版本过低，请升级后再使用此功能！";
			showUpgradeAlert("升级提示", msg);
		} else {
			NetWorkService.getInstance().sendToLYB(Configs.sCurrentDevice,
					"router.get.info", handlerSignalNetworkInfo,
					new Parameter("context", "network"));
			Alert.sendTask(this);
		}
	}

	/**
	 * Upgrade prompt with two choices: open the firmware upgrade screen and close this one, or
	 * load settings anyway with the timed-mode controls hidden.
	 */
	public void showUpgradeAlert(String title, String text) {
		try {
			View toastView = View.inflate(this, R.layout.dialog_lay, null);
			TextView titleMsg = (TextView) toastView.findViewById(R.id.title_msg);
			TextView message = (TextView) toastView.findViewById(R.id.dialog_msg);
			titleMsg.setText(title);
			message.setText(text);
			new AlertDialog.Builder(this)
					.setView(toastView)
					.setNeutralButton("升级固件",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = new Intent(
											MakeMoneyActivity.this,
											RouterManagerUpgrade.class);
									startActivity(intent);
									finish();
								}
							})
					.setNegativeButton("继续修改",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									NetWorkService.getInstance().sendToLYB(
											Configs.sCurrentDevice,
											"router.get.info",
											handlerSignalNetworkInfo,
											new Parameter("context", "network"));
									Alert.sendTask(MakeMoneyActivity.this);
									// Hiding the switch row and forcing mTimeEnable to "false"
									// makes the save button take the accmode-only branch, so timed
									// settings are never sent from this path.
									makeMoneySwitchLay.setVisibility(View.GONE);
									timeMakeMoneyLay.setVisibility(View.GONE);
									mTimeEnable = "false";
								}
							}).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shared listener for the rows in the not-joined view, dispatched by view id.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.start_time_money_lay:
				// The label text must be "HH:MM"; its two parts seed the picker with the time
				// currently shown.
				String[] starts = startTime.getText().toString().split(":");
				TimePickerAlert.show(v, "开始时间", sureStartlListener,
						Integer.parseInt(starts[0]),
						Integer.parseInt(starts[1]));
				break;
			case R.id.end_time_money_lay:
				String[] ends = endTime.getText().toString().split(":");
				TimePickerAlert.show(v, "结束时间", surelEndListener,
						Integer.parseInt(ends[0]), Integer.parseInt(ends[1]));
				break;
			case R.id.fixed_income:
				String url = ConfigManager.getInstance().getString("yjb_plan_add_url", null);
				String urlparam = null;
				try {
					urlparam = "pid="
							+ URLEncoder.encode(URLEncoder.encode(pid, "utf-8"), "utf-8")
							+ "&wifiname=" + URLEncoder.encode(wifiname, "utf-8");
					if (wifiproto.equals("pppoe")) {
						urlparam += "&pppoe=1";
					} else {
						urlparam += "&pppoe=0";
					}
					url += urlparam;
					Intent intent = new Intent();
					intent.setClass(MakeMoneyActivity.this, YouCoinWebActivity.class);
					intent.putExtra("url", url);
					startActivity(intent);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				break;
			// Picking a full-time mode also resets the timed mode: rows 1 and 3 set balanced ("2",
			// index 1), row 2 sets conservative ("1", index 2).
			case R.id.make_money_item1:
				setItem1();
				moneyModeValue = "3";
				mTimeMakeMoneyName.setText(timeMakeMoneyTxt[1]);
				timeMoneyModeValue = "2";
				initialModel = 1;
				break;
			case R.id.make_money_item2:
				setItem2();
				moneyModeValue = "2";
				mTimeMakeMoneyName.setText(timeMakeMoneyTxt[2]);
				timeMoneyModeValue = "1";
				initialModel = 2;
				break;
			case R.id.make_money_item3:
				setItem3();
				moneyModeValue = "1";
				mTimeMakeMoneyName.setText(timeMakeMoneyTxt[1]);
				timeMoneyModeValue = "2";
				initialModel = 1;
				break;
			case R.id.time_money_mode_lay:
				// selectItem is 3 minus moneyModeValue as text, e.g. "3" gives "0"; it is passed
				// to the bottom picker together with initialModel as the highlighted row.
				String selectItem = null;
				if (Integer.parseInt(moneyModeValue) == 1) {
					selectItem = "2";
				}
				else if (Integer.parseInt(moneyModeValue) == 2) {
					selectItem = "1";
				}
				else if (Integer.parseInt(moneyModeValue) == 3) {
					selectItem = "0";
				}
				bttonView.showBottomView(v, timeMakeMoneyItem, initialModel,
						BottomHandler, null, selectItem);

				break;

			default:
				break;
			}
		}
	};

	/**
	 * When a session is logged in, opens the bind page with the session token, the router's rkey,
	 * wifiname as nickname and the app version appended; single-argument URLEncoder.encode uses
	 * the platform's default charset.
	 */
	private DialogInterface.OnClickListener bindOnClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {

			// Without a login the dialog click does nothing.
			if (mSystemManager.getLoginStatue()) {
				Intent intent = new Intent(MakeMoneyActivity.this,
						YouCoinWebActivity.class);
				String bindurl = ConfigManager.getInstance().getString(
						"lyb_bind_url", null);
				bindurl = bindurl
					+ "&token="
					+ mSystemManager.getSessionId()
					+ "&rkey="
					+ URLEncoder.encode(((YoukuRouter) Configs.sCurrentDevice)
							.getRkey())//需要获取路由对象的rkey
					+ "&nickname=" + URLEncoder.encode(wifiname)
					+ "&version="
					+ URLEncoder.encode(mSystemManager.app_version_name);
				intent.putExtra("url", bindurl);
				startActivity(intent);

			}
		}
	};

	/**
	 * Writes the picked start time zero-padded, e.g. hour 9, minute 5 gives "09:05", then rebuilds
	 * mSetTimeValuse from both labels so the save sends the new window.
	 */
	private TimePicker.OnTimeChangedListener sureStartlListener = new TimePicker.OnTimeChangedListener() {

		@Override
		public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
			if (hourOfDay < 10 && minute < 10) {
				startTime.setText("0" + hourOfDay + ":0" + minute);
			} else if (hourOfDay < 10) {
				startTime.setText("0" + hourOfDay + ":" + minute);
			} else if (minute < 10) {
				startTime.setText(hourOfDay + ":0" + minute);
			} else {
				startTime.setText(hourOfDay + ":" + minute);
			}

			mSetTimeValuse = startTime.getText().toString() + "-"
					+ endTime.getText().toString();
		}
	};

	/**
	 * Mirror of the start listener for the end label; both rebuild the full window so either order
	 * of picking works.
	 */
	private TimePicker.OnTimeChangedListener surelEndListener = new TimePicker.OnTimeChangedListener() {

		@Override
		public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
			if (hourOfDay < 10 && minute < 10) {
				endTime.setText("0" + hourOfDay + ":0" + minute);
			} else if (hourOfDay < 10) {
				endTime.setText("0" + hourOfDay + ":" + minute);
			} else if (minute < 10) {
				endTime.setText(hourOfDay + ":0" + minute);
			} else {
				endTime.setText(hourOfDay + ":" + minute);
			}
			mSetTimeValuse = startTime.getText().toString() + "-"
					+ endTime.getText().toString();
		}
	};

	private void setItem1() {
		greenRadio.setVisibility(View.VISIBLE);
		standardRadio.setVisibility(View.GONE);
		wallRadio.setVisibility(View.GONE);
	}

	private void setItem2() {
		greenRadio.setVisibility(View.GONE);
		standardRadio.setVisibility(View.VISIBLE);
		wallRadio.setVisibility(View.GONE);
	}

	private void setItem3() {
		greenRadio.setVisibility(View.GONE);
		standardRadio.setVisibility(View.GONE);
		wallRadio.setVisibility(View.VISIBLE);
	}

	/**
	 * The on/off state is read from the drawable currently shown, compared by constant state with
	 * pic_switchon, not from mTimeEnable.
	 */
	public void moneyTimeSwitchOnClick(View v) {
		boolean checked = false;
		if (mTimeSwitch.getDrawable().getConstantState()
				.equals(getResources().getDrawable(R.drawable.pic_switchon).getConstantState())) {
			clickSwitch(checked); // 开-> 关
		} else {
			checked = true;
			clickSwitch(checked); // 关 ->开
		}
	}

	/**
	 * Turning on shows the timed controls and labels them from timeMoneyModeValue; turning off
	 * also resets the timed mode to balanced ("2", index 1), so a later switch-on starts there.
	 */
	private void clickSwitch(boolean checked) {
		if (checked) {
			mTimeSwitch.setImageResource(R.drawable.pic_switchon);
			mTimeEnable = "true";
			timeMakeMoneyLay.setVisibility(View.VISIBLE);
			if ("3".equals(timeMoneyModeValue)) {
				mTimeMakeMoneyName.setText(timeMakeMoneyTxt[0]);
			}
			else if ("2".equals(timeMoneyModeValue)) {
				mTimeMakeMoneyName.setText(timeMakeMoneyTxt[1]);
			}
			else if ("1".equals(timeMoneyModeValue)) {
				mTimeMakeMoneyName.setText(timeMakeMoneyTxt[2]);
			}
		} else {
			mTimeSwitch.setImageResource(R.drawable.pic_switchoff);
			timeMoneyModeValue = "2";
			initialModel = 1;
			mTimeEnable = "false";
			timeMakeMoneyLay.setVisibility(View.GONE);
		}
	}

	/**
	 * Receives the bottom picker's choice: msg.what is the chosen row plus one, so 1, 2 and 3 map
	 * to rows 0, 1 and 2 and to modes "3", "2" and "1"; 0 and other values change nothing.
	 */
	private Handler BottomHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int index = msg.what;
			switch (index) {
			case 0:
				break;
			case 1:
				timeMoneyModeValue = "3";
				initialModel = 0;
				mTimeMakeMoneyName.setText(timeMakeMoneyTxt[0]);
				break;
			case 2:
				initialModel = 1;
				mTimeMakeMoneyName.setText(timeMakeMoneyTxt[1]);
				timeMoneyModeValue = "2";
				break;
			case 3:
				initialModel = 2;
				mTimeMakeMoneyName.setText(timeMakeMoneyTxt[2]);
				timeMoneyModeValue = "1";
				break;
			}
		}
	};
}
