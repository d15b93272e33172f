/*
 * Robolectric tests cover the speed meter screen: a full run started from the home tile and
 * repeated on another access point, a speed-server outage followed by a retry, and losing Wi-Fi.
 * Each test builds the screen through open, which keeps the controller and activity in fields so
 * close can tear them down after the test. StandInServer.cloud records each request by path, which
 * tests count and inspect. Its speedServersDown flag makes the server lookup fail. Waiting goes
 * through until, which advances the main-looper clock on every poll because the screen posts its
 * steps with delays.
 */
package com.youku.luyoubao.speedmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.youku.assistant.R;
import com.youku.luyoubao.NewHomeActivity;
import com.youku.luyoubao.RunSupport;
import com.youku.luyoubao.manager.ConfigManager;
import com.youku.standin.CloudRequest;
import com.youku.standin.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SpeedMeterTest {
	/**
	 * Set by open in every test and destroyed in close.
	 */
	private ActivityController<SpeedMeterActivity> screen;
	private SpeedMeterActivity a;

	@After
	public void close() {
		// Runs the rest of the lifecycle so the screen's posted steps and receivers end with the
		// test.
		screen.pause().stop().destroy();
	}

	@Test
	public void wholeTestThenAgainOnOtherWifi() {
		NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
		home.findViewById(R.id.enter_to_meter_speed_layout).performClick();
		// Opens the meter with the exact intent the home tile started.
		open(RunSupport.nextStarted(home));
		runToEstimate();
		// The first data request is the download (GET). The second is the upload (POST), whose
		// body is over 1,000,000 bytes.
		List<CloudRequest> data = StandInServer.cloud.received("/speedtest/data");
		assertEquals("GET", data.get(0).method);
		assertEquals("POST", data.get(1).method);
		assertTrue(data.get(1).size > 1000000);
		assertEquals(6, data.size()); // download, upload, 4 video-site files
		CloudRequest estimate = StandInServer.cloud.received("/yk-gain-prediction").get(0);
		// The upload figure sent to the estimate service. The shown text must contain the coin
		// info that MeterUtil builds for three times that value.
		int up = Integer.parseInt(estimate.param("up"));
		assertTrue(up > 0);
		assertEquals("64512", estimate.param("asn"));
		String shown = RunSupport.visibleText(a.findViewById(R.id.meter_result_layout));
		assertTrue(shown, shown.contains(MeterUtil.getYouGoldInfo1(up * 3)));
		assertTrue(shown, shown.contains(text(R.id.visit_youku_speed_hint)));
		assertEquals(View.GONE, a.findViewById(R.id.into_buy_lyb).getVisibility()); // on the app's own router
		assertTrue(Double.parseDouble(text(R.id.current_download_speed_hint)) > 0);
		assertTrue(Double.parseDouble(text(R.id.current_upload_speed_hint)) > 0);
		assertEquals("重新测速", text(R.id.current_speed_hint));

		// Swaps in a different BSSID on the same connection info, so the next run is no longer on
		// the app's own router.
		WifiManager wifi = (WifiManager) a.getSystemService(Context.WIFI_SERVICE);
		WifiInfo other = wifi.getConnectionInfo();
		shadowOf(other).setBSSID("00:11:22:33:44:55");
		shadowOf(wifi).setConnectionInfo(other);
		runToEstimate();
		// The second run adds one estimate request, making two in total.
		assertEquals(2, StandInServer.cloud.received("/yk-gain-prediction").size());
		assertTrue(text(R.id.meter_speed_tip_text).startsWith("本地网络\tIP:127.0.0.1"));
		View buy = a.findViewById(R.id.into_buy_lyb);
		// On another router the buy entry shows, and it opens the buy URL stored in ConfigManager
		// under "lyb_buy_url".
		assertEquals(View.VISIBLE, buy.getVisibility());
		buy.performClick();
		Intent web = RunSupport.nextStarted(a);
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals(ConfigManager.getInstance().getString("lyb_buy_url", null), web.getDataString());
	}

	@Test
	public void serverListDownShowsMessageThenRunsAgain() {
		open(null);
		// With the server lookup failing, the screen shows the failure tip, keeps the start
		// button, and sends no data request.
		StandInServer.cloud.speedServersDown = true;
		a.findViewById(R.id.start_image_view).performClick();
		until(() -> a.findViewById(R.id.network_not_available_tip).getVisibility() == View.VISIBLE);
		assertEquals("连接测速服务器失败，请稍后重试", text(R.id.meter_speed_tip_text));
		assertEquals(View.VISIBLE, a.findViewById(R.id.start_image_view).getVisibility());
		assertTrue(StandInServer.cloud.received("/speedtest/data").isEmpty());

		// Clearing the flag lets a second click reach the data requests and hide the error tip.
		StandInServer.cloud.speedServersDown = false;
		a.findViewById(R.id.start_image_view).performClick();
		until(() -> !StandInServer.cloud.received("/speedtest/data").isEmpty());
		assertEquals(View.GONE, a.findViewById(R.id.network_not_available_tip).getVisibility());
		assertEquals("正在测试下载速度...", text(R.id.current_action_hint));
	}

	@Test
	public void withoutWifiOffersToConnect() {
		open(null);
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Wi-Fi is reported disconnected and there is no active network. The CONNECTIVITY_ACTION
		// broadcast makes the screen check again.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		shadowOf(cm).setActiveNetworkInfo(null);
		a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		// Without Wi-Fi the start button hides and the error hint with a connect button shows.
		// That button opens the system Wi-Fi picker.
		assertEquals(View.GONE, a.findViewById(R.id.start_image_view).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.wifi_error_hint).getVisibility());
		a.findViewById(R.id.link_wifi_btn).performClick();
		assertEquals(WifiManager.ACTION_PICK_WIFI_NETWORK, RunSupport.nextStarted(a).getAction());
	}

	private void open(Intent intent) {
		screen = Robolectric.buildActivity(SpeedMeterActivity.class, intent).setup();
		a = screen.get();
	}

	/** Starts a test and waits for the coin estimate. */
	private void runToEstimate() {
		// Counts earlier estimate requests so the wait below needs a new one, which matters when a
		// run is repeated in one test.
		int asked = StandInServer.cloud.received("/yk-gain-prediction").size();
		a.findViewById(R.id.start_image_view).performClick();
		// Also waits for the coin layout, since the request can go out before the screen shows its
		// answer.
		until(() -> StandInServer.cloud.received("/yk-gain-prediction").size() > asked
				&& a.findViewById(R.id.get_coin_ability_layout).getVisibility() == View.VISIBLE);
	}

	private String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Waits while the screen's clock runs too (its steps are posted with delays). */
	private static void until(BooleanSupplier cond) {
		RunSupport.waitFor(() -> {
			// Each poll moves the main looper 100 ms ahead before checking.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return cond.getAsBoolean();
		});
	}
}
