/*
 * Names the custom broadcast actions for login results, Wi-Fi and network state, and router login;
 * BaseActivity registers "net.state" by its literal, which matches ACTION_NET_STATE.
 */
package com.youku.assistant.BroadcastReceiver;

public class IntentConfig {
	
	public static final String ACTION_YOUKU_LOGIN_SUCCESS = "youku.login.success";
	public static final String ACTION_YOUKU_LOGIN_FAIL = "youku.login.fail";
	public static final String ACTION_WIFI_CLOSED = "net.wifi.closed";
	public static final String ACTION_NET_STATE = "net.state";
	public static final String ACTION_NET_WIFI_STATE = "net.wifistate";
	public static final String ACTION_NET_MOBILE_STATE = "net.mobilestate";
	public static final String ACTION_ROUTER_LOGIN = "router.login.finish";
	
}
