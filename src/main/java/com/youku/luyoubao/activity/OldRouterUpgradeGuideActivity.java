/*
 * Shows the old-router upgrade guide layout and titles it with the name of the Device passed as
 * the device extra. That extra must be present, because its name is read without a check.
 */
package com.youku.luyoubao.activity;

import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.TextView;

import com.youku.assistant.R;
import com.youku.luyoubao.base.WindowActivity;
import com.youku.luyoubao.model.Device;

/**
 * 老路由宝升级引导界面
 * 
 */

public class OldRouterUpgradeGuideActivity extends WindowActivity{

	private Device mDevice;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oldrouter_upgrade_guide);

		backButton = (ImageButton) findViewById(R.id.title_left);
		titleText = (TextView) findViewById(R.id.title_label);
		mDevice = (Device) getIntent().getSerializableExtra("device");

		titleText.setText(mDevice.getName());
	}


}
