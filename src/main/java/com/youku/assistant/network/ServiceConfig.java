/*
 * Resolves dotted service names such as "router.get.wifi" to partial HTTP paths and, for two
 * connection services, to socket port strings. It also keeps a registry that maps peer ids to
 * Android Handlers. The public name constants are the lookup keys, while the private *_HTTP and
 * *_SOCKET constants are the values. init() copies those pairs into two static maps, so
 * getHttpServiceName and getSocketServiceName return null until it has run. registerHandler and
 * getHandlerByPeerid share devcieHandlerMap, and the entry under "default" is the fallback for any
 * peer id without its own handler. All state is static, so every caller in the process sees the
 * same maps.
 */
package com.youku.assistant.network;

import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

/**
 * 服务器配置
 */
public final class ServiceConfig {
	
	/**
	 * Method codes are held as the strings "1" and "2" rather than as HTTP verb names, so
	 * comparisons against them must use string equality.
	 */
	public static final String GET = "1";
	public static final String POST = "2";
	
	/**服务名称*****************************/
	
	/**更新小助手地址*******************************/
	public static final String IKUSERVER_CHECK_UPGRADE = "ikuserver.checkupgrade";
	/**
	 * Each service is a pair: a public dotted name that callers pass around, and a private path
	 * that only init() reads and stores under that name. Adding a service needs both constants
	 * plus a put in init(); without the put, the getters return null for the new name.
	 */
	private static final String IKUSERVER_CHECK_UPGRADE_HTTP = "1/assist/version/app?";
	
	/**绑定优酷账号*********************************/
	public static final String IKUSERVER_BIND_YOUKU = "ikuserver.bindyouku";
	/**
	 * Account binding appears under several names: this one, plus ROUTER_BIND_YOUKU_USER and
	 * ROUTER_BIND_YOUKU_ACCOUNT further down, each with its own key and path.
	 */
	private static final String IKUSERVER_BIND_YOUKU_HTTP = "1/pcdn/user/bind_account_v2?";
	
	/**解绑优酷账号*********************************/
	public static final String IKUSERVER_UNBIND_YOUKU = "ikuserver.unbindyouku";
	private static final String IKUSERVER_UNBIND_YOUKU_HTTP = "1/pcdn/user/unbind_account?";
	
	/**客户端连接*********************************/
	public static final String PC_CONNECT = "pc.connect";
	private static final String PC_CONNECT_HTTP = "1/connect";
	/**
	 * Ports are kept as strings, e.g. "1000", so a caller that needs a number must parse the value
	 * returned by getSocketServiceName. "pc.connect" is one of only two names registered in both
	 * maps.
	 */
	private static final String PC_CONNECT_SOCKET = "1000";
	
	/**连接路由器********************************/
	public static final String ROUTER_CONNECT = "router.login";
	private static final String ROUTER_CONNECT_HTTP = "1/cgi-bin/luci/admin/index?";
	/**
	 * This is the second of the two socket entries: "router.login" resolves to
	 * "1/cgi-bin/luci/admin/index?" over HTTP and to "2000" as a port.
	 */
	private static final String ROUTER_CONNECT_SOCKET = "2000";
	
	/**主页内容刷新******************************/
	public static final String ROUTER_CONNECT_RUNTIME = "router.runtime";
	private static final String ROUTER_CONNECT_RUNTIME_HTTP = "1/api/dashboard/getDashboardInfo";
	
	/**获取路由收入*******************************/
	public static final String ROUTER_CONNECT_INCOME = "router.income";
	private static final String ROUTER_CONNECT_INCOME_HTTP = "1/api/dashboard/getcreditsinfo";
	
	/**获取网络设备流量*****************************/
	public static final String ROUTER_CONNECT_SPEED = "router.speed";
	/**
	 * Paths that end in "?" stop where a URL query string would start, while others, such as the
	 * dashboard-info and income paths above, end without it. The getters return the text unchanged
	 * either way.
	 */
	private static final String ROUTER_CONNECT_SPEED_HTTP = "1/api/dashboard/getdevrate?";
	
	/**WIFI开关*************************************/
	public static final String ROUTER_SET_WIFI_STATUS = "router.set.wifistatus";
	private static final String ROUTER_SET_WIFI_STATUS_HTTP = "1/api/dashboard/setWifiStatus?";
	
	/**用户wifi开关*********************************/
	public static final String ROUTER_SET_USE_WIFI = "router.set.userwifi";
	private static final String ROUTER_SET_USE_WIFI_HTTP = "1/api/dashboard/setGuestMode?";
	
	/**设置wifi*********************************/
	public static final String ROUTER_SET_WIFI = "router.set.wifi";
	private static final String ROUTER_SET_WIFI_HTTP = "1/api/network/setWifi?";
	
	/**获取优酷账号信息**************************/
	public static final String ROUTER_GET_YOUKU_INFO = "router.get.youkuinfo";
	private static final String ROUTER_GET_YOUKU_INFO_HTTP = "1/api/dashboard/getyoukuinfo";
	
	
	/**流量使用模式******************************/
	public static final String ROUTER_SET_UPLOAD_MODE = "router.set.uploadmode";
	private static final String ROUTER_SET_UPLOAD_MODE_HTTP = "1/api/dashboard/setaccuploadmode?";
	
	/**设置上网模式******************************/
	public static final String ROUTER_SET_WAN_FORGUIDE = "router.set.wanforguide";
	/**
	 * Unlike most router paths, this one and the other guide-flow paths begin with
	 * "1/cgi-bin/luci/api/". Callers therefore cannot assume a single shared segment after the
	 * leading "1/".
	 */
	private static final String ROUTER_SET_WAN_FORGUIDE_HTTP = "1/cgi-bin/luci/api/network/setWanForguide?";
	
	/**绑定优酷帐号******************************/
	public static final String ROUTER_BIND_YOUKU_USER = "router.bind.youkuser";
	private static final String ROUTER_BIND_YOUKU_USER_HTTP = "1/api/system/bindyoukuserForguide?";
	
	/**设置wifi以及管理员密码*********************/
	public static final String ROUTER_SET_WIFI_ADMINFOR = "router.set.wifiandadminfor";
	private static final String ROUTER_SET_WIFI_ADMINFOR_HTTP = "1/cgi-bin/luci/api/network/setWifiAndAdminforguide?";
	
	/**获取wifi信息****************************/
	public static final String ROUTER_GET_WIFI = "router.get.wifi";
	private static final String ROUTER_GET_WIFI_HTTP = "1/api/network/getWifiInfo";
	
	/**获取用户信息*********************************/
	public static final String ROUTER_GET_USERINFO = "router.get.userInfo";
	private static final String ROUTER_GET_USERINFO_HTTP = "1/api/dashboard/getUserInfo";
	
	/**获取底部提示信息********************************/
	public static final String ROUTER_GET_FOOTERINFO_FORGUIDE = "router.get.FooterInfoForguide";
	private static final String ROUTER_GET_FOOTERINFO_FORGUIDE_HTTP = "1/cgi-bin/luci/api/dashboard/getFooterInfoForguide";
	
	/**设置本地网络********************************/
	public static final String ROUTER_SET_WAN = "router.set.wan";
	private static final String ROUTER_SET_WAN_HTTP = "1/api/network/setWan?";
	
	/**获取指示灯状态******************************/
	public static final String ROUTER_GET_LIGHT = "router.get.light";
	private static final String ROUTER_GET_LIGHT_HTTP = "1/api/network/getLEDMode";
	
	/**设置指示灯状态******************************/ 
	public static final String ROUTER_SET_LIGHT = "router.set.light";
	private static final String ROUTER_SET_LIGHT_HTTP = "1/api/network/setLEDMode?";
	
	/**获取连接网络设备****************************/
	public static final String ROUTER_GET_ALLDEVICE = "router.get.AllDeviceInfo";
	private static final String ROUTER_GET_ALLDEVICE_HTTP = "1/api/network/getAllDeviceInfo";
	
	/**设置登录密码******************************/
	public static final String ROUTER_SET_ADMIN = "router.set.admin";
	private static final String ROUTER_SET_ADMIN_HTTP = "1/api/system/setpassword?";
	
	/**绑定优酷帐号*****************************/
	public static final String ROUTER_BIND_YOUKU_ACCOUNT = "router.bind.youkuaccount";
	private static final String ROUTER_BIND_YOUKU_ACCOUNT_HTTP = "1/api/system/bindyoukuser?";
	
	/**检查路由器是否升级******************************/
	public static final String ROUTER_CHECK_UPGRADE = "router.checkupgrade";
	private static final String ROUTER_CHECK_UPGRADE_HTTP = "1/api/system/chkupgrade?";
	
	/**获取路由基本信息****************************/
	public static final String ROUTER_GET_SYS_BASEINGO = "router.getsysbaseinfo";
	/**
	 * This holds the same path text as ROUTER_GET_SYSINFO_HTTP below, so the keys
	 * "router.getsysbaseinfo" and "router.sysinfo" both resolve to one endpoint.
	 */
	private static final String ROUTER_GET_SYS_BASEINGO_HTTP = "1/api/system/getsysbaseInfo?";
	
	/** 升级路由固件 ****************************/
	public static final String ROUTER_DO_UPGRADE = "router.doupgrade";
	private static final String ROUTER_DO_UPGRADE_HTTP = "1/api/system/doupgrade?";
	
	/** 允许连接 ********************************/
	public static final String ROUTER_DEVICES_ALLOW = "router.devices.allow";
	private static final String ROUTER_DEVICES_ALLOW_HTTP = "1/api/devices/allowConnect?";
	
	/** 禁止连接**********************************/
	public static final String ROUTER_DEVICES_FORBID = "router.devices.forbid";
	private static final String ROUTER_DEVICES_FORBID_HTTP = "1/api/devices/forbidConnect?";
	
	/** 重启路由器**********************************/
	public static final String ROUTER_RESTART = "router.restart";
	private static final String ROUTER_RESTART_HTTP = "1/api/system/restart?";
	
	
	/** 恢复到出厂设置 *******************************/
	public static final String ROUTER_RESET = "router.reset";
	private static final String ROUTER_RESET_HTTP = "1/api/system/sysreset?";
	
	
	/**获取路由器信息*******************************/
	public static final String ROUTER_GET_SYSINFO = "router.sysinfo";
	/**
	 * The path text is identical to ROUTER_GET_SYS_BASEINGO_HTTP, but it is registered under the
	 * separate key "router.sysinfo".
	 */
	private static final String ROUTER_GET_SYSINFO_HTTP = "1/api/system/getsysbaseInfo?";
	
	
	/**获取WiFi名称*************************************/
	public static final String ROUTER_GET_WIFI_SSID = "router.get.wifissid";
	private static final String ROUTER_GET_WIFI_SSID_HTTP = "1/cgi-bin/luci/api/network/getWifiSSID";
	
	/**获取WAN设置*************************************/
	public static final String ROUTER_GET_WAN_INFO = "router.get.waninfo";
	private static final String ROUTER_GET_WAN_INFO_HTTP = "1/api/network/getWanInfo";
	
	/**获取服务器是否开机的信息*************************************/
	public static final String YOUKU_ROUTER_PID = "youku.router.pid";
	private static final String YOUKU_ROUTER_PID_HTTP = "1/cgi-bin/luci/api/network/appCallMe";
	
	/**获取PPPoE状态*************************************/
	public static final String ROUTER_GET_PPPOE_STATUS = "router.get.start.pppoestatus";
	/**
	 * This PPPoE status path sits under "cgi-bin/luci", while the one below drops that segment.
	 * Each has its own key, so both stay resolvable at the same time.
	 */
	private static final String ROUTER_GET_PPPOE_STATUS_HTTP = "1/cgi-bin/luci/api/network/getPPPoEStatus";
	
	/**获取PPPoE状态(新接口)*************************************/
	public static final String ROUTER_PPPOE_STATUS = "router.get.pppoestatus";
	private static final String ROUTER_PPPOE_STATUS_HTTP = "1/api/network/getPPPoEStatus";
	
	/** 反馈与建议 *************************************************/
	public static final String IKUSERVER_SYSTEM_FEEDBOOK = "ikuserver.systemfeedbook";
	private static final String IKUSERVER_SYSTEM_FEEDBOOK_HTTP = "1/assist/system/feedback?";
	
	/** 桌面小助手配置文件地址 **************************************/
	public static final String DESKTOPSERVER_CHECK_CONFIG = "desktopserver.getandroidconfig";
	private static final String DESKTOPSERVER_CHECK_CONFIG_HTTP = "1/assistant/config_android.php?";
	
	/** 获取升级路由状态 *******************************************/
	public static final String ROUTER_GET_UPGRADESTATUS = "router.get.upgradestatus";
	private static final String ROUTER_GET_UPGRADESTATUS_HTTP = "1/api/system/getupgradestatus?";
	
	/** 系统登录统计 ***********************************************/
	public static final String IKUSERVER_SYSTEM_LOGIN = "ikuserver.systemlogin";
	private static final String IKUSERVER_SYSTEM_LOGIN_HTTP = "1/pcdn/guard/login?";
	
	/** 系统积分统计 ***********************************************/
	public static final String IKUSERVER_SYSTEM_CREDIT = "ikuserver.systemcredit";
	private static final String IKUSERVER_SYSTEM_CREDIT_HTTP = "1/pcdn/credit/user_summary?";
	
	/** 获取路由工作模式 ********************************************/
	public static final String ROUTER_GET_ACC_MODE = "router.get.accmode";
	private static final String ROUTER_GET_ACC_MODE_HTTP = "1/api/dashboard/getaccmode?";
	
	
	/** 反馈与建议 *************************************************/
	public static final String LOGSERVER_FEEDBACK_QUERY = "logserver.feedback-query";
	/**
	 * The query and upload paths are separate PHP paths, both distinct from
	 * IKUSERVER_SYSTEM_FEEDBOOK_HTTP, even though all three carry the same feedback label.
	 */
	private static final String LOGSERVER_FEEDBACK_QUERY_HTTP = "1/iku/log/feedback-query.php?";
	
	/** 反馈与建议**************************************************/
	public static final String LOGSERVER_FEEDBACK_UPLOAD = "logserver.feedback-upload";
	private static final String LOGSERVER_FEEDBACK_UPLOAD_HTTP = "1/iku/log/feedback-upload.php?";
	
	
	/**
	 * The map is public and mutable, so code outside this class can put or remove entries
	 * directly; registerHandler and getHandlerByPeerid are the accessors shown here. Keys are peer
	 * id strings plus the reserved key "default".
	 */
	public static Map<String, Handler> devcieHandlerMap = new HashMap<String, Handler>();
	
	/** 服务配置集，key为服务名，value为http服务的部分地址 */
	private static Map<String, String> serviceHttpConfig = new HashMap<String, String>();
	/** 服务配置集，key为服务名，value为socket服务的端口号 */
	private static Map<String, String> serviceSocketConfig = new HashMap<String, String>();
	
	/**
	 * Fills both maps from the constant pairs; only "pc.connect" and "router.login" get a socket
	 * port. Both maps are private and only this method writes them, so their contents are fixed
	 * after the first call. Calling it again rewrites the same keys with the same values and
	 * leaves the maps unchanged.
	 */
	public static void init() {
		// 版本更新服务地址
		serviceHttpConfig.put(IKUSERVER_CHECK_UPGRADE, IKUSERVER_CHECK_UPGRADE_HTTP);
		// 绑定优酷帐号
		serviceHttpConfig.put(IKUSERVER_BIND_YOUKU, IKUSERVER_BIND_YOUKU_HTTP);
		// 解绑优酷帐号
		serviceHttpConfig.put(IKUSERVER_UNBIND_YOUKU, IKUSERVER_UNBIND_YOUKU_HTTP);
		// 检查pc端链接地址
		serviceHttpConfig.put(PC_CONNECT, PC_CONNECT_HTTP);
		// 检查pc端链接端口
		serviceSocketConfig.put(PC_CONNECT, PC_CONNECT_SOCKET);
		// 连接路由器
		serviceHttpConfig.put(ROUTER_CONNECT, ROUTER_CONNECT_HTTP);
		// 连接路由器socket端口
		serviceSocketConfig.put(ROUTER_CONNECT, ROUTER_CONNECT_SOCKET);
		// 主页内容刷新
		serviceHttpConfig.put(ROUTER_CONNECT_RUNTIME, ROUTER_CONNECT_RUNTIME_HTTP);
		// 获取路由收入
		serviceHttpConfig.put(ROUTER_CONNECT_INCOME, ROUTER_CONNECT_INCOME_HTTP);
		// 内网设备穿透流量
		serviceHttpConfig.put(ROUTER_CONNECT_SPEED, ROUTER_CONNECT_SPEED_HTTP);
		// WiFi开关
		serviceHttpConfig.put(ROUTER_SET_WIFI_STATUS, ROUTER_SET_WIFI_STATUS_HTTP);
		//用户wifi开关
		serviceHttpConfig.put(ROUTER_SET_USE_WIFI, ROUTER_SET_USE_WIFI_HTTP);
		//WiFi设置
		serviceHttpConfig.put(ROUTER_SET_WIFI, ROUTER_SET_WIFI_HTTP);
		//获取绑定的优酷帐号
		serviceHttpConfig.put(ROUTER_GET_YOUKU_INFO, ROUTER_GET_YOUKU_INFO_HTTP);
		//流量使用模式
		serviceHttpConfig.put(ROUTER_SET_UPLOAD_MODE, ROUTER_SET_UPLOAD_MODE_HTTP);
		//设置上网模式
		serviceHttpConfig.put(ROUTER_SET_WAN_FORGUIDE, ROUTER_SET_WAN_FORGUIDE_HTTP);
		//绑定优酷帐号
		serviceHttpConfig.put(ROUTER_BIND_YOUKU_USER, ROUTER_BIND_YOUKU_USER_HTTP);
		//设置wifi以及管理员密码
		serviceHttpConfig.put(ROUTER_SET_WIFI_ADMINFOR, ROUTER_SET_WIFI_ADMINFOR_HTTP);
		//获取wifi信息
		serviceHttpConfig.put(ROUTER_GET_WIFI, ROUTER_GET_WIFI_HTTP);
		//获取用户信息                 
		serviceHttpConfig.put(ROUTER_GET_USERINFO, ROUTER_GET_USERINFO_HTTP);
		//获取底部提示信息
		serviceHttpConfig.put(ROUTER_GET_FOOTERINFO_FORGUIDE, ROUTER_GET_FOOTERINFO_FORGUIDE_HTTP);
		//设置本地网络
		serviceHttpConfig.put(ROUTER_SET_WAN, ROUTER_SET_WAN_HTTP);
		//获取指示灯状态
		serviceHttpConfig.put(ROUTER_GET_LIGHT, ROUTER_GET_LIGHT_HTTP);
		//设置指示灯状态
		serviceHttpConfig.put(ROUTER_SET_LIGHT, ROUTER_SET_LIGHT_HTTP);
		//获取连接网络设备
		serviceHttpConfig.put(ROUTER_GET_ALLDEVICE, ROUTER_GET_ALLDEVICE_HTTP);
		//设置登录密码
		serviceHttpConfig.put(ROUTER_SET_ADMIN, ROUTER_SET_ADMIN_HTTP);
		//绑定优酷帐号
		serviceHttpConfig.put(ROUTER_BIND_YOUKU_ACCOUNT, ROUTER_BIND_YOUKU_ACCOUNT_HTTP);
		//检查路由器是否升级
		serviceHttpConfig.put(ROUTER_CHECK_UPGRADE, ROUTER_CHECK_UPGRADE_HTTP);
		//获取路由基本信息
		serviceHttpConfig.put(ROUTER_GET_SYS_BASEINGO, ROUTER_GET_SYS_BASEINGO_HTTP);
		//升级路由
		serviceHttpConfig.put(ROUTER_DO_UPGRADE, ROUTER_DO_UPGRADE_HTTP);
		//允许连接
		serviceHttpConfig.put(ROUTER_DEVICES_ALLOW, ROUTER_DEVICES_ALLOW_HTTP);
		//禁止连接
		serviceHttpConfig.put(ROUTER_DEVICES_FORBID, ROUTER_DEVICES_FORBID_HTTP);
		//重启路由
		serviceHttpConfig.put(ROUTER_RESTART, ROUTER_RESTART_HTTP);
		// 恢复出厂设置
		serviceHttpConfig.put(ROUTER_RESET, ROUTER_RESET_HTTP);
		// 获取路由器信息
		serviceHttpConfig.put(ROUTER_GET_SYSINFO, ROUTER_GET_SYSINFO_HTTP);
		// 获取路由器WiFi名称
		serviceHttpConfig.put(ROUTER_GET_WIFI_SSID, ROUTER_GET_WIFI_SSID_HTTP);
		//获取路由网络信息
		serviceHttpConfig.put(ROUTER_GET_WAN_INFO, ROUTER_GET_WAN_INFO_HTTP);
		
		// 反馈与建议
		serviceHttpConfig.put(IKUSERVER_SYSTEM_FEEDBOOK, IKUSERVER_SYSTEM_FEEDBOOK_HTTP);
		
		// 桌面小助手配置文件地址
		serviceHttpConfig.put(DESKTOPSERVER_CHECK_CONFIG, DESKTOPSERVER_CHECK_CONFIG_HTTP);
		
		// 检查服务器那边是否开机
		serviceHttpConfig.put(YOUKU_ROUTER_PID, YOUKU_ROUTER_PID_HTTP);
		// 获取PPPoE状态
		serviceHttpConfig.put(ROUTER_GET_PPPOE_STATUS, ROUTER_GET_PPPOE_STATUS_HTTP);
		// 获取PPPoE状态(新接口)
		serviceHttpConfig.put(ROUTER_PPPOE_STATUS, ROUTER_PPPOE_STATUS_HTTP);
		
		//获取升级状态
		serviceHttpConfig.put(ROUTER_GET_UPGRADESTATUS, ROUTER_GET_UPGRADESTATUS_HTTP);
		
		//系统登录统计
		serviceHttpConfig.put(IKUSERVER_SYSTEM_LOGIN, IKUSERVER_SYSTEM_LOGIN_HTTP);
		//系统积分统计
		serviceHttpConfig.put(IKUSERVER_SYSTEM_CREDIT, IKUSERVER_SYSTEM_CREDIT_HTTP);
		
		//获取路由工作模式
		serviceHttpConfig.put(ROUTER_GET_ACC_MODE, ROUTER_GET_ACC_MODE_HTTP);
		
		//反馈与建议
		serviceHttpConfig.put(LOGSERVER_FEEDBACK_QUERY, LOGSERVER_FEEDBACK_QUERY_HTTP);
		//反馈与建议
		serviceHttpConfig.put(LOGSERVER_FEEDBACK_UPLOAD, LOGSERVER_FEEDBACK_UPLOAD_HTTP);
	}
	
	
	/**
	 * 注册peerid和Handler的映射关系
	 */
	public static void registerHandler(String peerid, Handler handler) {
		// HashMap.put replaces any handler already stored for this peer id, so the last
		// registration wins. Registering under "default" sets the fallback used by
		// getHandlerByPeerid.
		devcieHandlerMap.put(peerid, handler);
	}
	
	/**
	 * 获取http服务名对应的http服务的地址
	 */
	public static String getHttpServiceName(String serviceName) {
		// Plain map lookup with no default. For example, "router.get.light" yields
		// "1/api/network/getLEDMode", while an unknown name, or any name before init() has run,
		// yields null.
		return serviceHttpConfig.get(serviceName);
	}
	
	/**
	 * 获取socket服务名对应的端口号
	 */
	public static String getSocketServiceName(String serviceName) {
		// Only "pc.connect" ("1000") and "router.login" ("2000") give a non-null result. Every
		// other name, including all HTTP-only services, returns null.
		return serviceSocketConfig.get(serviceName);
	}
	
	/**
	 * 根据peerid获取与其对应的消息处理器，找不到时返回默认处理器
	 */
	public static Handler getHandlerByPeerid(String peerid) {
		// A peer id with no entry, or one registered with a null handler, reads as null here and
		// triggers the fallback.
		Handler handler = devcieHandlerMap.get(peerid);
		if (handler == null) {
			// Example: with handlers under "A1" and "default", a request for "B2" gets the
			// "default" handler. If no "default" was registered, the method returns null.
			handler = devcieHandlerMap.get("default");
		}
		return handler;
	}


}
