/*
 * Extends Device with a mining run status, an assessment state and a trial state, each kept as an
 * integer code beside a display text. The setters store values as given; nothing here checks the
 * codes or keeps a code and its text in step, so callers must set both together. Because
 * Device.clone uses Object.clone, a clone of this class also copies these fields.
 */
package com.youku.luyoubao.model;

public class MiningDevice extends Device{
	private int runStatus;//0挖矿正常，1没有在挖矿，2挖矿错误
	private String runStatusText;//0挖矿正常，1没有在挖矿，2挖矿错误
	private int assessState;//评估状态     0 未评估，正在评估， 1 评估通过  24小时内不在检测   2 评估不通过   24小时内不在检测
	private String assessStateDesc;//评估状态    描述   0 未评估，正在评估， 1 评估通过  24小时内不在检测   2 评估不通过   24小时内不在检测
	private int probationState;//试用状态 0  试用中， 1  已经过了试用     
	private String probationStateDesc;//试用状态 0  试用中， 1  已经过了试用   文字描述
	
	public int getRunStatus() {
		return runStatus;
	}
	public void setRunStatus(int runStatus) {
		this.runStatus = runStatus;
	}
	public String getRunStatusText() {
		return runStatusText;
	}
	public void setRunStatusText(String runStatusText) {
		this.runStatusText = runStatusText;
	}
	public int getProbationState() {
		return probationState;
	}
	public void setProbationState(int probationState) {
		this.probationState = probationState;
	}
	
	public String getProbationStateDesc() {
		return probationStateDesc;
	}
	public void setProbationStateDesc(String probationStateDesc) {
		this.probationStateDesc = probationStateDesc;
	}
	public int getAssessState() {
		return assessState;
	}
	public void setAssessState(int assessState) {
		this.assessState = assessState;
	}
	public String getAssessStateDesc() {
		return assessStateDesc;
	}
	public void setAssessStateDesc(String assessStateDesc) {
		this.assessStateDesc = assessStateDesc;
	}
	
	
}
