/*
 * Shows a screen titled with the antenna-adjustment text; the title-bar back button and
 * finish(View), a public handler taking a View as layout onClick handlers do, both just close the
 * activity.
 */
package com.youku.luyoubao.router.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.youku.assistant.R;
import com.youku.luyoubao.base.WindowActivity;

public class DetectionSetRSSI extends WindowActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detection_setrssi_layout);
		((TextView) findViewById(R.id.title_label)).setText("如何调整天线");
		
	}
	
	@Override
	public void backBtnClickHandle(View v)
	{
		finish();
	}

	public void finish(View v)
	{
		this.finish();
	}
}
