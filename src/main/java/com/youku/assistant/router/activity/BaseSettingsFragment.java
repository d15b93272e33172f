/*
 * Lets the user edit the router's Wi-Fi name, password and hidden flag and send them to the
 * current device. Initial values come from the shared WifiInfo singleton, and the switch only
 * changes a local string until save. Save checks the input and sends a router.set.wifi request
 * whose reply arrives on the handler. If the router accepts, the handler updates the shared device
 * and Wi-Fi state; either way it then broadcasts finish.router.action and closes the host
 * activity.
 */
package com.youku.assistant.router.activity;

import android.content.Intent;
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
import android.widget.Switch;
import android.widget.Toast;

import com.youku.assistant.HomeActivity;
import com.youku.assistant.R;
import com.youku.assistant.base.Configs;
import com.youku.assistant.manager.DeviceListManager;
import com.youku.assistant.network.NetWorkService;
import com.youku.assistant.network.Parameter;
import com.youku.assistant.router.bean.WifiInfo;
import com.youku.assistant.view.BaseFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseSettingsFragment extends BaseFragment {

	private EditText mWifiNameEdit;
	private EditText mWifiPasswordEdit;
	private LinearLayout mSaveBtn;
	private String mWifiStatus="";
	private String mNewWifiName="";
	private String mWifiName="";
	private String mWifiPwd="";
	private String mSignalpath="";
	
	private String mWifiHidden=null;
	private String mStrengthMode=null;
	private String mGuestMode=null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.base_settings_layout, null,false);
		
		mWifiStatus=WifiInfo.getInstance().getmWifiStatus();
		mWifiName=WifiInfo.getInstance().getmWifiName();
		mWifiPwd=WifiInfo.getInstance().getmWifiPwd();
		mWifiHidden=WifiInfo.getInstance().getmWifiHidden();
		mSignalpath=WifiInfo.getInstance().getmSignalpath();
		
		mWifiNameEdit=(EditText) view.findViewById(R.id.base_wifi_name_edit);
		mWifiNameEdit.setText(mWifiName);
		mWifiPasswordEdit=(EditText) view.findViewById(R.id.base_wifi_pwd_edit);
		mWifiPasswordEdit.setText(mWifiPwd);
		mSaveBtn=(LinearLayout)view.findViewById(R.id.base_setting_save_btn);
		
		Switch wifi_hidden=(Switch) view.findViewById(R.id.base_wifi_self_switch);
		// Only the exact string "false" leaves the switch off; any other value turns it on.
		if(mWifiHidden.equals("false")){
			wifi_hidden.setChecked(false);
		}else{
			wifi_hidden.setChecked(true);
		}
		
		wifi_hidden.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
		    @Override
		    public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
		        // 当按钮被点击的时候，触发该函数
		    	if (isChecked){
		    		// Stored as the string "true" or "false", the same form the request sends and
		    		// WifiInfo keeps.
		    		mWifiHidden="true";
		    	}else{
		    		mWifiHidden="false";
		    	}
		    }
		});
		
		mSaveBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mNewWifiName=mWifiNameEdit.getText().toString();
				String pwd = mWifiPasswordEdit.getText().toString();
				
				// Checks run in order, name first: an empty name or one over 30 characters stops
				// the save. The password must then be 8 to 32 characters inclusive, so an empty or
				// 7-character password shows the password toast, while a 32-character one is sent.
				if(TextUtils.isEmpty(mNewWifiName)){
					Toast.makeText(getActivity(), "WiFi名字不能为空!", Toast.LENGTH_SHORT).show();
				}else if(mNewWifiName.length()>30){
					Toast.makeText(getActivity(), "名字最多只能为30位!", Toast.LENGTH_SHORT).show();
				}else if(pwd.length()>=8&&pwd.length()<=32){
					//save
					NetWorkService.getInstance().send(Configs.sCurrentDevice,"router.set.wifi" , handler, new Parameter("name", mNewWifiName)
					,new Parameter("pwd", pwd)
					,new Parameter("status", mWifiStatus)
					,new Parameter("hidden", mWifiHidden)
					,new Parameter("signalpath", Integer.valueOf(0)));
				} else {
					// error
					Toast.makeText(getActivity(),getResources().getString(R.string.router_password_empty),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		return view;
	}
	
	/**
	 * 网络请求设置回调
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only what == 0 is handled; other messages are ignored and the screen stays open.
			if (msg.what == 0) {
				String body = msg.obj.toString();
				
				try{
					JSONObject mJson= new JSONObject(body);
					// Any status other than the exact string "false" counts as success.
					String mStatus=mJson.getString("status");
					// On failure, neither the name nor hidden is taken. The device's SSID and the
					// shared Wi-Fi state change only after a successful reply.
					if(mStatus.equals("false")){
						Toast.makeText(getActivity(), "设置失败", Toast.LENGTH_SHORT)
						.show();
					}else{
						//防止waln名称和设备管理的不同
						Configs.sCurrentDevice.setSsid(mNewWifiName);
						DeviceListManager.getInstance().upLoadMyDevice(Configs.sCurrentDevice);
						HomeActivity.mWifiChangeTag=true;
						WifiInfo.getInstance().setmWifiHidden(mWifiHidden);
					}
				}catch(JSONException e){
					e.printStackTrace();
				}
				

				// Runs after the try block, so the broadcast and finish happen on success, on a
				// reported failure and on a JSON parse error alike.
				Intent intentBroad =new Intent();
				intentBroad.setAction("finish.router.action");
				getActivity().sendBroadcast(intentBroad); 
				getActivity().finish();				
			}
		}
	};

}
