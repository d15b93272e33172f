/*
 * Keeps app settings in a private SharedPreferences file named "configs", seeded with built-in
 * defaults and refreshable from a server. The constructor reads the stored config_version and,
 * when it is missing or below CONFIG_CURRENT_VERSION, wipes the file and writes the defaults. The
 * typed getters and setConfig overloads then read and write single keys. checkConfigOnline sends
 * the stored config version and the app version code to the desktop server; on a reply whose
 * result is 1, it replaces the whole file with the three values the reply carries.
 */
package com.youku.assistant.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import com.youku.assistant.network.NetWorkService;
import com.youku.assistant.network.Parameter;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigManager {

	private static final int CONFIG_CURRENT_VERSION = 1;
	private static ConfigManager instance;
	/**
	 * Must be set before the first getInstance call, since the constructor and getAppVersion both
	 * read it.
	 */
	public static Context context;
	
	public static final String CFG_CONFIG_VERSION = "config_version";
	public static final String CFG_SNS_SHARE_TEXT = "sns_share_text";
	public static final String CFG_CRASH_TIPS = "crash_tips";
	
	private SharedPreferences config;
	
	public ConfigManager(){
		config = context.getSharedPreferences("configs", Context.MODE_PRIVATE);
		// A missing key reads as -1, so a first run always resets. A stored 0 also resets (0 < 1),
		// while a stored 1 keeps the file as it is.
		if(config.getInt(CFG_CONFIG_VERSION, -1)<CONFIG_CURRENT_VERSION){
			createConfig();
		}
	}
	
	/**
	 * Lazily creates the one shared instance, so the version check in the constructor runs only on
	 * the first call.
	 */
	public static ConfigManager getInstance(){
		if(instance==null){
			instance = new ConfigManager();
		}
		return instance;
	}
	
	public String getString(String key, String dvalue){
		return config.getString(key, dvalue);
	}
	
	public boolean getBoolean(String key, boolean dvalue){
		return config.getBoolean(key, dvalue);
	}
	
	public float getFloat(String key, float dvalue){
		return config.getFloat(key, dvalue);
	}
	
	public int getInt(String key, int dvalue){
		return config.getInt(key, dvalue);
	}
	
	public long getLong(String key, long dvalue){
		return config.getLong(key, dvalue);
	}
	
	public void setConfig(String key, String value){
		SharedPreferences.Editor edit = config.edit();
		edit.putString(key, value);
		// apply() updates the in-memory values at once and writes to disk in the background, so a
		// following get already sees the new value.
		edit.apply();
	}

	public void setConfig(String key, boolean value){
		SharedPreferences.Editor edit = config.edit();
		edit.putBoolean(key, value);
		edit.apply();
	}
	
	public void setConfig(String key, int value){
		SharedPreferences.Editor edit = config.edit();
		edit.putInt(key, value);
		edit.apply();
	}
	
	public void setConfig(String key, long value){
		SharedPreferences.Editor edit = config.edit();
		edit.putLong(key, value);
		edit.apply();
	}
	
	public void setConfig(String key, float value){
		SharedPreferences.Editor edit = config.edit();
		edit.putFloat(key, value);
		edit.apply();
	}
	
	private void createConfig(){
		SharedPreferences.Editor edit = config.edit();
		// clear() drops every key, including ones written through setConfig, before the three
		// defaults go in.
		edit.clear();
		edit.putInt("config_version", CONFIG_CURRENT_VERSION);
		edit.putString("sns_share_text", "优酷路由宝能赚钱，今日又收获优金币啦!");
		edit.putString("crash_tips", "对不起，我出错啦！ 马上重启");
		edit.apply();
	}
	
	public void checkConfigOnline(){
		// The no-argument Handler binds to the calling thread's Looper, so checkConfigOnline must
		// run on a thread that has one, and replies are handled there.
		Handler h = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.obj==null){
					return;
				}
				try {
					JSONObject jo = new JSONObject(msg.obj.toString());
					// getInt and getString throw if any of the three keys is missing, and the
					// throw comes before apply(), so a partial reply writes nothing.
					if(jo.getInt("result")==1){
						SharedPreferences.Editor edit = config.edit();
						edit.clear();
						edit.putInt(CFG_CONFIG_VERSION, jo.getInt(CFG_CONFIG_VERSION));
						edit.putString(CFG_SNS_SHARE_TEXT, jo.getString(CFG_SNS_SHARE_TEXT));
						edit.putString(CFG_CRASH_TIPS, jo.getString(CFG_CRASH_TIPS));
						edit.apply();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		// configver is -1 when nothing is stored, and appver is 0 when the package lookup fails.
		NetWorkService.getInstance().send(SystemManager.getInstance().desktopServer,"desktopserver.getandroidconfig", h, new Parameter("configver",getInt(CFG_CONFIG_VERSION,-1)), new Parameter("appver",getAppVersion()));
	}
	
	/**
	 * Returns this app's own versionCode, or 0 when the lookup throws NameNotFoundException.
	 */
	private int getAppVersion(){
		int versionCode = 0;
		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(),  0);
			versionCode= packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		return versionCode;
	}
	
}
