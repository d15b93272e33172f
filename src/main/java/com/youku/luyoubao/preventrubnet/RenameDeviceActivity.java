/*
 * Edits a device's remark name and returns it to the caller. onCreate reads the name, ip and mac
 * extras, and only the name is shown, with the cursor placed after it. save returns the edited
 * name together with the row index under result code 500.
 */
package com.youku.luyoubao.preventrubnet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.youku.assistant.R;
import com.youku.luyoubao.base.WindowActivity;

public class RenameDeviceActivity extends WindowActivity {

	private TextView title;
	private EditText inputName;
	private String deviceName;
	private String deviceIp;
	private String deviceMac;
	private int index;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prevent_rename);
		initIntentData();
		initView();
	};

	void initView() {
		title = (TextView) findViewById(R.id.title_label);
		title.setText("备注");
		inputName = (EditText) findViewById(R.id.name);
		inputName.setText(deviceName);
		String temp = inputName.getText().toString();
		inputName.setSelection(temp.length());

	}

	void initIntentData() {
		Intent intent = getIntent();
		deviceName = intent.getStringExtra("name");
		deviceIp = intent.getStringExtra("ip");
		deviceMac = intent.getStringExtra("mac");
		// Defaults to -1 when the caller passed no index; the value is echoed back unchanged.
		index=intent.getIntExtra("index", -1);
	}

	public void save(View v) {
		String remarkName = inputName.getText().toString();
		// An empty name keeps the screen open and refocuses the field instead of returning.
		if (remarkName == null || "".equals(remarkName)) {
			Toast.makeText(RenameDeviceActivity.this, "备注名称不能为空",
					Toast.LENGTH_SHORT).show();
			inputName.requestFocus();
		} else {
			Intent intent = new Intent();
			intent.putExtra("name", remarkName);
			intent.putExtra("index", index);
			setResult(500, intent);
			finish();
		}
	}

	/**
	 * Finishing without setResult leaves the caller with RESULT_CANCELED, so the name is not
	 * changed.
	 */
	@Override
	public void backBtnClickHandle(View v) {
		finish();
	}

}
