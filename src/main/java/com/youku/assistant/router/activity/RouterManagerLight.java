/*
 * Shows and toggles the router's panel light. onCreate asks for the current state with
 * "router.get.light". initDataHandle sets the switch and night-mode tips from the reply. Each
 * later toggle sends "router.set.light". The initState flag keeps the switch change made by
 * initDataHandle from being sent back to the router as a request.
 */
package com.youku.assistant.router.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;

import com.youku.assistant.R;
import com.youku.assistant.base.Configs;
import com.youku.assistant.base.WindowActivity;
import com.youku.assistant.network.Parameter;

import org.json.JSONException;
import org.json.JSONObject;

public class RouterManagerLight extends WindowActivity{
	
	private Switch lightSwitch;
	private TextView lightTips;
	/**
	 * Stays true until initDataHandle runs, whatever that reply contains.
	 */
	private boolean initState = true;
	
	private Handler setLightResultHandler, getInitResultHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.router_manager_light);
		
		backButton = (ImageButton) this.findViewById(R.id.title_left);
		titleText = (TextView) findViewById(R.id.title_label);
		homeButton = (ImageButton) findViewById(R.id.title_right);
		titleText.setText("面板灯");
		
		lightSwitch = (Switch) findViewById(R.id.router_manager_light_switch);
		lightTips = (TextView) findViewById(R.id.router_manager_light_tips);
		
		setLightResultHandler = new Handler() {
			@Override
            public void handleMessage(Message msg) {
				setLightStatusHandle(msg.obj);
			}
		};
		
		lightSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				setLightStatus(isChecked);
			}
			
		});
		
		getInitResultHandler = new Handler() {
			@Override
            public void handleMessage(Message msg) {
				initDataHandle(msg.obj);
			}
		};
		getInitData();
	}
	
	private void getInitData() {
		netWorkService.send(Configs.sCurrentDevice, "router.get.light", getInitResultHandler);
	}
	
	private void initDataHandle(Object obj) {
		if (obj != null) {
			String str = obj.toString();
			try {
				JSONObject jo = new JSONObject(str);
				// In this reply, status is an integer: 0 means off and any other value means on.
				if (jo.getInt("status") == 0) 
					lightSwitch.setChecked(false);
				else 
					lightSwitch.setChecked(true);
				if (jo.has("lightTime")) {
					lightTips.setText("开启夜间模式：每日" + jo.getString("lightTime") + "指示灯自动关闭");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Cleared only after setChecked, so the listener call it triggers is dropped. It is also
		// cleared when the reply is null or fails to parse, so later toggles still send.
		initState = false;
	}
	
	private void setLightStatus(boolean checked) {
		// 初始状态加载完成前的切换不发送请求
		if (initState) return ;
		// The on/off state is sent as 1 or 0. The night window is always the fixed "22:00-08:00",
		// whatever the router reported.
		int i = checked? 1: 0;
		netWorkService.send(Configs.sCurrentDevice, "router.set.light", setLightResultHandler, 
				new Parameter("lightMode", Integer.valueOf(i)), new Parameter("lightTime", "22:00-08:00"));
	}
	
	private void setLightStatusHandle(Object obj) {
		if (obj != null) {
			String str = obj.toString();
			try {
				JSONObject jo = new JSONObject(str);
				// In the set reply, status is read as a boolean, unlike the integer status in the
				// get reply. A non-boolean value throws and is only printed.
				if (!jo.getBoolean("status")) {
					showToast("灯光设置失败");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
