/*
 * Robolectric tests drive the router setup wizard screen by screen: the first-use agreement, the
 * step-one WAN form, step three saving Wi-Fi, admin and WAN settings in one request, step four
 * joining the new network, and the standalone connection-type screen. Every test starts its screen
 * through open, which sets the static Configs.sCurrentDevice to a device at 127.0.0.1. That device
 * is either in setup state or signed in with a key. Tests read and write fields of
 * StandInServer.router, which the app reaches over that address. They script the host's
 * WifiManager through its Robolectric shadow. choose works the bottom popup lists, and
 * advanceUntil steps the main-looper clock while background calls finish.
 */
package com.youku.luyoubao.router.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.youku.assistant.R;
import com.youku.luyoubao.RunSupport;
import com.youku.luyoubao.base.Configs;
import com.youku.luyoubao.model.YoukuRouter;
import com.youku.luyoubao.youcoin.YouCoinWebActivity;
import com.youku.standin.RouterStandIn;
import com.youku.standin.StandInServer;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class SetupWizardTest {
	/**
	 * A static field of StandInServer, so the same router object is used by every test here. Tests
	 * set its fields before opening a screen and read them after a save.
	 */
	private final RouterStandIn router = StandInServer.router;
	/**
	 * The host WifiManager from the Robolectric application. shadowOf(wifi) sets scan results and
	 * connection info, and the app's own calls add the configured networks checked in the
	 * step-four tests.
	 */
	private final WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);

	@Test
	public void firstUseNeedsTheAgreement() {
		// A null key leaves router.configured false and marks the device as in setup state.
		RouterFirstLogin first = open(RouterFirstLogin.class, null, null);
		CheckBox agree = first.findViewById(R.id.router_password_check);
		// The agreement box starts checked. Clicking it unchecks it, so the login click just after
		// must start no screen.
		assertTrue(agree.isChecked());
		agree.performClick();
		first.findViewById(R.id.router_first_login_btn).performClick();
		assertNull(RunSupport.nextStarted(first));
		// The agreement text link opens YouCoinWebActivity with an http(s) url extra.
		first.findViewById(R.id.agree_text).performClick();
		Intent page = RunSupport.nextStarted(first);
		assertEquals(YouCoinWebActivity.class.getName(), page.getComponent().getClassName());
		assertTrue(page.getStringExtra("url").startsWith("http"));
		// With the box checked again, the same button now moves on to step one.
		agree.performClick();
		first.findViewById(R.id.router_first_login_btn).performClick();
		assertEquals(RouterConfigStepOne.class.getName(), RunSupport.nextStarted(first).getComponent().getClassName());
	}

	@Test
	public void stepOneRefusesABadAddressThenPassesPppoeMacAndDns() throws Exception {
		RouterConfigStepOne one = open(RouterConfigStepOne.class, null, null);
		// Step one fills its type label from the router's current WAN type, so this waits for that
		// load before changing anything.
		RunSupport.waitFor(() -> text(one, R.id.router_conn_type_text).equals("动态IP"));
		// Item 2 of the type list brings up the address field typed into next. "192.0.2" has only
		// three parts, so the check fails with a toast and no next screen.
		choose(one, R.id.router_conn_type, 2);
		type(one, R.id.ip_address_edit, "192.0.2");
		one.findViewById(R.id.router_next_one).performClick();
		assertEquals("IP地址不合法", ShadowToast.getTextOfLatestToast());
		assertNull(RunSupport.nextStarted(one));
		// Item 0 shows the account and password fields. The JSON checked below reports it as
		// wan_proto pppoe.
		choose(one, R.id.router_conn_type, 0);
		type(one, R.id.router_account_edit, "bb0101");
		type(one, R.id.router_pwd_edit, "bbpw");
		// MAC mode item 2 uses the typed address, which comes out as wan_mac.
		choose(one, R.id.mac_mode_lay, 2);
		type(one, R.id.edit_current_mac, "0a:1b:2c:3d:4e:5f");
		type(one, R.id.edit_first_dns, "198.51.100.53");
		one.findViewById(R.id.router_next_one).performClick();
		Intent next = RunSupport.nextStarted(one);
		// Step one hands its WAN settings to the next screen as a JSON string in the wan_jo extra.
		JSONObject wan = new JSONObject(next.getStringExtra("wan_jo"));
		// The six keys are joined and compared at once. With a first DNS entered, dns_switch comes
		// out as "1".
		assertEquals("pppoe bb0101 bbpw 0a:1b:2c:3d:4e:5f 1 198.51.100.53", wan.getString("wan_proto") + " "
				+ wan.getString("wan_username") + " " + wan.getString("wan_password") + " " + wan.getString("wan_mac")
				+ " " + wan.getString("dns_switch") + " " + wan.getString("dns1"));
		assertTrue(next.getBooleanExtra("hava5G", false));
		// Skipping also starts the next screen but sends no wan_jo. Step three then leaves the WAN
		// as it is, as stepThreeAfterSkipLeavesTheWanAlone checks.
		one.findViewById(R.id.skip_step_one).performClick();
		assertFalse(RunSupport.nextStarted(one).hasExtra("wan_jo"));
	}

	@Test
	public void stepThreeSendsAdminWifiAnd5gAndWanInOneSet() {
		// Builds the extras step one would send: 5 GHz present and a PPPoE WAN.
		Intent in = new Intent().putExtra("hava5G", true)
				.putExtra("wan_jo", "{\"wan_proto\":\"pppoe\",\"wan_username\":\"bb0101\",\"wan_password\":\"bbpw\"}");
		RouterConfigStepThree three = open(RouterConfigStepThree.class, in, null);
		type(three, R.id.wifi_name_edit, "MyHome");
		// "short" has five characters and is refused with the router_password_empty message before
		// anything is sent.
		type(three, R.id.wifi_pwd_edit, "short");
		three.findViewById(R.id.wifi_save_btn).performClick();
		assertEquals(three.getString(R.string.router_password_empty), ShadowToast.getTextOfLatestToast());
		type(three, R.id.wifi_pwd_edit, "newpass123");
		// In the skip test without this switch, adminPassword ends up equal to the Wi-Fi password.
		// After the switch, the separate admin field typed next is used.
		three.findViewById(R.id.wifi_config_switch).performClick();
		type(three, R.id.admin_password_edit, "admin4567");
		three.findViewById(R.id.wifi_save_btn).performClick();
		// The save call completes in the background, and the screen finishes once the router has
		// answered.
		RunSupport.waitFor(three::isFinishing);
		// The 5 GHz network takes the 2.4 GHz name plus "_5G" and the same password. configured
		// turns true, and the WAN fields come from wan_jo.
		assertEquals("MyHome newpass123 MyHome_5G newpass123 admin4567 true pppoe bb0101", router.wifi.ssid + " "
				+ router.wifi.pwd + " " + router.wifi5g.ssid + " " + router.wifi5g.pwd + " " + router.adminPassword + " "
				+ router.configured + " " + router.wanProto + " " + router.pppoeUser);
		Intent next = RunSupport.nextStarted(three);
		assertEquals(RouterConfigStepFour.class.getName(), next.getComponent().getClassName());
		// Step four gets the 2.4 GHz name to look for and the admin password for the later
		// sign-in.
		assertEquals("MyHome admin4567", next.getStringExtra("wifi2G") + " " + next.getStringExtra("adminpwd"));
	}

	@Test
	public void stepThreeAfterSkipLeavesTheWanAlone() {
		// An empty intent: no wan_jo and no 5 GHz flag, as after a skip at step one.
		RouterConfigStepThree three = open(RouterConfigStepThree.class, new Intent(), null);
		type(three, R.id.wifi_name_edit, "MyHome");
		type(three, R.id.wifi_pwd_edit, "newpass123");
		three.findViewById(R.id.wifi_save_btn).performClick();
		RunSupport.waitFor(three::isFinishing);
		// The middle value is the admin password, which took the Wi-Fi password because the switch
		// was not touched. wanProto stays dhcp since no WAN settings were sent.
		assertEquals("MyHome newpass123 dhcp", router.wifi.ssid + " " + router.adminPassword + " " + router.wanProto);
	}

	@Test
	public void stepFourJoinsTheNewWifiAndSignsIn() {
		// The scan lists MyHome with the same BSSID as the current device, so step four can find
		// the renamed network.
		scanShows("MyHome");
		RouterConfigStepFour four = open(RouterConfigStepFour.class, fromStepThree(), null);
		// Step four adds the network only after its timers fire, so the clock is advanced until a
		// configuration appears.
		advanceUntil(() -> !wifi.getConfiguredNetworks().isEmpty());
		WifiConfiguration joined = wifi.getConfiguredNetworks().get(0);
		// WifiConfiguration keeps SSID and key wrapped in double quotes.
		assertEquals("\"MyHome\" \"newpass123\"", joined.SSID + " " + joined.preSharedKey);
		// Once the phone drops and rejoins on MyHome, step four opens the sign-in screen and
		// finishes itself.
		phoneJoins("MyHome");
		Intent login = RunSupport.nextStarted(four);
		assertEquals(RouterLoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("routerConfig admin4567", login.getStringExtra("from") + " " + login.getStringExtra("adminpwd"));
		assertTrue(four.isFinishing());
	}

	@Test
	public void stepFourGivesUpAfterAMinute() {
		// Only the old name is ever scanned, so the new network never shows up.
		scanShows("LYB-A1B2");
		RouterConfigStepFour four = open(RouterConfigStepFour.class, fromStepThree(), null);
		// At 55 s the failure panel is still hidden, and at 61 s its message is visible, so the
		// cut-off lies between the two.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(55));
		assertEquals(View.GONE, four.findViewById(R.id.router_config4_disconnect).getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertTrue(RunSupport.visibleText(four.getWindow().getDecorView()).contains("未能自动连接到新的Wi-Fi"));
		// Once the screen has given up, a network that appears later is not joined: ten more
		// seconds leave the configured list empty.
		scanShows("MyHome");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertTrue(wifi.getConfiguredNetworks().isEmpty());
		four.findViewById(R.id.router_conn_wifi_btn).performClick();
		assertEquals(MyRouterListActivity.class.getName(), RunSupport.nextStarted(four).getComponent().getClassName());
	}

	@Test
	public void connectionTypeSavesPppoeAndReportsTheDial() {
		// The router starts on a static WAN with DNS on and a failing dial. session gets the same
		// value as the key that open puts on the current device.
		router.wanProto = "static";
		router.wanIpaddr = "192.0.2.10";
		router.wanNetmask = "255.255.255.0";
		router.wanGateway = "192.0.2.1";
		router.dnsSwitch = "1";
		router.dns1 = "198.51.100.53";
		router.pppoeOk = false;
		router.session = "wizard-key";
		// A non-null key opens the screen for a configured, signed-in router.
		RouterConnetType screen = open(RouterConnetType.class, null, "wizard-key");
		RunSupport.waitFor(() -> text(screen, R.id.router_conn_type_text).equals("静态IP"));
		// The static fields are filled from the router's settings.
		assertEquals("192.0.2.10", text(screen, R.id.ip_address_edit));
		choose(screen, R.id.router_conn_type, 0);
		// The DNS switch is shown for PPPoE. It starts on because dnsSwitch is "1", and this click
		// turns it off, giving the "0" checked below.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.dns_swtitch).getVisibility());
		screen.findViewById(R.id.dns_swtitch).performClick();
		type(screen, R.id.router_account_edit, "bb0101");
		type(screen, R.id.router_pwd_edit, "bbpw");
		screen.findViewById(R.id.router_next_one).performClick();
		// With pppoeOk false the dial fails and a toast reports it. The settings have still been
		// written, as the next line shows.
		advanceUntil(() -> "拨号失败，请检查宽带账号和密码".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("pppoe bb0101 0", router.wanProto + " " + router.pppoeUser + " " + router.dnsSwitch);
		// A second attempt with a working dial ends with the screen finishing and a success toast.
		router.pppoeOk = true;
		screen.findViewById(R.id.router_next_one).performClick();
		advanceUntil(screen::isFinishing);
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
	}

	/** Starts a screen for the router the caller set current: in setup state, or signed in with a key. */
	private <T extends Activity> T open(Class<T> screen, Intent intent, String key) {
		// The router counts as configured only when a sign-in key is given.
		router.configured = key != null;
		YoukuRouter r = new YoukuRouter();
		r.setSsid("LYB-A1B2");
		r.setName("LYB-A1B2");
		r.setBssid(RunSupport.BSSID);
		// A setup-state router has an open network and device type 2. A signed-in one has WPA2 and
		// type 1.
		r.setCapabilities(key == null ? "[ESS]" : "[WPA2-PSK-CCMP][ESS]");
		r.setDevType(key == null ? 2 : 1);
		// Points the app's router calls at the local server behind StandInServer.router.
		r.setHost("127.0.0.1");
		r.setKey(key);
		Configs.sCurrentDevice = r;
		// setup() runs create, start and resume. The intent may be null for screens that need no
		// extras.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static Intent fromStepThree() {
		// Carries the extras step three passes to step four: both network names, the Wi-Fi
		// password and the admin password.
		return new Intent().putExtra("wifi2G", "MyHome").putExtra("wifi5G", "MyHome_5G").putExtra("have5G", true)
				.putExtra("wifipwd", "newpass123").putExtra("adminpwd", "admin4567");
	}

	private void scanShows(String ssid) {
		// A single strong WPA2 result at 2437 MHz (channel 6) with the current device's BSSID.
		// Only its SSID varies between calls.
		shadowOf(wifi).setScanResults(Arrays.asList(
				ShadowScanResult.newInstance(ssid, RunSupport.BSSID, "[WPA2-PSK-CCMP][ESS]", -40, 2437)));
	}

	/** The host's part: the restarted router's Wi-Fi drops the phone, then it joins the new network. */
	private void phoneJoins(String ssid) {
		// The connection info is switched to the new SSID before the broadcasts, so the screen
		// reads MyHome when it handles them.
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(info).setBSSID(RunSupport.BSSID);
		shadowOf(wifi).setConnectionInfo(info);
		// Sends two network-state broadcasts in order, the drop first and then the join.
		for (NetworkInfo.DetailedState s : Arrays.asList(NetworkInfo.DetailedState.DISCONNECTED, NetworkInfo.DetailedState.CONNECTED))
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(
					WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(s, ConnectivityManager.TYPE_WIFI, 0, true,
							s == NetworkInfo.DetailedState.CONNECTED ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED)));
		RunSupport.waitFor(() -> true);
	}

	/** Picks row item of the bottom list that the row opens. */
	private static void choose(Activity a, int row, int item) {
		a.findViewById(row).performClick();
		// The type and MAC lists open in a popup, so the list is taken from the latest popup
		// window the app showed.
		ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.new_bottom_list);
		// A row view is built from the adapter for the click. Position and id are both the item
		// index.
		list.performItemClick(list.getAdapter().getView(item, null, list), item, item);
		RunSupport.waitFor(() -> true);
	}

	private static void type(Activity a, int id, String value) {
		((TextView) a.findViewById(id)).setText(value);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Lets the app's timers run (half a second a step) while its calls to the stand-ins complete. */
	private static void advanceUntil(BooleanSupplier condition) {
		// Up to 120 steps of 500 ms, which is 60 s of app time. Each step also sleeps 50 ms of
		// real time so network threads can answer.
		for (int i = 0; i < 120 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			RunSupport.waitFor(() -> true);
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		// Fails the test if the condition still does not hold after the last step.
		assertTrue(condition.getAsBoolean());
	}
}
