package com.youku.assistant.manager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import com.youku.assistant.model.Device;
import com.youku.assistant.model.YouUser;
import com.youku.assistant.network.NetWorkService;
import com.youku.assistant.network.Parameter;
import com.youku.assistant.router.bean.CreditsInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemManager{
	
	private static SystemManager instance;
	
	public boolean isUpgrade;
	
	public String app_version_code;//apk程序版本号
	
	public YouUser user;
	public Device pcndapiServer;
	public Device desktopServer;
	public Device logServer;;
	public String peer;//"384739"+imei


	private boolean isLogin = false;//登录状态
	private Context context;
	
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
			app_version_code = ""+packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		initNetState();
		
		//"384739"+IMEI
		SharedPreferences preference = context.getSharedPreferences("youku",Context.MODE_PRIVATE);
		peer = preference.getString("imei_time", null);
		if(peer == null || "".equals(peer)){
			SharedPreferences.Editor edit = preference.edit();
			peer = "384739" + getIMEI();
			edit.putString("imei_time", peer);
			edit.apply();
		}
	}
	
	private Handler youkuCreditHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(msg.what == 0){
				String result = msg.obj.toString();
				CreditsInfo.getInstance().jsonInit(result);
			}else{
				Toast.makeText(context, "获取金币失败", Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	public void getYoukuCredit(){
		NetWorkService.getInstance().send(SystemManager.getInstance().pcndapiServer, "ikuserver.systemcredit", youkuCreditHandler,
				new Parameter("uid",user.getUserid()));
		
	}
	
	private Handler youkuLoginHandler = new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what == 0){
				try {
					String result = msg.obj.toString();
					JSONObject json = new JSONObject(result);
					int code = json.getInt("code");
					String text = json.getString("text");
					if(code == 0){
						
						JSONObject json2 = json.getJSONObject("data");
						if(json2!=null){
							JSONArray ja = json2.names();
							String[] cookies = new String[ja.length()];
							String name;
							for (int i = 0; i < ja.length(); i++) {
								name = ja.get(i).toString();
								cookies[i] = new StringBuilder(name).append("=").append(json2.getString(name)).toString();
							}
							user = new YouUser(json2.getString("n"),json2.getString("u"),json2.getString("t"));
							synCookies(pcndapiServer.getHttpURL(),cookies);
							isLogin = true;
							broadLoginState();
						}
						Toast.makeText(context, "登录"+text, 0).show();
					}else{
						broadLoginFail();
					}	
				} catch (JSONException e) {
					Log.e("SystemManager", "Login", e);
				}
			}else{
				isLogin = false;
			}
		}
	};
	
	public Boolean getLoginStatue() {
		return isLogin;
	}

	public void setLoginStatue(Boolean isLogin) {
		this.isLogin = isLogin;
	}

	public void enterRegister(Context context){
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		Uri content_url = Uri.parse("http://login.youku.com/user/signup/");
		intent.setData(content_url);
		context.startActivity(intent);
	}
	
	public void loginYouku(String account, String password){
		NetWorkService.getInstance().send(getInstance().pcndapiServer, "ikuserver.systemlogin", youkuLoginHandler,
				new Parameter("username",account),new Parameter("password",password), new Parameter("from", "app"));
	}
	
	private String getIMEI(){
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = tm.getDeviceId();
		if(imei == null || imei.equals("000000000000000")){
			return "0";
		}else{
			return imei;
		}
	}
	
	private void initNetState(){
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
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
		if(this.mobileState != mobileState ){
			this.mobileState = mobileState;
			
			Intent intent = new Intent("net.mobilestate");
			intent.putExtra("state", mobileState);
			context.sendBroadcast(intent);
		}
	}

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
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);

		for (int i = 0; i < cookies.length; i++) {
			cookieManager.setCookie(url, cookies[i]);
		}
		CookieSyncManager.getInstance().sync();
	}

}
