/*
 * Exercises the router diagnosis screens and the self-test under Robolectric, each test signing in
 * and starting from the dashboard RouterActivity. A diagnosis entry starts
 * DetectionDetailsActivity with a "type" and a list of DetectionMode items; run opens it and
 * advances the clock until all results show, and row reads one result line from its RecyclerView.
 * Router and cloud answers come from StandInServer's router and CloudStandIn, which tests adjust
 * beforehand (WAN protocol, channel, firmware version, a test URL) to cause faults. Time moves
 * only through idle and settle, since results are revealed on a schedule.
 */
package com.youku.luyoubao.router.activity;

import static com.youku.luyoubao.RunSupport.nextStarted;
import static com.youku.luyoubao.RunSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.youku.assistant.R;
import com.youku.luyoubao.RunSupport;
import com.youku.luyoubao.base.Configs;
import com.youku.luyoubao.manager.ConfigManager;
import com.youku.luyoubao.model.YoukuRouter;
import com.youku.luyoubao.router.bean.DetectionMode;
import com.youku.luyoubao.router.tools.DetectionResultActivity;
import com.youku.luyoubao.router.tools.FunctionDetectionActivity;
import com.youku.standin.CloudStandIn;
import com.youku.standin.RouterStandIn;
import com.youku.standin.StandInServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Router diagnosis from the dashboard (entries, details, optimize, jumpto) and the self-test. */
@RunWith(RobolectricTestRunner.class)
public class DiagnosisTest {
	private final RouterStandIn router = StandInServer.router;
	/**
	 * Dashboard opened after sign-in; entries() starts from it each time.
	 */
	private RouterActivity dash;

	/** Signs in as the app does (the router of the phone's Wi-Fi, admin password), then the dashboard. */
	@Before
	public void signIn() {
		YoukuRouter device = new YoukuRouter();
		device.setName(RunSupport.SSID);
		device.setSsid(RunSupport.SSID);
		device.setHost("127.0.0.1");
		device.setState(3);
		Configs.sCurrentDevice = device;
		Activity login = open(RouterLoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), RouterLoginActivity.class));
		((EditText) login.findViewById(R.id.router_login_edit_pwd)).setText(router.adminPassword);
		login.findViewById(R.id.router_login_lay_btn).performClick();
		waitFor(login::isFinishing);
		dash = open(RouterActivity.class, nextStarted(login));
		// Stores the router's firmware version in Configs; the old-firmware test sets a lower one
		// the same way.
		Configs.setCurRouterVersion(router.curver);
	}

	/**
	 * Each diagnosis entry sends its own check list, and the failed broadband row leads to the WAN
	 * form.
	 */
	@Test
	public void entriesSendTheirCheckListAndNoInternetOpensTheWanDnsPanel() {
		// PPPoE with a failing dial gives the no-internet check exactly one fault, the broadband
		// row.
		router.wanProto = "pppoe";
		router.pppoeOk = false;
		RouterDetectionActivity entries = entries();
		int[] icons = { R.id.internet_no, R.id.internet_caton, R.id.make_money_small };
		String[] first = { "wancable", "channel", "tfcard" };
		Intent details = null;
		// Icons are tapped from last to first so details ends up holding the no-internet entry's
		// Intent, which is the one run below.
		for (int i = 2; i >= 0; i--) {
			assertEquals(View.VISIBLE, entries.findViewById(icons[i]).getVisibility());
			entries.findViewById(icons[i]).performClick();
			details = started(entries);
			assertEquals(DetectionDetailsActivity.class.getName(), details.getComponent().getClassName());
			// type is the 1-based icon index as a string, for example "1" for internet_no, and
			// each entry's list starts with a different check.
			assertEquals("" + (i + 1), details.getStringExtra("type"));
			assertEquals(first[i], ((ArrayList<DetectionMode>) details.getSerializableExtra("data")).get(0).getItemname());
		}
		DetectionDetailsActivity screen = run(details);
		assertEquals("无法上网：检测完成，发现1项异常", text(screen, R.id.describe_text));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.mybottom).getVisibility());
		assertEquals("宽带连接 连接失败", text(row(screen, 1), R.id.detection_name) + " " + text(row(screen, 1), R.id.detection_states));
		// Tapping the failed row starts the WAN form with from=DetectionDetailsActivity.
		row(screen, 1).performClick();
		Intent wan = started(screen);
		assertEquals("DetectionDetailsActivity", wan.getStringExtra("from"));
		RouterConnetType form = open(RouterConnetType.class, wan);
		// the router reports DNS off; coming from here the form opens its DNS panel all the same
		waitFor(() -> form.findViewById(R.id.first_lay).getVisibility() == View.VISIBLE);
	}

	/**
	 * Optimizing fixes only the ticked item, and the details screen checks again afterwards.
	 */
	@Test
	public void detailsOptimizeOnlyTheChosenItemsThenCheckAgain() {
		// Channel 6 and txpwr "0" give the lag check two faults.
		router.wifi.channel = 6;
		router.txpwr = "0";
		entries().findViewById(R.id.internet_caton).performClick();
		// Uses entriesShown because the screen from entries() was only used inline for the click.
		DetectionDetailsActivity screen = run(started(entriesShown));
		assertEquals("上网卡顿：检测完成，发现2项异常", text(screen, R.id.describe_text));
		assertEquals("连接设备数 正常", text(row(screen, 2), R.id.detection_name) + " " + text(row(screen, 2), R.id.detection_states));
		View optimize = screen.findViewById(R.id.optimize);
		// all_selected leaves optimize disabled; only row 0's box is then ticked before
		// optimizing.
		screen.findViewById(R.id.all_selected).performClick();
		assertFalse(optimize.isEnabled());
		row(screen, 0).findViewById(R.id.selected_item).performClick();
		optimize.performClick();
		// After the recheck one fault is left: row 0's channel was set to 0, while txpwr, not
		// chosen, stays "0".
		settle(() -> text(screen, R.id.describe_text).contains("发现1项异常"));
		assertEquals(0, router.wifi.channel);
		assertEquals("0", router.txpwr);
		// The still-failing row 1 leads to DetectionSetRSSI.
		row(screen, 1).performClick();
		assertEquals(DetectionSetRSSI.class.getName(), started(screen).getComponent().getClassName());
	}

	/**
	 * The self-test reports every check as normal (正常) against the default router and cloud, and
	 * its title button runs it again.
	 */
	@Test
	public void selfTestChecksPhoneRouterAndCloudThenRunsAgain() {
		DetectionResultActivity result = selfTest();
		for (int id : new int[] { R.id.youku_service1, R.id.youku_service2, R.id.youku_service3, R.id.youku_service4,
				R.id.youku_service5, R.id.tf_card_read, R.id.acc_down })
			assertEquals("正常", text(result, id));
		assertEquals("2.4G 动态IP A1B2C3D4E5F607", text(result, R.id.wifi_mode) + " " + text(result, R.id.router_conn_type)
				+ " " + text(result, R.id.router_sn));
		// title_right closes the result and starts FunctionDetectionActivity again.
		result.findViewById(R.id.title_right).performClick();
		assertTrue(result.isFinishing());
		assertEquals(FunctionDetectionActivity.class.getName(), started(result).getComponent().getClassName());
	}

	/**
	 * A wrong cloud answer fails the first service check, and old firmware raises a warning and
	 * marks the TF card check.
	 */
	@Test
	public void selfTestFailsWrongCloudAnswersAndMarksOldFirmware() {
		// Points the self-test's api_p_test URL at a cloud path that answers differently, so only
		// the first service check fails.
		ConfigManager.getInstance().setConfig("api_p_test", CloudStandIn.BASE + "/assist/system/feedback?");
		// A lower version brings the 固件版本过低 dialog and the version-too-low mark on the TF card
		// row.
		router.curver = "1.4.0101.10000";
		Configs.setCurRouterVersion(router.curver);
		DetectionResultActivity result = selfTest();
		assertTrue(RunSupport.visibleText(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).contains("固件版本过低"));
		assertEquals("异常 正常", text(result, R.id.youku_service1) + " " + text(result, R.id.youku_service2));
		assertEquals(View.VISIBLE, result.findViewById(R.id.youku_service1_icon).getVisibility());
		assertEquals("异常（版本过低）", text(result, R.id.tf_card_read));
	}

	/**
	 * Entries screen last opened by entries(), kept because callers chain a click on the return
	 * value and then need the screen to read what it started.
	 */
	private RouterDetectionActivity entriesShown;

	/** The dashboard's diagnosis button, with the icons flown out. */
	private RouterDetectionActivity entries() {
		dash.findViewById(R.id.router_detection_lay).performClick();
		entriesShown = open(RouterDetectionActivity.class, nextStarted(dash));
		// Three seconds of clock before the icons are used.
		idle(3);
		return entriesShown;
	}

	/** Opens the details and waits until every result is shown. */
	private static DetectionDetailsActivity run(Intent details) {
		DetectionDetailsActivity screen = open(DetectionDetailsActivity.class, details);
		// loading_img_finish turns visible once the last result is in.
		settle(() -> screen.findViewById(R.id.loading_img_finish).getVisibility() == View.VISIBLE);
		return screen;
	}

	/** The self-test as a diagnosis item's jumpto opens it, run to its result screen. */
	private DetectionResultActivity selfTest() {
		entries().findViewById(R.id.make_money_small).performClick();
		DetectionDetailsActivity details = run(started(entriesShown));
		// Calls jumpto directly with the activity's simple name, as a diagnosis item would.
		details.jumpto("FunctionDetectionActivity");
		FunctionDetectionActivity test = open(FunctionDetectionActivity.class, started(details));
		test.findViewById(R.id.start_btn).performClick();
		// The array carries the Intent out of the lambda, which can only capture effectively final
		// locals; settle keeps moving the clock until the test screen starts the result screen.
		Intent[] next = new Intent[1];
		settle(() -> (next[0] = nextStarted(test)) != null);
		// The self-test screen finishes itself when it hands off.
		assertTrue(test.isFinishing());
		return open(DetectionResultActivity.class, next[0]);
	}

	private static View row(DetectionDetailsActivity screen, int position) {
		// Idles a second so the RecyclerView lays out its rows; findViewHolderForAdapterPosition
		// gives null for rows that are not laid out.
		idle(1);
		return ((RecyclerView) screen.findViewById(R.id.my_recycler_view)).findViewHolderForAdapterPosition(position).itemView;
	}

	/** Runs the clock a second at a time until done (results are revealed 400 ms apart). */
	private static void settle(BooleanSupplier done) {
		// idle always returns true, so !idle(1) is always false and only advances the clock one
		// second per check; the wait ends when done holds.
		waitFor(() -> done.getAsBoolean() || !idle(1));
	}

	private static boolean idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		return true;
	}

	private static Intent started(Activity from) {
		// Unlike a single nextStarted call, which can return null, this waits until the activity
		// has started something.
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = nextStarted(from)) != null);
		return next[0];
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
