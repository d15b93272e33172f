/*
 * Lets the user pick another earning mode for a scheduled time window and submits it to a cloud
 * setting endpoint. onCreate reads the current mode, switch state and times from the launching
 * Intent. initView then builds two selectable rows from the three modes minus the current one, and
 * prepares the slide animations that show or hide the time panel. The switch handler, time pickers
 * and row taps update shared fields (modeswitch, selectedMode, the time labels), which SendtData
 * reads when commit is pressed. requestHandler turns the server reply into an activity result of
 * 200 or a toast.
 */
package com.youku.luyoubao.router.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.youku.assistant.R;
import com.youku.luyoubao.base.Configs;
import com.youku.luyoubao.base.WindowActivity;
import com.youku.luyoubao.common.Alert;
import com.youku.luyoubao.common.TimePickerAlert;
import com.youku.luyoubao.manager.ConfigManager;
import com.youku.luyoubao.network.NetWorkService;
import com.youku.luyoubao.network.Parameter;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 挣钱模式高级设置
 */
public class MakeMoneyAdvancedSettingActivity extends WindowActivity implements View.OnClickListener
{
	private TextView startTime;
	private TextView endTime;

	/**
	 * Holds the two mode rows in display order; row i shows entry i of timeMakeMoneyTxt after the
	 * current mode has been removed.
	 */
	private ArrayList<LinearLayout> ViewList = new ArrayList<LinearLayout>();

	private ImageView mTimeSwitch;
	private String timestart = "00:00";
	private String timeend = "00:00";

	private LinearLayout layoutContent;
	/**
	 * Full measured height of layoutContent, used as the distance the setting panel slides up when
	 * hidden.
	 */
	private int settingHeight;
	private ObjectAnimator initObjectAnimator;
	private AnimatorSet openSet;
	private AnimatorSet closeSet;
	private FrameLayout.LayoutParams params;
	private LinearLayout SettingLayout;

	/**
	 * 1 when the scheduled switch is on, otherwise 0; read at submit time to choose which request
	 * to send.
	 */
	private int modeswitch;
	private String usermode;
	/**
	 * Mode code (1, 2 or 4) the schedule falls back to; stays 0 when the Intent's switch is not 1.
	 */
	private int deflueMode;
	/**
	 * True when the default mode is one of the two rows left after removing the current mode.
	 */
	private boolean hasdefult;

	/**
	 * Label of the highlighted row; converted to a code by ModeStringToInt when sending and when
	 * returning the result.
	 */
	private String selectedMode;

	private ArrayList<String> timeMakeMoneyTxt = new ArrayList<String>();
	private ArrayList<String> timeMakeMoneyTxtHint = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.make_money_advanced_setting);
		getIntentData();
		initView();

	}

	/**
	 * Must run before initView, which reads every field set here. Times and default mode come from
	 * the Intent only when its switch is 1; otherwise the "00:00" initial values remain.
	 */
	private void getIntentData()
	{
		Intent intent = getIntent();
		modeswitch = intent.getIntExtra("switch", 0);
		usermode = intent.getStringExtra("user_mode");
		if (modeswitch == 1)
		{
			// 若打开定时开关 获取开始和结束时间默认挡位
			timestart = intent.getStringExtra("start");
			timeend = intent.getStringExtra("end");
			deflueMode = intent.getIntExtra("deflue_mode", 2);
		}
		// When the switch is off deflueMode is 0, which ModeStringToInt never returns, so this
		// reset only applies to an enabled schedule. Example: user_mode 平衡 with deflue_mode 2
		// turns the switch off and restores both times to 00:00.
		if(ModeStringToInt(usermode)==deflueMode)
		{
			modeswitch = 0;// 如果用户选择的模式正好是默认挡位，定时开关关闭
			timestart = "00:00";// 把开始时间、结束时间设置为默认
			timeend = "00:00";
		}
	}

	private void initView()
	{
		// title
		((TextView) findViewById(R.id.title_label)).setText("高级设置");
		// content_mode
		((TextView) findViewById(R.id.content_mode)).setText("您已选择" + usermode + "模式");
		initModeView();
		params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		SettingLayout = (LinearLayout) findViewById(R.id.layout_setting);

		layoutContent = (LinearLayout) findViewById(R.id.layout_content);

		mTimeSwitch = (ImageView) findViewById(R.id.money_time_switch);
		// Called only after SettingLayout and layoutContent are looked up, since it measures and
		// animates them; it also creates initObjectAnimator, used just below.
		getHeightInCreate();

		RelativeLayout startTimeLay = (RelativeLayout) findViewById(R.id.start_time_money_lay);
		RelativeLayout endTimeLay = (RelativeLayout) findViewById(R.id.end_time_money_lay);
		startTimeLay.setOnClickListener(this);
		endTimeLay.setOnClickListener(this);

		startTime = (TextView) findViewById(R.id.start_time);
		endTime = (TextView) findViewById(R.id.end_time);
		startTime.setText(timestart);
		endTime.setText(timeend);

		if (modeswitch == 1)
		{
			mTimeSwitch.setTag("true");
			mTimeSwitch.setImageResource(R.drawable.pic_switchon);
		}
		else
		{
			// With the switch off, the panel is moved up out of view over 10 ms right away,
			// without waiting for a tap.
			initObjectAnimator.start();
		}

	}

	/**
	 * Removes the current mode so the other two fill the two rows; if usermode matches no label,
	 * the rows take the first two labels. Preselection: with the switch off the first row is
	 * chosen; with it on, the default mode's row if present, else the first. Example: usermode 激进
	 * and deflueMode 1 leave 保守 and 平衡, hasdefult becomes true and 保守 is selected.
	 */
	private void initModeView()
	{
		timeMakeMoneyTxt.add("保守");
		timeMakeMoneyTxt.add("平衡");
		timeMakeMoneyTxt.add("激进");

		timeMakeMoneyTxtHint.add("（上网体验优先）");
		timeMakeMoneyTxtHint.add("（赚钱上网兼顾）");
		timeMakeMoneyTxtHint.add("（赚取收益优先）");
		for (int i = 0; i < timeMakeMoneyTxt.size(); i++)
		{
			// 在高级设置界面中不显示用户当前选择的模式
			if (usermode.equals(timeMakeMoneyTxt.get(i)))
			{
				// The label and its hint are removed together so both lists stay aligned by index.
				timeMakeMoneyTxt.remove(i);
				timeMakeMoneyTxtHint.remove(i);
			}
		}
		// 比较两个数组开关打开后筛选的模式是否包含默认的
		for (int i = 0; i < timeMakeMoneyTxt.size(); i++)
		{
			if (ModeIntToString(deflueMode).equals(timeMakeMoneyTxt.get(i)))
			{
				hasdefult = true;
			}
		}
		// item1
		ViewList.add((LinearLayout) findViewById(R.id.item1));
		// item2
		ViewList.add((LinearLayout) findViewById(R.id.item2));

		for (int i = 0; i < ViewList.size(); i++)
		{
			LinearLayout item = ViewList.get(i);
			TextView mode = (TextView) item.findViewById(R.id.make_money_mode);
			TextView modeHint = (TextView) item.findViewById(R.id.make_money_mode_hint);
			mode.setText(timeMakeMoneyTxt.get(i));
			modeHint.setText(timeMakeMoneyTxtHint.get(i));

			if (modeswitch != 1)
			{// 如果定时开关是关闭状态，默认选择第一个模式
				if (i == 0)
				{
					item.findViewById(R.id.selected).setVisibility(View.VISIBLE);
					selectedMode = timeMakeMoneyTxt.get(i);
				}
				else
				{
					item.findViewById(R.id.selected).setVisibility(View.INVISIBLE);
				}

			}
			else
			{// 打开定时开关，如果包含默认的选择默认的挡位
				if (hasdefult)
				{
					if (ModeIntToString(deflueMode).equals(timeMakeMoneyTxt.get(i)))
					{
						item.findViewById(R.id.selected).setVisibility(View.VISIBLE);
						selectedMode = timeMakeMoneyTxt.get(i);
					}
					else
					{
						item.findViewById(R.id.selected).setVisibility(View.INVISIBLE);
					}
					// 不包含默认的则选择第一个模式
				}
				else if (!hasdefult)
				{
					if (i == 0)
					{
						item.findViewById(R.id.selected).setVisibility(View.VISIBLE);
						selectedMode = timeMakeMoneyTxt.get(i);
					}
					else
					{
						item.findViewById(R.id.selected).setVisibility(View.INVISIBLE);
					}
				}

			}

			// A tap leaves the tapped row as the only one with a visible check mark and stores its
			// label as selectedMode.
			item.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					LinearLayout currentItem = (LinearLayout) v;
					selectedMode = ((TextView) currentItem.findViewById(R.id.make_money_mode)).getText().toString();
					for (int j = 0; j < ViewList.size(); j++)
					{
						if (currentItem == ViewList.get(j))
						{
							ViewList.get(j).findViewById(R.id.selected).setVisibility(View.VISIBLE);
						}
						else
						{
							ViewList.get(j).findViewById(R.id.selected).setVisibility(View.GONE);
						}
					}
				}
			});
		}
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		switch (id)
		{
			case R.id.start_time_money_lay:
				// The label is expected in HH:mm form, so splitting on ':' gives the hour and
				// minute used to seed the picker.
				String[] starts = startTime.getText().toString().split(":");
				TimePickerAlert.show(v, "开始时间", sureStartlListener, Integer.parseInt(starts[0]), Integer.parseInt(starts[1]));
				break;

			case R.id.end_time_money_lay:
				String[] ends = endTime.getText().toString().split(":");
				TimePickerAlert.show(v, "结束时间", surelEndListener, Integer.parseInt(ends[0]), Integer.parseInt(ends[1]));
				break;

			default:
				break;
		}
	}

	/**
	 * Public handler taking a View, as layout onClick handlers do; an encoding exception is only
	 * printed.
	 */
	public void commitBtnHandle(View v)
	{
		try
		{
			SendtData();
		}
		catch (UnsupportedEncodingException e1)
		{
			e1.printStackTrace();
		}
	}

	/**
	 * The ImageView's tag string "true" or "false" records the switch state. Toggling also updates
	 * modeswitch and slides the time panel in (openSet) or out (closeSet).
	 */
	public void moneyTimeSwitchOnClick(View v)
	{
		String tag = (String) v.getTag();
		if (tag.equals("true"))
		{
			v.setTag("false");
			modeswitch = 0;
			((ImageView) v).setImageResource(R.drawable.pic_switchoff);
			closeSet.start();
		}
		else
		{
			v.setTag("true");
			modeswitch = 1;
			((ImageView) v).setImageResource(R.drawable.pic_switchon);
			openSet.start();
		}
	}

	public void timeSwich(View v)
	{
	}

	@Override
	public void backBtnClickHandle(View v)
	{
		finish();
	}

	/*
	 * datetimepickers
	 */
	private TimePicker.OnTimeChangedListener sureStartlListener = new TimePicker.OnTimeChangedListener()
	{
		@Override
		public void onTimeChanged(TimePicker view, int hourOfDay, int minute)
		{
			// Pads a single-digit hour or minute with a zero so the label stays HH:mm: 9 and 5
			// give "09:05", 14 and 7 give "14:07". Comparing these strings is how SendtData
			// detects equal start and end.
			if (hourOfDay < 10 && minute < 10)
			{
				startTime.setText("0" + hourOfDay + ":0" + minute);
			}
			else if (hourOfDay < 10)
			{
				startTime.setText("0" + hourOfDay + ":" + minute);
			}
			else if (minute < 10)
			{
				startTime.setText(hourOfDay + ":0" + minute);
			}
			else
			{
				startTime.setText(hourOfDay + ":" + minute);
			}
		}

	};

	private TimePicker.OnTimeChangedListener surelEndListener = new TimePicker.OnTimeChangedListener()
	{
		@Override
		public void onTimeChanged(TimePicker view, int hourOfDay, int minute)
		{
			// Same zero-padding as the start listener, writing to the end label.
			if (hourOfDay < 10 && minute < 10)
			{
				endTime.setText("0" + hourOfDay + ":0" + minute);
			}
			else if (hourOfDay < 10)
			{
				endTime.setText("0" + hourOfDay + ":" + minute);
			}
			else if (minute < 10)
			{
				endTime.setText(hourOfDay + ":0" + minute);
			}
			else
			{
				endTime.setText(hourOfDay + ":" + minute);
			}
		}

	};

	/**
	 * Measures layoutContent with UNSPECIFIED specs to get its full height before layout has run.
	 * openSet returns SettingLayout to y 0 and fades the content in; closeSet moves it to y
	 * -settingHeight and fades it out, both over 400 ms.
	 */
	private void getHeightInCreate()
	{
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

		layoutContent.measure(w, h);
		settingHeight = layoutContent.getMeasuredHeight();
		openSet = new AnimatorSet();
		openSet.setDuration(400L);
		openSet.playTogether(ObjectAnimator.ofFloat(SettingLayout, "y", new float[] { 0.0f }), ObjectAnimator.ofFloat(layoutContent, "alpha", new float[] { 0.0F, 1.0F }));

		closeSet = new AnimatorSet();
		closeSet.setDuration(400L);
		closeSet.playTogether(ObjectAnimator.ofFloat(SettingLayout, "y", new float[] { -settingHeight }), ObjectAnimator.ofFloat(layoutContent, "alpha", new float[] { 1.0F, 0.0F }));

		initObjectAnimator = ObjectAnimator.ofFloat(SettingLayout, "y", new float[] { -settingHeight });
		initObjectAnimator.setDuration(10);
	}

	/**
	 * With the schedule on, equal start and end (for example 00:00 and 00:00) only shows an alert
	 * and sends nothing; otherwise the period and the selected mode code are sent along with the
	 * device id. With the schedule off, only the source and device id are sent.
	 */
	private void SendtData() throws UnsupportedEncodingException
	{
		if (modeswitch == 1)
		{
			String start = startTime.getText().toString();
			String end = endTime.getText().toString();
			if (start.equals(end))
			{
				Alert.show(MakeMoneyAdvancedSettingActivity.this, "提示", "开始和结束时间不能相同", "确定", new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();

					}
				});
			}
			else
			{
				Alert.sendTask(this);
				NetWorkService.getInstance().send(
						ConfigManager.getInstance().getString("api_yun_lyb_settimemakemode", null), "1", requestHandler, new Parameter("from", "app"), new Parameter("pid", Configs.sCurrentDevice.getPeerid()),
						new Parameter("period_begin", startTime.getText().toString().trim()), new Parameter("period_end", endTime.getText().toString().trim()),
						new Parameter("use_model", ModeStringToInt(selectedMode)));
			}
		}
		else
		{
			NetWorkService.getInstance().send(
					ConfigManager.getInstance().getString("api_yun_lyb_settimemakemode", null), "1", requestHandler, new Parameter("from", "app"), new Parameter("pid", Configs.sCurrentDevice.getPeerid()));
		}

	}

	/**
	 * Runs on the main thread. what 0 carries the response body as a String and what 1 signals a
	 * network failure; progress is hidden first for every message.
	 */
	private Handler requestHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			Alert.hideProcess();
			switch (msg.what)
			{
				case 0:
					if (msg.obj != null)
					{
						String inputData = (String) msg.obj;
						try
						{
							JSONObject obj = new JSONObject(inputData);
							int code = obj.getInt("code");
							// Code 0 means success: the switch state, mode code and times go back
							// to the caller with result code 200, and a "makemoney.data" broadcast
							// is sent. Any other code shows the server's text field.
							if (code == 0)
							{
								Intent intent = new Intent();
								intent.putExtra("modeswitch", modeswitch);
								intent.putExtra("usermode", ModeStringToInt(selectedMode));
								intent.putExtra("timestart", startTime.getText().toString().trim());
								intent.putExtra("timeend", endTime.getText().toString().trim());

								sendBroadcast(new Intent("makemoney.data"));
								MakeMoneyAdvancedSettingActivity.this.setResult(200, intent);
								finish();
							}
							else
							{
								showToast(obj.getString("text"));
							}

						}
						catch (JSONException e)
						{
							e.printStackTrace();
							showToast("设置失败，服务器异常");
						}
					}
					else
					{
						showToast("设置失败，服务器异常");
					}

					break;
				case 1:
					showToast("设置失败，网络异常");
					break;
				default:
					break;
			}

		};
	};

	/**
	 * Maps 保守 to 1, 平衡 to 2 and 激进 to 4; any other value, null included, gives 2.
	 */
	private int ModeStringToInt(String mode)
	{
		int temp = 2;
		if ("平衡".equals(mode))
			temp = 2;
		else if ("激进".equals(mode))
			temp = 4;
		else if ("保守".equals(mode))
			temp = 1;
		return temp;
	}

	/**
	 * Inverse of ModeStringToInt; any code other than 1, 2 or 4 gives 平衡.
	 */
	private String ModeIntToString(int mode)
	{
		String temp = "平衡";
		switch (mode)
		{
			case 1:
				temp = "保守";
				break;
			case 2:
				temp = "平衡";
				break;
			case 4:
				temp = "激进";
				break;
			default:
				break;
		}
		return temp;
	}
}
