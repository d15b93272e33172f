/*
 * A router setup screen where the user binds an account to the router or skips ahead to step
 * three. A save click checks both fields and sends router.bind.youkuser with the device peer id,
 * the app version, the account and the password. It then opens step three at once, and the reply
 * reaches handler later. If RouterInfo already holds a bound name other than the fixed label, the
 * account form is hidden and that name is shown instead.
 */
package com.youku.assistant.router.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.youku.assistant.R;
import com.youku.assistant.base.BaseActivity;
import com.youku.assistant.base.Configs;
import com.youku.assistant.manager.SystemManager;
import com.youku.assistant.network.NetWorkService;
import com.youku.assistant.network.Parameter;
import com.youku.assistant.router.bean.RouterInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class RouterBindAccount extends BaseActivity{
	
	/**
	 * Input fields for the account and password; their text is copied into mAccount and mPassword
	 * on each save click.
	 */
	private EditText mAccountEdit;
	private EditText mPwdEdit;
	private String mAccount;
	private String mPassword;
	private SystemManager systemManager;
	/**
	 * Receives the bind reply. The reply never decides which screen comes next.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			// Step three is already open, so a bind that the router refuses or that fails is told
			// by a toast.
			String code = "false";
			// Only what == 0 carries a body to parse. Any other value keeps the default false, and
			// so does a body that is not JSON or has no code; all of these end in the toast.
			if (msg.what == 0) {
				try {
					code = new JSONObject(msg.obj.toString()).getString("code");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (!"true".equals(code)) {
				showToast("绑定失败");
			}
		};
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.router_bind_account);
		TextView view = (TextView) this.findViewById(R.id.r_config_title);
		view.setText(R.string.router_deploy_title);
		systemManager = SystemManager.getInstance();
		// init has to run after setContentView, because it looks up every view by id in that
		// layout.
		init();
	}
	
	private void init() {
		mAccountEdit = (EditText) this.findViewById(R.id.youku_account_edit);
		mPwdEdit = (EditText) this.findViewById(R.id.youku_pwd_edit);
		TextView skipYoukuAccount = (TextView) this.findViewById(R.id.skip_youku_account);
		
		CheckBox youkuPassword = (CheckBox) this.findViewById(R.id.youku_password_check);
		youkuPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// The visible-password variation shows the typed text; unchecking the box
					// returns to masked input.
					mPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					mPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		});
		
		
		// Any bound name other than this fixed label replaces the account form with a row that
		// shows that name.
		if(!RouterInfo.getInstance().getBindUsername().equals("绑定优酷用户")){
			LinearLayout editLay = (LinearLayout) this.findViewById(R.id.youku_edit_lay);
			editLay.setVisibility(View.GONE);
			LinearLayout layout = (LinearLayout)this.findViewById(R.id.youku_bind_name);
			layout.setVisibility(View.VISIBLE);
			TextView nameText = (TextView)this.findViewById(R.id.bind_name);
			nameText.setText(RouterInfo.getInstance().getBindUsername());
 		}
		
		TextView backStepOne = (TextView) this.findViewById(R.id.back_step_one);
		backStepOne.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Starts a fresh step one and finishes this screen, so going back from step one
				// does not land here again.
				Intent intent = new Intent();
				intent.setClass(RouterBindAccount.this, RouterConfigStepOne.class);
				RouterBindAccount.this.startActivity(intent);
				RouterBindAccount.this.finish();
			}
		});
		
		ImageButton backBtn = (ImageButton) this.findViewById(R.id.router_config_back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RouterBindAccount.this.finish();
			}
		});
		
		LinearLayout saveBtn = (LinearLayout) this.findViewById(R.id.youku_save_btn);
		saveBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mAccount = mAccountEdit.getText().toString();
				mPassword = mPwdEdit.getText().toString();
				// The account is checked before the password, so with both empty only the account
				// message shows and nothing is sent.
				if (TextUtils.isEmpty(mAccount)) {
					Toast.makeText(RouterBindAccount.this, RouterBindAccount.this.getResources().getString(R.string.router_account_empty), Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(mPassword)) {
					Toast.makeText(RouterBindAccount.this, RouterBindAccount.this.getResources().getString(R.string.router_password_empty), Toast.LENGTH_SHORT).show();
				} else {
					
					// The request goes to Configs.sCurrentDevice with pid, version, username and
					// password, and the reply is delivered to handler.
					NetWorkService.getInstance().send(Configs.sCurrentDevice, "router.bind.youkuser", handler,new Parameter("pid", Configs.sCurrentDevice.getPeerid()	),
							new Parameter("version", getAppVersion()	),new Parameter("username", mAccount	),new Parameter("password", mPassword));
					
					// Step three opens without waiting for the reply, and this screen stays below
					// it in the back stack.
					Intent intent = new Intent();
					intent.setClass(RouterBindAccount.this, RouterConfigStepThree.class);
					RouterBindAccount.this.startActivity(intent);
				}
				
			}
		});
		
		
		
		// Skipping opens step three with no bind request. Like save, it puts no ssid_name extra,
		// so step three's WiFi name field starts empty.
		skipYoukuAccount.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(RouterBindAccount.this, RouterConfigStepThree.class);
				RouterBindAccount.this.startActivity(intent);
			}
		});
	}

	
	/**
	 * Reads versionName for this app's own package. If the lookup throws NameNotFoundException,
	 * the empty string is returned and sent as version.
	 */
	public String getAppVersion() {
		
		PackageManager pm = this.getPackageManager();
		String packVerName = "";
		PackageInfo packinfo;
		try {
			packinfo = pm.getPackageInfo(this.getPackageName(), 0);
			packVerName = packinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return packVerName;
	}

	/**
	 * Logs this activity's local class name at error level, then finishes it.
	 */
	@Override
	protected void finishSelf() {
		Log.e("BroadcastReceiver", getLocalClassName());
		this.finish();
	}
}
