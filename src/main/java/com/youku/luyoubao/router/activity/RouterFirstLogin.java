/*
 * Shows a first-login screen with the current device's name and an agreement checkbox. The enter
 * button opens RouterConfigStepOne only while agreeRule is true, and the close and cancel buttons
 * just finish the screen. The checkbox listener keeps agreeRule and the button text color in step.
 * Tapping the agreement text opens YouCoinWebActivity with a URL read from ConfigManager.
 */
package com.youku.luyoubao.router.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youku.assistant.R;
import com.youku.luyoubao.base.BaseActivity;
import com.youku.luyoubao.base.Configs;
import com.youku.luyoubao.manager.ConfigManager;
import com.youku.luyoubao.youcoin.YouCoinWebActivity;

public class RouterFirstLogin extends BaseActivity{
	
	/**
	 * Starts true, so the enter button works until the checkbox is cleared; the listener changes
	 * it only when the checked state changes.
	 */
	private Boolean agreeRule = true;
	private LinearLayout enterBtn;

    private TextView loginBtnText;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.router_first_login_activity);
		TextView title = (TextView) findViewById(R.id.title_label);
		title.setText("路由宝");
		init();
	}
	
	private void init(){
		TextView deviceName = (TextView) findViewById(R.id.device_name_text);
        loginBtnText = (TextView) findViewById(R.id.login_btn_text);
		deviceName.setText(Configs.sCurrentDevice.getName());
		enterBtn = (LinearLayout) findViewById(R.id.router_first_login_btn);
		enterBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With agreement off the tap does nothing, and only the text color marks the
				// disabled state.
				if(agreeRule){
					Intent intent = new Intent();
					intent.setClass(RouterFirstLogin.this, RouterConfigStepOne.class);
					startActivity(intent);
				}
			}
		});
		ImageButton leftBtn = (ImageButton) findViewById(R.id.title_left);
		// The title bar hides its left button and shows the right one as a close button that
		// finishes this screen.
		leftBtn.setVisibility(View.GONE);
		ImageButton closeBtn = (ImageButton) findViewById(R.id.title_right);
		closeBtn.setVisibility(View.VISIBLE);
		closeBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
            	finish();
            }
        });
		LinearLayout cancelBtn = (LinearLayout) findViewById(R.id.router_cancel_lay_btn);
		cancelBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
            	finish();
            }
        });
		CheckBox checkBow = (CheckBox)findViewById(R.id.router_password_check);
		checkBow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				agreeRule = isChecked;
                // The text is white while agreed and takes the first_login_text color while not.
                if(agreeRule){
                    loginBtnText.setTextColor(getResources().getColor(R.color.white));
                }else{
                    loginBtnText.setTextColor(getResources().getColor(R.color.first_login_text));
                }
			}
		});
		TextView agreeText = (TextView) findViewById(R.id.agree_text);
		agreeText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Passes a null url when the config has no "lyb_user_agreement_url" entry.
				intent.putExtra("url", ConfigManager.getInstance().getString("lyb_user_agreement_url", null));
				intent.setClass(RouterFirstLogin.this, YouCoinWebActivity.class);
				startActivity(intent);
			}
		});
	}
	
    @Override
    protected void finishSelf() {
        Log.e("BroadcastReceiver", getLocalClassName());
        finish();
    }
}
