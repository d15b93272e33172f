/*
 * Exercises the app upgrade path. Starting the home screen asks the cloud for a version; the
 * release set on the cloud object decides whether no dialog, a cancelable one or a forced one
 * appears. Accepting it opens UpgradeActivity, whose download must match the served bytes and MD5
 * before an install intent is started. A download report is sent on the next start and is read
 * back by parsing the binary log packets the cloud received. Other tests cover the system
 * DownloadManager completion broadcast, the older SystemUpgrade screen, and usage logs sent by
 * LybBackgroudService.
 */
package com.youku.luyoubao;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.youku.assistant.R;
import com.youku.luyoubao.base.Configs;
import com.youku.luyoubao.log.LogManager;
import com.youku.luyoubao.manager.APPLocalConfigManager;
import com.youku.luyoubao.manager.ConfigManager;
import com.youku.luyoubao.manager.PcdnConfigManager;
import com.youku.luyoubao.service.LybBackgroudService;
import com.youku.luyoubao.upgrade.ApkDownLoadManager;
import com.youku.luyoubao.upgrade.SystemUpgrade;
import com.youku.standin.CloudRequest;
import com.youku.standin.CloudStandIn;
import com.youku.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;

/** App upgrade (check, download, MD5, install, PCDN report) and usage logs. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
	/**
	 * Download path the cloud serves the release from; used directly where a test builds the
	 * download itself.
	 */
	private static final String URL = CloudStandIn.BASE + "/download/app-2.apk";
	/**
	 * 5000 copies of a three-character string at three UTF-8 bytes each, so 45,000 bytes.
	 */
	private static final byte[] APK = "安装包".repeat(5000).getBytes(StandardCharsets.UTF_8);
	private final CloudStandIn cloud = StandInServer.cloud;
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set by home(); tests that go through upgradeDialog read the screens it started from here.
	 */
	private NewHomeActivity home;

	@Before
	public void cloudConfigIn() {
		APPLocalConfigManager.getInstance().setConfig("account_switch_hint", false);
		// Waits until the cloud configuration holds the report URL, so later download reports have
		// somewhere to go.
		RunSupport.waitFor(() -> ConfigManager.getInstance().getString("pcdn_report_log", "").startsWith(CloudStandIn.BASE));
	}

	@Test
	public void startChecksForUpgrade() {
		home();
		RunSupport.waitFor(() -> cloud.received("/assist/version/app").size() == 1);
		// No release is set yet: after the version request, the test gives the reply 300 ms to be
		// handled and then checks that no shown dialog has the upgrade title.
		long replied = System.currentTimeMillis() + 300;
		RunSupport.waitFor(() -> System.currentTimeMillis() > replied);
		for (Dialog shown : ShadowDialog.getShownDialogs())
			assertFalse(RunSupport.visibleText(shown.getWindow().getDecorView()).contains("升级提示"));

		// The third argument is 0 here and 1 below; the assertions show 0 gives a cancelable
		// dialog plus the home badge, and 1 a dialog that cannot be cancelled and has the
		// forced-upgrade text.
		cloud.setRelease(2, "2.0.1", 0, "修复问题", APK);
		assertTrue(shadowOf(upgradeDialog()).isCancelable());
		assertEquals(View.VISIBLE, home.findViewById(R.id.has_new_upgrade_text).getVisibility());
		cloud.setRelease(2, "2.0.1", 1, "修复问题", APK);
		AlertDialog forced = upgradeDialog();
		assertFalse(shadowOf(forced).isCancelable());
		assertTrue(RunSupport.visibleText(forced.getWindow().getDecorView()).contains("需要升级"));
	}

	@Test
	public void upgradeDownloadsChecksAndInstallsThenReports() throws Exception {
		cloud.setRelease(2, "2.0.1", 0, "修复问题|提升速度", APK);
		upgradeDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		RunSupport.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		Intent open = RunSupport.nextStarted(home);
		assertEquals(UpgradeActivity.class.getName(), open.getComponent().getClassName());
		UpgradeActivity screen = Robolectric.buildActivity(UpgradeActivity.class, open).setup().get();
		String shown = RunSupport.visibleText(screen.getWindow().getDecorView());
		// The notes' '|' separator is shown as a CRLF line break.
		assertTrue(shown.contains("2.0.1") && shown.contains("修复问题\r\n提升速度"));

		Intent install = download(screen);
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(APK, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		// A finished download sends no report yet; it goes out on the app's next start.
		assertTrue(cloud.received("/iku/log/pcdn").isEmpty());

		// Starts the home screen again, which is what sends the pending report.
		upgradeDialog(); // the next start
		RunSupport.waitFor(() -> cloud.received("/iku/log/pcdn").size() == 1);
		// Report fields are tab-separated: field 10 must be positive, field 11 is the result code
		// (0 on success), and field 13 is the download URL.
		String[] report = pcdnReport(0);
		assertTrue(Integer.parseInt(report[10]) > 0);
		assertEquals("0", report[11]);
		assertEquals(open.getStringExtra("download_apk_url"), report[13]);
		// After reporting, the stored version name is cleared.
		assertEquals("", PcdnConfigManager.getInstance(app).getString("appVerName", ""));
	}

	@Test
	public void unverifiedOrFailedDownloadIsRefused() throws Exception {
		cloud.setRelease(2, "2.0.1", 0, "", APK);
		// Each case is URL, MD5 extra and expected result code: a wrong MD5 and a missing MD5 both
		// report 2, and a URL with nothing behind it reports 1.
		String[][] cases = { { URL, "0123456789abcdef0123456789abcdef", "2" }, { URL, null, "2" },
				{ CloudStandIn.BASE + "/none.apk", null, "1" } };
		for (String[] c : cases) {
			// Counts earlier reports, so the wait is for a new one and pcdnReport(reports) reads
			// exactly that one.
			int reports = cloud.received("/iku/log/pcdn").size();
			Intent intent = new Intent(app, UpgradeActivity.class).putExtra("download_apk_url", c[0]).putExtra("file_md5", c[1]);
			assertNull(download(Robolectric.buildActivity(UpgradeActivity.class, intent).setup().get()));
			assertEquals("下载出错啦!请稍后再试。", ShadowToast.getTextOfLatestToast());
			RunSupport.waitFor(() -> cloud.received("/iku/log/pcdn").size() > reports);
			assertEquals(c[2], pcdnReport(reports)[11]);
		}
	}

	@Test
	public void systemDownloadCompleteInstalls() throws Exception {
		new ApkDownLoadManager(app, "download", "youku_assistant.apk", URL, "路由宝", "安装包下载").execute();
		// The downloader stores the system download id here; the completion broadcast must carry
		// the same id.
		long id = APPLocalConfigManager.getInstance().getLong("apk_download_id", -1);
		DownloadManager system = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		// Marks the request done in the shadow DownloadManager, and the file is written where the
		// app looks for it, since Robolectric downloads nothing.
		shadowOf(shadowOf(system).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		File apk = new File(app.getExternalFilesDir("download"), "youku_assistant.apk");
		Files.write(apk.toPath(), APK);
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		RunSupport.waitFor(() -> true);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(apk.getAbsolutePath(), install.getData().getPath());
	}

	@Test
	public void updateScreenDownloadsButInstallsOnlyThisAppsPackage() throws Exception {
		cloud.setRelease(2, "2.0.1", 0, "", APK);
		Configs.setNewVersion("2.0.1");
		Configs.setPackageUrl(URL);
		// SystemUpgrade writes to external storage, so it is marked mounted first.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SystemUpgrade screen = Robolectric.buildActivity(SystemUpgrade.class).setup().get();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		File apk = new File(Environment.getExternalStorageDirectory(), "DtcObd2.0.1.apk");
		// Waits for the file to reach full length, then 300 ms more so that whatever follows the
		// download has run.
		RunSupport.waitFor(() -> apk.length() == APK.length);
		long done = System.currentTimeMillis() + 300;
		RunSupport.waitFor(() -> System.currentTimeMillis() > done);
		assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
		assertNull(shadowOf(screen).getNextStartedActivity()); // the stand-in's file is no package of this app
	}

	@Test
	public void usageLogsReachCloud() throws Exception {
		var home = Robolectric.buildActivity(NewHomeActivity.class).setup();
		runLogService();
		RunSupport.waitFor(() -> cloud.received("/iku/log/acc").size() == 2);
		// log(0, ...) searches packets 0 and 1, the first send; field 1 of app-online counts the
		// app's starts.
		assertEquals("1", log(0, "app-online", "peer")[1]);
		assertEquals("1", log(0, "app-install", "app-install")[0]);

		// Two speed-test uses are counted, then the home screen is destroyed, and the next log run
		// must report speedtest=2 and a start count of 2 in packets 2 and 3.
		LogManager.getInstance().addFeatureCount(LogManager.FEATURE_SPEEDTEST);
		LogManager.getInstance().addFeatureCount(LogManager.FEATURE_SPEEDTEST);
		home.pause().stop().destroy();
		runLogService();
		RunSupport.waitFor(() -> cloud.received("/iku/log/acc").size() == 4);
		assertEquals("2", log(2, "app-online", "peer")[1]);
		assertEquals("speedtest=2", log(2, "app-feature", "app-feature")[0]);
	}

	private NewHomeActivity home() {
		return home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
	}

	/** Starts the home screen and waits for the dialog its upgrade check shows. */
	private AlertDialog upgradeDialog() {
		// Records the dialog shown before, so the wait ends only when a new one appears; with no
		// new dialog, waitFor fails after 15 seconds.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		home();
		RunSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Taps the upgrade button, lets the download run; the install intent or null. */
	private Intent download(UpgradeActivity screen) {
		screen.findViewById(R.id.upgrade_btn_layout).performClick();
		// Advances the main looper's clock two seconds so that delayed steps of the download
		// screen run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// The progress layout hides when the download has ended, whether it succeeded or failed.
		RunSupport.waitFor(() -> screen.findViewById(R.id.progress_bar_layout).getVisibility() != View.VISIBLE);
		return RunSupport.nextStarted(screen);
	}

	private void runLogService() {
		// Drains every queued service start and runs only the log service's; the others are
		// dropped.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;)
			if (i.getComponent().getClassName().equals(LybBackgroudService.class.getName()))
				Robolectric.buildService(LybBackgroudService.class, i).create().startCommand(0, 1);
	}

	/** Fields of record `name` in the usage log, from the n-th on, that holds record `kind`. */
	private String[] log(int from, String kind, String name) throws Exception {
		// Looks at exactly two packets from index from; the packet holding record kind is taken,
		// and record name is read from it.
		for (CloudRequest r : cloud.received("/iku/log/acc").subList(from, from + 2))
			if (records(r.body).containsKey(kind))
				return records(r.body).get(name).split("\t");
		throw new AssertionError(kind);
	}

	private String[] pcdnReport(int n) throws Exception {
		return records(cloud.received("/iku/log/pcdn").get(n).body).get("pcdn-download").split("\t");
	}

	/** Log packets: 'K' 'L', name length, name, sequence, body length, body. */
	private static HashMap<String, String> records(byte[] packet) throws Exception {
		// Each record is the short 0x4b4c, a name length and name, a skipped sequence int, and a
		// body length and body, all big-endian as DataInputStream reads them; for example the name
		// x adds 4B 4C 00 00 00 01 78 before the sequence.
		var map = new HashMap<String, String>();
		var in = new DataInputStream(new ByteArrayInputStream(packet));
		while (in.available() > 0) {
			assertEquals(0x4b4c, in.readShort());
			byte[] name = new byte[in.readInt()];
			in.readFully(name);
			in.readInt();
			byte[] body = new byte[in.readInt()];
			in.readFully(body);
			map.put(new String(name, StandardCharsets.UTF_8), new String(body, StandardCharsets.UTF_8));
		}
		return map;
	}
}
