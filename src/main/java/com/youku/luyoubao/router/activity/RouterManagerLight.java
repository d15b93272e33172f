/*
 * Shows and sets the router's panel-light mode: standard (0) or night (1), where night mode uses a
 * start and end time. onCreate builds the views and two reply handlers, then getInitData asks
 * router.get.info for the basic context. initDataHandle fills the mode label, the visible layout
 * and the two time labels. mCuryid holds the current mode and indexes mCurs; choosing from the
 * bottom list updates it, and standard mode is sent at once while night mode waits for the commit
 * button. The time labels hold HH:MM text that the pickers write and commitBtnHandle sends as
 * start-end.
 */
package com.youku.luyoubao.router.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.youku.assistant.R;
import com.youku.luyoubao.base.Configs;
import com.youku.luyoubao.base.WindowActivity;
import com.youku.luyoubao.common.Alert;
import com.youku.luyoubao.common.BottomListView;
import com.youku.luyoubao.common.TimePickerAlert;
import com.youku.luyoubao.network.Parameter;

import org.json.JSONException;
import org.json.JSONObject;

public class RouterManagerLight extends WindowActivity {

	private BottomListView bottom;
	/**
	 * Current light mode, 0 for standard and anything else for night; it is also the preselected
	 * index of mCurs in the bottom list.
	 */
	private int mCuryid = 0;
	private TextView modelTxt;
	private LinearLayout nightLay;
	private TextView stdLay;
	private TextView startTimeTxt;
	private TextView endTimeTxt;

	private String[] mCurs = { "标准模式", "夜间模式" };
	private Handler setLightResultHandler;
	private Handler getInitResultHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.router_manager_light);

		backButton = (ImageButton) findViewById(R.id.title_left);
		titleText = (TextView) findViewById(R.id.title_label);

		titleText.setText("面板灯");
		modelTxt = (TextView) findViewById(R.id.router_manager_light_model_Txt);
		stdLay = (TextView) findViewById(R.id.router_manager_light_lay_std);
		nightLay = (LinearLayout) findViewById(R.id.router_manager_light_lay_night);
		startTimeTxt = (TextView) findViewById(R.id.router_manager_light_lay_night_start_txt);
		endTimeTxt = (TextView) findViewById(R.id.router_manager_light_lay_night_end_txt);

		bottom = new BottomListView();

		setLightResultHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				setLightStatusHandle(msg.obj);
			}
		};
		getInitResultHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				initDataHandle(msg.obj);
			}
		};

		getInitData();
	}

	private void getInitData() {
		Alert.sendTask(this);
		netWorkService.sendToLYB(Configs.sCurrentDevice, "router.get.info", getInitResultHandler, new Parameter(
				"context", "basic"));
	}

	/**
	 * Only a result of 0 updates the screen; any other result leaves it as it is without a
	 * message. JSON errors, including missing data fields, show the fetch-failure toast.
	 */
	private void initDataHandle(Object obj) {
		Alert.hideProcess();
		if (obj != null) {
			try {
				JSONObject jo = (JSONObject) obj;

				if (jo != null) {
					if (jo.has("result")) {
						int res = jo.getInt("result");
						if (res == 0) {
							JSONObject data = jo.getJSONObject("data");
							mCuryid = data.getInt("lightmode");
							if (mCuryid == 0) {
								modelTxt.setText("标准模式");
								stdLay.setVisibility(View.VISIBLE);
								nightLay.setVisibility(View.GONE);
							} else {
								modelTxt.setText("夜间模式");
								stdLay.setVisibility(View.GONE);
								nightLay.setVisibility(View.VISIBLE);
							}
							// lighttime arrives as start-end, for example 22:00-07:00 gives 22:00
							// and 07:00, the same form commitBtnHandle sends back.
							String lighttime = data.getString("lighttime");
							String[] times = lighttime.split("-");
							startTimeTxt.setText(times[0]);
							endTimeTxt.setText(times[1]);

						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				showToast("获取信息失败");
			}
		} else {
			showToast("获取信息失败");
		}

	}

	/**
	 * Receives the index picked in the bottom list as msg.what. Picking standard commits at once;
	 * picking night only reveals the time rows, so the user can set them before pressing commit.
	 */
	private Handler BottomHandler = new Handler() {
		public void handleMessage(Message msg) {
			mCuryid = msg.what;
			if (mCuryid == 0) {
				modelTxt.setText("标准模式");
				stdLay.setVisibility(View.VISIBLE);
				nightLay.setVisibility(View.GONE);
				commitBtnHandle(null);
			} else {
				modelTxt.setText("夜间模式");
				stdLay.setVisibility(View.GONE);
				nightLay.setVisibility(View.VISIBLE);
			}
		};
	};

	public void lightModelSelectItemOnClick(View view) {
		bottom.showBottomView(view, mCurs, mCuryid, BottomHandler, null, null);
	}

	public void starttimeOnClick(View view) {
		// Splits the label on the colon to preset the picker, for example 22:30 opens at hour 22
		// and minute 30, so the label must already hold H:M text.
		String[] starts = startTimeTxt.getText().toString().split(":");

		TimePickerAlert.show(view, "开始时间", sureStartlListener, Integer.parseInt(starts[0]),
				Integer.parseInt(starts[1]));
	}

	public void endtimeOncCick(View view) {
		String[] ends = endTimeTxt.getText().toString().split(":");
		TimePickerAlert.show(view, "结束时间", surelEndListener, Integer.parseInt(ends[0]),
				Integer.parseInt(ends[1]));
	}

	/**
	 * Also called with a null view from BottomHandler when standard mode is chosen.
	 */
	public void commitBtnHandle(View view) {

		String start = startTimeTxt.getText().toString();
		String end = endTimeTxt.getText().toString();

		// Equal times are rejected only in night mode; standard mode still sends the current times
		// unchecked.
		if (mCuryid != 0) {
			if (start.equals(end)) {
				Alert.show(this, "提示", "开始和结束时间不能相同", "确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				return;
			}
		}

		Alert.sendTask(this);
		// Sends the mode as text, for example 1, and the time range as start-end, for example
		// 22:00-07:00; the reply goes to setLightStatusHandle.
		netWorkService.sendToLYB(
				Configs.sCurrentDevice, 
				"router.set.info",
				setLightResultHandler, 
					new Parameter("lightmode", mCuryid + ""),
					new Parameter("lighttime", startTimeTxt.getText().toString() +"-"+ endTimeTxt.getText().toString()));
	}

	/**
	 * Closes the progress opened by commitBtnHandle. Only a result of 0 counts as success; any
	 * other result, a null reply or a JSON error shows the failure toast.
	 */
	private void setLightStatusHandle(Object obj) {
		Alert.hideProcess();
		if (obj != null) {
			try {
				JSONObject jo = (JSONObject) obj;
				if (jo.has("result") && jo.getInt("result") == 0) {
					showToast("设置成功");
				} else {
					showToast("灯光设置失败");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				showToast("灯光设置失败");
			}
		} else {
			showToast("灯光设置失败");
		}

	}

	private TimePicker.OnTimeChangedListener sureStartlListener = new TimePicker.OnTimeChangedListener() {

		@Override
		public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {

			// Zero-pads each part below 10 so the label keeps HH:MM form for splitting and
			// sending, for example 7 and 5 give 07:05, and 14 and 5 give 14:05.
			if (hourOfDay < 10 && minute < 10)
				startTimeTxt.setText("0" + hourOfDay + ":" + "0" + minute);
			else if (hourOfDay < 10)
				startTimeTxt.setText("0" + hourOfDay + ":" + minute);
			else if (minute < 10)
				startTimeTxt.setText(hourOfDay + ":" + "0" + minute);
			else
				startTimeTxt.setText(hourOfDay + ":" + minute);

		}
	};

	private TimePicker.OnTimeChangedListener surelEndListener = new TimePicker.OnTimeChangedListener() {

		@Override
		public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {

			// Same padding as sureStartlListener, written to the end label.
			if (hourOfDay < 10 && minute < 10)
				endTimeTxt.setText("0" + hourOfDay + ":" + "0" + minute);
			else if (hourOfDay < 10)
				endTimeTxt.setText("0" + hourOfDay + ":" + minute);
			else if (minute < 10)
				endTimeTxt.setText(hourOfDay + ":" + "0" + minute);
			else
				endTimeTxt.setText(hourOfDay + ":" + minute);
		}
	};

}
