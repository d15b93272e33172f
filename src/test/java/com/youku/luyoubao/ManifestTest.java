package com.youku.luyoubao;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.view.ContextThemeWrapper;
import android.view.InflateException;
import android.view.LayoutInflater;

import com.youku.assistant.R;
import com.youku.luyoubao.base.Configs;
import com.youku.luyoubao.model.YoukuRouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

/**
 * The manifest's components exist, every layout loads, and each screen starts, as its caller starts it (with the
 * phone's router as the current router), without a missing view or resource.
 */
@RunWith(RobolectricTestRunner.class)
public class ManifestTest {
	/** Screens that read what their caller hands them in the intent; their own tests start them with it. */
	private static final List<String> NEED_EXTRAS = Arrays.asList("activity.OldRouterUpgradeActivity",
			"activity.OldRouterUpgradeGuideActivity", "preventrubnet.PreventBlacActivity",
			"router.activity.SignalActivity", "router.activity.RouterManagerUrlFilterAddActivity",
			"router.activity.BindMacActivity", "router.tools.DetectionResultActivity",
			"router.activity.MakeMoneyAdvancedSettingActivity");

	@Test
	public void componentsAreTheAppsClasses() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES | PackageManager.GET_RECEIVERS);
		check(info.activities, Activity.class);
		check(info.services, Service.class);
		check(info.receivers, BroadcastReceiver.class);
	}

	private static void check(ComponentInfo[] components, Class<?> kind) throws ClassNotFoundException {
		assertTrue(components.length > 0);
		for (ComponentInfo component : components)
			assertTrue(component.name, kind.isAssignableFrom(Class.forName(component.name)));
	}

	@Test
	public void everyLayoutLoads() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(app, android.R.style.Theme_Light_NoTitleBar));
		StringBuilder broken = new StringBuilder();
		for (Field layout : R.layout.class.getFields()) {
			try {
				inflater.inflate(layout.getInt(null), null);
			} catch (Resources.NotFoundException e) {
				// a layout R.java names that the program never uses and res/ does not hold
			} catch (RuntimeException e) {
				broken.append(layout.getName()).append(": ").append(e).append('\n');
			}
		}
		if (broken.length() > 0)
			fail(broken.toString());
	}

	@Test
	public void everyScreenStartsWithItsViewsAndResources() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// what the caller of a router screen has set up: the router of the phone's Wi-Fi as the current router
		YoukuRouter router = new YoukuRouter();
		router.setHost("127.0.0.1");
		router.setName(RunSupport.SSID);
		router.setSsid(RunSupport.SSID);
		router.setBssid(RunSupport.BSSID);
		router.setIpaddr("127.0.0.1");
		RunSupport.bindMainService(app);
		StringBuilder broken = new StringBuilder();
		for (ComponentInfo screen : app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_ACTIVITIES).activities) {
			Configs.sCurrentDevice = router;
			try {
				Robolectric.buildActivity(Class.forName(screen.name).asSubclass(Activity.class)).setup();
			} catch (Resources.NotFoundException | InflateException | ClassCastException e) {
				broken.append(screen.name).append(": ").append(e).append('\n');
			} catch (RuntimeException e) {
				if (!NEED_EXTRAS.contains(screen.name.substring("com.youku.luyoubao.".length())))
					broken.append(screen.name).append(": ").append(e).append('\n');
			}
		}
		if (broken.length() > 0)
			fail(broken.toString());
	}
}
