/*
 * Changes the router's admin password. commitBtnHandle validates both fields and sends
 * "router.set.admin". commitResultHandler passes the reply to commitHandle. When the reply
 * succeeds, commitHandle marks the current device offline and logged out, then shows an alert
 * whose button opens RouterLoginActivity and closes this screen.
 */
package com.youku.assistant.router.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.youku.assistant.HomeActivity;
import com.youku.assistant.R;
import com.youku.assistant.base.Configs;
import com.youku.assistant.base.WindowActivity;
import com.youku.assistant.common.Alert;
import com.youku.assistant.manager.DeviceListManager;
import com.youku.assistant.model.Device;
import com.youku.assistant.network.Parameter;

import org.json.JSONException;
import org.json.JSONObject;

public class RouterManagerAdmin extends WindowActivity{
	
	private EditText oldPwdInput, newPwdInput;
	private CheckBox showPwdCkb;
	private TextView errorTxt;
	
	private Handler commitResultHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.router_manager_admin);
		
		backButton = (ImageButton) this.findViewById(R.id.title_left);
		titleText = (TextView) findViewById(R.id.title_label);
		homeButton = (ImageButton) findViewById(R.id.title_right);
		titleText.setText("修改管理密码");
		
		oldPwdInput = (EditText) findViewById(R.id.oldpwd_input);
		newPwdInput = (EditText) findViewById(R.id.newpwd_input);
		showPwdCkb = (CheckBox) findViewById(R.id.showpwd_ckb);
		errorTxt = (TextView) findViewById(R.id.error_txt);
		
		// Created in onCreate, so commitHandle runs on that thread and can update the input fields
		// and show dialogs.
		commitResultHandler = new Handler() {
			@Override
            public void handleMessage(Message msg) {
				commitHandle(msg.obj);
			}
		};
		
		// Switches both fields together between visible and masked password input, so they never
		// differ.
		showPwdCkb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					oldPwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					newPwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}
				else {
					oldPwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					newPwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
			
		});
		
	}

	/**
	 * Takes a View argument, matching the signature Android uses for click handlers named in
	 * layouts. Checks run in order and stop at the first failure, leaving its message in errorTxt.
	 */
	public void commitBtnHandle(View source) {
		errorTxt.setText("");
		String oldpwd = oldPwdInput.getText().toString();
		// toString() on the field text does not return null here, so in practice this branch
		// catches an empty field.
		if (oldpwd == null || "".equals(oldpwd)) {
			errorTxt.setText("请输入原密码！");
			return ;
		}
		String newpwd = newPwdInput.getText().toString();
	    if (newpwd==null || "".equals(newpwd)) {
	    	errorTxt.setText("请输入新密码！");
			return ;
		}
	    // Lengths from 8 to 32 inclusive pass. A 7-character password is rejected and a
	    // 32-character one is accepted. Both range checks show the same message.
	    if (oldpwd.length() < 8 || oldpwd.length() > 32) {
	    	errorTxt.setText(getContext().getResources()
					.getString(R.string.router_password_empty));
			return ;
		}
	    if (newpwd.length() < 8 || newpwd.length() > 32) {
	    	errorTxt.setText(getContext().getResources()
					.getString(R.string.router_password_empty));
			return ;
		}
	    // The screen has a single new-password field, so that value is sent as both newpwd1 and
	    // newpwd2.
	    netWorkService.send(Configs.sCurrentDevice, "router.set.admin", commitResultHandler, 
				new Parameter("oldpwd", oldpwd), new Parameter("newpwd1", newpwd), new Parameter("newpwd2", newpwd));
	}
	
	/**
	 * Passes peer id, name and from_to = 1 to RouterLoginActivity, then finishes so that Back does
	 * not return to the password form.
	 */
	private DialogInterface.OnClickListener loginListener  = new DialogInterface.OnClickListener() {  
        public void onClick(DialogInterface dialog, int which) 
        {
        	Intent intent = new Intent();
			intent.putExtra("pid", Configs.sCurrentDevice.getPeerid());
			intent.putExtra("name", Configs.sCurrentDevice.getName());
			
			intent.putExtra("from_to", 1);
			intent.setClass(RouterManagerAdmin.this, RouterLoginActivity.class);
			startActivity(intent);
			finish();
        }  
    };
    private DialogInterface.OnClickListener onClickDlgCancel = new DialogInterface.OnClickListener() {  
        public void onClick(DialogInterface dialog, int which) {  
        	dialog.cancel();
        }  
    };
    
	private void commitHandle(Object obj) {
		if (obj != null) {
			String str = obj.toString();
			try {
				JSONObject jo = new JSONObject(str);
				// The code is compared as text. org.json's getString also returns the text form of
				// a numeric 0.
				if ("0".equals(jo.getString("code"))) {
					oldPwdInput.setText("");
					newPwdInput.setText("");
					// Clears the local session: the device is marked offline with state 0 and no
					// HTTP URL, the change is pushed to DeviceListManager, and the login map entry
					// is set to false, so the old login is not reused.
					Device device = Configs.sCurrentDevice;
					device.setInfo("离线");
					device.setState(0);
					device.setHttpUrl(null);
					DeviceListManager.getInstance().upLoadMyDevice(device);
					HomeActivity.mRouterLoginState.put(device.getPeerid(), false);
					
					Alert.show(this, "操作提示", "管理密码修改成功，请重新登录路由宝！", "确定", loginListener);
				}
				else {
					// If "errmsg" is missing, getString throws a JSONException, which is only
					// printed, and no toast appears.
					showToast(jo.getString("errmsg"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
