/*
 * Shows the add-remote-control screen and inflates one of two ViewStubs based on the "seleted"
 * intent extra. Mode 0 gives name and MAC input fields; any other value inflates the device view
 * instead.
 */
package com.youku.luyoubao.router.activity;

import android.os.Bundle;
import android.view.ViewStub;
import android.widget.EditText;

import com.youku.assistant.R;
import com.youku.luyoubao.base.WindowActivity;

/**
 * 添加遥控器
 * 
 */
public class AddRouterControl extends WindowActivity {

	private EditText input_name;
	private EditText input_mac;
	private int seletedMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_control);
		initView();
	}

	private void initView() {
		// A missing extra defaults to 0, which selects the input form.
		seletedMode = getIntent().getIntExtra("seleted", 0);
		if (seletedMode == 0) {
			initControlInputView();
		} else {
			initControlDeviceView();
		}
	}

	private void initControlInputView() {
		ViewStub input = (ViewStub) findViewById(R.id.add_to_input);
		input.inflate();
		input_name = (EditText) findViewById(R.id.input_name);
		input_mac = (EditText) findViewById(R.id.input_mac);
	}

	private void initControlDeviceView() {
		ViewStub device = (ViewStub) findViewById(R.id.add_to_device);
		device.inflate();
	}
}
