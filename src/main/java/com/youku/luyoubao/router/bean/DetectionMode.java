/*
 * Serializable holder for one detection item. It keeps its text fields as plain strings, a string
 * flag that decides whether the item runs (default "1"), and an int status code that starts at -1
 * (not yet tested). It has accessors only and no validation.
 */
package com.youku.luyoubao.router.bean;

import java.io.Serializable;

public class DetectionMode implements Serializable {

	/**
	 * Fixed at 1L, so Java serialization keeps accepting stored instances as long as the field
	 * layout stays compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String itemtitle;

	private String itemname;

	private String setitem;

	/** 检测返回值 */
	private String chkret;
	private String retstring;

	private String retref;

	private String havecheckbox;

	private String jumpto;

	/** 默认是否执行检测项 */
	private String isSet = "1";

	/**
	 * 测试结果
	 * <ul>
	 * -1:未测试
	 * </ul>
	 * <ul>
	 * 0:测试异常
	 * </ul>
	 * <ul>
	 * 1:检测正常
	 * </ul>
	 * <ul>
	 * 2:检测错误
	 * </ul>
	 * <ul>
	 * 3:正在检测
	 * </ul>
	 */
	private int status = -1;

	public String getSetitem() {
		return setitem;
	}

	public void setSetitem(String setitem) {
		this.setitem = setitem;
	}

	public String getItemname() {
		return itemname;
	}

	public void setItemname(String itemname) {
		this.itemname = itemname;
	}

	public String getChkret() {
		return chkret;
	}

	public void setChkret(String chkret) {
		this.chkret = chkret;
	}

	public String getRetstring() {
		return retstring;
	}

	public void setRetstring(String retstring) {
		this.retstring = retstring;
	}

	public String getRetref() {
		return retref;
	}

	public void setRetref(String retref) {
		this.retref = retref;
	}

	public String getHavecheckbox() {
		return havecheckbox;
	}

	public void setHavecheckbox(String havecheckbox) {
		this.havecheckbox = havecheckbox;
	}

	public String getJumpto() {
		return jumpto;
	}

	public void setJumpto(String jumpto) {
		this.jumpto = jumpto;
	}

	/**
	 * The flag stays a String ("1" by default) and is never converted. Callers compare it as text.
	 */
	public String getIsSet() {
		return isSet;
	}

	public void setIsSet(String isSet) {
		this.isSet = isSet;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * Accepts any int. Nothing here limits it to the documented codes -1 through 3.
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	public String getItemtitle() {
		return itemtitle;
	}

	public void setItemtitle(String itemtitle) {
		this.itemtitle = itemtitle;
	}
}
