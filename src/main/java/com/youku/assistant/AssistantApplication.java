/*
 * Runs once when the app process starts: it gives the application context to shared helpers, loads
 * the service server settings, initializes the system and crash managers, then starts the online
 * config check and uploads any saved crash logs.
 */
package com.youku.assistant;

import android.app.Application;

import com.youku.assistant.log.CrashHandler;
import com.youku.assistant.manager.ConfigManager;
import com.youku.assistant.manager.SystemManager;
import com.youku.assistant.network.ServiceConfig;
import com.youku.assistant.util.FileUtil;

public class AssistantApplication extends Application{
	
	
	@Override
	public void onCreate() {
		//添加全局变量，保存全局的context
		super.onCreate();
		FileUtil.context = getApplicationContext();
		ConfigManager.context = getApplicationContext();
		//加载Service Servers配置信息
		ServiceConfig.init();

		SystemManager.getInstance().init(getApplicationContext());
		//系统日志信息
		CrashHandler.getInstance().init(getApplicationContext());
		//运营配置信息下载
		ConfigManager.getInstance().checkConfigOnline();
		//将crash log上传至服务器
		CrashHandler.getInstance().uploadCrashLog();
	}
}
