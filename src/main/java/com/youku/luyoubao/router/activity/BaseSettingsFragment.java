/*
 * Loads the router's WiFi settings into an editable form each time this page becomes visible, and
 * sends edited settings back after the user confirms. Becoming visible sends a router.get.info
 * request, and handlerNetworkInfo parses the reply into mNetworkInfo and the fields mWifiStatus,
 * mWifiName, mWifiPwd, mWifiHidden and channelValuse, which fill the form widgets. The channel
 * picker and the hidden switch change channelValuse and mWifiHidden directly. The save button
 * validates the inputs and stores them in joValue. Only the confirm button of the dialog sends
 * joValue with router.set.info, and handler then reports the outcome.
 */
package com.youku.luyoubao.router.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.youku.assistant.R;
import com.youku.luyoubao.NewHomeActivity;
import com.youku.luyoubao.base.Configs;
import com.youku.luyoubao.common.Alert;
import com.youku.luyoubao.model.YoukuRouter;
import com.youku.luyoubao.network.NetWorkService;
import com.youku.luyoubao.network.Parameter;
import com.youku.luyoubao.router.bean.RouterNetworkInfo;
import com.youku.luyoubao.view.BaseFragment;
import com.youku.luyoubao.wifianalyze.ChannelListView;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class BaseSettingsFragment extends BaseFragment{
	private LinearLayout mSaveBtn;
	private RouterNetworkInfo mNetworkInfo;
	private EditText mWifiNameEdit;
	private EditText mWifiPasswordEdit;
	/**
	 * Enable flag from the last info reply, sent back unchanged on save because the form has no
	 * control for it.
	 */
	private String mWifiStatus = "";
	/**
	 * Name read from the edit box at save time, kept so handler can store it as the device's SSID
	 * once the router accepts it.
	 */
	private String mNewWifiName = "";
	private String mWifiName = "";
	private String mWifiPwd = "";
	/**
	 * Holds "true" or "false"; it starts null, is filled by the info reply, then follows the
	 * hidden switch, and is the value that gets saved.
	 */
	private String mWifiHidden = null;
	private Switch hiddenSwitch;
	private TextView channelNum;
	/**
	 * Selected channel, where 0 means automatic and is shown as 自动, and 1 to 13 are shown as their
	 * number.
	 */
	private int channelValuse = 0;
	/**
	 * Picker labels: index 0 is the automatic entry and index i holds i for i from 1 to 13, so an
	 * index equals its channel value.
	 */
	String[] channels = new String[14];
	/**
	 * Handles the router.set.info reply; on success it updates the current device's SSID, records
	 * the saved hidden flag in mNetworkInfo, opens NewHomeActivity and finishes this activity.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if(msg.what == 0){
				JSONObject obj = (JSONObject)msg.obj;
				// Starts at 1 so a reply without a readable result counts as a failure.
				int result = 1;
				try{
					result = obj.getInt("result");
				}catch(JSONException e){
					e.printStackTrace();
				}
				if(result == 0){
					if(Configs.sCurrentDevice instanceof YoukuRouter){
						YoukuRouter r = (YoukuRouter)Configs.sCurrentDevice;
						r.setSsid(mNewWifiName);
					}
					Toast.makeText(getActivity(), "设置成功", Toast.LENGTH_SHORT).show();
					mNetworkInfo.setWifiHidden(mWifiHidden);
					getActivity().startActivity(new Intent(getActivity(),NewHomeActivity.class));
					getActivity().finish();
				}else{
					Toast.makeText(getActivity(), "设置失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The settings are fetched again every time the page becomes visible, so a successful
		// reply overwrites unsaved edits; the title save button is hidden because this page saves
		// with its own button.
		if (isVisibleToUser) {
			TextView rightSave = (TextView)getActivity().findViewById(R.id.title_save);
			rightSave.setVisibility(View.GONE);
			getNetworkInfo();
		} 
	}
	private void getNetworkInfo(){
		NetWorkService.getInstance().sendToLYB(Configs.sCurrentDevice, "router.get.info", handlerNetworkInfo, new Parameter("context","network"));
		// The progress shown here is hidden by handlerNetworkInfo as soon as any reply arrives.
		showTask(getActivity());
	}
	private Handler handlerNetworkInfo = new Handler() {
		public void handleMessage(Message msg) {
			// Progress is hidden before anything else, so it goes away whatever msg.what is.
			hideProcess();
			switch (msg.what) {
			case 0: {
				JSONObject jsonBody = (JSONObject) msg.obj;
				int result = 1;
				try {
					result = jsonBody.getInt("result");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (result == 0) {
					try {
						JSONObject data = jsonBody.getJSONObject("data");
						mNetworkInfo.jsonInit(data);
						mWifiStatus = mNetworkInfo.getEnable();
						mWifiName = mNetworkInfo.getWifiName();
						mWifiPwd = mNetworkInfo.getWifiPwd();
						mWifiHidden = mNetworkInfo.getWifiHidden();
						channelValuse = mNetworkInfo.getChannal();
						// Same display rule as channelHandler: 0 shows automatic, any other value
						// shows its number.
						if(channelValuse == 0){
							channelNum.setText("自动");
						}else{
							channelNum.setText(channelValuse +"");
						}
						mWifiNameEdit.setText(mWifiName);
						mWifiPasswordEdit.setText(mWifiPwd);
						// Any value other than "false" turns the switch on.
						if(mWifiHidden.equals("false")){
							hiddenSwitch.setChecked(false);
							if(Build.VERSION.SDK_INT >= 16){
								hiddenSwitch.setThumbDrawable(getResources().getDrawable(R.drawable.checkbox_thumb_gray));
							}
						}else{
							hiddenSwitch.setChecked(true);
							if(Build.VERSION.SDK_INT >= 16){
								hiddenSwitch.setThumbDrawable(getResources().getDrawable(R.drawable.checkbox_thumb_blue));
							}
						}
						setHiddenSwitch();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			}
			}
			// Runs on every reply, including a failed one, so from then on the switch always
			// writes its state into mWifiHidden.
			setHiddenSwitch();
		}
	};
	/**
	 * Built by the save click and read later by setListener, so confirming always sends the values
	 * validated at the last click.
	 */
	private JSONObject joValue;

	private Handler channelHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			// Takes msg.what as the chosen channel, which is saved with the next confirmed change.
			channelValuse = msg.what;
			if(channelValuse == 0){
				channelNum.setText("自动");
			}else{
				channelNum.setText(channelValuse +"");
			}
		};
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.base_settings_layout, null, false);
		// A new info object for each created view; handlerNetworkInfo fills it from the reply.
		mNetworkInfo = new RouterNetworkInfo();
		mWifiNameEdit = (EditText)view.findViewById(R.id.base_wifi_name_edit);
		mWifiPasswordEdit = (EditText)view.findViewById(R.id.base_wifi_pwd_edit);
		hiddenSwitch = (Switch)view.findViewById(R.id.base_wifi_self_switch);
		// Custom track and thumb drawables need API 16, so older devices keep the default look;
		// the thumb starts gray to match the off state.
		if(Build.VERSION.SDK_INT >= 16){
			hiddenSwitch.setTrackDrawable(getResources().getDrawable(R.drawable.checkbox_bg_off));
			hiddenSwitch.setThumbDrawable(getResources().getDrawable(R.drawable.checkbox_thumb_gray));
		}
		
		channelNum = (TextView) view.findViewById(R.id.channel_mode_text);
		for (int i = 0; i < channels.length; i++) {
			if(i == 0){
				channels[i] = "自动";
			}else{
				channels[i] = i+"";
			}
		}
		RelativeLayout channelItem = (RelativeLayout) view.findViewById(R.id.channel_item);
		channelItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ChannelListView channelView = new ChannelListView();
				// The picker gets the labels, the current value and channelHandler, which receives
				// the pick.
				channelView.showBottomView(v, channels, channelValuse, channelHandler,null,null);
			}
		});
		// The form is filled here only if the new info object already reports a hidden value;
		// otherwise it waits for the info reply.
		if(mNetworkInfo.getWifiHidden() != null){
			mWifiStatus = mNetworkInfo.getEnable();
			mWifiName = mNetworkInfo.getWifiName();
			mWifiPwd = mNetworkInfo.getWifiPwd();
			mWifiHidden = mNetworkInfo.getWifiHidden();
			mWifiNameEdit.setText(mWifiName);
			mWifiPasswordEdit.setText(mWifiPwd);
			if(mWifiHidden.equals("false")){
				hiddenSwitch.setChecked(false);
				if(Build.VERSION.SDK_INT >= 16){
					hiddenSwitch.setThumbDrawable(getResources().getDrawable(R.drawable.checkbox_thumb_gray));
				}
			}else{
				hiddenSwitch.setChecked(true);
				if(Build.VERSION.SDK_INT >= 16){
					hiddenSwitch.setThumbDrawable(getResources().getDrawable(R.drawable.checkbox_thumb_blue));
				}
			}
		}
		mSaveBtn = (LinearLayout)view.findViewById(R.id.base_setting_save_btn);
		mSaveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mNewWifiName = mWifiNameEdit.getText().toString();
				String pwd = mWifiPasswordEdit.getText().toString();
				// Checks run in order and stop at the first failure: empty name, name over 30
				// characters, then a password shorter than 8 or longer than 32, so a valid name
				// with a 7-character password is still rejected.
				if(TextUtils.isEmpty(mNewWifiName)){
					Toast.makeText(getActivity(), "WiFi名字不能为空!", Toast.LENGTH_SHORT).show();
				}else if(mNewWifiName.length() > 30){
					Toast.makeText(getActivity(), "名字最多只能为30位!", Toast.LENGTH_SHORT).show();
				}else if(pwd.length()<8||pwd.length()>32){
					Toast.makeText(getActivity(), getResources().getString(R.string.router_password_empty), Toast.LENGTH_SHORT).show();
				}else{
					//开始设置
					joValue = new JSONObject();
					try {
						joValue.put("wifi_ssid", mNewWifiName);
						joValue.put("wifi_pwd", pwd);
						joValue.put("wifi_channal", channelValuse+"");
						// Enable and hidden come from fields rather than the form, so they hold
						// whatever the last reply or switch change set.
						joValue.put("wifi_enable", mWifiStatus);
						joValue.put("wifi_hidden",mWifiHidden);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Nothing is sent unless the confirm button is pressed; cancel has no
					// listener.
					Alert.show(getActivity(), "确定修改WiFi设置吗？", "修改后，将会重启WiFi，10秒后网络才能恢复正常，您可能需要重新连接手机WiFi。", 
							"取消", null,
							"确定", setListener);
				}
			}
		});
		return view;
	}
	private DialogInterface.OnClickListener setListener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Sends joValue as the wifi parameter, and the reply goes to handler.
			NetWorkService.getInstance().sendToLYB(Configs.sCurrentDevice, "router.set.info", handler,new Parameter("wifi", joValue));
		}
	};
	private void setHiddenSwitch(){
			// Each call replaces the earlier listener, so repeated calls still leave one.
			hiddenSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// The thumb colour follows the state: blue when hidden is on, gray when off.
					if (isChecked) {
						mWifiHidden = "true";
						if(Build.VERSION.SDK_INT >= 16){
							hiddenSwitch.setThumbDrawable(getResources().getDrawable(R.drawable.checkbox_thumb_blue));
						}
					} else {
						if(Build.VERSION.SDK_INT >= 16){
							hiddenSwitch.setThumbDrawable(getResources().getDrawable(R.drawable.checkbox_thumb_gray));
						}
						mWifiHidden = "false";
					}
				}
			});
	}
}
