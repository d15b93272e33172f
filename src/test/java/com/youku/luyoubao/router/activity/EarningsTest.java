/*
 * Tests the earning screen NewMakeMoneyActivity and its advanced timed-mode settings under
 * Robolectric, using RouterStandIn for the router and a CloudNode of CloudStandIn for the router's
 * cloud record. Each test starts on NewHomeActivity with the main service bound and a Wi-Fi scan
 * result for the router, then walks home, router list, add and sign-in via openLogin and signIn,
 * building each screen from the Intent the previous one started. Assertions read texts, toasts and
 * dialogs, and check what the cloud node stored after a save. The clock is advanced by hand
 * because the screens show data and close popups after delays.
 */
package com.youku.luyoubao.router.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.youku.assistant.R;
import com.youku.luyoubao.NewHomeActivity;
import com.youku.luyoubao.RunSupport;
import com.youku.luyoubao.manager.ConfigManager;
import com.youku.luyoubao.manager.SystemManager;
import com.youku.luyoubao.view.ScalLayout;
import com.youku.luyoubao.youcoin.YouCoinWebActivity;
import com.youku.standin.CloudNode;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

/** The earning screen (upload share, modes, speed test, fixed-income plan) and its timed mode, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class EarningsTest {
	private final RouterStandIn router = StandInServer.router;
	private final CloudStandIn cloud = StandInServer.cloud;
	/**
	 * Cloud record for the router's pid, fetched in setup; tests preset it and read saved values
	 * back from it.
	 */
	private CloudNode node;
	private Application app;
	private NewHomeActivity home;

	@Before
	public void startHome() {
		app = RuntimeEnvironment.getApplication();
		// Binds the main service and reports one scan result with the router's SSID and BSSID,
		// which the add screen must find before openLogin can tap its card.
		RunSupport.bindMainService(app);
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Arrays.asList(ShadowScanResult.newInstance(RunSupport.SSID, RunSupport.BSSID,
				"[WPA2-PSK-CCMP][ESS]", -40, 2437)));
		home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
		node = cloud.node(router.pid);
	}

	/**
	 * The cloud's mode shows on load, and a dragged upload share and a chosen mode are saved to
	 * the cloud.
	 */
	@Test
	public void earningScreenShowsCloudModeAndSavesTheDraggedShareAndChosenMode() {
		NewMakeMoneyActivity earn = openEarnings(true);
		// On load the cloud's record shows as balanced mode (平衡), bubble value 2 and bandwidth
		// 2Mbps.
		assertEquals("平衡 2 2Mbps", chosen(earn) + " " + text(earn, R.id.qipao) + " " + text(earn, R.id.bindwidthtext));
		// drag the dot to just below the 10 Mbps tick: it snaps onto the tick
		ScalLayout scale = earn.findViewById(R.id.layout);
		// The target y is half the dot plus 4/10 of its travel (track height minus dot height),
		// plus 3 px; with a 1000 px track and a 100 px dot that is 50 + 360 + 3 = 413.
		View dot = earn.findViewById(R.id.yuan);
		int x = dot.getLeft() + dot.getWidth() / 2, from = dot.getTop() + dot.getHeight() / 2;
		int to = dot.getHeight() / 2 + (scale.findViewById(R.id.shuxian).getHeight() - dot.getHeight()) * 4 / 10 + 3;
		// Down, two moves and up go to the ScalLayout at a fixed x, so the layout's own touch
		// handling moves the dot.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, from }, { MotionEvent.ACTION_MOVE, (from + to) / 2 },
				{ MotionEvent.ACTION_MOVE, to }, { MotionEvent.ACTION_UP, to } })
			scale.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], x, e[1], 0));
		assertEquals("10", text(earn, R.id.qipao));
		earn.findViewById(R.id.mode_one).performClick();
		earn.findViewById(R.id.btn_sava).performClick();
		RunSupport.waitFor(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
		// mode_one is saved as useModel 4, and the snapped share 10 as 10 << 20 = 10485760, with
		// speedtestUpload still 0.
		assertEquals("4 10485760 0", node.useModel + " " + node.deviceUpload + " " + node.speedtestUpload);
		// The save also broadcasts makemoney.data carrying the new currentMode.
		assertEquals(4, shadowOf(app).getBroadcastIntents().stream().filter(i -> "makemoney.data".equals(i.getAction()))
				.findFirst().get().getIntExtra("currentMode", -1));
		// opened from the router sign-in, back goes on to the dashboard
		earn.findViewById(R.id.title_left).performClick();
		assertEquals(RouterActivity.class.getName(), RunSupport.nextStarted(earn).getComponent().getClassName());
	}

	/**
	 * Two speed tests in a row: both show the router's result, and the guide cover appears only
	 * after the first.
	 */
	@Test
	public void speedTestPollsTheRouterUntilDoneAndShowsTheGuideOnce() {
		NewMakeMoneyActivity earn = openEarnings(true);
		View cover = earn.findViewById(R.id.all_cover);
		// Back during a test only shows the wait toast and keeps the screen.
		for (int run = 0; run < 2; run++) {
			earn.findViewById(R.id.btn_detection).performClick();
			earn.onBackPressed();
			assertEquals("测速中，请稍后 ", ShadowToast.getTextOfLatestToast());
			// Each check advances 500 ms so the screen's requests to the router can go on until
			// the button reads 重新检测.
			RunSupport.waitFor(() -> {
				ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
				return "重新检测".equals(text(earn, R.id.check_btn));
			});
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			assertEquals("5", text(earn, R.id.qipao)); // router: 5 MB/s
			assertEquals(run == 0 ? View.VISIBLE : View.GONE, cover.getVisibility());
			cover.performClick();
		}
		earn.findViewById(R.id.btn_sava).performClick();
		// Saving after the test sends the router's upspeed as speedtestUpload and the shown 5 as 5
		// << 20 = 5242880 for deviceUpload.
		RunSupport.waitFor(() -> node.speedtestUpload == router.upspeed);
		assertEquals(5L << 20, node.deviceUpload);
	}

	/**
	 * While in the fixed-income plan, the cloud can forbid pausing, and saving keeps the plan.
	 */
	@Test
	public void pauseIsRefusedWhenTheCloudSaysSo() {
		// fixedState 3 puts the router in the plan and canBlock 0 forbids pausing; although
		// useModel is 4, the screen highlights 固定收益.
		node.fixedState = 3;
		node.useModel = 4;
		node.canBlock = 0;
		NewMakeMoneyActivity earn = openEarnings(true);
		assertEquals("固定收益", chosen(earn));
		assertEquals(View.INVISIBLE, earn.findViewById(R.id.mode_one).getVisibility());
		earn.findViewById(R.id.mode_four).performClick();
		assertEquals("您已参加固定收益，一天只能暂停一次。", message());
		earn.findViewById(R.id.btn_sava).performClick(); // the plan is kept
		RunSupport.waitFor(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
		// Choosing mode_four only raised the dialog, so the save keeps the plan and useModel
		// becomes 3.
		assertEquals(3, node.useModel);
	}

	/**
	 * The plan banner first checks whether the router is bound, then opens the bind, join or
	 * contract page.
	 */
	@Test
	public void planBannerChecksTheBindingThenOpensTheBindOrPlanPage() throws Exception {
		NewMakeMoneyActivity earn = openEarnings(true);
		for (int round = 0; round < 2; round++) {
			// Clears the previous dialog so the wait below only ends on the one this click raises.
			ShadowAlertDialog.reset();
			earn.findViewById(R.id.layout_bottom).performClick();
			RunSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			assertEquals("该路由宝尚未绑定优酷账号，现在去绑定吗？", message());
			press(DialogInterface.BUTTON_NEGATIVE);
			// The negative button goes on to binding; per round, the first signs the user in and
			// the second starts the bind page read below.
			RunSupport.waitFor(SystemManager.getInstance()::getLoginStatue); // first round: signs in
		}
		// The bind URL carries the session id, the router's rkey and its Wi-Fi nickname.
		assertEquals(CloudStandIn.BASE + "/device/bind?from=android&prefix=joinFixed&token=" + SystemManager.getInstance().getSessionId()
				+ "&rkey=" + router.rkey + "&nickname=LYB-A1B2", page(earn));
		// Once the account is bound on the cloud, the banner goes straight to the join page.
		cloud.bind(router.pid, SystemManager.getInstance().user.getAccount());
		earn.findViewById(R.id.layout_bottom).performClick();
		assertEquals(CloudStandIn.BASE + "/incomes/join.json?fromwhere=1&pid=" + router.pid + "&wifiname=LYB-A1B2&pppoe=0", page(earn));
		// With fixedState 3, a fresh screen from the same Intent shows the joined text and the
		// banner opens the contract page.
		node.fixedState = 3;
		NewMakeMoneyActivity joined = build(NewMakeMoneyActivity.class, earn.getIntent());
		waitLoaded(joined);
		assertEquals("已加入固定收益计划", text(joined, R.id.fixed_text));
		joined.findViewById(R.id.layout_bottom).performClick();
		assertEquals(CloudStandIn.BASE + "/user/get_contract_page?pid=" + router.pid + "&wifiname=LYB-A1B2", page(joined));
	}

	/**
	 * The timed mode set in the advanced settings is saved to the cloud, read back by a new
	 * screen, and cleared by choosing its mode.
	 */
	@Test
	public void timedModeIsSavedShownAgainAndClearedByChoosingItsMode() {
		// Without the earning tile, sign-in starts the dashboard; its connected count of 2 shows
		// its data is in.
		RouterActivity dash = build(RouterActivity.class, signIn(openLogin(false)));
		RunSupport.waitFor(() -> "2".equals(text(dash, R.id.conn_conut)));
		dash.findViewById(R.id.youku_work_mode).performClick();
		NewMakeMoneyActivity earn = build(NewMakeMoneyActivity.class, RunSupport.nextStarted(dash));
		waitLoaded(earn);
		earn.findViewById(R.id.title_save).performClick();
		Intent ask = RunSupport.nextStarted(earn);
		MakeMoneyAdvancedSettingActivity adv = build(MakeMoneyAdvancedSettingActivity.class, ask);
		assertEquals("您已选择平衡模式", text(adv, R.id.content_mode));
		// Turning on the timer with untouched times gives the equal start and end error.
		adv.findViewById(R.id.money_time_switch).performClick();
		adv.findViewById(R.id.commit_btn).performClick();
		assertEquals("开始和结束时间不能相同", message());
		pickTime(adv, R.id.start_time_money_lay, 22, 30);
		pickTime(adv, R.id.end_time_money_lay, 6, 0);
		adv.findViewById(R.id.item2).performClick(); // 激进
		// The number of get_network requests before committing lets the wait below tell that the
		// dashboard asked again after the broadcast.
		int asked = cloud.received("/user/get_network").size();
		adv.findViewById(R.id.commit_btn).performClick();
		RunSupport.waitFor(adv::isFinishing);
		assertEquals("22:30 06:00 4", node.autoBegin + " " + node.autoEnd + " " + node.autoModel);
		RunSupport.waitFor(() -> cloud.received("/user/get_network").size() > asked); // the dashboard heard makemoney.data
		// Hands the settings result to the earning screen, which was built separately.
		shadowOf(earn).receiveResult(ask, shadowOf(adv).getResultCode(), shadowOf(adv).getResultIntent());
		// a new earning screen reads the timed mode back from the cloud and hands it to the settings
		NewMakeMoneyActivity later = build(NewMakeMoneyActivity.class, earn.getIntent());
		waitLoaded(later);
		later.findViewById(R.id.title_save).performClick();
		MakeMoneyAdvancedSettingActivity shown = build(MakeMoneyAdvancedSettingActivity.class, RunSupport.nextStarted(later));
		assertEquals("22:30-06:00", text(shown, R.id.start_time) + "-" + text(shown, R.id.end_time));
		assertEquals(View.VISIBLE, shown.findViewById(R.id.item2).findViewById(R.id.selected).getVisibility()); // 激进
		// choosing the timed mode itself as the mode ends the timed switching
		earn.findViewById(R.id.mode_one).performClick();
		earn.findViewById(R.id.btn_sava).performClick();
		// A null autoBegin together with useModel 4 shows the schedule was dropped and mode_one
		// stored.
		RunSupport.waitFor(() -> node.autoBegin == null && node.useModel == 4);
	}

	/**
	 * A failing cloud request shows the network error dialog, and confirming it closes the screen.
	 */
	@Test
	public void unreachableCloudClosesTheScreen() {
		// Waits until the app has written this key with the cloud address, so the override below
		// comes after that write.
		RunSupport.waitFor(() -> ConfigManager.getInstance().getString("api_yun_lyb_getupspeed", "").startsWith(CloudStandIn.BASE));
		ConfigManager.getInstance().setConfig("api_yun_lyb_getupspeed", CloudStandIn.BASE + "/gone?");
		NewMakeMoneyActivity earn = openEarnings(true);
		assertEquals("您的网络似乎有点问题，请检查网络连接或稍后再试", message());
		assertEquals("0", text(earn, R.id.qipao));
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(earn.isFinishing());
	}

	/** Home → my routers (through the earning tile, or not) → add → the router found → its sign-in screen. */
	private RouterLoginActivity openLogin(boolean earningTile) {
		// earningTile decides whether sign-in later starts the earning screen or the dashboard.
		home.findViewById(earningTile ? R.id.tv_manage_luyoubao : R.id.iv_manage_luyoubao_icon).performClick();
		MyRouterListActivity list = build(MyRouterListActivity.class, RunSupport.nextStarted(home));
		list.findViewById(R.id.add_router_icon).performClick();
		AddRouterActivity add = build(AddRouterActivity.class, RunSupport.nextStarted(list));
		// A second of clock for the scan, then the router card must show before it is tapped.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		View card = add.findViewById(R.id.card_router_Layout);
		RunSupport.waitFor(() -> card.getVisibility() == View.VISIBLE);
		tap(card);
		return build(RouterLoginActivity.class, RunSupport.nextStarted(add));
	}

	private Intent signIn(RouterLoginActivity login) {
		((EditText) login.findViewById(R.id.router_login_edit_pwd)).setText(router.adminPassword);
		// Returns whatever the sign-in screen started once it finished, which callers build
		// themselves.
		login.findViewById(R.id.router_login_lay_btn).performClick();
		RunSupport.waitFor(login::isFinishing);
		return RunSupport.nextStarted(login);
	}

	private NewMakeMoneyActivity openEarnings(boolean earningTile) {
		NewMakeMoneyActivity earn = build(NewMakeMoneyActivity.class, signIn(openLogin(earningTile)));
		waitLoaded(earn);
		return earn;
	}

	/** The screen shows the cloud's answer 600 ms after it comes. */
	private static void waitLoaded(NewMakeMoneyActivity earn) {
		// Advances 100 ms per check until the bubble qipao is shown.
		RunSupport.waitFor(() -> {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			return earn.findViewById(R.id.qipao).getVisibility() == View.VISIBLE;
		});
	}

	/** The highlighted mode. */
	private static String chosen(NewMakeMoneyActivity earn) {
		// Skips child 0 and takes, from each later child, its second child as the label; the first
		// shown label in #ee7601 wins, otherwise null.
		ViewGroup modes = earn.findViewById(R.id.layou_mode);
		for (int i = 1; i < modes.getChildCount(); i++) {
			TextView label = (TextView) ((ViewGroup) modes.getChildAt(i)).getChildAt(1);
			if (label.isShown() && label.getCurrentTextColor() == Color.parseColor("#ee7601"))
				return label.getText().toString();
		}
		return null;
	}

	private static void pickTime(Activity screen, int row, int hour, int minute) {
		screen.findViewById(row).performClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		TimePicker picker = popup.findViewById(R.id.timePicker1);
		// setHour and setMinute use the 24-hour values given, such as 22 and 30.
		picker.setHour(hour);
		picker.setMinute(minute);
		popup.findViewById(R.id.time_picker_okbtn).performClick();
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS); // the picker closes 150 ms later
	}

	/** The URL of the web page the screen opened. */
	private static String page(Activity screen) {
		// Waits for the screen to start something, then requires it to be YouCoinWebActivity and
		// returns its "url" extra.
		RunSupport.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		Intent next = RunSupport.nextStarted(screen);
		assertEquals(YouCoinWebActivity.class.getName(), next.getComponent().getClassName());
		return next.getStringExtra("url");
	}

	private static String message() {
		// Text of the latest dialog's dialog_msg view.
		return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_msg)).getText().toString();
	}

	private static <T extends Activity> T build(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static void press(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		// Idles the main looper so work posted by the button runs before the next assert.
		ShadowLooper.idleMainLooper();
	}

	private static void tap(View view) {
		// Sends ACTION_DOWN then ACTION_UP at (0,0) straight to the view, so its own touch
		// handling sees a whole tap.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}
}
