/*
 * Robolectric tests drive the router settings screens against the router object shared through
 * StandInServer, after signing in through RouterLoginActivity before each test so that
 * Configs.sCurrentDevice holds a signed-in device. Each test opens a screen with Robolectric's
 * activity builder and acts on its views, popups and dialogs through the private helpers at the
 * end. It then checks the router object's fields, the latest toast or dialog text, or the next
 * activity the screen started. RunSupport.waitFor is given a condition wherever a result comes
 * after a request. The pick, setTime and confirm helpers act on the latest popup or dialog, so
 * each must come right after the click that shows it.
 */
package com.youku.luyoubao.router.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.youku.luyoubao.RunSupport.nextStarted;
import static com.youku.luyoubao.RunSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.youku.assistant.R;
import com.youku.luyoubao.RunSupport;
import com.youku.luyoubao.base.Configs;
import com.youku.luyoubao.model.YoukuRouter;
import com.youku.standin.RouterStandIn;
import com.youku.standin.StandInServer;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RouterSettingsTest {
	/**
	 * The router whose fields tests set before opening a screen and read afterwards to see what
	 * the app sent; it is shared, so a test sets any field it depends on itself.
	 */
	private final RouterStandIn router = StandInServer.router;
	/**
	 * The device built in signIn; tests change its state and read its key after a reboot or
	 * password change.
	 */
	private YoukuRouter device;

	/** Signs in to the phone's Wi-Fi router as the app does (RouterLoginActivity). */
	@Before
	public void signIn() {
		// The host points the app's requests at the local address. State 3 is the value
		// resetRefusedRemotelyThenSent restores to let a reset through after state 5 was refused.
		device = new YoukuRouter();
		device.setName(RunSupport.SSID);
		device.setHost("127.0.0.1");
		device.setState(3);
		// The field is static, so each test replaces the previous test's device here before any
		// screen opens.
		Configs.sCurrentDevice = device;
		RouterLoginActivity login = open(RouterLoginActivity.class);
		type(login, R.id.router_login_edit_pwd, router.adminPassword);
		click(login, R.id.router_login_lay_btn);
		// The login screen finishes once sign-in succeeds; if it opened anything but
		// RouterActivity, setup fails before any test body runs.
		waitFor(login::isFinishing);
		assertEquals(RouterActivity.class.getName(), started(login));
		// the dashboard keeps the router's LAN address and firmware version (RouterActivity:503-506)
		router.lanIp = "192.0.2.1";
		device.setIpaddr(router.lanIp);
		// The firmware version decides whether the menu opens the URL filter;
		// urlFilterGateSwitchAddDelete overrides it with Configs.filterVersion to get the refusal.
		Configs.setCurRouterVersion(router.curver);
	}

	@Test
	public void menuOpensScreensAndReboots() {
		RouterSettings menu = open(RouterSettings.class);
		// Paired by index with screens below: both arrays must keep the same length and order.
		int[] rows = { R.id.wifi_settings_lay, R.id.connect_type_lay, R.id.panel_control_lay, R.id.modification_pwd_lay,
				R.id.upload_system_lay, R.id.state_system_lay, R.id.port_send_lay, R.id.filter_lay };
		Class<?>[] screens = { WifiSetting.class, RouterConnetType.class, RouterManagerLight.class, RouterManagerAdmin.class,
				RouterManagerUpgrade.class, RouterManagerSysinfo.class, RouterPortActivity.class,
				RouterManagerUrlFilterActivity.class };
		for (int i = 0; i < rows.length; i++) {
			menu.findViewById(rows[i]).performClick();
			// started consumes the next started intent, so each click is checked against its own
			// screen and not an earlier one.
			assertEquals(screens[i].getName(), started(menu));
		}
		// Rebooting ends the sign-in: once the dialog shows "正在重启", both the router's session and
		// the device key are null.
		click(menu, R.id.reboot_system_lay);
		confirm();
		waitFor(() -> dialog().contains("正在重启"));
		assertNull(router.session);
		assertNull(device.getKey());
	}

	@Test
	public void resetRefusedRemotelyThenSent() {
		// Renamed first so the reset can be seen restoring the factory name "LYB-A1B2".
		router.wifi.ssid = "Renamed";
		device.setState(5);
		RouterSettings menu = open(RouterSettings.class);
		click(menu, R.id.recover_system_lay);
		// With state 5 the refusal dialog shows at once and nothing reaches the router; confirm
		// dismisses it before the state is set back to 3.
		assertTrue(dialog().contains("远程管理时不能进行此操作"));
		confirm();
		device.setState(3);
		click(menu, R.id.recover_system_lay);
		confirm();
		waitFor(() -> dialog().contains("正在恢复出厂设置"));
		assertEquals("LYB-A1B2", router.wifi.ssid);
	}

	@Test
	public void wifiAndSignalSavedTogetherShortPasswordRefused() {
		WifiSetting w = open(WifiSetting.class);
		// Fields are typed only after the router's current values have appeared.
		waitFor(() -> text(w, R.id.wifi_name).equals("LYB-A1B2"));
		// A five-character password is refused locally with a toast and no confirmation dialog,
		// which is why dialog() returns the empty string.
		type(w, R.id.wifi_pwd, "short");
		click(w, R.id.save_btn);
		assertEquals(w.getString(R.string.router_password_empty), toast());
		assertEquals("", dialog());
		type(w, R.id.wifi_name, "Home");
		type(w, R.id.wifi_pwd, "newpass123");
		click(w, R.id.wifi_chanell);
		// Row 6 of the channel list, read back below as channel 6.
		pick(R.id.bottom_list, 6);
		// Each switch is pressed once: hidden and guest end up true, and 5G ends up disabled, as
		// the final assertion shows.
		click(w, R.id.hide_switch_btn);
		click(w, R.id.guest_switch_btn);
		click(w, R.id.wifi_switch_btn_5g);
		click(w, R.id.torssid);
		// WifiSetting starts SignalActivity for a result; the intent is kept so that result can be
		// handed back later.
		Intent asked = nextStarted(w);
		SignalActivity s = open(SignalActivity.class, asked);
		click(s, R.id.signal_item3);
		click(s, R.id.save_btn);
		// SignalActivity opened from WifiSetting returns code 500, while the dashboard path in the
		// next test returns 200. Robolectric does not pass results between separately built
		// activities, so receiveResult hands it over by hand.
		assertEquals(500, shadowOf(s).getResultCode());
		shadowOf(w).receiveResult(asked, 500, shadowOf(s).getResultIntent());
		// signal_item3 shows as "穿墙模式" here and is saved below as txpwr 2.
		assertEquals("穿墙模式", text(w, R.id.wifi_rssi));
		click(w, R.id.save_btn);
		confirm();
		waitFor(w::isFinishing);
		// One joined string checks every saved field at once: name, password, channel, hidden,
		// guest, 5G enabled and txpwr.
		assertEquals("Home/newpass123/6/true/true/false/2", router.wifi.ssid + "/" + router.wifi.pwd + "/"
				+ router.wifi.channel + "/" + router.wifi.hidden + "/" + router.guest + "/" + router.wifi5g.enabled + "/" + router.txpwr);
	}

	@Test
	public void signalTimedModeSavedFromDashboard() {
		// The intent carries what the dashboard would pass, with timing off and "from" set to
		// RouterActivity. In this path SignalActivity saves to the router itself and finishes with
		// 200.
		Intent asked = new Intent(RuntimeEnvironment.getApplication(), SignalActivity.class).putExtra("txptimingenable", "false")
				.putExtra("txptimemode", router.txpTimeMode).putExtra("txptime", router.txpTime)
				.putExtra("from", "RouterActivity").putExtra("txpfullmode", router.txpwr);
		SignalActivity d = open(SignalActivity.class, asked);
		click(d, R.id.switch_btn);
		click(d, R.id.end_time_lay);
		// Only the end time is set; the start of the saved range "23:00-07:30" is taken from the
		// values the intent carried.
		setTime(7, 30);
		click(d, R.id.save_btn);
		waitFor(d::isFinishing);
		assertEquals(200, shadowOf(d).getResultCode());
		// After saving, timing is on, txpwr is 1 and time mode is 0.
		assertEquals("true/1/0/23:00-07:30", router.txpTiming + "/" + router.txpwr + "/" + router.txpTimeMode + "/" + router.txpTime);
	}

	@Test
	public void lightNightModeWithTimesThenStandard() {
		// The loaded range sets the start field to "21:30", which the wait below relies on.
		router.lighttime = "21:30-06:45";
		RouterManagerLight l = open(RouterManagerLight.class);
		// start is passed to endtimeOncCick only as the clicked view; each call opens the end-time
		// picker.
		View start = l.findViewById(R.id.router_manager_light_lay_night_start_txt);
		waitFor(() -> text(l, R.id.router_manager_light_lay_night_start_txt).equals("21:30"));
		click(l, R.id.router_manager_light_item);
		// Row 1 of the mode list is the timed mode, stored as lightmode 1.
		pick(R.id.new_bottom_list, 1);
		l.endtimeOncCick(start);
		// An end of 21:30 equals the start, so commit is refused with a dialog and nothing is
		// saved.
		setTime(21, 30);
		l.commitBtnHandle(null);
		assertTrue(dialog().contains("开始和结束时间不能相同"));
		confirm();
		l.endtimeOncCick(start);
		// 07:15 differs from the start, so the save goes through and the router holds "1
		// 21:30-07:15".
		setTime(7, 15);
		l.commitBtnHandle(null);
		waitFor(() -> "设置成功".equals(toast()));
		assertEquals("1 21:30-07:15", router.lightmode + " " + router.lighttime);
		click(l, R.id.router_manager_light_item);
		// Row 0 is the standard mode; picking it saves without a commit, which the wait for
		// lightmode 0 shows.
		pick(R.id.new_bottom_list, 0);
		waitFor(() -> router.lightmode == 0);
	}

	@Test
	public void adminPasswordRules() {
		RouterManagerAdmin a = open(RouterManagerAdmin.class);
		// The old password is right but the new one is short, so the refusal is local and comes as
		// a toast.
		type(a, R.id.oldpwd_input, "admin123");
		type(a, R.id.newpwd_input, "short");
		a.commitBtnHandle(null);
		assertEquals(a.getString(R.string.router_password_empty), toast());
		// A wrong old password reaches the router, which answers with an error and keeps
		// "admin123".
		type(a, R.id.oldpwd_input, "wrongpass1");
		type(a, R.id.newpwd_input, "newpass123");
		a.commitBtnHandle(null);
		waitFor(() -> "原管理密码错误".equals(toast()));
		assertEquals("admin123", router.adminPassword);
		// The new-password field still holds "newpass123", so only the old password is retyped.
		type(a, R.id.oldpwd_input, "admin123");
		a.commitBtnHandle(null);
		waitFor(() -> dialog().contains("管理密码修改成功"));
		confirm();
		// After success the dialog's confirm sends the user back to sign-in, with the device key
		// dropped.
		assertEquals(RouterLoginActivity.class.getName(), started(a));
		assertEquals("newpass123", router.adminPassword);
		assertNull(device.getKey());
	}

	@Test
	public void sysinfoShowsRouterStateAndOpensDevices() {
		RouterManagerSysinfo s = open(RouterManagerSysinfo.class);
		// The device count loads after the other fields; once it shows "2台", the whole visible
		// text is searched for version, LAN MAC, WAN address, LAN address and 5G name.
		waitFor(() -> text(s, R.id.device_count_txt).equals("2台"));
		String text = RunSupport.visibleText(s.getWindow().getDecorView());
		for (String v : new String[] { router.curver, router.lanMac, "203.0.113.25", router.lanIp, "LYB-A1B2_5G" })
			assertTrue(v, text.contains(v));
		click(s, R.id.device_conn);
		assertEquals(RouterManageActivity.class.getName(), started(s));
	}

	@Test
	public void upgradePollStopsWhenScreenClosesThenRunsToTheEnd() {
		String curver = router.curver, newver = router.newver;
		// The controller is kept so the screen can be paused, stopped and destroyed while the
		// upgrade poll is at 30.
		ActivityController<RouterManagerUpgrade> c = Robolectric.buildActivity(RouterManagerUpgrade.class).setup();
		ProgressBar bar = c.get().findViewById(R.id.progress_bar);
		waitFor(() -> text(c.get(), R.id.new_version_text).contains(newver));
		c.get().upgradeBtnOnClickHandle(null);
		waitFor(() -> bar.getProgress() == 30);
		c.pause().stop().destroy();
		// About 3.5 seconds of wall-clock time pass after the screen is destroyed; progress stays
		// at 30 and the firmware is unchanged, showing the poll stopped with the screen.
		long end = System.currentTimeMillis() + 3500;
		waitFor(() -> System.currentTimeMillis() > end);
		assertEquals(30, bar.getProgress());
		assertEquals(curver, router.curver);
		// A fresh screen runs the upgrade to the end: the finish dialog, progress 90 and the new
		// version on the router.
		RouterManagerUpgrade u = open(RouterManagerUpgrade.class);
		waitFor(() -> text(u, R.id.new_version_text).contains(newver));
		u.upgradeBtnOnClickHandle(null);
		waitFor(() -> dialog().contains("安装包下载完毕"));
		assertEquals(90, ((ProgressBar) u.findViewById(R.id.progress_bar)).getProgress());
		assertEquals(newver, router.curver);
	}

	@Test
	public void portForwardingRulesAndDmz() throws Exception {
		// Port forwarding mode 1 with one existing rule, so the list first shows one row.
		router.redirecttype = 1;
		router.redirectlist.put(new JSONObject("{name:web,proto:tcp,src_dport:'80',dest_ip:'192.0.2.10',dest_port:'80'}"));
		RouterPortActivity p = open(RouterPortActivity.class);
		ListView list = p.findViewById(R.id.port_rule_list);
		waitFor(() -> list.getAdapter().getCount() == 1);
		click(p, R.id.add_rule_lay);
		RouterPortRuleActivity add = open(RouterPortRuleActivity.class, nextStarted(p));
		type(add, R.id.edit_port_name, "nas");
		// An eleven-digit port is refused as invalid.
		type(add, R.id.edit_external_port, "99999999999");
		click(add, R.id.save_btn);
		assertEquals("外部端口不合法！", toast());
		// 8909 passes the format check but is refused as a port the system uses.
		type(add, R.id.edit_external_port, "8909");
		type(add, R.id.edit_internal_ip, "192.0.2.20");
		type(add, R.id.edit_internal_port, "5000");
		click(add, R.id.save_btn);
		assertEquals("此外部端口已被系统使用，请更换！", toast());
		// With 8080 the rule is accepted and added to the screen's list.
		type(add, R.id.edit_external_port, "8080");
		click(add, R.id.save_btn);
		// The new rule sits at position 0, so it gets internal port 5001, and the older rule at
		// position 1 is deleted, leaving only "nas" as the assertion shows.
		RouterPortRuleActivity edit = open(RouterPortRuleActivity.class, item(p, list, 0));
		type(edit, R.id.edit_internal_port, "5001");
		click(edit, R.id.title_save);
		RouterPortRuleActivity del = open(RouterPortRuleActivity.class, item(p, list, 1));
		click(del, R.id.save_btn);
		confirm();
		// Submit sends the edited list; the router then holds the single rule.
		click(p, R.id.submit_btn);
		waitFor(() -> router.redirectlist.length() == 1);
		JSONObject r = router.redirectlist.getJSONObject(0);
		assertEquals("nas 8080 192.0.2.20 5001 tcp", r.get("name") + " " + r.get("src_dport") + " " + r.get("dest_ip")
				+ " " + r.get("dest_port") + " " + r.get("proto"));

		click(p, R.id.port_type_lay);
		// Row 2 is DMZ, stored as redirecttype 2.
		pick(R.id.new_bottom_list, 2);
		// Only the last part is typed; the stored address is the first three parts of the router's
		// LAN address followed by it.
		type(p, R.id.edit_dmz_ip, "20");
		click(p, R.id.submit_btn);
		waitFor(() -> router.redirecttype == 2);
		assertEquals("192.0.2.20", router.dmzip);
	}

	@Test
	public void urlFilterGateSwitchAddDelete() throws Exception {
		// With Configs.filterVersion as the version, the menu shows "固件版本过低" and starts nothing,
		// so that version itself is treated as too low.
		Configs.setCurRouterVersion(Configs.filterVersion);
		RouterSettings menu = open(RouterSettings.class);
		click(menu, R.id.filter_lay);
		assertTrue(dialog().contains("固件版本过低"));
		assertNull(nextStarted(menu));

		router.urlfilterlist.put(new JSONObject("{domainname:'game.example.com',domainref:''}"));
		// The filter screen is opened directly, skipping the menu's version gate.
		RouterManagerUrlFilterActivity f = open(RouterManagerUrlFilterActivity.class);
		ListView list = f.findViewById(R.id.router_urlfilter_list);
		waitFor(() -> list.getAdapter().getCount() == 1);
		// The switch turns filtering on, seen as urlfilterenable 1.
		click(f, R.id.router_urlfilter_switch);
		waitFor(() -> router.urlfilterenable == 1);
		f.AddUrlOnClick(null);
		Intent asked = nextStarted(f);
		RouterManagerUrlFilterAddActivity add = open(RouterManagerUrlFilterAddActivity.class, asked);
		// One entry contains a slash and the other repeats an existing domain; both are refused
		// and the add screen stays open.
		for (String bad : new String[] { "a/b.example", "game.example.com" }) {
			type(add, R.id.net_area, bad);
			add.commitBtnHandle(null);
			assertFalse(bad, add.isFinishing());
		}
		type(add, R.id.net_area, "video.example.com");
		type(add, R.id.netname, "视频");
		add.commitBtnHandle(null);
		waitFor(add::isFinishing);
		assertEquals(2, router.urlfilterlist.length());
		// The add screen's result is handed back by hand, after which the list shows both domains.
		shadowOf(f).receiveResult(asked, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		assertEquals(2, list.getAdapter().getCount());
		// Row 0's view is built fresh from the adapter to reach its delete button; row 0 is the
		// older entry, since only the new domain remains afterwards.
		list.getAdapter().getView(0, null, list).findViewById(R.id.router_urlfilter_list_item_delete).performClick();
		confirm();
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("video.example.com", router.urlfilterlist.getJSONObject(0).get("domainname"));
	}

	private static <T extends Activity> T open(Class<T> type) {
		return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		// setup() takes the activity through create, start, resume and visible before it is
		// returned.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/**
	 * Setting text does not submit; the screen reads it on the next click or commit.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String toast() {
		// The latest toast of the whole test, so a check after an action that shows none still
		// sees an older toast.
		return ShadowToast.getTextOfLatestToast();
	}

	private static String started(Activity a) {
		return nextStarted(a).getComponent().getClassName();
	}

	private static Intent item(Activity from, ListView list, int position) {
		// The click passes a null view and uses the position as the row id.
		list.performItemClick(null, position, position);
		return nextStarted(from);
	}

	/** Picks a row of the bottom list the screen just popped up. */
	private static void pick(int listId, int position) {
		// Takes the application's latest popup window, so the click that shows the list must come
		// right before.
		ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(listId);
		list.performItemClick(null, position, position);
		closePopup();
	}

	/** The popups close a little after the choice. */
	private static void closePopup() {
		// Advances the main looper by 600 ms of scheduled time so the delayed close runs before
		// the next popup is looked up.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	private static void setTime(int hour, int minute) {
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// Sets the picker and presses the popup's own OK button, so the screen gets the time just
		// as from a user.
		TimePicker picker = popup.findViewById(R.id.timePicker1);
		picker.setHour(hour);
		picker.setMinute(minute);
		popup.findViewById(R.id.time_picker_okbtn).performClick();
		closePopup();
	}

	private static void confirm() {
		// Presses the positive button of the latest dialog, then calls waitFor with a condition
		// already met.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
	}

	private static String dialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Returns "" when there is no dialog or it is no longer showing, so tests can use "" to
		// mean that no dialog is up.
		return d == null || !d.isShowing() ? "" : RunSupport.visibleText(d.getWindow().getDecorView());
	}
}
