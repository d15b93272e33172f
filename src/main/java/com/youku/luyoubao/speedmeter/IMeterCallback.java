/*
 * Receives the SpeedInfo that MeterTaskManager builds for each reported meter state.
 */
package com.youku.luyoubao.speedmeter;

public interface IMeterCallback
{
	public void onMeterCallback(Object obj);
}
