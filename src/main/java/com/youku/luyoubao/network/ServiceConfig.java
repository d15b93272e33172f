/*
 * Static registry shared by the whole app. init fills serviceHttpConfig with logical method names
 * mapped to HTTP paths, and getHttpServiceName resolves them for NetWorkService when it sends to a
 * device. A second map keeps a response Handler per device peerid; registerHandler fills it and
 * getHandlerByPeerid reads it, falling back to the handler stored under the key default. Lookups
 * before init return null, so init must run before any device request.
 */
package com.youku.luyoubao.network;

import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

/**
 * 网络服务配置类，维护接口映射和绑定操作对应处理的Handler
 */
public final class ServiceConfig {
	
	/**POST请求标志*/
	public static final String POST = "2";
	/**GET请求标志*/
	public static final String GET = "1";
	
	/** 按peerid寻找响应的handler */
	public static Map<String, Handler> devcieHandlerMap = new HashMap<String, Handler>();
	
	/** HTTP协议接口配置列表，[key:接口名 value:http格式接口] */
	private static Map<String, String> serviceHttpConfig = new HashMap<String, String>();
	/** Socket协议接口配置列表，[key:接口名 value:socket格式接口名] */
	private static Map<String, String> serviceSocketConfig = new HashMap<String, String>();
    
	/** 路由器登录 */
	public static final String ROUTER_LOGIN = "router.login";
	/** 路由器登入（老版） */
	public static final String ROUTER_OLD_LOGIN ="router.old.login";
	/** 绑定优酷账号 */
	public static final String ROUTER_BIND_YOUKU_ACCOUNT = "router.bind.youkuser";
	/** 路由器获取信息 */
	public static final String ROUTER_GET_INFO = "router.get.info";
	/** 路由器设置信息 */
	public static final String ROUTER_SET_INFO = "router.set.info";
	/** 路由器重启 */
	public static final String ROUTER_REBOOT = "router.reboot";
	/** 路由器复位 */
	public static final String ROUTER_RESET = "router.reset";
	/** 获取路由上网状态 */
	public static final String FETCH_METER_URL_LIST = "meter.network.speed";
	/** 获取路由器固件版本信息 */
	public static final String ROUTER_CHECK_UPGRADE = "router.checkupgrade";
	/** 路由器检测 */
	public static final String DETECTION_GET_INFO="detection.get.info";
	/** 获取升级进度 */
	public static final String ROUTER_GET_UPGRADESTATUS = "router.get.upgradestatus";
	/** 升级路由 */
	public static final String ROUTER_DO_UPGRADE = "router.doupgrade";
    /**路由器升级*/
    public static final String ROUTER_UPGRADE = "router.upgrade";
	/** 路由器诊断检测列表 */
	public static final String ROUTER_DIAGNOSE = "router.diagnose";
	/** 路由器诊断结果 */
	public static final String ROUTER_DIAGNOSE_RESULT = "router.diagnose.result";
	/** 路由器测速 */
	public static final String ROUTER_SPEED = "router.testspeed";
	/** 路由器优化 */
	public static final String ROUTER_DIAGNOSE_OPTIMIZE= "router.diagnose.optimize";
	
	/** 路由器登录path */
	private static final  String ROUTER_LOGIN_HTTP = "1/cgi-bin/youku-uci?op=login";
	/** 路由器登入path（老版） */
	private static final  String ROUTER_OLD_LOGIN_HTTP = "1/cgi-bin/luci/admin/index?";
	/** 绑定优酷账号 */
	private static final String ROUTER_BIND_YOUKU_ACCOUNT_HTTP = "1/api/system/bindyoukuser?";
	/** 路由器获取信息path */
	private static final  String ROUTER_GET_INFO_HTTP = "1/cgi-bin/youku-uci?op=get";
	/** 路由器设置信息path */
	private static final  String ROUTER_SET_INFO_HTTP = "1/cgi-bin/youku-uci?op=set";
	/** 路由器重启path */
	private static final  String ROUTER_REBOOT_HTTP = "1/cgi-bin/youku-uci?op=reboot";
	/** 路由器复位path */
	private static final  String ROUTER_RESET_HTTP = "1/cgi-bin/youku-uci?op=reset";
	/** 路由器获取外网上网状态path */
	private static final  String FETCH_METER_URL_LIST_HTTP = "1";
	/** 路由器检查新版本信息path */
	private static final String ROUTER_CHECK_UPGRADE_HTTP = "1/api/system/chkupgrade?" ;
	/**路由器检查上网配置*/
	private static final String DETECTION_GET_INFO_HTTP ="1/test?f=app&";
	/** 获取升级进度path */
	private static final  String ROUTER_GET_UPGRADESTATUS_HTTP = "1/api/system/getupgradestatus?";
	/** 升级路由path */
	private static final  String ROUTER_DO_UPGRADE_HTTP = "1/api/system/doupgrade?";
	/**升级路由器path*/
	private static final String ROUTER_UPGRADE_HTTP = "1/cgi-bin/youku-uci?op=upgrade";
	/** 路由器诊断检测列表path */
	private static final  String ROUTER_DIAGNOSE_HTTP = "1/cgi-bin/youku-uci?op=getchecklist";
	/** 路由器诊断结果path */
	private static final  String ROUTER_DIAGNOSE__RESULT_HTTP = "1/cgi-bin/youku-uci?op=getcheckinfo";
	/** 路由器测速path */
	private static final String ROUTER_SPEED_HTTP = "1/cgi-bin/youku-uci?op=testspeed";
	/** 路由器优化path */
	private static final  String ROUTER_DIAGNOSE_OPTIMIZE_HTTP = "1/cgi-bin/youku-uci?op=optimize";

	/**
	 * 初始化各个模块的服务配置
	 */
	public static void init() {

		// 路由器接口配置
		serviceHttpConfig.put(ROUTER_GET_INFO, ROUTER_GET_INFO_HTTP);
		// Each put pairs a public method name with its private path constant; adding an endpoint
		// needs both constants and a line here, and calling init again only rewrites the same
		// entries.
		serviceHttpConfig.put(ROUTER_SET_INFO, ROUTER_SET_INFO_HTTP);
		serviceHttpConfig.put(ROUTER_LOGIN,ROUTER_LOGIN_HTTP);
		serviceHttpConfig.put(ROUTER_REBOOT,ROUTER_REBOOT_HTTP);
		serviceHttpConfig.put(ROUTER_RESET,ROUTER_RESET_HTTP);
		serviceHttpConfig.put(ROUTER_UPGRADE,ROUTER_UPGRADE_HTTP);
		serviceHttpConfig.put(ROUTER_SPEED,ROUTER_SPEED_HTTP);
		serviceHttpConfig.put(ROUTER_DIAGNOSE,ROUTER_DIAGNOSE_HTTP);
		serviceHttpConfig.put(ROUTER_DIAGNOSE_RESULT,ROUTER_DIAGNOSE__RESULT_HTTP);
		serviceHttpConfig.put(ROUTER_DIAGNOSE_OPTIMIZE,ROUTER_DIAGNOSE_OPTIMIZE_HTTP);
		serviceHttpConfig.put(DETECTION_GET_INFO,DETECTION_GET_INFO_HTTP);
		serviceHttpConfig.put(ROUTER_GET_UPGRADESTATUS,ROUTER_GET_UPGRADESTATUS_HTTP);
		serviceHttpConfig.put(ROUTER_DO_UPGRADE,ROUTER_DO_UPGRADE_HTTP);
		// HashMap order does not matter here; if two puts shared a key, the later path would
		// replace the earlier one.
		serviceHttpConfig.put(ROUTER_CHECK_UPGRADE, ROUTER_CHECK_UPGRADE_HTTP);
		serviceHttpConfig.put(ROUTER_OLD_LOGIN, ROUTER_OLD_LOGIN_HTTP);
		serviceHttpConfig.put(ROUTER_BIND_YOUKU_ACCOUNT, ROUTER_BIND_YOUKU_ACCOUNT_HTTP);
		// 检测工具接口
		serviceHttpConfig.put(FETCH_METER_URL_LIST,FETCH_METER_URL_LIST_HTTP);
	}

	
	/**
	 * Replaces any handler already stored for this peerid; a HashMap also accepts a null key, and
	 * the map is public, so other code may change it directly.
	 */
	public static void registerHandler(String peerid,Handler responseHandler){
		devcieHandlerMap.put(peerid, responseHandler);
	}
	/**
	 * 接口转换
	 * @param methodName
	 * @return
	 */
	public static String getHttpServiceName(String methodName) {
		// Plain map lookup: for example, router.reboot returns the reboot path, while an unknown
		// name or a call before init returns null.
		return serviceHttpConfig.get(methodName);
	}
	/**
	 * 接口转换
	 * @param methodName
	 * @return
	 */
	public static String getSocketServiceName(String methodName) {
		// Plain lookup in serviceSocketConfig; an unknown name returns null.
		return serviceSocketConfig.get(methodName);
	}
	
	public static Handler getHandlerByPeerid(String peerid) {
		// Tries an exact peerid match first; with handlers stored under "abc" and "default",
		// peerid "abc" gets its own handler and "xyz" gets the default one.
		Handler handler = devcieHandlerMap.get(peerid);
		if (handler==null) {
			// If no default handler was registered either, null is returned and the caller must
			// handle it.
			handler = devcieHandlerMap.get("default");
		}
		return handler;
	}
}
