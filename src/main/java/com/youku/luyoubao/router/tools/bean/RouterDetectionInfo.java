/*
 * Holds one router detection result as a serializable bean. Each value is a private field reached
 * through a plain getter and setter pair, with no checks or derived values, and toString prints
 * every field in declaration order. Most values are strings. The five Boolean fields are wrappers,
 * and makeMondy is the one primitive int.
 */
package com.youku.luyoubao.router.tools.bean;

import java.io.Serializable;

public class RouterDetectionInfo implements Serializable{
	//设备厂商
	private String manufacturerName;
	//设备类型
	private String modeName;
	//设备软件版本
	private String softVerison;
	//WIFI上联带宽
	private String wifiSpeed;
	//WIFI信号
	private String wifiRssi;
	//WIFIIP
	private String wifiIp;
	//WIFI模式
	private String wifiMode;
	//WIFI MAC地址
	private String peerid;
	//WANP口连接外网DNS
	private String dns;
	//WANP口连接外网IP
	private String wanIp;
	//WANP口上网方式
	private String proto;
	//WANP口上联管关地址
	private String wanGuanIp;
	//上联管关ROM版本
	private String routerVersion;
	//信号强度
	private String signal;
	/**
	 * Primitive int, so it reads 0 when never set, while the String and Boolean fields read null.
	 */
	private int makeMondy;
	private String yuanChen;
	private String pcdnStat;
	private String pcdnApi;
	private String deskTop;
	//TF读
	private Boolean  TFRead;
	//TF写
	private Boolean TFLog;
	//外网获取热点信息
	private Boolean accgethot;
	//API访问
	private Boolean accdownload;
	//TCP转发本地区域服返回
	private String accgethotcode;
	/**
	 * Boolean wrapper like the TF and acc flags above: getAccralaycheck returns null until its
	 * setter runs, so unboxing it into a boolean without a null check throws NullPointerException.
	 */
	private Boolean accralaycheck;
	public String getAccgethotcode() {
		return accgethotcode;
	}
	public void setAccgethotcode(String accgethotcode) {
		this.accgethotcode = accgethotcode;
	}
	public Boolean getAccralaycheck() {
		return accralaycheck;
	}
	public void setAccralaycheck(Boolean accralaycheck) {
		this.accralaycheck = accralaycheck;
	}
	public Boolean getTFRead() {
		return TFRead;
	}
	/**
	 * The parameter differs from the field only in the case of its first letter, so the assignment
	 * needs no this prefix; setTFLog works the same way.
	 */
	public void setTFRead(Boolean tFRead) {
		TFRead = tFRead;
	}
	public Boolean getTFLog() {
		return TFLog;
	}
	public void setTFLog(Boolean tFLog) {
		TFLog = tFLog;
	}
	public Boolean getAccgethot() {
		return accgethot;
	}
	public void setAccgethot(Boolean accgethot) {
		this.accgethot = accgethot;
	}
	public Boolean getAccdownload() {
		return accdownload;
	}
	public void setAccdownload(Boolean accdownload) {
		this.accdownload = accdownload;
	}
	public String getManufacturerName() {
		return manufacturerName;
	}
	public void setManufacturerName(String manufacturerName) {
		this.manufacturerName = manufacturerName;
	}
	public String getModeName() {
		return modeName;
	}
	public void setModeName(String modeName) {
		this.modeName = modeName;
	}
	public String getSoftVerison() {
		return softVerison;
	}
	public void setSoftVerison(String softVerison) {
		this.softVerison = softVerison;
	}
	public String getWifiSpeed() {
		return wifiSpeed;
	}
	public void setWifiSpeed(String wifiSpeed) {
		this.wifiSpeed = wifiSpeed;
	}
	public String getWifiRssi() {
		return wifiRssi;
	}
	public void setWifiRssi(String wifiRssi) {
		this.wifiRssi = wifiRssi;
	}
	public String getWifiIp() {
		return wifiIp;
	}
	public void setWifiIp(String wifiIp) {
		this.wifiIp = wifiIp;
	}
	public String getWifiMode() {
		return wifiMode;
	}
	public void setWifiMode(String wifiMode) {
		this.wifiMode = wifiMode;
	}
	public String getPeerid() {
		return peerid;
	}
	public void setPeerid(String peerid) {
		this.peerid = peerid;
	}
	public String getDns() {
		return dns;
	}
	public void setDns(String dns) {
		this.dns = dns;
	}
	public String getWanIp() {
		return wanIp;
	}
	public void setWanIp(String wanIp) {
		this.wanIp = wanIp;
	}
	public String getProto() {
		return proto;
	}
	public void setProto(String proto) {
		this.proto = proto;
	}
	public String getWanGuanIp() {
		return wanGuanIp;
	}
	public void setWanGuanIp(String wanGuanIp) {
		this.wanGuanIp = wanGuanIp;
	}
	public String getRouterVersion() {
		return routerVersion;
	}
	public void setRouterVersion(String routerVersion) {
		this.routerVersion = routerVersion;
	}
	public String getSignal() {
		return signal;
	}
	public void setSignal(String signal) {
		this.signal = signal;
	}
	public int getMakeMondy() {
		return makeMondy;
	}
	public void setMakeMondy(int makeMondy) {
		this.makeMondy = makeMondy;
	}
	public String getYuanChen() {
		return yuanChen;
	}
	public void setYuanChen(String yuanChen) {
		this.yuanChen = yuanChen;
	}
	
	public String getPcdnStat() {
		return pcdnStat;
	}
	public void setPcdnStat(String pcdnStat) {
		this.pcdnStat = pcdnStat;
	}
	public String getPcdnApi() {
		return pcdnApi;
	}
	public void setPcdnApi(String pcdnApi) {
		this.pcdnApi = pcdnApi;
	}
	
	
	
	
	public String getDeskTop() {
		return deskTop;
	}
	public void setDeskTop(String deskTop) {
		this.deskTop = deskTop;
	}
	@Override
	public String toString() {
		// Concatenates every field, printing unset String and Boolean fields as the text null; a
		// field added to the class appears in logs only once it is appended here by hand.
		return "RouterDetectionInfo [manufacturerName=" + manufacturerName
				+ ", modeName=" + modeName + ", softVerison=" + softVerison
				+ ", wifiSpeed=" + wifiSpeed + ", wifiRssi=" + wifiRssi
				+ ", wifiIp=" + wifiIp + ", wifiMode=" + wifiMode + ", peerid="
				+ peerid + ", dns=" + dns + ", wanIp=" + wanIp + ", proto="
				+ proto + ", wanGuanIp=" + wanGuanIp + ", routerVersion="
				+ routerVersion + ", signal=" + signal + ", makeMondy="
				+ makeMondy + ", yuanChen=" + yuanChen + ", pcdnStat="
						+ pcdnStat+ ", pcdnApi="
								+ pcdnApi+ ", deskTop="
										+ deskTop+", TFRead="+TFRead+", TFLog="+TFLog+", accgethot="
										+ accgethot+", accdownload="+accdownload+", accgethotcode="
										+accgethotcode+", accralaycheck="+ accralaycheck+"]";
	}
	
}
