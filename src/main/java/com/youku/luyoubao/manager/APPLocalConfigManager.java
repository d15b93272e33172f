/*
 * Keeps one shared handle to the app's private preferences file named "youku" and exposes typed
 * reads and writes on it, keyed by the string constants declared here. The static context must be
 * assigned before the first getInstance call, because the single instance opens the preferences in
 * its constructor. Each read passes its default through to SharedPreferences, so a missing key
 * returns that default. Writes go through a fresh Editor per call.
 */
package com.youku.luyoubao.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.youku.luyoubao.util.LogAppUtil;

public class APPLocalConfigManager {

	public static final String CFG_FIRST_START = "firstStart";
	public static final String CFG_INTO_MAKE_MONEY = "into_makemoney";
	public static final String CFG_NEW_FACTION_RECODE = "newfaction_makemoney";
	public static final String CFG_INSTALL_COUNT = "installcount";
	public static final String CFG_PEER_ID = "peerid";
	public static final String ACCOUNT_SWITCH_HINT = "account_switch_hint";
	public static final String APK_DOWNLOAD_ID = "apk_download_id";

	public static final String CFG_WIFIANALYZE_WIFIRSSI = "wifirssi";
	public static final String CFG_WIFIANALYZE_ARC_HEIGHT = "arc_height";
	public static final String CFG_WIFIANALYZE_WIFIAZ = "wifiaz";
	public static final String CFG_WIFIANALYZE_RSSISWITCH = "rssiswitch";
	public static final String CFG_WIFIANALYZE_RSSISWITCH5G = "rssiswitch5g";
	public static final String CFG_WIFIANALYZE_WIFICHANNEL = "wifichannel";

	/**
	 * Must be set before getInstance is first called; the constructor reads the preferences file
	 * through it.
	 */
	public static Context context;
	private SharedPreferences config;

	/**
	 * Built on the first getInstance call and reused afterwards, so all callers read and write the
	 * same SharedPreferences object.
	 */
	private static APPLocalConfigManager instance;

	public static APPLocalConfigManager getInstance() {
		if (instance == null) {
			instance = new APPLocalConfigManager();
		}
		return instance;
	}

	private APPLocalConfigManager() {
		if (context == null) {
			LogAppUtil.d("context====null");
		}
		// Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
		config = context.getSharedPreferences("youku", 0);
	}

	public String getString(String key, String defValue) {
		return config.getString(key, defValue);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return config.getBoolean(key, defValue);
	}

	public float getFloat(String key, float defValue) {
		return config.getFloat(key, defValue);
	}

	public int getInt(String key, int defValue) {
		return config.getInt(key, defValue);
	}
	public long getLong(String key,long defValue) {
		return config.getLong(key, defValue);
	}
	/**
	 * Each setter opens its own editor and calls apply(), which updates the in-memory values at
	 * once and writes to disk in the background with no result returned.
	 */
	public void setConfig(String key, String value) {
		Editor edit = config.edit();
		edit.putString(key, value);
		edit.apply();
	}

	public void setConfig(String key, boolean value) {
		Editor edit = config.edit();
		edit.putBoolean(key, value);
		edit.apply();
	}



	public void setConfig(String key, int value) {
		Editor edit = config.edit();
		edit.putInt(key, value);
		edit.apply();
	}
	public void setConfig(String key, long value) {
		Editor edit = config.edit();
		edit.putLong(key, value);
		edit.apply();
	}
	public void setConfig(String key, float value) {
		Editor edit = config.edit();
		edit.putFloat(key, value);
		edit.apply();
	}
	
	/**
	 * Unlike the setters, commit() writes synchronously on the calling thread; its boolean result
	 * is ignored.
	 */
	public void remove(String key) {
		Editor edit = config.edit();
		edit.remove(key);
		edit.commit();
	}

}
