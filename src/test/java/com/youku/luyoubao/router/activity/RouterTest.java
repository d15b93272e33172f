/*
 * Robolectric tests follow the app from its home screen: finding the router by Wi-Fi scan, signing
 * in to it, the router list, and the router dashboard. Before each test the main service is bound,
 * NewHomeActivity is built, and the scan shows the router's SSID. openLogin walks from home
 * through my routers and add, taps the found router card and returns the sign-in screen; dashboard
 * signs in on top of that. The router and cloud objects from StandInServer are set up or read
 * directly to drive and check what the app sends. joinWifi broadcasts network changes so the app
 * reacts to the phone moving between Wi-Fi networks.
 */
package com.youku.luyoubao.router.activity;

import static com.youku.luyoubao.RunSupport.nextStarted;
import static com.youku.luyoubao.RunSupport.visibleText;
import static com.youku.luyoubao.RunSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.youku.assistant.R;
import com.youku.luyoubao.NewHomeActivity;
import com.youku.luyoubao.RunSupport;
import com.youku.luyoubao.activity.OldRouterUpgradeActivity;
import com.youku.luyoubao.base.Configs;
import com.youku.luyoubao.manager.AppDataManager;
import com.youku.luyoubao.manager.DeviceListManager;
import com.youku.luyoubao.manager.SystemManager;
import com.youku.luyoubao.router.RouterHttpConfig;
import com.youku.luyoubao.view.pullrefresh.PullRefreshView;
import com.youku.standin.CloudStandIn;
import com.youku.standin.RouterStandIn;
import com.youku.standin.StandInServer;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;

/** Finding a router, signing in to it and its dashboard, from the home screen against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class RouterTest {
	private final RouterStandIn router = StandInServer.router;
	private final CloudStandIn cloud = StandInServer.cloud;
	private Application app;
	private WifiManager wifi;
	private NewHomeActivity home;
	/**
	 * The admin password the router holds at the start of each test;
	 * signInRefusesBadPasswordsThenStoresTheKey changes it and sets it back.
	 */
	private static final String PWD = "admin123";

	@Before
	public void startHome() {
		app = RuntimeEnvironment.getApplication();
		wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// The main service is bound before the home screen is built.
		RunSupport.bindMainService(app);
		home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
		scan(RunSupport.SSID, RunSupport.BSSID);
	}

	@Test
	public void myRoutersListsSavedCloudAndCurrentWifiRouters() {
		// The account is bound to a remote router and a mining device in the cloud, and then the
		// Wi-Fi router is signed in to; the list waits for four rows.
		String user = signInAccount();
		cloud.bind("00B0B0B0B0B0B0B0", user);
		cloud.addMining("00C0C0C0C0C0C0C0", user, "矿机C0");
		signIn(openLogin(), PWD);
		MyRouterListActivity list = myRouters();
		PullRefreshView view = list.findViewById(R.id.my_router_listview);
		waitFor(() -> view.getAdapter().getCount() == 4);
		String shown = visibleText(view);
		assertTrue(shown, shown.contains("Wi-Fi：" + RunSupport.SSID) && shown.contains("路由器B0B0\n远程在线"));
		assertEquals(View.VISIBLE, view.getChildAt(2).findViewById(R.id.already_link_icon).getVisibility());
		// Passing child 1's view as the recycled view makes the mining row's view get reused for a
		// router row, whose icon must then be route_icon.
		View reused = view.getAdapter().getView(2, view.getChildAt(1), view); // the mining row's view, scrolled onto a router
		assertEquals(R.drawable.route_icon, shadowOf(((ImageView) reused.findViewById(R.id.router_icon)).getDrawable()).getCreatedFromResId());
		joinWifi(RunSupport.SSID); // marks every router 离线 until the cloud answers again
		waitFor(() -> DeviceListManager.getInstance().getMyDevicelist().stream().anyMatch(d -> "远程在线".equals(d.getInfo()))
				&& visibleText(view).contains("路由器B0B0\n远程在线"));
		cloud.node("00B0B0B0B0B0B0B0").nickName = "客厅路由";
		view.onRefresh();
		waitFor(() -> visibleText(view).contains("客厅路由\n远程在线"));
		// A long press on row 2 and the neutral button delete the current Wi-Fi router, leaving no
		// saved devices.
		view.getOnItemLongClickListener().onItemLongClick(view, view.getChildAt(2), 2, 2);
		press(getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);
		waitFor(() -> !visibleText(view).contains(RunSupport.SSID));
		assertTrue(AppDataManager.getInstance().getDevices().isEmpty());
		// Row 1 is the mining device; it is gone right after the press, with no wait.
		view.getOnItemLongClickListener().onItemLongClick(view, view.getChildAt(1), 1, 1);
		press(getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);
		assertFalse(visibleText(view).contains("矿机C0"));
	}

	@Test
	public void addRouterTurnsWifiOnJoinsTheRouterWifiAndSignsIn() {
		// The phone is on another network with Wi-Fi off, so the add screen shows its Wi-Fi-closed
		// tip.
		joinWifi("Home-Net");
		wifi.setWifiEnabled(false);
		scan("LYB-A1B2", "54:36:9b:00:00:0a");
		AddRouterActivity add = build(AddRouterActivity.class, new Intent(app, AddRouterActivity.class));
		assertEquals(View.VISIBLE, add.findViewById(R.id.wifi_closed_tip_text).getVisibility());
		add.findViewById(R.id.wifi_switch_btn).performClick();
		assertTrue(wifi.isWifiEnabled());
		add.findViewById(R.id.research_router_btn).performClick();
		// One second of main-looper time lets the search start before the wait for the router
		// card.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		View card = add.findViewById(R.id.card_router_Layout);
		waitFor(() -> card.getVisibility() == View.VISIBLE);
		// tap sends a down and up touch pair instead of performClick.
		tap(card);
		AlertDialog ask = getLatestAlertDialog();
		((EditText) ask.findViewById(R.id.dialog_edit)).setText("wifi12345");
		press(ask, AlertDialog.BUTTON_NEUTRAL);
		WifiConfiguration joined = wifi.getConfiguredNetworks().get(0);
		assertEquals("\"LYB-A1B2\" \"wifi12345\"", joined.SSID + " " + joined.preSharedKey);
		// The phone is then put on the router's Wi-Fi, after which the add screen has started
		// sign-in.
		joinWifi("LYB-A1B2");
		Intent next = signIn(build(RouterLoginActivity.class, nextStarted(add)), PWD);
		assertEquals(RouterActivity.class.getName(), opened(next));
	}

	@Test
	public void signInRefusesBadPasswordsThenStoresTheKey() {
		router.adminPassword = "1234567"; // the router would take it: a session proves it was sent
		RouterLoginActivity login = openLogin();
		// Seven characters are refused locally with a toast.
		type(login, "1234567");
		assertEquals("请输入8~32个字符的密码", getTextOfLatestToast());
		// Eight characters reach the router, which answers with a password error, and no session
		// is opened.
		type(login, "12345678");
		waitFor(() -> "管理密码错误".equals(getTextOfLatestToast()));
		assertNull(router.session);
		router.adminPassword = PWD;
		Intent next = signIn(login, PWD);
		assertEquals(RouterActivity.class.getName(), opened(next));
		// After sign-in the device key equals the router's session.
		assertEquals(router.session, Configs.sCurrentDevice.getKey());
	}

	@Test
	public void signInGatesOnFirmwareVersionAndCustomRouters() {
		RouterLoginActivity login = openLogin();
		// Version 3 asks for a router upgrade, and version 5 asks for an app upgrade, whose
		// negative button opens the router list. Version 4 with softid "001" and AppManageEnable
		// "0" ends with a toast and the login screen finishing.
		router.ver = 3;
		type(login, PWD);
		waitFor(() -> asks("路由宝系统版本太低请升级"));
		router.ver = 5;
		type(login, PWD);
		waitFor(() -> asks("管理此路由宝需要升级路由宝APP"));
		press(getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
		assertEquals(MyRouterListActivity.class.getName(), opened(nextStarted(login)));
		router.ver = 4;
		router.softid = "001";
		router.custominfo = "{\"AppManageEnable\":\"0\",\"customName\":\"合作版\",\"fixedEnable\":\"0\",\"showUGold\":\"0\"}";
		login = openLogin();
		type(login, PWD);
		waitFor(login::isFinishing);
		assertEquals("该路由宝暂时不支持APP管理", getTextOfLatestToast());
	}

	@Test
	public void dashboardShowsRefreshesRenamesRebootsDeletesAndOpensEachScreen() {
		String user = signInAccount();
		// The router is bound to the account so the dashboard can show the account name.
		cloud.bind(router.pid, user);
		RouterActivity dash = dashboard();
		waitFor(() -> cloud.user(user).name.equals(text(dash, R.id.account_name)));
		assertEquals("980 KB/s 94 KB/s", text(dash, R.id.down_speed) + " " + text(dash, R.id.down_unit) + " "
				+ text(dash, R.id.up_speed) + " " + text(dash, R.id.up_unit));
		assertEquals(R.drawable.icon_update_status_has, shadowOf(((ImageView) dash.findViewById(R.id.upgrade_status_img)).getDrawable()).getCreatedFromResId());
		router.clients.get(0).downRate = 2212;
		// Ten seconds of main-looper time let the dashboard refresh and pick up the new client
		// rate.
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		waitFor(() -> "3.0".equals(text(dash, R.id.down_speed)) && "M/s".equals(text(dash, R.id.down_unit)));
		dash.findViewById(R.id.r_title_label).performClick();
		// The title label opens a popup whose sign_lay row opens the rename dialog.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.sign_lay).performClick();
		AlertDialog edit = getLatestAlertDialog();
		((EditText) edit.findViewById(R.id.dialog_edit)).setText("书房路由");
		press(edit, AlertDialog.BUTTON_NEUTRAL);
		// The new name is stored both in the cloud node and in the locally saved device.
		waitFor(() -> "书房路由".equals(cloud.node(router.pid).nickName));
		assertEquals("书房路由", AppDataManager.getInstance().getDevices().get(0).getName());
		int[] buttons = { R.id.router_manger_btn, R.id.router_title_right, R.id.light_btn, R.id.user_wifi_lay, R.id.signal_btn,
				R.id.router_detection_lay, R.id.net_filter_btn, R.id.router_upload_btn, R.id.settings_status_lay };
		Class<?>[] screens = { RouterManageActivity.class, RouterSettings.class, RouterManagerLight.class, WifiSetting.class,
				SignalActivity.class, RouterDetectionActivity.class, RouterManagerUrlFilterActivity.class,
				RouterManagerUpgrade.class, RouterSettings.class };
		for (int i = 0; i < buttons.length; i++) {
			dash.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), opened(nextStarted(dash)));
		}
		// Rebooting clears both the router session and the device key.
		dash.findViewById(R.id.router_reboot_btn).performClick();
		press(getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> router.session == null && Configs.sCurrentDevice.getKey() == null);
		// Deleting from the title popup finishes the dashboard and empties the saved devices.
		dash.findViewById(R.id.router_title_dowm).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.del_lay).performClick();
		press(getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);
		assertTrue(dash.isFinishing() && AppDataManager.getInstance().getDevices().isEmpty());
	}

	@Test
	public void expiredSessionAsksForTheRouterPasswordAgain() {
		dashboard();
		// Changing the router's session makes the app's key stale; after ten seconds of refresh
		// the key is cleared and home starts the login screen.
		router.session = "signed-in-elsewhere";
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		assertNull(Configs.sCurrentDevice.getKey());
		RouterLoginActivity login = build(RouterLoginActivity.class, nextStarted(home));
		// The login screen comes back with the saved password filled in and signs in again without
		// a tap.
		assertEquals(PWD, ((EditText) login.findViewById(R.id.router_login_edit_pwd)).getText().toString());
		waitFor(login::isFinishing);
		assertEquals(router.session, Configs.sCurrentDevice.getKey());
	}

	@Test
	public void oldFirmwareSignsInTheOldWayAndUpgrades() {
		// Old firmware opens OldRouterUpgradeActivity after sign-in, with the session kept as a
		// "sysauth" cookie; the upgrade installs a new version and clears the flag.
		router.oldFirmware = true;
		Intent next = signIn(openLogin(), PWD);
		assertEquals(OldRouterUpgradeActivity.class.getName(), opened(next));
		assertEquals("sysauth=" + router.session, RouterHttpConfig.getInstance().getCooks());
		OldRouterUpgradeActivity upgrade = build(OldRouterUpgradeActivity.class, next);
		upgrade.findViewById(R.id.old_upgrade_login_btn).performClick();
		waitFor(() -> upgrade.findViewById(R.id.old_upgrade_ok_layout).getVisibility() == View.VISIBLE);
		assertEquals("2.3.0630.40823", router.curver);
		assertFalse(router.oldFirmware);
	}

	/**
	 * The account login finishes asynchronously, so the account name is read only after the login
	 * status turns true.
	 */
	private String signInAccount() {
		SystemManager.getInstance().havanaLogin();
		waitFor(SystemManager.getInstance()::getLoginStatue);
		return SystemManager.getInstance().user.getAccount();
	}

	private RouterActivity dashboard() {
		RouterActivity dash = build(RouterActivity.class, signIn(openLogin(), PWD));
		// The connected-device count "2" marks that the dashboard has loaded the router's data.
		waitFor(() -> "2".equals(text(dash, R.id.conn_conut)));
		return dash;
	}

	private MyRouterListActivity myRouters() {
		home.findViewById(R.id.iv_manage_luyoubao_icon).performClick();
		return build(MyRouterListActivity.class, nextStarted(home));
	}

	/** My routers → add → the router found (the phone is on its Wi-Fi) → its sign-in screen. */
	private RouterLoginActivity openLogin() {
		MyRouterListActivity list = myRouters();
		list.findViewById(R.id.add_router_icon).performClick();
		AddRouterActivity add = build(AddRouterActivity.class, nextStarted(list));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		View card = add.findViewById(R.id.card_router_Layout);
		waitFor(() -> card.getVisibility() == View.VISIBLE);
		tap(card);
		return build(RouterLoginActivity.class, nextStarted(add));
	}

	/**
	 * Returns the intent the login screen started after it finished.
	 */
	private static Intent signIn(RouterLoginActivity login, String password) {
		type(login, password);
		waitFor(login::isFinishing);
		return nextStarted(login);
	}

	private static void type(RouterLoginActivity login, String password) {
		((EditText) login.findViewById(R.id.router_login_edit_pwd)).setText(password);
		login.findViewById(R.id.router_login_lay_btn).performClick();
	}

	private static <T extends Activity> T build(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Reads the target class from an intent without starting it.
	 */
	private static String opened(Intent intent) {
		return intent.getComponent().getClassName();
	}

	private static boolean asks(String question) {
		AlertDialog dialog = getLatestAlertDialog();
		// False when no dialog has been shown yet.
		return dialog != null && visibleText(dialog.getWindow().getDecorView()).contains(question);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The dialog hands a press on through the main looper. */
	private static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Idling the main looper lets the press's effects run before the caller checks them.
		ShadowLooper.idleMainLooper();
	}

	private static void tap(View view) {
		// A down and up pair at time 0 and position 0,0 makes up a tap.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	/** The phone's Wi-Fi scan finds this router. */
	private void scan(String ssid, String bssid) {
		// One WPA2 result at -40 dBm on 2437 MHz, which is channel 6 of the 2.4 GHz band.
		shadowOf(wifi).setScanResults(Arrays.asList(ShadowScanResult.newInstance(ssid, bssid, "[WPA2-PSK-CCMP][ESS]", -40, 2437)));
	}

	/** Host's part: the phone is now on this Wi-Fi (gateway 127.0.0.1 again), and the system says so. */
	private void joinWifi(String ssid) {
		// DISCONNECTED and then CONNECTED are broadcast so receivers see a reconnection to the new
		// SSID.
		RunSupport.phoneOnWifi(app);
		shadowOf(wifi.getConnectionInfo()).setSSID(ssid);
		for (DetailedState state : new DetailedState[] { DetailedState.DISCONNECTED, DetailedState.CONNECTED })
			app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
					ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)));
		waitFor(() -> true);
	}
}
