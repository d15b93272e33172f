/*
 * Drives push messages end to end: the setup step takes the push-service start the app queued at
 * launch, runs PushService by hand, and waits for the cloud configuration to arrive. Each test
 * then delivers JSON through PushService.publish, reads the notification shown under id 1, and
 * taps it by sending its content intent. Taps are checked through the next activity the
 * application started. Receipt and tap acknowledgements are checked as requests the cloud object
 * records under paths that end in the message's mid.
 */
package com.youku.luyoubao;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.youku.luyoubao.manager.ConfigManager;
import com.youku.luyoubao.manager.SystemManager;
import com.youku.luyoubao.speedmeter.SpeedMeterActivity;
import com.youku.pushsdk.constants.CMD;
import com.youku.pushsdk.service.PushService;
import com.youku.standin.CloudStandIn;
import com.youku.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push messages: the push service the app starts, registration, notification, tap → screen. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	/**
	 * Prefix of every cloud URL; a config value that starts with it shows the app has taken in the
	 * cloud's configuration.
	 */
	private static final String BASE = CloudStandIn.BASE;
	private final Application app = RuntimeEnvironment.getApplication();
	private final CloudStandIn cloud = StandInServer.cloud;
	private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	@Before
	public void pushServiceRuns() {
		// The first service start the app queued while starting; the assertion on the cmd extra
		// fails if that start was not the push service's.
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(CMD.CMD_START_PUSH_SERVICE, start.getIntExtra("cmd", 0));
		// Robolectric runs no service by itself, so the service is created and given one start
		// command (flags 0, start id 1) here.
		Robolectric.buildService(PushService.class, start).create().startCommand(0, 1);
		RunSupport.waitFor(() -> ConfigManager.getInstance().getString("yjb_home_url", "").startsWith(BASE));
	}

	@Test
	public void pushMessageNotifiesReportsAndOpensItsScreen() throws Exception {
		RunSupport.waitFor(() -> cloud.received("/collect-api/v1/guid_devices").size() == 1);
		// The guid the app registers must equal the peer string from its ninth character on.
		assertEquals(SystemManager.getInstance().peer.substring(8), cloud.received("/collect-api/v1/guid_devices").get(0).param("guid"));

		// The mid m1 is what the feedback paths below end in.
		Notification shown = push("{mid:'m1',op:0,cmd:'speedtest',title:'网速测试',content:'测一测你的网速',desc:'点击开始测速'}");
		assertEquals("网速测试", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("点击开始测速", shown.extras.getString(Notification.EXTRA_TEXT));
		RunSupport.waitFor(() -> cloud.received("/feedback/recv/m1").size() == 1);
		assertEquals(SpeedMeterActivity.class.getName(), tap(shown).getComponent().getClassName());
		RunSupport.waitFor(() -> cloud.received("/feedback/active/m1").size() == 1);
	}

	@Test
	public void eachCommandOpensItsScreen() throws Exception {
		// Each row holds the op value and the fields after it, then the expected screen's class
		// name without the 19-character app package prefix and its dot.
		String[][] screens = { { "0,cmd:'wifianalyze'", "wifianalyze.WifiAnalyzeActivity" },
				{ "0,cmd:'routerlist'", "router.activity.MyRouterListActivity" }, { "0,cmd:'prevent'", "preventrubnet.PreventActivity" },
				{ "1,cmd:'app',url:'" + BASE + "/app/help'", "youcoin.YouCoinWebActivity" } };
		for (String[] s : screens) {
			Intent opened = tap(push(message("op:" + s[0])));
			// A message that opens nothing fails as a mismatch against null rather than throwing;
			// substring(19) turns a class name such as the package prefix plus
			// wifianalyze.WifiAnalyzeActivity into wifianalyze.WifiAnalyzeActivity.
			assertEquals(s[1], opened == null ? null : opened.getComponent().getClassName().substring(19));
		}
		// op 1 with cmd browser opens a view of the URL itself, so the intent's data is the URL.
		assertEquals(BASE + "/m/", tap(push(message("op:1,cmd:'browser',url:'" + BASE + "/m/'"))).getDataString());
		// op 3 is an upgrade offer; 2.0.1 must be newer than the installed version for a screen to
		// open, unlike the 0.9 message below.
		Intent upgrade = tap(push(message("op:3,cmd:'',versionname:'2.0.1',apkurl:'" + BASE + "/download/app-2.apk',upgradeinfo:'修复'")));
		assertEquals(UpgradeActivity.class.getName(), upgrade.getComponent().getClassName());
		assertEquals("2.0.1", upgrade.getStringExtra("version_name"));

		push(message("op:0,cmd:'youcoinhome'")).contentIntent.send(); // not signed in: sign-in first, then the coin page
		RunSupport.waitFor(() -> SystemManager.getInstance().getLoginStatue());
		// The coin page URL carries the account that the sign-in produced.
		String coinPage = BASE + "/pcdn/index.json?account=" + SystemManager.getInstance().user.getAccount();
		assertEquals(coinPage, shadowOf(app).getNextStartedActivity().getStringExtra("url"));
		assertTrue(tap(push(message("op:0,cmd:'youcoinexchange'"))).getStringExtra("url").startsWith(BASE + "/mall?"));
		assertEquals(coinPage, tap(push(message("op:0,cmd:'youcoinhome'"))).getStringExtra("url"));
	}

	@Test
	public void unsupportedOrOlderMessagesAreOnlyAcknowledged() {
		assertNull(push(message("op:0,cmd:'unknown'")));
		assertNull(push(message("op:3,cmd:'',versionname:'0.9'")));
		// Both messages share mid m, so two receipt acknowledgements arrive under the one path
		// even though no notification was shown.
		RunSupport.waitFor(() -> cloud.received("/feedback/recv/m").size() == 2);
	}

	/**
	 * Builds a message with single quotes, for example message("op:0,cmd:'x'") gives
	 * {mid:'m',title:'t',content:'c',desc:'d',op:0,cmd:'x'}; push turns the quotes into double
	 * quotes.
	 */
	private static String message(String fields) {
		return "{mid:'m',title:'t',content:'c',desc:'d'," + fields + "}";
	}

	/** The push server delivers the message; the notification the app shows, or null. */
	private Notification push(String message) {
		// Clears earlier notifications so that a message showing nothing yields null, not the
		// previous message's notification under id 1.
		notifications.cancelAll();
		assertTrue(PushService.publish(app, message.replace('\'', '"')));
		// A condition that is already true just runs the main looper once, so work the delivery
		// posted is done.
		RunSupport.waitFor(() -> true);
		return shadowOf(notifications).getNotification(1);
	}

	/** Taps the notification; the screen it opens, or null. */
	private Intent tap(Notification shown) throws Exception {
		shown.contentIntent.send();
		RunSupport.waitFor(() -> true);
		return shadowOf(app).getNextStartedActivity();
	}
}
