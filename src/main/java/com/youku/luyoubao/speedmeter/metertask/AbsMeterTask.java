/*
 * Base for a speed-measuring job run as a Runnable: run() hands off to the subclass's execute.
 * Progress goes out through onEventNotify to an optional listener. A per-task Timer paces UI
 * refreshes through updateSpeed, and mFinishTag lets cancel or a time limit stop the work.
 */
package com.youku.luyoubao.speedmeter.metertask;

import com.youku.luyoubao.speedmeter.MeterEventListener;
import com.youku.luyoubao.speedmeter.Timer;
import com.youku.luyoubao.speedmeter.entity.SpeedInfo;

public abstract class AbsMeterTask implements Runnable{
	
	protected SpeedInfo mInfo ;
	protected MeterEventListener mListener ;
	/**
	 * Set by cancel, by setToFinishTag, or by a subclass when its time limit is reached.
	 */
	protected boolean mFinishTag ;
	private Timer timer_ui ;
	
	public AbsMeterTask(SpeedInfo info){
		mInfo = info ;
	}
	
	public void run(){
		 execute();
	}
	
	protected abstract void execute() ;
	
	protected abstract void onEventNotify(int event) ;
	
	public void setMeterEventListener(MeterEventListener l){
		this.mListener = l ;
	}
	
	public void setToFinishTag(boolean tag){
		mFinishTag = tag ;
	}
	
	public boolean getToFinishTag(){
		return mFinishTag ;
	}
	
	public SpeedInfo getSpeedInfo(){
		return mInfo ;
	}
	
	public void setTimer_ui(Timer timer_ui) {
		this.timer_ui = timer_ui;
	}

	public Timer getTimer_ui() {
		return timer_ui;
	}
	
	public abstract void cancel() ;
	
	/**
	 * 返回true刷新界面 ，返回false不刷新界面
	 */
	protected boolean updateSpeed(Timer timer ){
		boolean ret = true ;
		// With no timer, every call asks for a refresh.
		if(timer == null){
			ret = true ;
		}else{
			// Running time is updated on every call. The last-read time moves only when
			// timer.action accepts the gap, so the gap keeps growing over rejected calls until one
			// is accepted.
			long cReadTime = System.currentTimeMillis();
			timer.setRunningTime(cReadTime - timer.getStartTime());
			ret = timer.action(cReadTime
					- timer.getLastReadTime());
			if (ret) {
				timer.refresh();
				timer.setLastReadTime(cReadTime);
			}
		}
		return ret ;
	}
}
