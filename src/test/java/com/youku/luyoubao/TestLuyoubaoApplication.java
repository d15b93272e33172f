package com.youku.luyoubao;

import com.youku.standin.StandInServer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The app as a run starts it: the host (stand-ins, phone on Wi-Fi) is ready before the app's own start.
 * Robolectric keeps one class loader for all tests, so the app's singletons are dropped first: each test
 * starts the app anew, as a new process would, against stand-ins in their first state.
 */
public class TestLuyoubaoApplication extends LuyoubaoApplication {
	private static final String[] SINGLETONS = { "log.LogManager", "pushmessage.PushMessageManager",
			"wifianalyze.WiFiDeviceManager", "network.NetWorkService", "router.activity.PortRuleManager",
			"router.bean.DynamicInfo", "router.bean.RouterBandInfo", "manager.ConfigManager",
			"manager.DeviceListManager", "manager.PcdnConfigManager", "manager.APPLocalConfigManager",
			"manager.AppDataManager", "manager.ActivityManager", "manager.SystemManager" };

	@Override
	public void onCreate() {
		try {
			for (String name : SINGLETONS) {
				Class<?> type = Class.forName("com.youku.luyoubao." + name);
				for (Field field : type.getDeclaredFields())
					if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
						field.setAccessible(true);
						field.set(null, null);
					}
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		RunSupport.phoneOnWifi(this);
		StandInServer.router.reset();
		StandInServer.cloud.reset();
		super.onCreate();
	}
}
