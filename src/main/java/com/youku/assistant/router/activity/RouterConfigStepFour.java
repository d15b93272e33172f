/*
 * The last router setup screen: it asks the user to reconnect to the WiFi network named by the
 * wifi_name extra, and its button leads to the home screen.
 */
package com.youku.assistant.router.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youku.assistant.HomeActivity;
import com.youku.assistant.R;
import com.youku.assistant.base.BaseActivity;

public class RouterConfigStepFour extends BaseActivity{
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.router_config_step_four);
		TextView view = (TextView) this.findViewById(R.id.r_config_title);
		
		String wifiName = this.getIntent().getStringExtra("wifi_name");
		init(wifiName);
	}
	
	private void init(String name) {
		
		TextView wifiName = (TextView) this.findViewById(R.id.set_wifi_name);
		// String concatenation turns a missing wifi_name extra into the text null.
		wifiName.setText("请重新连接WiFi: "+name);
		
		LinearLayout enterSettingsBtn = (LinearLayout) this.findViewById(R.id.router_conn_wifi_btn);
		enterSettingsBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Starts HomeActivity and finishes this screen, which ends the setup flow here.
				intent.setClass(RouterConfigStepFour.this, HomeActivity.class);
				RouterConfigStepFour.this.startActivity(intent);
				RouterConfigStepFour.this.finish();
			}
		});
		
		ImageButton backBtn = (ImageButton) this.findViewById(R.id.router_config_back);
		backBtn.setVisibility(View.GONE);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RouterConfigStepFour.this.finish();
			}
		});
	}

}
