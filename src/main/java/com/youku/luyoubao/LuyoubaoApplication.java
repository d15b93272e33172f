/*
 * Sets up process-wide state when the app starts: the application context is stored in a static
 * field and handed to the static context fields of several helpers before any of them is used.
 * Then the start time is recorded, the service server configuration is loaded, system services are
 * initialized, online configuration is checked, the push service is started and push collection
 * begins.
 */
package com.youku.luyoubao;

import android.app.Application;
import android.content.Context;

import com.youku.luyoubao.log.LogManager;
import com.youku.luyoubao.manager.APPLocalConfigManager;
import com.youku.luyoubao.manager.AppDataManager;
import com.youku.luyoubao.manager.ConfigManager;
import com.youku.luyoubao.manager.PcdnConfigManager;
import com.youku.luyoubao.manager.SystemManager;
import com.youku.luyoubao.network.ServiceConfig;
import com.youku.luyoubao.pushmessage.PushMessageManager;
import com.youku.luyoubao.util.FileUtil;
import com.youku.pushsdk.constants.CMD;

public class LuyoubaoApplication extends Application{
	
	private static Context appContext;
	
	/**
	 * Null until onCreate has run, because the field is only assigned there.
	 */
	public static Context getAppContext() {
		return appContext;
	}
	
	@Override
	public void onCreate() {
		//添加全局变量，保存全局的context
		super.onCreate();
		appContext = getApplicationContext();
		PcdnConfigManager.starTime = System.currentTimeMillis();
		FileUtil.context = appContext;
		ConfigManager.context = appContext;
		APPLocalConfigManager.context = appContext;
		AppDataManager.context = appContext;
		LogManager.context = appContext;
		//加载Service Servers配置信息
		ServiceConfig.init();

		SystemManager.getInstance().init(appContext);
		//运营配置信息下载
		ConfigManager.getInstance().checkConfigOnline();
		//启动推送服务，向推送服务登记本设备
		startService(CMD.getIntentForStart(appContext));
		PushMessageManager.getInstance().pushCollectAPI();
	}
}
