/*
 * TextView that runs a 60-step countdown. start sets the count and schedules CountdownRunnable one
 * second later on this view's Handler. stop removes that task and resets the display to disabled
 * with 0. Every text change goes through updateText, which posts a TextUpdateRunnable instead of
 * setting the text directly.
 */
package com.youku.usercenter.passport.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.youku.usercenter.passport.R;

public class CountingText extends TextView {
	int countdown;
	Runnable countdownTask;
	String defaultText;

	boolean counting = false;
	Handler handler;

	public CountingText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	public CountingText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public CountingText(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		handler = new Handler();
		setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.passport_counting_text_size));
		setIncludeFontPadding(false);

		countdownTask = new CountdownRunnable(this);
		// Each constructor ends in the stopped state, so a new view shows the disabled zero state
		// until start is called.
		stop();
	}

	final void updateText(final boolean enabled, final int countdown) {
		handler.post(new TextUpdateRunnable(this, enabled, countdown));
	}

	
	/**
	 * 开始倒数
	 */
	public void start() {
		counting = true;
		countdown = 60;
		updateText(true, countdown);

		handler.postDelayed(countdownTask, 1000);// a task in 1s after
	}

	public void stop() {
		handler.removeCallbacks(countdownTask);// cancel the task

		counting = false;
		updateText(false, 0);
	}

	public boolean isCounting() {
		return counting;
	}

	/**
	 * Unlike stop, this only cancels the pending tick: counting stays true and the text is left
	 * unchanged.
	 */
	public void cancelTick() {
		handler.removeCallbacks(countdownTask);
	}

	/**
	 * {设定默认文字}
	 * 
	 * @param text
	 */
	public void setDefaultText(String text) {
		defaultText = text;
	}
}
