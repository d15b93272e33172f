/*
 * Presents one switch for the router's guest Wi-Fi and sends each toggle to the current device.
 * onCreateView sets the switch from the mode held in WifiInfo before it attaches the listener, so
 * this first setChecked sends no request. Each later toggle stores "1" or "0" back into WifiInfo
 * and sends router.set.userwifi. The reply reaches handler, which hides the progress dialog and
 * shows a success or failure toast based on the reply's status field.
 */
package com.youku.assistant.router.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

import com.youku.assistant.R;
import com.youku.assistant.base.Configs;
import com.youku.assistant.common.Alert;
import com.youku.assistant.network.NetWorkService;
import com.youku.assistant.network.Parameter;
import com.youku.assistant.router.bean.WifiInfo;
import com.youku.assistant.view.BaseFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class UserWifiFragment extends BaseFragment {

	/**
	 * For msg.what 0, msg.obj is read as JSON text. A status of exactly "true" gives the success
	 * toast and any other string gives the failure toast. A missing status or malformed JSON only
	 * prints the stack trace, with no toast.
	 */
	private Handler handler = new Handler(){
    	public void handleMessage(Message msg) {
    		Alert.hideProcess();
    		switch (msg.what) {
			case 0:
				String content = msg.obj.toString();
				try {
					JSONObject json = new JSONObject(content);                 
		            String status = json.getString("status");    
		            if(status.equals("true")){
		            	// Duration 0 equals Toast.LENGTH_SHORT.
		            	Toast.makeText(getActivity(), "设置成功", 0).show();
		            }else{
		            	Toast.makeText(getActivity(), "设置失败", 0).show();
		            }
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}    		
    	};
    };
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mRoot = inflater.inflate(R.layout.user_wifi_layout, null, false);
		Switch mSwitch = (Switch)mRoot.findViewById(R.id.user_wifi_switch);
		// With no stored mode, the switch keeps the layout's default state.
		if(WifiInfo.getInstance().getmGuestMode() != null){
			
			// the mode is stored as "1"/"0" after a local change
			if(WifiInfo.getInstance().getmGuestMode().equals("true") || WifiInfo.getInstance().getmGuestMode().equals("1")){
				mSwitch.setChecked(true);
			}else{
				mSwitch.setChecked(false);
			}
		}
		mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				Log.e("youku","userwifi ");
				// Checked maps to 1 and unchecked to 0. The int is sent as guessMode, and its
				// string form is cached.
				int guessMode = 0;
				if(isChecked){
					guessMode = 1;
				}
				Alert.sendTask(getActivity());
				// WifiInfo is updated before the reply arrives, so reopening this screen shows the
				// requested state whatever the router answers.
				WifiInfo.getInstance().setmGuestMode(Integer.toString(guessMode));
				NetWorkService.getInstance().send(Configs.sCurrentDevice, "router.set.userwifi", handler, new Parameter("guessMode",guessMode));
			}
		});
		return mRoot;
	}

}
