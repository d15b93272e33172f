/*
 * Robolectric tests that drive NewHomeActivity's side menu and coin tiles by clicking its views,
 * then check toasts, view visibility, started intents and the requests recorded by
 * StandInServer.cloud. Every test starts in openHome, which signs out, clears WXAPIFactory.sent,
 * builds the activity, waits for its config and registers a user for the device's peer id.
 * WebViews render nothing here. The load helper fetches a view's last URL itself and hands the
 * page title to the view's chrome client, so a test calls it before checking anything that depends
 * on a page. The share helpers register resolve targets, then read back the popup list and the
 * messages collected in WXAPIFactory.sent.
 */
package com.youku.luyoubao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.sdk.android.openaccount.OpenAccountSDK;
import com.alibaba.sdk.android.openaccount.session.SessionManagerService;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.youku.assistant.R;
import com.youku.luyoubao.base.Configs;
import com.youku.luyoubao.manager.ConfigManager;
import com.youku.luyoubao.manager.SystemManager;
import com.youku.luyoubao.router.activity.MyRouterListActivity;
import com.youku.luyoubao.youcoin.JSNativeInterfaces;
import com.youku.luyoubao.youcoin.YouCoinWebActivity;
import com.youku.standin.CloudRequest;
import com.youku.standin.CloudStandIn;
import com.youku.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** The home screen's side menu and coin tiles: sign-in/out, coin pages and their JS bridge, about, feedback, share, website, exit. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	/**
	 * Rebuilt in openHome before each test, so no screen state carries over between tests.
	 */
	private NewHomeActivity home;

	@Before
	public void openHome() {
		OpenAccountSDK.getService(SessionManagerService.class).logout(); // the stand-in's session outlives a test
		WXAPIFactory.sent.clear();
		home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
		// Holds the test until ConfigManager has an hy_getuserinfo URL starting with
		// CloudStandIn.BASE; the requests checked below are expected on that base.
		RunSupport.waitFor(() -> ConfigManager.getInstance().getString("hy_getuserinfo", "").startsWith(CloudStandIn.BASE));
		// The account is keyed by SystemManager's peer, which is why the short-account test adds
		// its own user after changing peer.
		StandInServer.cloud.addUser(SystemManager.getInstance().peer, "20001", "小明");
	}

	/**
	 * The wait ends once SystemManager reports a logged-in state, which callers rely on before
	 * reading the signed-in views.
	 */
	private void signIn() {
		home.findViewById(R.id.user_layout).performClick();
		RunSupport.waitFor(() -> SystemManager.getInstance().getLoginStatue());
	}

	private static String session() {
		return OpenAccountSDK.getService(SessionManagerService.class).getSessionId();
	}

	@Test
	public void signInShowsAccountAndLoadsCoinPage() throws Exception {
		signIn();
		// The login call must carry the current session id as its token; last takes the newest
		// recorded call to that path.
		CloudRequest asked = last("/api/user/token/login.json");
		assertEquals(session(), asked.param("token"));
		assertEquals("小明", text(home, R.id.youku_user_name));
		assertEquals(View.VISIBLE, home.findViewById(R.id.cancel_btn).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.youku_menu_login_btn).getVisibility());
		WebView page = home.findViewById(R.id.home_ucoin_webview);
		// The coin page URL is the base, the session token and a trailing t= parameter whose value
		// is not checked.
		assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(CloudStandIn.BASE + "/app/user/index?from=android&token=" + session() + "&t="));
		// The visibility asserts that follow depend on the title that load reports.
		load(page);
		assertEquals(View.VISIBLE, page.getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.home_ucoin_loading_lay).getVisibility());
	}

	@Test
	public void signInFailureIsShownAndCoinPageErrorToo() throws Exception {
		// With hy_getuserinfo pointed at a path the server does not serve, signing in must fail
		// and show the home_login_failed toast.
		ConfigManager.getInstance().setConfig("hy_getuserinfo", CloudStandIn.BASE + "/gone?");
		home.findViewById(R.id.youku_login_btn).performClick();
		// The failure arrives asynchronously, so the test waits for any toast before comparing its
		// text.
		RunSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(home.getString(R.string.home_login_failed), ShadowToast.getTextOfLatestToast());
		assertFalse(SystemManager.getInstance().getLoginStatue());
		// a page whose title lacks the coin mark (here: the session it names is unknown) shows the error view
		WebView page = home.findViewById(R.id.home_ucoin_webview);
		page.loadUrl(CloudStandIn.BASE + "/app/user/index?from=android&token=stale");
		load(page);
		assertEquals(View.VISIBLE, home.findViewById(R.id.home_ucoin_error_lay).getVisibility());
	}

	@Test
	public void signOutReturnsToSignedOutHome() {
		signIn();
		home.findViewById(R.id.cancel_btn).performClick();
		assertEquals("登出成功", ShadowToast.getTextOfLatestToast());
		assertFalse(OpenAccountSDK.getService(SessionManagerService.class).getSession().isLogin());
		assertNull(SystemManager.getInstance().user);
		assertEquals(View.VISIBLE, home.findViewById(R.id.youku_menu_login_btn).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.youku_user_name).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.youku_login_btn).getVisibility());
	}

	@Test
	public void accountShorterThanSevenWithoutNameSignsIn() {
		// peer is held in SystemManager.getInstance() and would leak into later tests, hence the
		// save here and the restore in finally.
		String peer = SystemManager.getInstance().peer;
		SystemManager.getInstance().peer = "12345";
		try {
			// A five-character peer with an empty name must still sign in, leaving the user name
			// view empty.
			StandInServer.cloud.addUser("12345", "20002", "");
			signIn();
			assertEquals(View.VISIBLE, home.findViewById(R.id.cancel_btn).getVisibility());
			assertEquals("", text(home, R.id.youku_user_name));
		} finally {
			SystemManager.getInstance().peer = peer;
		}
	}

	@Test
	public void mallTileAsksSignInThenOpensMall() throws Exception {
		// The first click only triggers sign-in and starts no screen, as the null from nextStarted
		// shows; openMall then clicks again to open the mall.
		home.findViewById(R.id.rl_exam_test).performClick();
		RunSupport.waitFor(() -> SystemManager.getInstance().getLoginStatue());
		assertNull(RunSupport.nextStarted(home));
		YouCoinWebActivity mall = openMall();
		assertTrue(shadowOf((WebView) mall.findViewById(R.id.youcoin_web)).getLastLoadedUrl()
				.endsWith("/mall?functionType=autoLogin&authCode=" + session()));
		assertEquals("积分商城", text(mall, R.id.title_label));
	}

	@Test
	public void pageBridgeOpensPagesListsAndClosesAndShares() throws Exception {
		signIn();
		YouCoinWebActivity mall = openMall();
		// The page's JavaScript interface is taken from the WebView shadow under the name
		// JSNativeInterfaces and called directly, as page script would.
		JSNativeInterfaces bridge = (JSNativeInterfaces) shadowOf((WebView) mall.findViewById(R.id.youcoin_web))
				.getJavascriptInterface("JSNativeInterfaces");
		// Type 1 with no URL opens the coin index with the session as authCode; type 0 below opens
		// the given URL unchanged.
		bridge.openURL(1, null);
		Intent coins = RunSupport.nextStarted(mall);
		assertEquals(CloudStandIn.BASE + "/pcdn/index.json?functionType=autoLogin&authCode=" + session(), coins.getStringExtra("url"));
		// Building and loading the started page confirms that the server returns the signed-in
		// user's name on it.
		assertTrue(load(Robolectric.buildActivity(YouCoinWebActivity.class, coins).setup().get().findViewById(R.id.youcoin_web)).contains("小明"));
		bridge.openURL(0, CloudStandIn.BASE + "/app/help");
		assertEquals(CloudStandIn.BASE + "/app/help", RunSupport.nextStarted(mall).getStringExtra("url"));
		bridge.openMyDeviceList();
		assertEquals(MyRouterListActivity.class.getName(), RunSupport.nextStarted(mall).getComponent().getClassName());
		// The test expects this flag to be set after openMyDeviceList.
		assertTrue(Configs.isfixedEnable);

		// Two targets are registered. pickFirstTarget then requires the one labelled 微信 to be row
		// 0 of two, although it was registered second.
		shareTarget("com.example.notes", "com.example.notes.Share", "便签");
		shareTarget("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI", "微信");
		bridge.shareYouCoin("我的积分", "积分", CloudStandIn.BASE + "/a");
		WXWebpageObject shared = pickFirstTarget("微信");
		assertEquals(CloudStandIn.BASE + "/a", shared.webpageUrl);
		// The first argument of shareYouCoin arrives as the message description.
		assertEquals("我的积分", WXAPIFactory.sent.get(0).message.description);
		bridge.shareExchange("兑换", "商城", CloudStandIn.BASE + "/b");
		assertEquals(CloudStandIn.BASE + "/b", pickFirstTarget("微信").webpageUrl);

		bridge.androidClose();
		// androidClose must finish the mall activity.
		assertTrue(mall.isFinishing());
	}

	@Test
	public void aboutShowsVersion() {
		home.findViewById(R.id.about_layout).performClick();
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, RunSupport.nextStarted(home)).setup().get();
		assertEquals("1.0", text(about, R.id.product_version_txt));
	}

	@Test
	public void feedbackRefusesEmptyTextThenSends() {
		home.findViewById(R.id.feedback_layout).performClick();
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, RunSupport.nextStarted(home)).setup().get();
		feedback.findViewById(R.id.submit_btn).performClick();
		// Empty content must be refused with this toast while the form stays open.
		assertEquals("内容不能为空，请输入内容！", ShadowToast.getTextOfLatestToast());
		((EditText) feedback.findViewById(R.id.content_edit_id)).setText("测速页打不开");
		((EditText) feedback.findViewById(R.id.phone_edit_id)).setText("13800000000");
		feedback.findViewById(R.id.submit_btn).performClick();
		RunSupport.waitFor(feedback::isFinishing);
		CloudRequest sent = last("/assist/system/feedback");
		assertEquals("测速页打不开", sent.param("content"));
		// The contact value is the phone number followed by two more slash-separated parts, both
		// empty here.
		assertEquals("13800000000//", sent.param("contact"));
		assertEquals(SystemManager.getInstance().peer, sent.param("peerid"));
	}

	@Test
	public void feedbackFailureKeepsTheForm() throws Exception {
		// Feedback is pointed at an unserved path so the send fails.
		ConfigManager.getInstance().setConfig(ConfigManager.API_PCDN_FEEDBACK, CloudStandIn.BASE + "/gone?");
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		((EditText) feedback.findViewById(R.id.content_edit_id)).setText("无法登录");
		feedback.findViewById(R.id.submit_btn).performClick();
		// The first wait only proves the request reached the server; the form must still be open
		// with its text after the failure is handled.
		RunSupport.waitFor(() -> !StandInServer.cloud.received("/gone").isEmpty());
		Thread.sleep(300); // the 404 reaches the screen's handler
		RunSupport.waitFor(() -> true);
		assertFalse(feedback.isFinishing());
		assertEquals("无法登录", text(feedback, R.id.content_edit_id));
	}

	@Test
	public void shareAppToWeChatChatAndTimeline() {
		home.findViewById(R.id.share_layout).performClick();
		Activity share = Robolectric.buildActivity(ShareAPPActivity.class, RunSupport.nextStarted(home)).setup().get();
		clickText(share.getWindow().getDecorView(), "分享给微信好友");
		clickText(share.getWindow().getDecorView(), "分享到微信朋友圈");
		// Both shares must send the same configured app_share_text, which ends with the download
		// link.
		String text = ConfigManager.getInstance().getString("app_share_text", null);
		assertTrue(text.endsWith(CloudStandIn.BASE + "/app/download"));
		assertEquals(2, WXAPIFactory.sent.size());
		// The scene matches the click order: 0 for the friends button, 1 for the timeline button.
		for (int scene = 0; scene < 2; scene++) {
			SendMessageToWX.Req req = WXAPIFactory.sent.get(scene);
			assertEquals(scene, req.scene);
			assertEquals(text, ((WXTextObject) req.message.mediaObject).text);
		}
	}

	@Test
	public void websiteOpensInBrowser() {
		// The website entry must fire an ACTION_VIEW intent for the base plus /goods/lyb_bai.
		home.findViewById(R.id.website_layout).performClick();
		Intent web = RunSupport.nextStarted(home);
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals(CloudStandIn.BASE + "/goods/lyb_bai", web.getDataString());
	}

	@Test
	public void backClosesMenuThenTwiceLeaves() {
		// With the menu open, the first back closes it, the second only shows the exit_info toast,
		// and the third finishes the activity.
		home.findViewById(R.id.h_title_left).performClick();
		home.onBackPressed();
		assertFalse(home.isFinishing());
		home.onBackPressed();
		assertEquals(home.getString(R.string.exit_info), ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		home.onBackPressed();
		assertTrue(home.isFinishing());
	}

	// ---- helpers ----

	private YouCoinWebActivity openMall() throws Exception {
		// The mall page is loaded before returning so its title handling has run for the caller.
		home.findViewById(R.id.rl_exam_test).performClick();
		Intent intent = RunSupport.nextStarted(home);
		YouCoinWebActivity mall = Robolectric.buildActivity(YouCoinWebActivity.class, intent).setup().get();
		load(mall.findViewById(R.id.youcoin_web));
		return mall;
	}

	/** What a browser engine does with the view's last URL: fetch the page and report its title. */
	private static String load(WebView view) throws Exception {
		// The whole response is decoded as UTF-8. The +7 skips the seven characters of "<title>",
		// and a page without both tags makes substring throw.
		try (InputStream in = new URL(shadowOf(view).getLastLoadedUrl()).openStream()) {
			String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			shadowOf(view).getWebChromeClient().onReceivedTitle(view, html.substring(html.indexOf("<title>") + 7, html.indexOf("</title>")));
			return html;
		}
	}

	private static void shareTarget(String pkg, String activity, String label) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = pkg;
		info.activityInfo.name = activity;
		info.activityInfo.applicationInfo = new ApplicationInfo();
		info.activityInfo.applicationInfo.packageName = pkg;
		info.nonLocalizedLabel = label;
		Intent send = new Intent(Intent.ACTION_SEND).addCategory(Intent.CATEGORY_DEFAULT).setType("image/*");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(send, info);
	}

	/** In the share popup, checks the first target's name, picks it, and returns what went to WeChat. */
	private static WXWebpageObject pickFirstTarget(String name) {
		// The share popup is the one the application shadow saw last.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView list = popup.getContentView().findViewById(R.id.share_list);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(name, ((TextView) row.findViewById(R.id.share_item_name)).getText().toString());
		// The size is counted before the click so the object returned is the one this pick added.
		int before = WXAPIFactory.sent.size();
		list.performItemClick(row, 0, 0);
		assertFalse(popup.isShowing());
		List<SendMessageToWX.Req> sent = WXAPIFactory.sent;
		assertEquals(before + 1, sent.size());
		return (WXWebpageObject) sent.get(before).message.mediaObject;
	}

	/**
	 * The newest request to the path; with none recorded, get(-1) throws.
	 */
	private static CloudRequest last(String path) {
		List<CloudRequest> got = StandInServer.cloud.received(path);
		return got.get(got.size() - 1);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Walks the tree depth first and clicks every TextView whose text matches exactly, not only
	 * the first one.
	 */
	private static void clickText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
			root.performClick();
		else if (root instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++)
				clickText(((android.view.ViewGroup) root).getChildAt(i), text);
	}
}
