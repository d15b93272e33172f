/*
 * Covers app start: on a first run the splash screen shows a three-page guide whose last page
 * holds the start button, and that button records the firstStart flag and opens the home screen.
 * On a later run, when the flag is already set, the splash screen finishes by itself and opens
 * home. Start also fetches configuration from the cloud.
 */
package com.youku.luyoubao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.youku.assistant.R;
import com.youku.luyoubao.manager.APPLocalConfigManager;
import com.youku.luyoubao.manager.ConfigManager;
import com.youku.standin.CloudStandIn;
import com.youku.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstRunShowsGuideThenHome() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		ViewPager pager = splash.findViewById(R.id.pager);
		// Three pages, so index 2 is the last page, the one that shows the start button.
		assertEquals(3, pager.getAdapter().getCount());
		View start = splash.findViewById(R.id.start_btn);
		pager.setCurrentItem(2);
		assertEquals(View.VISIBLE, start.getVisibility());
		start.performClick();
		// The flag the button stores is the one the later-run test sets beforehand.
		assertTrue(APPLocalConfigManager.getInstance().getBoolean("firstStart", false));
		Intent next = RunSupport.nextStarted(splash);
		assertEquals(NewHomeActivity.class.getName(), next.getComponent().getClassName());
		NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class, next).setup().get();
		assertNotNull(home.findViewById(R.id.enter_to_meter_speed_layout));
	}

	@Test
	public void laterRunShowsSplashThenHome() {
		APPLocalConfigManager.getInstance().setConfig("firstStart", true);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertNotNull(splash.findViewById(R.id.rl_splash));
		// The splash screen finished during setup, with no tap needed.
		assertTrue(splash.isFinishing());
		Intent next = RunSupport.nextStarted(splash);
		assertEquals(NewHomeActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void startRefreshesConfigurationFromCloud() {
		// The configuration fetch runs off the main thread, so the test waits until a cloud URL
		// has been stored.
		RunSupport.waitFor(() -> ConfigManager.getInstance().getString("hy_get_device", "").startsWith(CloudStandIn.BASE));
		assertEquals(CloudStandIn.CONFIG_VERSION, ConfigManager.getInstance().getInt("config_version", 0));
		assertFalse(StandInServer.cloud.received("/assistant/config_android.php").isEmpty());
	}
}
