/*
 * Holds a router's upload working-mode settings as plain fields with getters and setters: the
 * chosen mode codes, the upload value and whether it may change, today's blocking figures, the
 * automatic adjustment switch with its time window and target mode, and the fixed-mode texts. No
 * method validates or converts anything, so any int is accepted for the 0/1 flags and mode codes,
 * and the period begin and end stay as text for callers to parse.
 */
package com.youku.luyoubao.model;

public class YoukuRouterMakeMode {

	private String pid;
	/**
	 * Kept as a long while the other numeric fields are int; this class applies no unit or range
	 * to it.
	 */
	private long device_upload;// net_speed
	private int use_model;// 0 用户设置 1 按上传速度设置 2 按赚到的优币设置 3
							// 保持高速(保持最大上传速度)
	private int current_use_model;// 0 按上传速度设置 1 按赚到的优币设置
	private int device_upload_changeable;// 0不可改 1可改
	private int device_today_blocked;// 当日阻塞次数
	private int device_can_block;// 0不可阻塞 1可阻塞
	private int autoadjustSwich;// 0 自动调节开关关 1 自动调节开关开
	/**
	 * Stored as a time-of-day string and never parsed here, so a window that ends before it
	 * begins, such as 22:00 to 09:00, is not rejected.
	 */
	private String autoadjust_period_begin;// 自动模式调节开始时间 09:00
	private String autoadjust_period_end;// 自动模式调节结束时间 22:00
	private int autoadjustuse_model;// 自动模式调节后的工作模式 0 按照优币 1 按照网速
	private int fixedState;// 0 = 不是固定模式，1= 固定模式。
	private String fixed_type_desp;// 季节或假期等描述
	private String fixed_main_tip;// 主tip
	private String fixed_minor_tip;// 副tip

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public long getDevice_upload() {
		return device_upload;
	}

	public void setDevice_upload(long device_upload) {
		this.device_upload = device_upload;
	}

	public int getUse_model() {
		return use_model;
	}

	public void setUse_model(int use_model) {
		this.use_model = use_model;
	}

	public int getCurrent_use_model() {
		return current_use_model;
	}

	public void setCurrent_use_model(int current_use_model) {
		this.current_use_model = current_use_model;
	}

	public int getDevice_upload_changeable() {
		return device_upload_changeable;
	}

	public void setDevice_upload_changeable(int device_upload_changeable) {
		this.device_upload_changeable = device_upload_changeable;
	}

	public int getDevice_today_blocked() {
		return device_today_blocked;
	}

	public void setDevice_today_blocked(int device_today_blocked) {
		this.device_today_blocked = device_today_blocked;
	}

	/**
	 * Sits beside device_today_blocked; both are plain ints, and no relation between them is
	 * enforced.
	 */
	private int device_today_block_ts;

	public int getDevice_today_block_ts() {
		return device_today_block_ts;
	}

	public void setDevice_today_block_ts(int device_today_block_ts) {
		this.device_today_block_ts = device_today_block_ts;
	}

	public int getDevice_can_block() {
		return device_can_block;
	}

	public void setDevice_can_block(int device_can_block) {
		this.device_can_block = device_can_block;
	}

	public int getAutoadjustSwich() {
		return autoadjustSwich;
	}

	public void setAutoadjustSwich(int autoadjustSwich) {
		this.autoadjustSwich = autoadjustSwich;
	}

	public String getAutoadjust_period_begin() {
		return autoadjust_period_begin;
	}

	public void setAutoadjust_period_begin(String autoadjust_period_begin) {
		this.autoadjust_period_begin = autoadjust_period_begin;
	}

	public String getAutoadjust_period_end() {
		return autoadjust_period_end;
	}

	public void setAutoadjust_period_end(String autoadjust_period_end) {
		this.autoadjust_period_end = autoadjust_period_end;
	}

	public int getAutoadjustuse_model() {
		return autoadjustuse_model;
	}

	public void setAutoadjustuse_model(int autoadjustuse_model) {
		this.autoadjustuse_model = autoadjustuse_model;
	}

	public int getFixedState() {
		return fixedState;
	}

	public void setFixedState(int fixedState) {
		// Set independently of the three fixed_* texts; nothing here clears those texts when this
		// goes back to 0.
		this.fixedState = fixedState;
	}

	public String getFixed_type_desp() {
		return fixed_type_desp;
	}

	public void setFixed_type_desp(String fixed_type_desp) {
		this.fixed_type_desp = fixed_type_desp;
	}

	public String getFixed_main_tip() {
		return fixed_main_tip;
	}

	public void setFixed_main_tip(String fixed_main_tip) {
		this.fixed_main_tip = fixed_main_tip;
	}

	public String getFixed_minor_tip() {
		return fixed_minor_tip;
	}

	public void setFixed_minor_tip(String fixed_minor_tip) {
		this.fixed_minor_tip = fixed_minor_tip;
	}

}
