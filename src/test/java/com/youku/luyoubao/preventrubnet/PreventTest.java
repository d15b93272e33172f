/*
 * Tests the device scan screen, PreventActivity, against this machine's real ARP table. Notes on
 * devices are stored through AppDataManager under the network's address prefix, such as 127.0.0.,
 * and edited through RenameDeviceActivity for a result. Blocking a device or opening the block
 * list first asks for the router's admin password in a login dialog fragment, then sends the list
 * to the router object, whose fields the tests set, such as refuse, and read, such as blacklist
 * and blackwhitemode. Rotation, the help page and a network whose BSSID differs from the router's
 * are covered as well.
 */
package com.youku.luyoubao.preventrubnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.youku.assistant.R;
import com.youku.luyoubao.NewHomeActivity;
import com.youku.luyoubao.RunSupport;
import com.youku.luyoubao.manager.AppDataManager;
import com.youku.luyoubao.manager.ConfigManager;
import com.youku.luyoubao.pushmessage.PushMessageManager;
import com.youku.luyoubao.view.LoginDialogFragment;
import com.youku.luyoubao.youcoin.YouCoinWebActivity;
import com.youku.standin.CloudStandIn;
import com.youku.standin.RouterStandIn;
import com.youku.standin.StandInServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The scan pings the phone's /24, which a run puts on loopback (phone 127.0.0.2), and lists this machine's
 * ARP table: the rows besides the phone are whatever that table holds.
 */
@RunWith(RobolectricTestRunner.class)
public class PreventTest {
	/**
	 * The MAC the run gives the phone's Wi-Fi, so the phone's row can be told apart.
	 */
	private static final String PHONE_MAC = "02:00:00:00:00:02";
	/**
	 * The router object the app talks to; tests read its admin password and block list and set
	 * refuse to make it turn a call down.
	 */
	private final RouterStandIn router = StandInServer.router;

	/** MACs of this machine's complete ARP entries other than the router's: the devices a scan finds. */
	private static List<String> arpMacs() throws Exception {
		List<String> macs = new ArrayList<String>();
		List<String> lines = Files.readAllLines(Paths.get("/proc/net/arp"));
		for (String line : lines.subList(1, lines.size())) {
			String[] f = line.split(" +");
			if (f[2].equals("0x2") && !f[0].equals("127.0.0.1"))
				macs.add(f[3]);
		}
		return macs;
	}

	private static PreventActivity scanned(Intent intent) {
		PreventActivity screen = Robolectric.buildActivity(PreventActivity.class, intent).setup().get();
		// The reset button stays disabled while a scan runs, so its being enabled marks the scan
		// done.
		RunSupport.waitFor(() -> screen.findViewById(R.id.reset_btn).isEnabled());
		return screen;
	}

	private static void signIn(PreventActivity screen, String password) {
		// The dialog is found by its fragment tag login; its password field is filled and the
		// login button clicked.
		RunSupport.waitFor(() -> screen.getFragmentManager().findFragmentByTag("login") != null);
		LoginDialogFragment dialog = (LoginDialogFragment) screen.getFragmentManager().findFragmentByTag("login");
		((EditText) dialog.getDialog().findViewById(R.id.pwd)).setText(password);
		dialog.getDialog().findViewById(R.id.login).performClick();
	}

	private static void waitToast(String text) {
		RunSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void scanFromHomeListsPhoneFirstWithItsNoteAndRescans() throws Exception {
		List<String> others = arpMacs();
		PreventDevice noted = new PreventDevice();
		noted.setIp("127.0.0.2");
		noted.setMac(PHONE_MAC);
		noted.setName("我的手机");
		// The note is stored under 127.0.0., the prefix of the phone's /24, so the scan attaches
		// it to the phone's row.
		AppDataManager.getInstance().setPrevent("127.0.0.", new ArrayList<PreventDevice>(Arrays.asList(noted)));
		NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
		home.findViewById(R.id.rl_ucoin_prevent).performClick();
		PreventActivity screen = scanned(RunSupport.nextStarted(home));
		// A push message with cmd prevent opens the same screen.
		PushMessageManager.getInstance().executePushMessage(home, new JSONObject().put("op", 0).put("cmd", "prevent"));
		assertEquals(PreventActivity.class.getName(), RunSupport.nextStarted(home).getComponent().getClassName());
		ListView list = screen.findViewById(R.id.list);
		TextView count = screen.findViewById(R.id.device_num);
		// With no other devices the screen shows its error view and a count of 0, so the phone is
		// not counted in that case.
		if (others.isEmpty()) {
			assertEquals(View.VISIBLE, screen.findViewById(R.id.error).getVisibility());
			assertEquals("发现0设备连接此Wi-Fi", count.getText().toString());
			return;
		}
		// The count includes the phone, so one more than the ARP devices.
		assertEquals("发现" + (others.size() + 1) + "设备连接此Wi-Fi", count.getText().toString());
		// The phone's row comes first, with its note, the local-device label and its address; row
		// 1 is the first ARP device, shown as unknown.
		String phone = RunSupport.visibleText(list.getChildAt(0));
		assertTrue(phone, phone.contains("我的手机") && phone.contains("本机") && phone.contains("127.0.0.2"));
		String other = RunSupport.visibleText(list.getChildAt(1));
		assertTrue(other, other.contains(others.get(0)) && other.contains("未知设备"));

		// A one-element array lets the observer, an inner class, change the count.
		int[] told = { 0 };
		list.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				told[0]++;
			}
		});
		screen.findViewById(R.id.reset_btn).performClick();
		RunSupport.waitFor(() -> screen.findViewById(R.id.reset_btn).isEnabled());
		assertTrue(told[0] > 0);
		// A rescan must notify the adapter and end with the same number of rows.
		assertEquals(others.size() + 1, list.getChildCount());
	}

	@Test
	public void noteFromRowShowsOnRowAndIsKept() throws Exception {
		assertFalse("this machine's ARP table is empty", arpMacs().isEmpty());
		PreventDevice elsewhere = new PreventDevice();
		elsewhere.setIp("192.168.1.9");
		elsewhere.setMac("00:11:22:33:44:55");
		elsewhere.setName("书房电脑");
		// A note for another network's prefix, which editing a note here must leave alone.
		AppDataManager.getInstance().setPrevent("192.168.1.", new ArrayList<PreventDevice>(Arrays.asList(elsewhere)));
		PreventActivity screen = scanned(null);
		ListView list = screen.findViewById(R.id.list);
		// Row 1's note button opens RenameDeviceActivity for a result.
		list.getChildAt(1).findViewById(R.id.remark).performClick();
		Intent edit = shadowOf(screen).getNextStartedActivityForResult().intent;
		RenameDeviceActivity rename = Robolectric.buildActivity(RenameDeviceActivity.class, edit).setup().get();
		EditText name = rename.findViewById(R.id.name);
		// An empty name is refused with a toast, and the screen stays open.
		name.setText("");
		rename.save(null);
		assertEquals("备注名称不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(rename.isFinishing());
		name.setText("客厅电视");
		rename.save(null);
		assertTrue(rename.isFinishing());
		// Robolectric does not return results by itself, so the rename screen's result is handed
		// to the scan screen here.
		shadowOf(screen).receiveResult(edit, shadowOf(rename).getResultCode(), shadowOf(rename).getResultIntent());
		RunSupport.waitFor(() -> RunSupport.visibleText(list.getChildAt(1)).contains("客厅电视"));
		assertEquals("客厅电视", AppDataManager.getInstance().getPrevent("127.0.0.").get(0).getName());
		assertEquals("书房电脑", AppDataManager.getInstance().getPrevent("192.168.1.").get(0).getName()); // another Wi-Fi's notes stay
	}

	@Test
	public void blockSignsInToRouterThenSendsBlacklist() throws Exception {
		List<String> others = arpMacs();
		assertFalse("this machine's ARP table is empty", others.isEmpty());
		PreventActivity screen = scanned(null);
		ListView list = screen.findViewById(R.id.list);
		// Row 1 is the first device from the ARP table, which is also the block list's first entry
		// after success.
		list.getChildAt(1).findViewById(R.id.makeblack).performClick();
		signIn(screen, "wrongpass1");
		// A wrong password fails sign-in, so the block button must be clicked again before the
		// right password.
		waitToast("登录失败，请重新登陆！");
		list.getChildAt(1).findViewById(R.id.makeblack).performClick();
		signIn(screen, router.adminPassword);
		waitToast("设置成功");
		// On success the router is in blacklist mode 2, holds the device's MAC, and the row leaves
		// the list, leaving others.size() rows.
		assertEquals(2, router.blackwhitemode);
		assertEquals(others.get(0), router.blacklist.getJSONObject(0).getString("mac"));
		assertEquals(others.size(), list.getAdapter().getCount());
	}

	@Test
	public void blockRefusedByRouterKeepsRow() throws Exception {
		List<String> others = arpMacs();
		assertFalse("this machine's ARP table is empty", others.isEmpty());
		// The router turns down the block-list call, so nothing is stored and every row stays.
		router.refuse = "blackdevlist";
		PreventActivity screen = scanned(null);
		ListView list = screen.findViewById(R.id.list);
		list.getChildAt(1).findViewById(R.id.makeblack).performClick();
		signIn(screen, router.adminPassword);
		waitToast("设置异常");
		assertEquals(0, router.blacklist.length());
		assertEquals(others.size() + 1, list.getAdapter().getCount());
	}

	@Test
	public void blackListFromScanScreenRemovesAndSavesAsRouterAnswers() throws Exception {
		// Names are stored URL-encoded, as the router answers them; the block-list screen must
		// show them decoded.
		router.blacklist = new JSONArray()
				.put(new JSONObject().put("mac", "02:00:00:00:01:03").put("name", URLEncoder.encode("书房电脑", "utf-8")))
				.put(new JSONObject().put("mac", "02:00:00:00:01:04").put("name", URLEncoder.encode("旧平板", "utf-8")));
		PreventActivity screen = scanned(null);
		// The title button opens the block list only after sign-in.
		screen.findViewById(R.id.title_save).performClick();
		signIn(screen, router.adminPassword);
		Intent[] open = { null };
		// The array holds the intent the wait finds, since the lambda cannot assign a local.
		RunSupport.waitFor(() -> (open[0] = RunSupport.nextStarted(screen)) != null);
		PreventBlacActivity black = Robolectric.buildActivity(PreventBlacActivity.class, open[0]).setup().get();
		RecyclerView rows = black.findViewById(R.id.my_recycler_view);
		RunSupport.waitFor(() -> rows.getChildCount() == 2);
		assertTrue(RunSupport.visibleText(rows).contains("书房电脑"));
		// Removing the first entry and saving leaves only the second on the router.
		rows.getChildAt(0).findViewById(R.id.remove).performClick();
		black.findViewById(R.id.save_btn).performClick();
		waitToast("设置成功");
		assertEquals(1, router.blacklist.length());
		assertEquals("旧平板", URLDecoder.decode(router.blacklist.getJSONObject(0).getString("name"), "utf-8"));

		// A refused save keeps the router's list at one entry.
		router.refuse = "blackdevlist";
		rows.getChildAt(0).findViewById(R.id.remove).performClick();
		black.findViewById(R.id.save_btn).performClick();
		waitToast("设置异常");
		assertEquals(1, router.blacklist.length());
	}

	@Test
	public void signInDialogIsMadeAgainAfterRotation() {
		ActivityController<PreventActivity> screen = Robolectric.buildActivity(PreventActivity.class).setup();
		screen.get().findViewById(R.id.title_save).performClick();
		RunSupport.waitFor(() -> screen.get().getFragmentManager().findFragmentByTag("login") != null);
		// Recreating the activity must bring back the login dialog fragment with its password
		// hint.
		screen.recreate();
		LoginDialogFragment dialog = (LoginDialogFragment) screen.get().getFragmentManager().findFragmentByTag("login");
		assertEquals("请输入路由管理密码", ((EditText) dialog.getDialog().findViewById(R.id.pwd)).getHint().toString());
	}

	@Test
	public void helpOpensHelpPageAlsoFromOtherRoutersBlockList() {
		// Waits for the help URL from the cloud configuration before the button that uses it is
		// clicked.
		RunSupport.waitFor(() -> ConfigManager.getInstance().getString("app_help_url", "").startsWith(CloudStandIn.BASE));
		PreventActivity screen = scanned(null);
		screen.findViewById(R.id.into_help).performClick();
		Intent help = RunSupport.nextStarted(screen);
		assertEquals(YouCoinWebActivity.class.getName(), help.getComponent().getClassName());
		assertEquals(CloudStandIn.BASE + "/app/help", help.getStringExtra("url"));

		WifiManager wifi = (WifiManager) screen.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		// A BSSID other than the one the run gives the router, so the next scan is on a network
		// this router does not serve; its title button then shows a hint dialog whose positive
		// button opens the same help page.
		shadowOf(info).setBSSID("a0:00:00:00:00:01");
		shadowOf(wifi).setConnectionInfo(info);
		PreventActivity other = scanned(null);
		other.findViewById(R.id.title_save).performClick();
		AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(RunSupport.visibleText(hint.getWindow().getDecorView()).contains("暂不支持"));
		hint.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		RunSupport.waitFor(() -> true);
		assertEquals(CloudStandIn.BASE + "/app/help", RunSupport.nextStarted(other).getStringExtra("url"));
	}
}
