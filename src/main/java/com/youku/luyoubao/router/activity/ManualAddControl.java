/*
 * Collects a device name and MAC address, validates them, and returns them to the caller as a
 * ControlDevice. The title-bar back button closes the screen. The save button runs checkData,
 * which on success puts the device in the launching Intent under "data" and finishes with result
 * code 400.
 */
package com.youku.luyoubao.router.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.youku.assistant.R;
import com.youku.luyoubao.base.WindowActivity;
import com.youku.luyoubao.router.model.ControlDevice;
import com.youku.luyoubao.view.ClearEditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * @描述 设备手动添加界面
 * 
 */
public class ManualAddControl extends WindowActivity implements View.OnClickListener
{
	private ImageButton back;
	private TextView title;
	private ClearEditText deviceName;
	private ClearEditText deviceMac;
	private Button save;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manual_add_control);
		initView();
	}

	void initView()
	{
		back = (ImageButton) findViewById(R.id.title_left);
		back.setOnClickListener(this);
		title = (TextView) findViewById(R.id.title_label);
		title.setText("手动添加");
		deviceName = (ClearEditText) findViewById(R.id.device_name);
		deviceMac = (ClearEditText) findViewById(R.id.device_mac);
		save = (Button) findViewById(R.id.save_btn);
		save.setOnClickListener(this);

	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		switch (id)
		{
			case R.id.title_left:
				finish();
				break;
			case R.id.save_btn:
				checkData();
				break;
			default:
		}
	}

	/**
	 * Checks run in order: name, then MAC presence, then MAC format, and only the first failing
	 * field gets a toast, setShakeAnimation(3) and focus. The pattern requires exactly six
	 * two-digit hex groups joined by colons, in either case. For example "0a:1B:2c:3D:4e:5F"
	 * passes, while dashes, single-digit groups or surrounding spaces fail.
	 */
	private void checkData()
	{
		String name = deviceName.getText().toString();
		String mac = deviceMac.getText().toString();
		String reg = "^[A-Fa-f0-9]{2}(:)[A-Fa-f0-9]{2}(:)[A-Fa-f0-9]{2}(:)[A-Fa-f0-9]{2}(:)[A-Fa-f0-9]{2}(:)[A-Fa-f0-9]{2}$";

		Pattern pattern = Pattern.compile(reg);
		Matcher matcher = pattern.matcher(mac);
		boolean ismac = matcher.matches();
		if (name != null && !name.equals(""))
		{
			if (mac != null && !mac.equals(""))
			{
				if (ismac)
				{
					ControlDevice device = new ControlDevice();
					device.setMac(mac);
					device.setName(name);
					// The launching Intent is reused as the result, so any extras it already
					// carried go back with the device.
					Intent intent = getIntent();
					intent.putExtra("data", device);
					setResult(400, intent);
					finish();
				}
				else
				{
					showToast("设备MAC地址格式不正确");
					deviceMac.setShakeAnimation(3);
					deviceMac.requestFocus();
				}
			}
			else
			{
				showToast("设备MAC地址不能为空");
				deviceMac.setShakeAnimation(3);
				deviceMac.requestFocus();
			}
		}
		else
		{
			showToast("设备名称不能为空");
			deviceName.setShakeAnimation(3);
			deviceName.requestFocus();
		}
	}
}
