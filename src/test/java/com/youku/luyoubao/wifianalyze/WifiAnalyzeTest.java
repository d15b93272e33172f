/*
 * Robolectric tests cover the three-tab Wi-Fi analysis screen: the network list, the channel stars
 * and the radar. nearby and scan set the scan results on the host WifiManager shadow, and
 * sixSeconds advances the main-looper clock by one rescan period. The tests check network counts
 * and rescans while shown and stopped, the prompt to turn Wi-Fi on, row contents and sorting,
 * joining with a password, recommended channels, and changing the channel after sign-in. Other
 * tests cover advice for another router and radar curves per band. Shared static state, such as
 * Configs.sCurrentDevice and stored preference flags, lives outside the test instance.
 */
package com.youku.luyoubao.wifianalyze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.youku.assistant.R;
import com.youku.luyoubao.NewHomeActivity;
import com.youku.luyoubao.RunSupport;
import com.youku.luyoubao.base.Configs;
import com.youku.luyoubao.common.IconTabPageIndicator;
import com.youku.luyoubao.manager.APPLocalConfigManager;
import com.youku.luyoubao.router.activity.RouterLoginActivity;
import com.youku.luyoubao.view.LoginDialogFragment;
import com.youku.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

/** Wi-Fi analysis. The nearby networks are what the host's WifiManager reports after a scan. */
@RunWith(RobolectricTestRunner.class)
public class WifiAnalyzeTest {
	/**
	 * Used both as the Neighbor network's BSSID and, in otherMakersRouterOnlyGetsAdvice, as the
	 * access point the phone is joined to.
	 */
	private static final String NEIGHBOR = "02:11:22:33:44:55";
	private final Application app = RuntimeEnvironment.getApplication();
	private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);

	@Before
	public void noRouterChosen() {
		Configs.sCurrentDevice = null; // static app state, not dropped between tests
	}

	private static ScanResult net(String ssid, String bssid, String caps, int level, int mhz) {
		// Sets ScanResult's public fields directly, so each test spells out band and strength.
		ScanResult r = new ScanResult();
		r.SSID = ssid;
		r.BSSID = bssid;
		r.capabilities = caps;
		r.level = level;
		r.frequency = mhz;
		return r;
	}

	/** The phone's router (2.4 GHz, channel 6) and four more: 2.4 GHz ch 1, 5 GHz ch 153 (open), 36 and 161. */
	private void nearby() {
		// The first entry uses RunSupport.SSID and RunSupport.BSSID, the network the phone is
		// joined to. Levels run from -45 down to -85 dBm.
		scan(net(RunSupport.SSID, RunSupport.BSSID, "[WPA2-PSK-CCMP][ESS]", -45, 2437),
				net("Neighbor", NEIGHBOR, "[WPA-PSK-CCMP][WPA2-PSK-CCMP][ESS]", -70, 2412),
				net("Cafe_5G", "02:11:22:33:44:66", "[ESS]", -60, 5765),
				net("Office_5G", "02:11:22:33:44:77", "[WPA2-PSK-CCMP][ESS]", -80, 5180),
				net("Shop_5G", "02:11:22:33:44:88", "[WPA2-PSK-CCMP][ESS]", -85, 5805));
	}

	private void scan(ScanResult... results) {
		shadowOf(wifi).setScanResults(Arrays.asList(results));
	}

	private static void sixSeconds() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
	}

	private ActivityController<WifiAnalyzeActivity> open() {
		return Robolectric.buildActivity(WifiAnalyzeActivity.class, new Intent(app, WifiAnalyzeActivity.class)).setup();
	}

	private static String text(View screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String row(ListView list, int position) {
		return RunSupport.visibleText(list.getAdapter().getView(position, null, list));
	}

	private long scansSent() {
		// Counts SCAN_RESULTS_AVAILABLE_ACTION broadcasts the shadow application has recorded
		// since it was last cleared.
		return shadowOf(app).getBroadcastIntents().stream()
				.filter(i -> WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(i.getAction())).count();
	}

	@Test
	public void homeTileOpensThreeTabsThatRescanEverySixSecondsWhileShown() {
		nearby();
		NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
		home.findViewById(R.id.rl_wifi_signal_meter).performClick();
		ActivityController<WifiAnalyzeActivity> screen = Robolectric
				.buildActivity(WifiAnalyzeActivity.class, RunSupport.nextStarted(home)).setup();
		View a = screen.get().getWindow().getDecorView();
		IconTabPageIndicator tabs = a.findViewById(R.id.wifi_indicator);
		// visibleText lists each tab label followed by a newline.
		assertEquals("Wi-Fi概览\n信道评估\n信道雷达\n", RunSupport.visibleText(tabs));
		tabs.getChildAt(1).performClick();
		assertEquals(1, ((ViewPager) a.findViewById(R.id.wifi_view_pager)).getCurrentItem());
		assertEquals("信道评估", text(a, R.id.title_label));
		// All five scanned networks are counted once the first scan is read.
		RunSupport.waitFor(() -> text(a, R.id.wifi_conn_num).equals("5个WiFi信号"));

		// Leaves one network. The next six-second rescan brings the count down to 1.
		scan(net(RunSupport.SSID, RunSupport.BSSID, "[WPA2-PSK-CCMP][ESS]", -45, 2437));
		sixSeconds();
		assertEquals("1个WiFi信号", text(a, R.id.wifi_conn_num));

		// Stops the screen. Then the five-network scan is set, and another app's results broadcast
		// is sent.
		screen.pause().stop();
		nearby();
		shadowOf(app).clearBroadcastIntents();
		app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)); // another app's scan
		sixSeconds();
		sixSeconds();
		// After twelve seconds only that one broadcast was sent, so the stopped screen started no
		// scans. WiFiDeviceManager still holds the single network from before the stop.
		assertEquals(1, scansSent());
		assertEquals(1, WiFiDeviceManager.getInstance().getWifiDeviceSize());
		// On start the screen rescans and shows all five again.
		screen.start();
		RunSupport.waitFor(() -> text(a, R.id.wifi_conn_num).equals("5个WiFi信号"));
	}

	@Test
	public void wifiOffAsksToTurnItOn() {
		// With Wi-Fi off before the screen opens, it shows a dialog asking to turn it on, and the
		// neutral button does so.
		wifi.setWifiEnabled(false);
		WifiAnalyzeActivity a = open().get();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(RunSupport.visibleText(ask.getWindow().getDecorView()).contains("请打开您的手机Wi-Fi"));
		ask.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(wifi.isWifiEnabled());

		wifi.setWifiEnabled(false); // turned off again: the next Wi-Fi state change asks again
		// A "net.wifistate" broadcast makes the screen check again and show a new dialog.
		a.sendBroadcast(new Intent("net.wifistate"));
		shadowOf(Looper.getMainLooper()).idle();
		assertNotSame(ask, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void listShowsEachNetworkSortsByStrengthAndConnectsWithPassword() {
		nearby();
		ActivityController<WifiAnalyzeActivity> screen = open();
		WifiAnalyzeActivity a = screen.get();
		ListView list = a.findViewById(R.id.wifi_analyze_list);
		RunSupport.waitFor(() -> list.getCount() == 5);
		// Each row shows name, band, MAC, security, channel, frequency, a quality word and level.
		// For example, "[ESS]" only shows as open, and 5765 MHz as channel 153.
		assertEquals("Cafe_5G\n5G\nMAC：02:11:22:33:44:66\n开放\n信道：153\n5765MHz\n一般\n-60 dBm\n", row(list, 0));
		// A network offering both WPA and WPA2 shows as WPA/WPA2. 2412 MHz is channel 1.
		assertEquals("Neighbor\n2.4G\nMAC：" + NEIGHBOR + "\n加密：WPA/WPA2\n信道：1\n2412MHz\n一般\n-70 dBm\n", row(list, 1));

		a.findViewById(R.id.wifi_names).performClick();
		ListView ways = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.new_bottom_list);
		// Item 1 of the sort popup is strength. The click passes a null view since only the
		// position is used.
		ways.performItemClick(null, 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("按信号强度排序", text(a.getWindow().getDecorView(), R.id.wifi_names));
		// The choice is stored under "wifirssi" in the app's local config.
		assertTrue(APPLocalConfigManager.getInstance().getBoolean("wifirssi", false));
		String order = "";
		for (int i = 0; i < 5; i++)
			order += row(list, i).split("\n")[0] + " ";
		// Descending level: -45, -60, -70, -80, -85 dBm.
		assertEquals(RunSupport.SSID + " Cafe_5G Neighbor Office_5G Shop_5G ", order);

		// After a stop and resume the list keeps the strength order, so position 2 below is still
		// Neighbor.
		screen.pause().stop().start().resume(); // back from another screen
		list.performItemClick(null, 2, 2);
		shadowOf(Looper.getMainLooper()).idle();
		// Clicking a network opens a LoginDialogFragment tagged "login" with that network's name.
		LoginDialogFragment ask = (LoginDialogFragment) a.getFragmentManager().findFragmentByTag("login");
		assertEquals("Neighbor", text(ask.getView(), R.id.routerName));
		ask.getView().findViewById(R.id.login).performClick();
		// An empty password is refused with a toast and no network is added.
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) ask.getView().findViewById(R.id.pwd)).setText("secret12");
		ask.getView().findViewById(R.id.login).performClick();
		WifiConfiguration joined = null;
		for (WifiConfiguration c : wifi.getConfiguredNetworks())
			if (c.SSID.equals("\"Neighbor\""))
				joined = c;
		// The password is saved on the new configuration, quoted like the SSID.
		assertEquals("\"secret12\"", joined.preSharedKey);
	}

	@Test
	public void starsRecommendFreeChannelsAndChangeTheRoutersChannelAfterSignIn() {
		nearby();
		WifiAnalyzeActivity a = open().get();
		((ViewPager) a.findViewById(R.id.wifi_view_pager)).setCurrentItem(1);
		View s = a.fragments.get(1).getView();
		RunSupport.waitFor(() -> text(s, R.id.star_good_channel).length() > 0);
		assertEquals(RunSupport.SSID + " 6", text(s, R.id.star_ssid_name) + " " + text(s, R.id.star_wifi_channel));
		// The 2.4 GHz channels in use are 1 and 6, so 2 to 5 and 7 to 13 remain.
		assertEquals("2，3，4，5，7，8，9，10，11，12，13", text(s, R.id.star_good_channel));
		s.findViewById(R.id.button5g).performClick();
		// The 5 GHz channels in use are 36, 153 and 161, so the rest of the listed set remains: 40
		// to 64 in steps of 4, then 149, 157 and 165.
		assertEquals("40，44，48，52，56，60，64，149，157，165", text(s, R.id.star_good_channel));
		s.findViewById(R.id.button24g).performClick();
		// The change button shows for the phone's own router, and clicking it first asks for a
		// router sign-in.
		assertEquals(View.VISIBLE, s.findViewById(R.id.change_channel).getVisibility());

		s.findViewById(R.id.change_channel).performClick();
		Intent signIn = RunSupport.nextStarted(a);
		assertEquals(RouterLoginActivity.class.getName(), signIn.getComponent().getClassName());
		RouterLoginActivity login = Robolectric.buildActivity(RouterLoginActivity.class, signIn).setup().get();
		((EditText) login.findViewById(R.id.router_login_edit_pwd)).setText(StandInServer.router.adminPassword);
		login.findViewById(R.id.router_login_lay_btn).performClick();
		RunSupport.waitFor(login::isFinishing);
		// Hands the login screen's result code and intent to the analysis screen. It then opens
		// the channel popup.
		shadowOf(a).receiveResult(signIn, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		RunSupport.waitFor(() -> shadowOf(app).getLatestPopupWindow() != null);
		ListView channels = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.bottom_list);
		// Position 11 of the channel list ends up as channel 11 on the router once the success
		// toast shows.
		channels.performItemClick(null, 11, 11);
		RunSupport.waitFor(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(11, StandInServer.router.wifi.channel);
	}

	@Test
	public void otherMakersRouterOnlyGetsAdvice() {
		// The phone is now on Neighbor's BSSID, so the stars describe that network. Changing its
		// channel only shows advice and starts nothing.
		WifiInfo info = wifi.getConnectionInfo();
		shadowOf(info).setBSSID(NEIGHBOR);
		shadowOf(wifi).setConnectionInfo(info);
		nearby();
		WifiAnalyzeActivity a = open().get();
		((ViewPager) a.findViewById(R.id.wifi_view_pager)).setCurrentItem(1);
		RunSupport.waitFor(() -> text(a.getWindow().getDecorView(), R.id.star_ssid_name).equals("Neighbor"));
		a.findViewById(R.id.change_channel).performClick();
		assertNull(RunSupport.nextStarted(a));
		AlertDialog advice = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(RunSupport.visibleText(advice.getWindow().getDecorView()).contains("请登录该路由器，切换到推荐信道"));
	}

	private static SurfaceHolder surface() {
		// A 480x400 bitmap backs every canvas the fake holder hands out, so radar drawing runs
		// without a real surface.
		Bitmap screen = Bitmap.createBitmap(480, 400, Bitmap.Config.ARGB_8888);
		return new ShadowSurfaceView.FakeSurfaceHolder() {
			@Override
			public Canvas lockCanvas() {
				return new Canvas(screen);
			}
		};
	}

	/** The names of the curves once the radar has drawn a scan. */
	private static Set<String> curves(ArcSurfaceView radar) {
		// Each poll advances six seconds, so a rescan runs before the radar's curve list is
		// checked.
		RunSupport.waitFor(() -> {
			sixSeconds();
			return !radar.wifis.isEmpty();
		});
		// A TreeSet sorts the names, so the string form compared in the test does not depend on
		// drawing order.
		Set<String> names = new TreeSet<String>();
		for (WiFiCoordinateSystem curve : radar.wifis)
			names.add(curve.getSsid());
		return names;
	}

	@Test
	public void radarDrawsACurvePerNetworkOnEachBandAndCanHideWeakOnes() {
		nearby();
		WifiAnalyzeActivity a = open().get();
		((ViewPager) a.findViewById(R.id.wifi_view_pager)).setCurrentItem(2);
		View r = a.fragments.get(2).getView();
		ArcSurfaceView radar = (ArcSurfaceView) ((ViewGroup) r.findViewById(R.id.wifi_arc_layout)).getChildAt(0);
		ArcSurfaceView radar5g = (ArcSurfaceView) ((ViewGroup) r.findViewById(R.id.wifi_arc_layout5g)).getChildAt(0);
		SurfaceHolder surface = surface();
		// Only the 2.4 GHz radar gets a surface here, as the host would give it to the one on
		// screen.
		radar.surfaceCreated(surface); // the host gives the shown radar its surface
		// The 2.4 GHz radar draws only the two 2.4 GHz networks.
		assertEquals("[Neighbor, " + RunSupport.SSID + "]", curves(radar).toString());
		// Turning on the weak-signal switch stores "rssiswitch". After the next rescan Neighbor at
		// -70 dBm is gone and the -45 dBm network stays.
		r.findViewById(R.id.wifi_analyze_switch).performClick();
		assertTrue(APPLocalConfigManager.getInstance().getBoolean("rssiswitch", false));
		sixSeconds();
		assertEquals("[" + RunSupport.SSID + "]", curves(radar).toString());

		// The 5 GHz button hides the 2.4 GHz radar and shows the 5 GHz one. The surface moves over
		// the same way.
		r.findViewById(R.id.button5g).performClick();
		assertEquals(View.GONE, r.findViewById(R.id.wifi_arc).getVisibility());
		assertEquals(View.VISIBLE, r.findViewById(R.id.wifi_arc5g).getVisibility());
		radar.surfaceDestroyed(surface);
		radar5g.surfaceCreated(surface);
		// The 5 GHz radar draws the three 5 GHz networks.
		assertEquals("[Cafe_5G, Office_5G, Shop_5G]", curves(radar5g).toString());
		radar5g.surfaceDestroyed(surface);
	}
}
