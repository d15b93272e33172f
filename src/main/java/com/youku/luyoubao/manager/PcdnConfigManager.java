/*
 * Stores the details of one download in a private SharedPreferences file named pcdn_config,
 * written in one batch by setPcdnConfig and read back key by key. Each write replaces the earlier
 * values, and clearData empties the file. The single instance is created on first call from the
 * application context.
 */
package com.youku.luyoubao.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 最近一次安装包下载的信息（下载方式、速度、错误码等），下次启动时上报后清除
 */
public class PcdnConfigManager {
	public static final String TAG = "PcdnConfig";
	/** 应用启动时间 */
	public static long starTime;

	private static PcdnConfigManager instance;
	private SharedPreferences config;

	public static PcdnConfigManager getInstance(Context context) {
		if (instance == null) {
			instance = new PcdnConfigManager(context.getApplicationContext());
		}
		return instance;
	}

	private PcdnConfigManager(Context context) {
		config = context.getSharedPreferences("pcdn_config", Context.MODE_PRIVATE);
	}

	public String getString(String key, String defValue) {
		return config.getString(key, defValue);
	}

	public int getInt(String key, int defValue) {
		return config.getInt(key, defValue);
	}

	public void clearData() {
		config.edit().clear().apply();
	}

	public void setPcdnConfig(int downloadType, int downloadSpeed, int errorCode, String startTime,
			String url, String p2pVersion, String appVerName, int appVerCode) {
		SharedPreferences.Editor editor = config.edit();
		editor.putInt("downloadType", downloadType);
		editor.putInt("downloadSpeed", downloadSpeed);
		editor.putInt("errorCode", errorCode);
		editor.putString("startTime", startTime);
		editor.putString("url", url);
		editor.putString("p2pVersion", p2pVersion);
		editor.putString("appVerName", appVerName);
		editor.putInt("appVerCode", appVerCode);
		// apply writes to disk in the background; the new values are readable at once.
		editor.apply();
	}
}
