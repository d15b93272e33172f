/*
 * Drives the router's device screens under Robolectric against the shared RouterStandIn state.
 * Each test signs in through RouterLoginActivity, reaches RouterManageActivity through the
 * system-info screen, then changes the router's client list or mode and checks both what the
 * screens show and what the router recorded. Screens do not follow one another by themselves: each
 * started Intent is taken with RunSupport.nextStarted and built by hand with open, and results are
 * handed back with receiveResult. Replies are awaited with RunSupport.waitFor, while popup rows
 * and confirmation dialogs go through pick and confirm.
 */
package com.youku.luyoubao.router.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.youku.assistant.R;
import com.youku.luyoubao.RunSupport;
import com.youku.luyoubao.base.Configs;
import com.youku.luyoubao.common.IconTabPageIndicator;
import com.youku.luyoubao.model.YoukuRouter;
import com.youku.luyoubao.router.model.RouterDevice;
import com.youku.luyoubao.view.pullrefresh.PullRefreshView;
import com.youku.standin.RouterStandIn;
import com.youku.standin.StandInServer;

import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Connected devices, one device, access control: from the signed-in router's screens against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DevicesTest {
	/**
	 * MAC address the tests give to a router entry; in whitelist mode the access-control screen
	 * marks that row as the current device and hides its remove button, which the last test
	 * checks.
	 */
	private static final String PHONE = "02:00:00:00:00:02";
	/**
	 * Shared router state from StandInServer; tests preset it before opening screens and read it
	 * back afterwards to see what the app sent.
	 */
	private final RouterStandIn router = StandInServer.router;

	/** Signs in as the app does: the router of the phone's Wi-Fi, RouterLoginActivity with the admin password. */
	@Before
	public void signIn() {
		// Builds the router entry the app would have found on the phone's Wi-Fi from RunSupport's
		// SSID and BSSID, and makes it the current device before the login screen is created.
		YoukuRouter device = new YoukuRouter();
		device.setName(RunSupport.SSID);
		device.setSsid(RunSupport.SSID);
		device.setBssid(RunSupport.BSSID);
		device.setHost("127.0.0.1");
		device.setState(3);
		Configs.sCurrentDevice = device;
		RouterLoginActivity login = open(RouterLoginActivity.class, null);
		((EditText) login.findViewById(R.id.router_login_edit_pwd)).setText(router.adminPassword);
		login.findViewById(R.id.router_login_lay_btn).performClick();
		// The login screen finishing is the sign that the password was accepted; nothing else runs
		// before that.
		RunSupport.waitFor(login::isFinishing);
	}

	/**
	 * Blocked and connected clients are split into two tabs, and both a pull-to-refresh and the
	 * refresh broadcast reload them.
	 */
	@Test
	public void devicesTabsListConnectedAndBlockedAndReload() {
		// Blocks the second client before the screen loads, so the first fetch gives one connected
		// and one blocked device.
		router.clients.get(1).accept = "none";
		RouterManageActivity m = manage();
		IconTabPageIndicator tabs = m.findViewById(R.id.indicator);
		// The indicator's text holds one tab title per line with its count, so an exact match
		// waits for the first fetch to finish.
		RunSupport.waitFor(() -> tabs(m).equals("已连接（1）\n禁止联网（1）\n"));
		PullRefreshView conn = m.findViewById(R.id.dev_list), black = m.findViewById(R.id.black_dev_list);
		assertTrue(RunSupport.visibleText(conn).contains("小米手机\n02:00:00:00:01:02"));
		assertEquals("书房电脑", ((RouterDevice) black.getItemAtPosition(1)).getName());
		// A client added on the router only shows after a refresh; onRefresh is called directly
		// instead of simulating a swipe.
		router.clients.add(new RouterStandIn.Client("02:00:00:00:01:04", "平板", "127.0.0.4", "wifi", "iPhone", 5, 1));
		conn.onRefresh();
		RunSupport.waitFor(() -> tabs(m).startsWith("已连接（2）"));
		// Switches to the blocked tab, unblocks that client on the router and sends the app's
		// refresh broadcast; the reload then shows three connected and zero blocked, and the pager
		// is back on its first page.
		tabs.setCurrentItem(1);
		router.clients.get(1).accept = "yes";
		m.sendBroadcast(new Intent("com.cn.luyoubao.refresh"));
		RunSupport.waitFor(() -> tabs(m).equals("已连接（3）\n禁止联网（0）\n"));
		assertEquals(0, ((ViewPager) m.findViewById(R.id.view_pager)).getCurrentItem());
	}

	/**
	 * Walks one device's detail screen through speed, rename, IP binding and blocking, checking
	 * the router's record after each step.
	 */
	@Test
	public void oneDeviceShowsSpeedsRenamesBindsUnbindsBlocksAndUnblocks() {
		RouterStandIn.Client phone = router.clients.get(0);
		RouterManageActivity m = manage();
		RunSupport.waitFor(() -> tabs(m).startsWith("已连接（2）"));
		// Position 1 of the connected list is the phone client, the router's first entry.
		RouterInfoActivity info = item(m, R.id.dev_list);
		// Joins IP, link type, binding state and download speed into one string, so a mismatch
		// shows every field at once.
		assertEquals("127.0.0.2 WiFi连接 未绑定 120.0KB/s", text(info, R.id.device_ip) + " " + text(info, R.id.conn_type_text)
				+ " " + text(info, R.id.mac_bind) + " " + text(info, R.id.dev_down_speed));
		// The new rate only appears after the main looper is advanced; 2048 then reads as 2.0M/s,
		// which matches 2048 / 1024.
		phone.downRate = 2048;
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		RunSupport.waitFor(() -> text(info, R.id.dev_down_speed).equals("2.0M/s"));

		// Renaming sits behind the title's dropdown: the popup row del_lay opens an edit dialog,
		// and its neutral button submits the new name.
		info.findViewById(R.id.router_title_dowm).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.del_lay).performClick();
		AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) edit.findViewById(R.id.dialog_edit)).setText("客厅手机");
		edit.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		RunSupport.waitFor(() -> phone.name.equals("客厅手机"));

		// Tapping the binding label starts BindMacActivity; the Intent is kept so the bind
		// screen's result can later be passed back with it.
		info.findViewById(R.id.mac_bind).performClick();
		Intent asked = RunSupport.nextStarted(info);
		BindMacActivity bind = open(BindMacActivity.class, asked);
		EditText last = bind.findViewById(R.id.input_ip);
		// Only the last IP octet is typed; 0 and 255 both get the 1–254 toast, covering each end
		// of the range.
		for (String bad : new String[] { "0", "255" }) {
			last.setText(bad);
			bind.loginBtnClickHandle(null);
			assertEquals("请输入1~254的数字", ShadowToast.getTextOfLatestToast());
		}
		// 50 is accepted, after which the router and the screen both hold 127.0.0.50.
		last.setText("50");
		bind.loginBtnClickHandle(null);
		confirm("绑定成功");
		// The two screens were built separately, so the bind result is delivered to the info
		// screen by hand.
		shadowOf(info).receiveResult(asked, shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
		assertEquals("127.0.0.50 127.0.0.50 解绑", phone.ip + " " + text(info, R.id.device_ip) + " " + text(info, R.id.mac_bind));
		// The label now reads 解绑, so tapping it asks to confirm unbinding; after the success toast
		// the router's isbinded is "no".
		info.findViewById(R.id.mac_bind).performClick();
		confirm("确定解除MAC地址绑定吗？");
		RunSupport.waitFor(() -> "解除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("no", phone.isbinded);

		// With refuse set to "devices" the block switch gets the failure toast and the screen
		// stays open; clearing it lets the same tap succeed.
		router.refuse = "devices";
		info.findViewById(R.id.switch_device_statue).performClick();
		RunSupport.waitFor(() -> "设置失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(info.isFinishing());
		router.refuse = null;
		info.findViewById(R.id.switch_device_statue).performClick();
		// A successful block closes the info screen and moves the phone into the blocked tab.
		RunSupport.waitFor(info::isFinishing);
		RunSupport.waitFor(() -> tabs(m).equals("已连接（1）\n禁止联网（1）\n"));
		assertEquals("none", phone.accept);
		// Opening the phone from the blocked list and flipping the switch again restores accept to
		// "yes" and the counts to 2 and 0.
		RouterInfoActivity blocked = item(m, R.id.black_dev_list);
		blocked.findViewById(R.id.switch_device_statue).performClick();
		RunSupport.waitFor(() -> tabs(m).equals("已连接（2）\n禁止联网（0）\n"));
		assertEquals("yes", phone.accept);
	}

	/**
	 * Access control in whitelist mode: devices are added from the connected list and by hand, one
	 * is removed, and the rest is saved to the router.
	 */
	@Test
	public void accessControlAddsFromConnectedAndByHandRemovesAndSaves() throws Exception {
		// Gives the first client the phone's MAC and adds a third client, so the picker lists
		// three devices.
		router.clients.get(0).mac = PHONE;
		router.clients.add(new RouterStandIn.Client("02:00:00:00:01:04", "平板", "127.0.0.4", "wifi", "iPhone", 5, 1));
		RouterAccessControl c = control();
		// The mode row opens a bottom popup whose second row selects whitelist mode (白名单).
		c.findViewById(R.id.control_type).performClick();
		pick(R.id.bottom_item2);
		assertEquals("白名单", text(c, R.id.mode_arrows_text));

		// In the add button's popup, row 1 picks from connected devices and row 3, used further
		// down, opens manual entry.
		c.findViewById(R.id.add_type).performClick();
		pick(R.id.bottom_item1);
		Intent asked = RunSupport.nextStarted(c);
		SelectConnectDevice pickDevices = open(SelectConnectDevice.class, asked);
		PullRefreshView list = pickDevices.findViewById(R.id.my_router_listview);
		RunSupport.waitFor(() -> list.getAdapter().getCount() == 3);
		for (int i = 1; i <= 2; i++)
			list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		pickDevices.findViewById(R.id.save_btn).performClick();
		assertEquals(1, ((List<?>) shadowOf(pickDevices).getResultIntent().getSerializableExtra("data")).size());
		shadowOf(c).receiveResult(asked, shadowOf(pickDevices).getResultCode(), shadowOf(pickDevices).getResultIntent());

		c.findViewById(R.id.add_type).performClick();
		pick(R.id.bottom_item3);
		asked = RunSupport.nextStarted(c);
		ManualAddControl manual = open(ManualAddControl.class, asked);
		((EditText) manual.findViewById(R.id.device_name)).setText("电视");
		EditText mac = manual.findViewById(R.id.device_mac);
		// A dash-separated MAC is rejected with the format toast; the field gets an animation and
		// the screen stays open.
		mac.setText("02-00-00-00-01-05");
		manual.findViewById(R.id.save_btn).performClick();
		assertEquals("设备MAC地址格式不正确", ShadowToast.getTextOfLatestToast());
		assertTrue(mac.getAnimation() != null && !manual.isFinishing());
		mac.setText("02:00:00:00:01:05");
		manual.findViewById(R.id.save_btn).performClick();
		shadowOf(c).receiveResult(asked, shadowOf(manual).getResultCode(), shadowOf(manual).getResultIntent());

		// By now the list has three rows; the third, the TV added by hand, is removed before
		// saving, which is why the router ends up with two entries.
		ListView rows = c.findViewById(R.id.control_list);
		assertEquals(3, rows.getAdapter().getCount());
		rows.getAdapter().getView(2, null, rows).findViewById(R.id.remove).performClick();
		// Saving asks to confirm that only whitelisted devices may join Wi-Fi; the router's
		// blackwhitemode is 1 once the save arrives.
		c.findViewById(R.id.save_btn).performClick();
		confirm("只允许白名单中的设备接入Wi-Fi");
		RunSupport.waitFor(() -> router.blackwhitemode == 1);
		// Names reach the router URL-encoded in UTF-8, so the stored name equals URLEncoder.encode
		// of 平板.
		assertEquals(PHONE + " 02:00:00:00:01:04 " + URLEncoder.encode("平板", "utf-8"), router.whitelist.getJSONObject(0).get("mac")
				+ " " + router.whitelist.getJSONObject(1).get("mac") + " " + router.whitelist.getJSONObject(1).get("name"));
		assertEquals(2, router.whitelist.length());
	}

	/**
	 * Starts in blackwhitemode 2 with PHONE on the blacklist.
	 */
	@Test
	public void phoneCanLeaveOnlyTheBlockList() throws Exception {
		router.blackwhitemode = 2;
		router.blacklist.put(new JSONObject("{mac:'" + PHONE + "',name:'me'}"));
		RouterAccessControl c = control();
		ListView rows = c.findViewById(R.id.control_list);
		RunSupport.waitFor(() -> rows.getAdapter().getCount() == 1);
		// In the first mode the phone's own row can still be removed.
		assertEquals(View.VISIBLE, rows.getAdapter().getView(0, null, rows).findViewById(R.id.remove).getVisibility());
		c.findViewById(R.id.control_type).performClick();
		pick(R.id.bottom_item2);
		// After switching to whitelist, the same row hides its remove button and shows the
		// current-device marker.
		View own = rows.getAdapter().getView(0, null, rows);
		assertEquals(View.GONE, own.findViewById(R.id.remove).getVisibility());
		assertEquals(View.VISIBLE, own.findViewById(R.id.iscurrent).getVisibility());
	}

	/**
	 * Reaches the device screen as a user does, through the system-info screen's device_conn
	 * entry, and builds it from the started Intent.
	 */
	private RouterManageActivity manage() {
		RouterManagerSysinfo sys = open(RouterManagerSysinfo.class, null);
		sys.findViewById(R.id.device_conn).performClick();
		return open(RouterManageActivity.class, RunSupport.nextStarted(sys));
	}

	/** Access control as the device screen opens it, once the router's lists are in. */
	private RouterAccessControl control() {
		RouterManageActivity m = manage();
		// right_image on the device screen starts the access-control screen.
		m.findViewById(R.id.right_image).performClick();
		RouterAccessControl c = open(RouterAccessControl.class, RunSupport.nextStarted(m));
		RunSupport.waitFor(() -> !text(c, R.id.mode_arrows_text).endsWith("›")); // the router's mode replaces the layout's
		return c;
	}

	/**
	 * Clicks position 1 with a null view and opens the RouterInfoActivity it starts; in both tabs
	 * that position is the first device.
	 */
	private RouterInfoActivity item(RouterManageActivity m, int listId) {
		PullRefreshView list = m.findViewById(listId);
		list.performItemClick(null, 1, 1);
		return open(RouterInfoActivity.class, RunSupport.nextStarted(m));
	}

	private static String tabs(Activity m) {
		return RunSupport.visibleText(m.findViewById(R.id.indicator));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Waits for the dialog that tells the text, then presses its positive button. */
	private static void confirm(String text) {
		RunSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& RunSupport.visibleText(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).contains(text));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		RunSupport.waitFor(() -> true);
	}

	/** Taps a row of the bottom popup the screen just showed. */
	private static void pick(int rowId) {
		// The latest popup shown anywhere in the application is the one the tap targets.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(rowId).performClick();
		// Advances the main looper 300 ms so work scheduled by the row's tap has run before the
		// next step.
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
	}

	private <T extends Activity> T open(Class<T> type, Intent intent) {
		// Without an intent, an explicit one for the class is built; setup() then takes the
		// activity through create, start, resume and visible.
		if (intent == null)
			intent = new Intent(RuntimeEnvironment.getApplication(), type);
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
