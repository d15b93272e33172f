/*
 * Serializable bean for one speed-test item. The tasks read url, name and meter_type from it to
 * choose and run a test. While running they write state, achieve_size and execute_time into the
 * same object, so whoever holds it can read the progress.
 */
package com.youku.luyoubao.speedmeter.entity;

import java.io.Serializable;

public class SpeedInfo implements Serializable {

	/**
	 * Fixed so serialized instances stay readable while the field set stays compatible.
	 */
	private static final long serialVersionUID = 4356589701723201124L;
	private String url ;
	private String name ;
	/**
	 * Download tasks run for 1 or 4 and upload tasks for 2; any other value makes execute return
	 * without doing anything.
	 */
	private int meter_type ;  //测试项目
	/**
	 * Overwritten with every event code a task sends, so it holds only the latest event.
	 */
	private int state ;       //完成状态
	private long totle_size ; //总大小
	/**
	 * Running byte count: bytes read so far on download, or the callback's upload_size on upload.
	 */
	private long achieve_size ;  //当前进度
	private long speed ;      //瞬时速度
	private long execute_time ; //执行时间
	public int getMeter_type() {
		return meter_type;
	}
	public void setMeter_type(int meter_type) {
		this.meter_type = meter_type;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	public long getTotle_size() {
		return totle_size;
	}
	public void setTotle_size(long totle_size) {
		this.totle_size = totle_size;
	}
	public long getAchieve_size() {
		return achieve_size;
	}
	public void setAchieve_size(long achieve_size) {
		this.achieve_size = achieve_size;
	}
	public void setSpeed(long speed){
		this.speed = speed ;
	}
	
	public long getSpeed(){
		return speed ;
	}
	
	public void setUrl(String url){
		this.url = url ;
	}
	
	public String getUrl(){
		return url ;
	}
	
	public void setExecute_time(long execute_time){
		this.execute_time = execute_time ;
	}
	
	public long getExecute_time(){
		return execute_time  ;
	}
	
	public void setName(String name){
		this.name = name ;
	}
	
	public String getName(){
		return name ;
	}
}
