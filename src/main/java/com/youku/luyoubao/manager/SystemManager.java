/*
 * Holds process-wide app state in one shared instance: version, channel and screen size, three
 * server endpoints, a device peer id, network states and the signed-in user. init must run first,
 * because it stores the Context, sets up the servers, reads package and display data, records the
 * current mobile and Wi-Fi states and creates or reloads the peer id. Sign-in starts in
 * havanaLogin, and its reply lands in youkuLoginHandler, which fills user, sets the login flag and
 * broadcasts success or failure. Changes in network and login state reach other components only as
 * broadcast intents.
 */
package com.youku.luyoubao.manager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.alibaba.sdk.android.openaccount.OpenAccountSDK;
import com.alibaba.sdk.android.openaccount.session.SessionManagerService;
import com.youku.luyoubao.model.Device;
import com.youku.luyoubao.model.YouUser;
import com.youku.luyoubao.network.NetWorkService;
import com.youku.luyoubao.network.Parameter;
import com.youku.luyoubao.pushmessage.PushMessageManager;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemManager{
	
	private static SystemManager instance;
	
	public boolean isUpgrade;
	
	public int app_version_code;//apk程序版本号
	public String app_version_name;
	public String marketingChannels;
	public int screen_width;
	public int screen_height;
	
	public YouUser user;
	public Device pcndapiServer;
	public Device desktopServer;
	public Device logServer;;
	public String peer;//"384739"+imei
	public String yunHost;
	public String yunPort;

	/** A caller that asked for sign-in and what it carried: a push message ("PushMessageManager") runs once signed in. */
	private static String fromName;
	private static String fromData;


	private boolean isLogin = false;//登录状态
	private Context context;
	
	/**
	 * Both states start DISCONNECTED until init reads the real ones, so getNetAvailable returns
	 * false before init.
	 */
	private NetworkInfo.DetailedState wifiState = NetworkInfo.DetailedState.DISCONNECTED;
	private NetworkInfo.DetailedState mobileState = NetworkInfo.DetailedState.DISCONNECTED;

	public static SystemManager getInstance() {
		if(instance == null){
			instance = new SystemManager();
		}
		return instance;
	}
	
	public void init(Context context){
		this.context = context;
		
		//初始化应用服务器
		pcndapiServer = new Device();
		// Each server is held as a Device with connection protocol 1 and a base URL.
		pcndapiServer.setConnectionProtocal((byte)1);
		pcndapiServer.setHttpUrl("http://pcdnapi.youku.com");
		
		//初始化桌面配置服务器
		desktopServer = new Device();
		desktopServer.setConnectionProtocal((byte)1);
		desktopServer.setHttpUrl("http://desktop.youku.com");
		
		//log服务器
		logServer = new Device();
		logServer.setConnectionProtocal((byte)1);
		logServer.setHttpUrl("http://s.p.youku.com");
		
		//apk版本号
		PackageInfo packageInfo;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(),  0);
			// On NameNotFoundException both keep their defaults, 0 and null.
			app_version_code = packageInfo.versionCode;
			app_version_name = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		marketingChannels = "official";
		screen_width = context.getResources().getDisplayMetrics().widthPixels;
		screen_height = context.getResources().getDisplayMetrics().heightPixels;
		
		initNetState();
		
		//"384739"+IMEI
		SharedPreferences preference = context.getSharedPreferences("youku",Context.MODE_PRIVATE);
		// The peer id is made once and kept under imei_time in the "youku" preferences, so later
		// starts reuse it; an empty stored value counts as missing.
		peer = preference.getString("imei_time", null);
		if(peer == null || "".equals(peer)){
			SharedPreferences.Editor edit = preference.edit();
			// When no IMEI is readable, getIMEI returns the current time in milliseconds. Storing
			// it here keeps that value fixed across restarts.
			peer = "384739" + getIMEI();
			edit.putString("imei_time", peer);
			edit.apply();
		}
	}
	
	/**
	 * Answer of hy_getuserinfo: statusCode "6200" and data.user {id, name, account}.
	 */
	private Handler youkuLoginHandler = new Handler(Looper.getMainLooper()){
		public void handleMessage(Message msg) {
			// Only a message with what 0 is parsed. Any other what, a statusCode other than 6200,
			// or a JSONException falls through to the failure path below.
			if(msg.what == 0){
				try {
					String result = msg.obj.toString();
					JSONObject json = new JSONObject(result);
					if("6200".equals(json.optString("statusCode"))){
						JSONObject ju = json.getJSONObject("data").getJSONObject("user");
						user = new YouUser();
						// The token is the current session id, not a value taken from the reply.
						user.setToken(getSessionId());
						user.setUserid(ju.getString("id"));
						user.setUsername(ju.optString("name"));
						user.setAccount(ju.optString("account"));
						isLogin = true;
						broadLoginState();
						// A pending push message runs only after a successful sign-in; fromData
						// must then parse as a JSON object, or the catch sends control to the
						// failure path.
						if ("PushMessageManager".equals(fromName))
							PushMessageManager.getInstance().executePushMessage(context, new JSONObject(fromData));
						// The pending caller is cleared on both success and failure, so it runs at
						// most once.
						setFrom(null, null);
						return;
					}
				} catch (JSONException e) {
					Log.e("SystemManager", "Login", e);
				}
			}
			isLogin = false;
			setFrom(null, null);
			broadLoginFail();
		}
	};
	
	/**
	 * Signs in through the OpenAccount service, then fetches the user with the session.
	 */
	public void havanaLogin(){
		SessionManagerService sessionManagerService = OpenAccountSDK.getService(SessionManagerService.class);
		// Login is started only when no session exists. The user-info request is sent right after
		// in either case, carrying whatever session id is current.
		if(!sessionManagerService.getSession().isLogin()){
			sessionManagerService.login(peer);
		}
		// The request address is read from the config under HY_GETUSERINFO, null if unset, and the
		// reply goes to youkuLoginHandler.
		NetWorkService.getInstance().send(ConfigManager.getInstance().getString(ConfigManager.HY_GETUSERINFO, null), "1",
				youkuLoginHandler, new Parameter("token", getSessionId()));
	}
	
	public String getSessionId(){
		return OpenAccountSDK.getService(SessionManagerService.class).getSessionId();
	}
	
	public static void setFrom(String name, String data){
		fromName = name;
		fromData = data;
	}
	
	public boolean getLoginStatue() {
		return isLogin;
	}

	public void setLoginStatue(boolean isLogin) {
		this.isLogin = isLogin;
	}

	/**
	 * Uses the Context passed in, not the stored one, to open the sign-up page with a VIEW intent.
	 */
	public void enterRegister(Context context){
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		Uri content_url = Uri.parse("http://login.youku.com/user/signup/");
		intent.setData(content_url);
		context.startActivity(intent);
	}
	
	private String getIMEI(){
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = null;
		try {
			imei = tm.getDeviceId();
		} catch (SecurityException e) {
			//no access to the IMEI (Android 10+): the first start time stands for it
		}
		// A null id or an all-zero IMEI is replaced by the current time in milliseconds.
		if(imei == null || imei.equals("000000000000000")){
			return "" + System.currentTimeMillis();
		}else{
			return imei;
		}
	}
	
	private void initNetState(){
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A network type the device lacks yields null and keeps its DISCONNECTED default.
		NetworkInfo net = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if(net != null){
		    mobileState = net.getDetailedState();
		}
		net = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if(net != null){
		    wifiState = net.getDetailedState();
		}
	}

	public NetworkInfo.DetailedState getWifiState() {
		return wifiState;
	}

	public void setWifiState(NetworkInfo.DetailedState wifiState) {
		// Broadcasts only when the state changes, so repeated reports of the same state send
		// nothing.
		if(this.wifiState != wifiState ){
			this.wifiState = wifiState;
			
			Intent intent = new Intent("net.wifistate");
			intent.putExtra("state", wifiState);
			context.sendBroadcast(intent);
		}
	}

	public NetworkInfo.DetailedState getMobileState() {
		return mobileState;
	}

	public void setMobileState(NetworkInfo.DetailedState mobileState) {
		// Same change-only rule as setWifiState, on the net.mobilestate action.
		if(this.mobileState != mobileState ){
			this.mobileState = mobileState;
			
			Intent intent = new Intent("net.mobilestate");
			intent.putExtra("state", mobileState);
			context.sendBroadcast(intent);
		}
	}

	/**
	 * Intermediate states such as CONNECTING count as unavailable.
	 */
	public boolean getNetAvailable(){
		return wifiState == NetworkInfo.DetailedState.CONNECTED ||
				mobileState == NetworkInfo.DetailedState.CONNECTED;
	}
	
	public void broadcastNetState(boolean available){
		Intent intent = new Intent("net.state");
		intent.putExtra("available", available);
		context.sendBroadcast(intent);
	}
	
	public void broadLoginFail(){
		Intent intent = new Intent("youku.login.fail");
		context.sendBroadcast(intent);
	}
	
	public void broadLoginState(){
		Intent intent = new Intent("youku.login.success");
		intent.putExtra("user", user);
		context.sendBroadcast(intent);
	}
	
	public void synCookies(String url, String[] cookies) {
		// createInstance must run before CookieSyncManager.getInstance, which throws if no
		// instance exists. Every cookie string is set for the same url, then sync flushes them.
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);

		for (int i = 0; i < cookies.length; i++) {
			cookieManager.setCookie(url, cookies[i]);
		}
		CookieSyncManager.getInstance().sync();
	}

}
