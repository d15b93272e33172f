/*
 * Fragment screen that reads a router's Wi-Fi signal settings, lets the user pick one of three
 * constant modes plus an optional timed mode with a start-end window, and sends the result back.
 * When the fragment becomes visible, setUserVisibleHint wires the activity's save button, then
 * either shows an upgrade dialog for old firmware or requests "router.get.info".
 * handlerSignalNetworkInfo copies the reply into the shared fields signalValue, timeSignalValue,
 * initialModel, mTimeEnable and mSetTimeValuse, refreshes the rows and attaches the switch
 * listener. Row clicks, time pickers, the bottom picker and the switch change those same fields,
 * and saving packs them into a "router.set.info" request whose reply only produces a toast.
 */
package com.youku.luyoubao.router.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.youku.assistant.R;
import com.youku.luyoubao.base.Configs;
import com.youku.luyoubao.common.TimePickerAlert;
import com.youku.luyoubao.network.NetWorkService;
import com.youku.luyoubao.network.Parameter;
import com.youku.luyoubao.view.BaseFragment;
import com.youku.luyoubao.view.BottomView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 信号强度设置类
 */
@SuppressLint("NewApi")
public class SignalFragment extends BaseFragment {

	private ImageView greenRadio;
	private ImageView standardRadio;
	private ImageView wallRadio;
	private RelativeLayout mSignalItem01;
	private RelativeLayout mSignalItem02;
	private RelativeLayout mSignalItem03;

	private TextView saveBtn;
	private TextView startTime;
	private TextView endTime;
	private LinearLayout timeSignalLay;
	private TextView mTimeSignalName;
	/**
	 * Zero-based position in timeSignalItem, handed to the bottom picker as its current selection;
	 * every path that sets timeSignalValue sets this to the same number.
	 */
	private int initialModel = 0; // 默认模式，使所获取的模式高亮
	/**
	 * Constant mode code kept as text, "0", "1" or "2"; initData maps it to setItem1, setItem2 or
	 * setItem3, and save sends it as wifi_txpwr or txpfullmode.
	 */
	private String signalValue = "0";
	/**
	 * Timed mode code as text; from the picker it is the one-based position minus one.
	 */
	private String timeSignalValue = "0";
	//定时信号项
	private String[] timeSignalItem = { "绿色模式", "标准模式", "穿墙模式" };
	private RelativeLayout signalSwitchLay;
	private Switch mTimeSwitch;

	private BottomView bttonView;
	/**
	 * Timed window as "start-end", for example "22:00-07:30"; filled from the reply's txptime or
	 * from either time picker, and null until one of them runs.
	 */
	private String mSetTimeValuse;
	/**
	 * Held as the text "true" or "false", not a boolean; save picks its set of keys by comparing
	 * this string.
	 */
	private String mTimeEnable = "false";
	///////// 网络请求////////////

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Closes the loading box that showTask opened before the set request was sent.
			hideProcess();// 隐藏Loading框

			if (msg.what == 0) {
				JSONObject obj = (JSONObject) msg.obj;
				// Starts at 1 so a reply with no readable result counts as a failure.
				int result = 1;
				try {
					result = obj.getInt("result");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (result == 0) {

					Toast.makeText(getActivity(), "设置成功", Toast.LENGTH_SHORT)
							.show();

				} else {
					Toast.makeText(getActivity(), "设置失败", Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
	};
	/** 网络请求 */
	private Handler handlerSignalNetworkInfo = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideProcess();
			// Only what 0 is parsed; any other code hides the loading box and falls through to
			// initSwitch.
			if (msg.what == 0) {
				int result = 1;

				JSONObject jsonBody = (JSONObject) msg.obj;
				try {
					result = jsonBody.getInt("result");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (result == 0) {
					try {
						JSONObject jsonObject = jsonBody.getJSONObject("data");
						if (jsonObject.has("wifi")) {
							JSONObject wifiJson = jsonObject
									.getJSONObject("wifi");

							// txpfullmode wins over strengthmode; if neither key is present,
							// signalValue keeps its previous value.
							if (wifiJson.has("txpfullmode")) {
								signalValue = wifiJson.getString("txpfullmode");
							} else if (wifiJson.has("strengthmode")) {
								signalValue = wifiJson.getString("strengthmode");
							}

							if (wifiJson.has("txptime")){
							    
								mSetTimeValuse = wifiJson.getString("txptime");
								// The window is split on "-", so "22:00-07:30" puts "22:00" and
								// "07:30" in the labels; the click listener later splits these
								// labels on ":", so they must stay in H:M form.
								String[] time = mSetTimeValuse.split("-");
								startTime.setText(time[0]);
								endTime.setText(time[1]);
							}
							if (wifiJson.has("txptimingenable")) {

								Boolean timeEnable = wifiJson.getBoolean("txptimingenable");
								if (timeEnable) {
								    
									mTimeEnable = "true";
									timeSignalValue = wifiJson.getString("txptimemode");
									// txptimemode is parsed as an int and used as the picker
									// position; 0, 1 and 2 name the label in timeSignalItem order,
									// and any other number leaves the label as it was.
									initialModel = Integer.parseInt(wifiJson.getString("txptimemode"));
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
									default:
										break;
									}
									// Timed mode is on, so the time section is shown and the
									// switch row takes the active styling.
									timeSignalLay.setVisibility(View.VISIBLE);
									//初始化选中
									mTimeSwitch.setChecked(true);
									//切换按钮背景
									if(Build.VERSION.SDK_INT >= 16)
									{
									    // setBackground needs API level 16, so older devices skip
									    // the restyling.
									    signalSwitchLay.setBackground(getResources().getDrawable(R.drawable.bottom_up_item_selector));
									    mTimeSwitch.setThumbDrawable(getResources().getDrawable(R.drawable.checkbox_thumb_blue));
									}
									
								} else {

									mTimeSwitch.setChecked(false);
									mTimeEnable = "false";
									if(Build.VERSION.SDK_INT >= 16)
									{
									    signalSwitchLay.setBackground(getResources().getDrawable(R.drawable.listitem_bg));
									    mTimeSwitch.setThumbDrawable(getResources().getDrawable(R.drawable.checkbox_thumb_gray));
									}
									//初始隐藏时间选项
									timeSignalLay.setVisibility(View.GONE);
									
								}
							}else{
							    // A reply without txptimingenable is treated as timed mode off,
							    // though the time section's visibility is not touched here.
							    mTimeEnable = "false";
							    mTimeSwitch.setChecked(false);
							}
							// Runs after signalValue is updated so the highlighted row matches the
							// router.
							initData();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Reached even when parsing threw. On the first reply the listener is not yet
					// attached, so the setChecked calls above do not run its defaults.
					initSwitch();
				} else {
					Toast.makeText(getActivity(),"获取失败", 1000).show();
				}
			} else {
					initSwitch();
			}
		}
	};
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Each row click highlights its radio, sets signalValue, and resets the timed mode to
			// a default: row 1 ("0") gives timed mode 1, rows 2 and 3 give timed mode 0, the same
			// mapping initSwitch uses.
			switch (v.getId()) {
			// 点击某个模式
			case R.id.signal_item1:
				setItem1();
				signalValue = "0";
				mTimeSignalName.setText("标准模式");
				timeSignalValue = "1";
				initialModel = 1;// 使signalValue值和timeSignalValue值保持所选值一致
				break;
			case R.id.signal_item2:
				setItem2();
				signalValue = "1";
				mTimeSignalName.setText("绿色模式");
				timeSignalValue = "0";
				initialModel = 0;
				break;
			case R.id.signal_item3:
				setItem3();
				signalValue = "2";// 穿墙模式signalValue为2
				mTimeSignalName.setText("绿色模式");
				timeSignalValue = "0";// 绿色模式 timeSignalValue 为0
				initialModel = 0;
				break;
			// 点击定时模式下拉LAY项
			case R.id.time_mode_lay:
				// The picker starts at initialModel, and the chosen position comes back as a
				// message to BottomHandler.
				String selectItem = signalValue;
				bttonView.showBottomView(v, timeSignalItem, initialModel,
						BottomHandler, null, selectItem);
				break;
			case R.id.start_time_lay:
				// The label text is split on ":", so "08:05" opens the picker at hour 8, minute 5.
				String[] starts = startTime.getText().toString().split(":");
				TimePickerAlert.show(v, "开始时间", sureStartlListener, Integer.parseInt(starts[0]), Integer.parseInt(starts[1]));
				break;
			case R.id.end_time_lay:
				String[] ends = endTime.getText().toString().split(":");
				TimePickerAlert.show(v, "结束时间", surelEndListener, Integer.parseInt(ends[0]), Integer.parseInt(ends[1]));
				break;
			}
		}
	};
	private TimePicker.OnTimeChangedListener sureStartlListener = new TimePicker.OnTimeChangedListener() {

		@Override
		public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {

			// Each part below 10 gets a leading zero: 7 and 5 give "07:05", while 14 and 30 give
			// "14:30".
			if (hourOfDay < 10 && minute < 10) {
				startTime.setText("0" + hourOfDay + ":0" + minute);
			} else if (hourOfDay < 10) {
				startTime.setText("0" + hourOfDay + ":" + minute);
			} else if (minute < 10) {
				startTime.setText(hourOfDay + ":0" + minute);
			} else {
				startTime.setText(hourOfDay + ":" + minute);
			}
			// Rebuilt from both labels on every change so the window always has the "start-end"
			// form.
			mSetTimeValuse = startTime.getText().toString() + "-" + endTime.getText().toString();
		}
	};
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
			// Same rebuild as the start listener, so whichever end changes last, both ends are
			// included.
			mSetTimeValuse = startTime.getText().toString() + "-" + endTime.getText().toString();
			
		}
	};
	// 定义按钮布局底部弹入监听
	private Handler BottomHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what 0 is ignored; 1 to 3 are picker positions counted from one, so 2 gives
			// timeSignalValue "1", initialModel 1 and the second name. Any other value sets
			// timeSignalValue but leaves initialModel and the label unchanged.
			if (msg.what != 0) {
				int value = msg.what;
				timeSignalValue = value - 1 + "";
				switch (value) {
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

	/**
	 * Highlights the row for the current signalValue; a value other than "0", "1" or "2" leaves
	 * the images untouched.
	 */
	public void initData() {
		if ("0".equals(signalValue)) {
			setItem1();
		} else if ("1".equals(signalValue)) {
			setItem2();
		} else if ("2".equals(signalValue)) {
			setItem3();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// The save button belongs to the host activity, so it is looked up and its listener
		// replaced each time this page becomes visible, and the settings are fetched again each
		// time.
		super.setUserVisibleHint(isVisibleToUser);

		if (isVisibleToUser) {
			saveBtn = (TextView) getActivity().findViewById(R.id.title_save);
			saveBtn.setVisibility(View.VISIBLE);
			saveBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 存入属性值
					JSONObject joValue = new JSONObject();
					// When timed mode is on but neither the reply nor a picker has set the window,
					// it is built from the labels as they stand.
					if (mSetTimeValuse == null && mTimeEnable.equals("true")) {
						mSetTimeValuse = startTime.getText().toString() + "-" + endTime.getText().toString();
					}
					try {
						// With timed mode off only the constant mode goes out, under wifi_txpwr;
						// with it on, the constant mode goes under txpfullmode together with the
						// timed mode and window.
						if (mTimeEnable.equals("false")) {
				            joValue.put("wifi_txpwr", signalValue);
				            joValue.put("txptimingenable", mTimeEnable);
						} else {
							joValue.put("txpfullmode", signalValue);
							joValue.put("txptimingenable", mTimeEnable);
							joValue.put("txptimemode", timeSignalValue);
							joValue.put("txptime", mSetTimeValuse);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// 设置属性消息发送
					NetWorkService.getInstance().sendToLYB(
							Configs.sCurrentDevice, "router.set.info", handler,
							new Parameter("wifi", joValue));
					// Opens the loading box; the set reply handler closes it.
					showTask(getActivity());
				}
			});
		
			// The versions are compared part by part, numerically. With no known version, the
			// alert is skipped and the settings are fetched.
			if(Configs.getCurRouterVersion()!=null && Configs.compareVersion(Configs.getCurRouterVersion(), Configs.curModifRouterVersion)<0){
				String msg = "您的优酷土豆路由宝固件版本过低，请升级后再使用此功能！";
				showUpgradeAlert("升级提示",msg);
			}else{
			    
			    // Requests the network context; the reply is parsed by handlerSignalNetworkInfo,
			    // which also closes the loading box.
			    NetWorkService.getInstance().sendToLYB(Configs.sCurrentDevice,
			            "router.get.info", handlerSignalNetworkInfo, new Parameter("context",
			                    "network"));
			    showTask(getActivity());
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent; the fragment framework attaches the returned view.
		View view = inflater.inflate(R.layout.signal_layout, null, false);
		//绿色模式
		greenRadio = (ImageView) view.findViewById(R.id.green_model);
		//标准模式
		standardRadio = (ImageView) view.findViewById(R.id.standard_model);
		//穿墙模式
		wallRadio = (ImageView) view.findViewById(R.id.wall_model);
		//三种模式LAY
		mSignalItem01 = (RelativeLayout) view.findViewById(R.id.signal_item1);
		mSignalItem02 = (RelativeLayout) view.findViewById(R.id.signal_item2);
		mSignalItem03 = (RelativeLayout) view.findViewById(R.id.signal_item3);
		
		mTimeSignalName = (TextView) view.findViewById(R.id.time_mode_text);

		
		mSignalItem01.setOnClickListener(clickListener);
		mSignalItem02.setOnClickListener(clickListener);
		mSignalItem03.setOnClickListener(clickListener);
		//时间模式选择
		RelativeLayout startTimeLay = (RelativeLayout) view.findViewById(R.id.start_time_lay);
		RelativeLayout endTimeLay = (RelativeLayout) view.findViewById(R.id.end_time_lay);
		startTimeLay.setOnClickListener(clickListener);
		endTimeLay.setOnClickListener(clickListener);

		startTime = (TextView) view.findViewById(R.id.start_time);
		endTime = (TextView) view.findViewById(R.id.end_time);
		// Highlights the row for the default signalValue "0" until the router's reply arrives.
		initData();

		// 定时信号lay
		timeSignalLay = (LinearLayout) view.findViewById(R.id.time_signal_lay);
		RelativeLayout timeMode = (RelativeLayout) view.findViewById(R.id.time_mode_lay);
		timeMode.setOnClickListener(clickListener);
		 // 初始化显示view
		signalSwitchLay = (RelativeLayout) view.findViewById(R.id.signal_switch_lay);
		 //进入初始化之时默认为false
        mTimeSwitch.setChecked(false);
        
        //初始隐藏时间选项
        timeSignalLay.setVisibility(View.GONE);
        
        // Track, thumb and row background start in their off styling to match the unchecked switch
        // and hidden time section.
        if(Build.VERSION.SDK_INT >= 16)
        {
            mTimeSwitch.setTrackDrawable(getResources().getDrawable(R.drawable.checkbox_bg_off));
            mTimeSwitch.setThumbDrawable(getResources().getDrawable(R.drawable.checkbox_thumb_gray));
            //没有打开开关时的背景
            signalSwitchLay.setBackground(getResources().getDrawable(R.drawable.listitem_bg));
        }
			
		// 下拉按钮框
		bttonView = new BottomView();
		
		return view;
	}
	
     /**
      * Builds a custom dialog with two choices. Upgrading opens RouterManagerUpgrade and finishes
      * the host activity; continuing still fetches the settings. Any exception while building the
      * dialog is printed and swallowed.
      */
     public void showUpgradeAlert(String title, String text ) {
         try {
             View toastView = View.inflate(getActivity(), R.layout.dialog_lay, null);
              TextView titleMsg = (TextView) toastView.findViewById(R.id.title_msg);
              TextView message = (TextView) toastView.findViewById(R.id.dialog_msg);
              titleMsg.setText(title);
              message.setText(text);
              new AlertDialog.Builder(getActivity())
              .setView(toastView)
              .setNeutralButton("升级固件", 
                      new DialogInterface.OnClickListener()
                      {
                          @Override
                          public void onClick(DialogInterface dialog, int which)
                          {
                              Intent intent = new Intent(getActivity(), RouterManagerUpgrade.class);
                              startActivity(intent);
                              getActivity().finish();
                          }
                      })
                .setNegativeButton("继续修改", 
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which)
                            {
                                // The settings are still loaded, but the switch row and time
                                // section are hidden and mTimeEnable is forced to "false", so a
                                // later save sends only wifi_txpwr.
                                NetWorkService.getInstance().sendToLYB(Configs.sCurrentDevice,
                                        "router.get.info", handlerSignalNetworkInfo, new Parameter("context",
                                                "network"));
                                showTask(getActivity());
                                signalSwitchLay.setVisibility(View.GONE);
                                timeSignalLay.setVisibility(View.GONE);
                                mTimeEnable = "false";
                            }
                        })
              .show();
         } catch (Exception e) {
             e.printStackTrace();
         }
         
     }
	/**
	 * Turning the switch on shows the time section and picks a default timed mode from
	 * signalValue, replacing any loaded or picked one. Turning it off hides the section, sets
	 * timeSignalValue to "2" and mTimeEnable to "false". Called after each settings reply, and the
	 * new listener replaces the previous one.
	 */
	private void initSwitch() {
		mTimeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
				    mTimeEnable = "true";
					timeSignalLay.setVisibility(View.VISIBLE);
					// 添加随着模式的初始化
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
					if(Build.VERSION.SDK_INT >= 16)
					{
					    signalSwitchLay.setBackground(getResources().getDrawable(R.drawable.bottom_up_item_selector));
					    mTimeSwitch.setThumbDrawable(getResources().getDrawable(R.drawable.checkbox_thumb_blue));
					}
				} else {
					// 穿墙模式
					timeSignalValue = "2";
					mTimeEnable = "false";
					//隐藏时间选项
					timeSignalLay.setVisibility(View.GONE);
					if(Build.VERSION.SDK_INT >= 16)
					{
					    signalSwitchLay.setBackground(getResources().getDrawable(R.drawable.listitem_bg));
					    mTimeSwitch.setThumbDrawable(getResources().getDrawable(R.drawable.checkbox_thumb_gray));
					}
				}
			}
		});
	}
	/**
	 * Puts the selected image on the green radio and the plain image on the other two; setItem2
	 * and setItem3 do the same for the standard and wall radios.
	 */
	private void setItem1() {
		greenRadio.setImageDrawable(getResources().getDrawable(
				R.drawable.pic_checked_px_pre));
		standardRadio.setImageDrawable(getResources().getDrawable(
				R.drawable.pic_checked_px));
		wallRadio.setImageDrawable(getResources().getDrawable(
				R.drawable.pic_checked_px));
	}

	private void setItem2() {
		greenRadio.setImageDrawable(getResources().getDrawable(
				R.drawable.pic_checked_px));
		standardRadio.setImageDrawable(getResources().getDrawable(
				R.drawable.pic_checked_px_pre));
		wallRadio.setImageDrawable(getResources().getDrawable(
				R.drawable.pic_checked_px));
	}

	private void setItem3() {
		greenRadio.setImageDrawable(getResources().getDrawable(
				R.drawable.pic_checked_px));
		standardRadio.setImageDrawable(getResources().getDrawable(
				R.drawable.pic_checked_px));
		wallRadio.setImageDrawable(getResources().getDrawable(
				R.drawable.pic_checked_px_pre));
	}
}
