/*
 * Drives the home screen: it wires every tappable view and the sliding side menu to one shared
 * click listener, and shows a points panel in an embedded WebView. onCreate sets up views, records
 * startup and install logs, registers a receiver for login broadcasts, builds the menu and asks
 * the server whether an upgrade exists. Login state held in SystemManager decides which panel is
 * visible. Login success loads the WebView, and the WebView clients then show it or an error
 * panel. A pull-down gesture on the main layout reloads that page once it is pulled far enough.
 * Logout reverses the login layout and clears the stored user.
 */
package com.youku.luyoubao;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.update4mtl.Update4MTL;
import com.alibaba.android.update4mtl.data.ResponseData;
import com.alibaba.sdk.android.openaccount.OpenAccountSDK;
import com.alibaba.sdk.android.openaccount.OpenAccountService;
import com.alibaba.sdk.android.openaccount.callback.LogoutCallback;
import com.alibaba.sdk.android.openaccount.session.SessionManagerService;
import com.edge.pcdn.PcdnManager;
import com.youku.assistant.R;
import com.youku.luyoubao.base.BaseActivity;
import com.youku.luyoubao.base.Configs;
import com.youku.luyoubao.common.Alert;
import com.youku.luyoubao.log.LogManager;
import com.youku.luyoubao.manager.APPLocalConfigManager;
import com.youku.luyoubao.manager.AppDataManager;
import com.youku.luyoubao.manager.ConfigManager;
import com.youku.luyoubao.manager.PcdnConfigManager;
import com.youku.luyoubao.manager.SystemManager;
import com.youku.luyoubao.model.YouUser;
import com.youku.luyoubao.network.INetWorkService;
import com.youku.luyoubao.network.NetWorkService;
import com.youku.luyoubao.network.Parameter;
import com.youku.luyoubao.network.http.ReportLogTask;
import com.youku.luyoubao.preventrubnet.PreventActivity;
import com.youku.luyoubao.router.activity.MyRouterListActivity;
import com.youku.luyoubao.router.activity.RouterLoginActivity;
import com.youku.luyoubao.service.LybBackgroudService;
import com.youku.luyoubao.speedmeter.SpeedMeterActivity;
import com.youku.luyoubao.update.LybMtlUpdateCallback;
import com.youku.luyoubao.util.LogAppUtil;
import com.youku.luyoubao.view.CircleImageView;
import com.youku.luyoubao.view.pullrefresh.AutoRotateImageView;
import com.youku.luyoubao.view.slidingmenu.SlidingMenu;
import com.youku.luyoubao.wifianalyze.WifiAnalyzeActivity;
import com.youku.luyoubao.youcoin.JSNativeInterfaces;
import com.youku.luyoubao.youcoin.YouCoinWebActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 * 
 */
public class NewHomeActivity extends BaseActivity {

	// 侧拉的view
	private TextView mMenuLoginBtn;
	private View mMenuLoginView;
	private TextView mUserName;
	private TextView mExitText;
	private View mHasNewVersionView;
	private SlidingMenu mSlidingMenu;
	private AutoRotateImageView mProgressBar;
	private Bitmap mBlowUpBitmap;
	private ImageView mBlowUpImageView;
	private Paint mPaint;
	/**
	 * Raw screen Y of the last ACTION_DOWN; each ACTION_MOVE measures the pull distance from it.
	 */
	private int mDownY;
	private CircleImageView mUserIcon;
	/**
	 * Pull progress, set to 60% of the pull distance in pixels on each move; a release at 100 or
	 * more starts a refresh.
	 */
	private int mProgress;
	private TextView mLoadingHint;

	private SystemManager mSystemManager;
	private AppDataManager mAppDataManager;
	protected INetWorkService netWorkService;
	private BroadcastReceiver broadCast;

	/**
	 * Upgrade details filled in by checkResult and passed as extras to UpgradeActivity, both from
	 * the menu item and from the upgrade dialog.
	 */
	private String mDownloadApkUrl;
	private String mNewVersionName;
	private String mUpgradeDes;
	private String fileMd5;

	/**
	 * Static reference set in onCreate; onDestroy swaps it for the application context if it still
	 * points at this activity, so the activity itself is not kept reachable.
	 */
	public static Context mContext;
	private ConfigManager mConfigManager;
	private ResponseData responseData = null;

	private LybMtlUpdateCallback lybMtlUpdateCallback;
	private Button btnYoukuLogin;
	private ImageView mLoadingAnim;

	/**
	 * 监听点击事件
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// One listener serves the home views wired in onCreate and the menu views wired in
			// initMenu, dispatching on view id.
			switch (v.getId()) {
			case R.id.enter_to_meter_speed_layout:
				Intent intent = new Intent(NewHomeActivity.this,
						SpeedMeterActivity.class);
				startActivity(intent);
				break;
			case R.id.rl_exam_test:
				// Opens the exchange page only when logged in; otherwise the tap starts login
				// instead.
				if (mSystemManager.getLoginStatue()) {
					Intent toExamIntent = new Intent(NewHomeActivity.this,
							YouCoinWebActivity.class);
					// The URL is the configured "hy_exchange" prefix followed directly by query
					// text and the current OpenAccount session id, so the prefix is expected to
					// end ready for a parameter.
					toExamIntent.putExtra("url", mConfigManager.getString(
							"hy_exchange", "")
							+ "functionType=autoLogin&authCode="
							+ OpenAccountSDK
									.getService(SessionManagerService.class)
									.getSessionId());
					startActivity(toExamIntent);
				} else {
					SystemManager.getInstance().havanaLogin();
				}

				break;
			case R.id.rl_wifi_signal_meter:
				Intent wsintent = new Intent(NewHomeActivity.this,
						WifiAnalyzeActivity.class);
				startActivity(wsintent);
				break;
			case R.id.rl_ucoin_prevent:
				startActivity(new Intent(NewHomeActivity.this,PreventActivity.class));
				break;
			case R.id.iv_manage_luyoubao_icon:
				Intent toRouterManagerIntent = new Intent(NewHomeActivity.this,
						MyRouterListActivity.class);
				// Cleared here and set to true in intoMakeMoney, so MyRouterListActivity can tell
				// the two entry points apart.
				Configs.isIntoStartMakeMoney = false;
				startActivity(toRouterManagerIntent);
				break;
			case R.id.youku_login_btn:
				if (!mSystemManager.getLoginStatue()) {
					SystemManager.getInstance().havanaLogin();
				}
				break;
			case R.id.user_layout:
				if (!mSystemManager.getLoginStatue()) {
					SystemManager.getInstance().havanaLogin();
				}
				break;
			case R.id.cancel_btn:
				logout();
				break;
			case R.id.feedback_layout:
				Intent feeback = new Intent(NewHomeActivity.this,
						FeedbackActivity.class);
				startActivity(feeback);
				break;
			case R.id.upgrade_layout:
				// The "new version" marker is made visible only by checkResult, so its visibility
				// doubles as the flag that upgrade details are loaded; otherwise a toast with
				// duration 0 (Toast.LENGTH_SHORT) says the app is current.
				if (mHasNewVersionView.getVisibility() == View.VISIBLE) {
					Intent upgrade = new Intent(NewHomeActivity.this,
							UpgradeActivity.class);
					upgrade.putExtra("version_name", mNewVersionName);
					upgrade.putExtra("download_apk_url", mDownloadApkUrl);
					upgrade.putExtra("upgrade_des", mUpgradeDes);
					upgrade.putExtra("file_md5", fileMd5);
					startActivity(upgrade);
				} else {
					Toast.makeText(NewHomeActivity.this, "您目前的版本已经是最新版本",
							0).show();
				}
				break;
			case R.id.website_layout:
				Intent intentWeb = new Intent();
				intentWeb.setAction("android.intent.action.VIEW");
				// Opens the configured website URL with whatever app handles ACTION_VIEW for it.
				Uri uri = Uri.parse(ConfigManager.getInstance().getString(
						"youku_yj_website_url", null));
				intentWeb.setData(uri);
				startActivity(intentWeb);
				break;
			case R.id.about_layout:
				Intent about = new Intent(NewHomeActivity.this,
						AboutActivity.class);
				startActivity(about);
				break;
			case R.id.share_layout:
				Intent share = new Intent(NewHomeActivity.this,
						ShareAPPActivity.class);
				startActivity(share);

				break;
			case R.id.h_title_left:
				// The left title button opens or closes the side menu, animating the change.
				mSlidingMenu.toggle(true);
				break;
			case R.id.router_title_right:// 分享
				showToast("跳转分享页面");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 处理版本检查结果
	 */
	private Handler checkResultHandler = new Handler() {
		// Receives the reply of the upgrade request sent in checkUpgrade, with the response body
		// in msg.obj.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			checkResult(msg.obj);
		};
	};
	private View mHomeContentLayout;
	private WebView mUcoinWebView;
	private View mUCoinLoadingLay;
	private View mUCoinErrorLay;
	private View mUCoinUnloginLay;

	/**
	 * Shared by both upgrade dialogs in checkResult; it forwards the same four extras as the
	 * menu's upgrade item.
	 */
	private DialogInterface.OnClickListener goUpgradeActivityListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			Intent upgrade = new Intent(NewHomeActivity.this,
					UpgradeActivity.class);
			upgrade.putExtra("version_name", mNewVersionName);
			upgrade.putExtra("download_apk_url", mDownloadApkUrl);
			upgrade.putExtra("upgrade_des", mUpgradeDes);
			upgrade.putExtra("file_md5", fileMd5);
			startActivity(upgrade);

		}
	};

	/**
	 * Expects msg.obj to be a Bitmap and shows it as the side menu's user icon.
	 */
	private Handler getHeadImage = new Handler() {
		public void handleMessage(Message msg) {
			Bitmap b = (Bitmap) msg.obj;
			mUserIcon.setImageBitmap(b);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_content_layout);
		// Set before anything else so code reading the static context during setup sees this
		// activity.
		mContext = this;
		netWorkService = NetWorkService.getInstance();

		mHomeContentLayout = findViewById(R.id.home_main_lay);

		mUCoinUnloginLay = findViewById(R.id.youku_login_btn);
		mUCoinErrorLay = findViewById(R.id.home_ucoin_error_lay);
		mUcoinWebView = (WebView) findViewById(R.id.home_ucoin_webview);
		// Color 0 is fully transparent, letting the home background show through the page.
		mUcoinWebView.setBackgroundColor(0); // 背景透明
		mUcoinWebView.getSettings().setJavaScriptEnabled(true);
		mUcoinWebView.getSettings().setSavePassword(false);
		mUcoinWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Exposes JSNativeInterfaces to page scripts under the name "JSNativeInterfaces"; it only
		// works because JavaScript is enabled just above.
		mUcoinWebView.addJavascriptInterface(new JSNativeInterfaces(
				mUcoinWebView), "JSNativeInterfaces");
		mUcoinWebView.setWebViewClient(new HomeUcoinWebViewClient());
		mUcoinWebView.setWebChromeClient(new HomeUcoinWebChromeClient());
		mUCoinLoadingLay = findViewById(R.id.home_ucoin_loading_lay);

		btnYoukuLogin = (Button) findViewById(R.id.youku_login_btn);
		btnYoukuLogin.setOnClickListener(mOnClickListener);

		findViewById(R.id.h_title_left).setOnClickListener(mOnClickListener);
		findViewById(R.id.router_title_right)
				.setOnClickListener(mOnClickListener);
		findViewById(R.id.enter_to_meter_speed_layout).setOnClickListener(
				mOnClickListener);
		findViewById(R.id.rl_exam_test).setOnClickListener(mOnClickListener);
		findViewById(R.id.rl_wifi_signal_meter).setOnClickListener(
				mOnClickListener);
		findViewById(R.id.rl_ucoin_prevent).setOnClickListener(
				mOnClickListener);
		findViewById(R.id.iv_manage_luyoubao_icon).setOnClickListener(
				mOnClickListener);
		mBlowUpImageView = (ImageView) findViewById(R.id.blow_up_image);
		mBlowUpBitmap = BitmapFactory.decodeResource(NewHomeActivity.this
				.getResources(), R.drawable.refresh_progress_blow_up_image);

		mProgressBar = (AutoRotateImageView) findViewById(R.id.pull_to_refresh_progress);
		mLoadingHint = (TextView) findViewById(R.id.tv_loading_hint);
		mLoadingAnim = (ImageView) findViewById(R.id.iv_loading_anim);
		// Starts the endless pulsing circle as soon as the views exist.
		addCircleAnim();

		// Pull-to-refresh is driven entirely by this touch listener on the main layout.
		mHomeContentLayout.setOnTouchListener(mOnTouchListener);

		mSystemManager = SystemManager.getInstance();
		mConfigManager = ConfigManager.getInstance();
		mAppDataManager = AppDataManager.getInstance();

		// Argument 1 marks an app start; onDestroy sends the matching record with 2.
		reportLog(LogManager.getInstance().getAppOnlineLogData(1));
		// The flag key includes the version code, so install is reported once per app version: on
		// first run of a version the flag defaults to true, the stored count (default 1) is
		// reported and then incremented, and the flag is set false.
		boolean needreportinstall = APPLocalConfigManager.getInstance()
				.getBoolean(mSystemManager.app_version_code + "needreportinstall",
						true);
		if (needreportinstall) {
			int installcount = APPLocalConfigManager.getInstance().getInt(
					"installcount", 1);
			APPLocalConfigManager.getInstance()
					.setConfig("installcount", installcount + 1);
			APPLocalConfigManager.getInstance()
					.setConfig(mSystemManager.app_version_code + "needreportinstall", false);
			reportLog(LogManager.getInstance().getAppInstallLogData(
					installcount));
		}
		// Must be registered before any login result can arrive; onDestroy unregisters it.
		broadCast = new MainBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("youku.login.fail");
		filter.addAction("youku.login.success");
		filter.addAction("router.login.finish");
		filter.addAction("again.login");
		registerReceiver(broadCast, filter);

		// checkNet returns 0 for no connection, 1 for Wi-Fi and 2 for mobile data; Wi-Fi gets no
		// hint.
		if (checkNet() == 0) {
			showToast(getString(R.string.home_connnet_net_hint));
		} else if (checkNet() != 1 && checkNet() == 2) {
			showToast(getString(R.string.home_connect_network_hint));
		}
		initMenu();
		// initMenu must run before this, because loginYoukuSuccess writes into the menu's name and
		// button views.
		if (mSystemManager.user != null) {
			loginYoukuSuccess();
		}

		// Paint used by getBlowUpFlower for the thick ring over the flower image.
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(Color.parseColor("#0063E4"));
		mPaint.setStyle(Paint.Style.STROKE); // Paint’s Style.FILL means the
												// object is geometry is drawn
												// filled; .STROKE or
												// .FILL_OR_STROKE mean the
												// geometry is drawn stroked.
		pcdnReport();
		// Upgrade check is asynchronous; its reply arrives in checkResultHandler.
		checkUpgrade();
		showAccountSwitch();
	}

	/**
	 * 账号切换提示
	 */
	private void showAccountSwitch() {
		// Shown until the user taps the confirm button once; the tap stores false so later starts
		// skip it.
		boolean isShow=APPLocalConfigManager.getInstance().getBoolean("account_switch_hint", true);
		if(!isShow){
			return;
		}
		Alert.show(
				this,
				"提示",
				getResources().getString(R.string.openaccount_switch_hint),
				"确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Stored before login is triggered, so the hint is not shown again even if
						// login is abandoned.
						APPLocalConfigManager.getInstance().setConfig(
								"account_switch_hint", false);
						if (!mSystemManager.getLoginStatue()) {
							mSystemManager.havanaLogin();
						}

					}
				});
	}

	/**
	 * 从havana SDK获取登录状态，登录信息
	 */
	private void getHavnaLoginInfo() {
		// Copies the session's login flag into SystemManager and, when logged in, refreshes the
		// logged-in layout.
		SessionManagerService sessionManagerService = OpenAccountSDK
				.getService(SessionManagerService.class);
		mSystemManager.setLoginStatue(sessionManagerService.getSession()
				.isLogin());
		if (mSystemManager.getLoginStatue()) {
			loginYoukuSuccess();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Clears the selected router each time the home screen becomes visible.
		Configs.sCurrentDevice = null;
	}

	@Override
	protected void onDestroy() {
		if (broadCast != null) {
			unregisterReceiver(broadCast);
		}
		// Logs are queued to the background service before super.onDestroy so the service start
		// uses a live activity.
		reportLog(LogManager.getInstance().getAppOnlineLogData(2));
		reportLog(LogManager.getInstance().getAppFeatureLogData());
		super.onDestroy();
		// The bitmap is recycled only here; touch handling must not run after this point.
		mBlowUpBitmap.recycle();
		mPaint = null;
		if (mContext == this) {
			mContext = getApplicationContext();
		}
	}

	/**
	 * 初始化侧拉功能
	 */
	private void initMenu() {
		mSlidingMenu = new SlidingMenu(this);
		// Mode and touch values are SlidingMenu constants passed as plain ints.
		mSlidingMenu.setMode(0);
		// 设置触摸屏幕的模式
		mSlidingMenu.setTouchModeAbove(1);
		float mDensity = getResources().getDisplayMetrics().density;

		// Shadow width and behind offset are given in dp and scaled by density, so 60 dp becomes
		// 120 px at density 2.0.
		mSlidingMenu.setShadowWidth((int) (15 * mDensity));
		// SlidingMenu划出时主页面显示的剩余宽度
		mSlidingMenu.setBehindOffset((int) (60 * mDensity));
		// SlidingMenu滑动时的渐变程度
		mSlidingMenu.setFadeDegree(0.35f);
		mSlidingMenu.setShadowDrawable(R.drawable.slide_menu_shadow_bg);// SlidingMenu左侧菜单阴影图
		mSlidingMenu.attachToActivity(this, 1);// 横向滑动，覆盖屏幕

		// The menu layout is inflated without a parent because SlidingMenu takes ownership of it
		// via setMenu.
		View view = LayoutInflater.from(this).inflate(
				R.layout.home_left_menu_new, null);
		mSlidingMenu.setMenu(view);

		// Hidden until checkResult finds an upgrade; its visibility is read by the upgrade menu
		// item.
		mHasNewVersionView = (View) view.findViewById(R.id.has_new_upgrade_text);

		mMenuLoginView = view.findViewById(R.id.user_layout);
		mMenuLoginView.setOnClickListener(mOnClickListener);

		mMenuLoginBtn = (TextView) view.findViewById(R.id.youku_menu_login_btn);

		/*
		 * 已登陆时
		 */
		mExitText = (TextView) view.findViewById(R.id.cancel_btn);
		mExitText.setOnClickListener(mOnClickListener);

		mUserIcon = (CircleImageView) view.findViewById(R.id.youku_user_icon);
		mUserName = (TextView) view.findViewById(R.id.youku_user_name);

		View reportBtn = (View) view.findViewById(R.id.feedback_layout);
		reportBtn.setOnClickListener(mOnClickListener);
		View upgradeBtn = (View) view.findViewById(R.id.upgrade_layout);
		upgradeBtn.setOnClickListener(mOnClickListener);

		View aboutBtn = (View) view.findViewById(R.id.about_layout);
		aboutBtn.setOnClickListener(mOnClickListener);

		View websiteBtn = (android.view.View) view
				.findViewById(R.id.website_layout);
		websiteBtn.setOnClickListener(mOnClickListener);

		View sharetBtn = (android.view.View) view
				.findViewById(R.id.share_layout);
		sharetBtn.setOnClickListener(mOnClickListener);

	}

	private void addCircleAnim() {
		View viewAnim = findViewById(R.id.v_circle_anim);
		// Scale from 1 to 1.15 on both axes while alpha falls from 1 to 0, so the circle grows and
		// fades out.
		ObjectAnimator scaleYanimator = ObjectAnimator.ofFloat(viewAnim,
				"scaleY", 1f, 1.15f);
		// -1 is ValueAnimator.INFINITE, so each of the three animators repeats forever.
		scaleYanimator.setRepeatCount(-1);
		ObjectAnimator scaleXanimator = ObjectAnimator.ofFloat(viewAnim,
				"scaleX", 1f, 1.15f);
		scaleXanimator.setRepeatCount(-1);

		ObjectAnimator animator = ObjectAnimator.ofFloat(viewAnim, "alpha",
				1f, 0f);
		animator.setRepeatCount(-1);

		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(scaleYanimator, scaleXanimator, animator);
		// Duration applies to each child animator, giving one 1.6 second pulse per cycle.
		animatorSet.setDuration(1600);
		animatorSet.start();
	}

	private void addRotateAnim(View view) {
		// Linear interpolation keeps the loading rotation at constant speed.
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.meter_speed_loading_anim);
		animation.setInterpolator(new LinearInterpolator());
		view.setAnimation(animation);
		animation.start();
	}

	/**
	 * Log bytes are handed to LybBackgroudService under the extra "reportlog" instead of being
	 * sent from the UI thread.
	 */
	private void reportLog(byte[] data) {

		Intent intent = new Intent(this, LybBackgroudService.class);
		intent.putExtra("reportlog", data);
		startService(intent);
	}

	private void checkUpgrade() {
		// Sends the installed version code to the configured check URL; the string "1" is passed
		// through to NetWorkService.send and the reply goes to checkResultHandler.
		NetWorkService.getInstance().send(
				ConfigManager.getInstance().getString(
						"api_pcdn_check_upgrade", null),
				"1", checkResultHandler,
				new Parameter("version_code", SystemManager.getInstance().app_version_code));
	}

	/**
	 * Expects a JSON object whose "code" is 0 on success and whose "data" holds type,
	 * version_code, file, version_name, desc and optionally md5.
	 */
	private void checkResult(Object result) {
		// A null reply, like a parse failure, stops the PCDN "vod" service.
		if (result != null) {
			try {
				JSONObject jo = new JSONObject(result.toString());
				// A reply with a non-zero code changes nothing: no marker, no dialog, no PCDN
				// stop.
				if (jo != null && jo.getInt("code") == 0) {
					jo = jo.getJSONObject("data");
					int upgradetype = jo.getInt("type");
					int versionCode = jo.getInt("version_code");
					// Type 0 is an optional upgrade, counted only when the server version is
					// newer; type 1 is forced and always records details. For example, type 0 with
					// server 12 and installed 12 falls to the else branch and stops PCDN.
					if ((upgradetype == 0 && versionCode > mSystemManager.app_version_code)
							|| upgradetype == 1) {
						mDownloadApkUrl = jo.getString("file");
						mNewVersionName = jo.getString("version_name");
						mUpgradeDes = jo.getString("desc");
						if (jo.has("md5")) {
							fileMd5 = jo.getString("md5");
						}
						mHasNewVersionView.setVisibility(View.VISIBLE);
					} else {
						// With no usable upgrade the PCDN "vod" service is stopped.
						PcdnManager.stop("vod");
					}
					// A forced upgrade to a newer version shows a dialog that cannot be dismissed;
					// an optional newer one shows a dialog with a "not now" button.
					if (upgradetype == 1
							&& versionCode > mSystemManager.app_version_code) {
						Alert.showNoDismiss(this, "升级提示", "您的应用程序需要升级才能继续使用",
								"立即升级", goUpgradeActivityListener);
					} else if (upgradetype == 0
							&& versionCode > mSystemManager.app_version_code) {
						Alert.show(this, "升级提示", "发现有新版本路由宝APP，请升级体验", "暂不升级",
								null, "立即升级", goUpgradeActivityListener);
					}

				}
			} catch (JSONException e) {
				// Malformed JSON or a missing field is treated like no upgrade and stops PCDN.
				e.printStackTrace();
				PcdnManager.stop("vod");
			}
		} else {
			PcdnManager.stop("vod");
		}

	}

	/**
	 * 查看是否有新版本
	 */
	private void checkUpdate() {
		// Runs the Update4MTL check with lybMtlUpdateCallback, which is only set if assigned
		// before this call.
		Update4MTL.getInstance().execute(this, null, lybMtlUpdateCallback);
	}

	/**
	 * 恢复默认的下载器
	 */
	private void change2DefaultDownloader() {
		Update4MTL.getInstance().setProxy(this, null);
	}

	private void getYouCoin() {
		try {
			// The configured prefix is followed directly by the session id, then a timestamp that
			// makes each URL unique, then the URL-encoded version name. UTF-8 is always supported,
			// so the catch is not expected to run.
			mUcoinWebView
					.loadUrl(ConfigManager.getInstance().getString(
							"h5_home_get_yjb_by_token", null)
							+ mSystemManager.getSessionId()
							+ "&t="
							+ (new Date()).getTime()
							+ "&version="
							+ URLEncoder.encode(
									mSystemManager.app_version_name, "UTF-8"));
			LogAppUtil.d("首页积分地址："
					+ ConfigManager.getInstance().getString(
							"h5_home_get_yjb_by_token", null)
					+ "&t="
					+ (new Date()).getTime()
					+ "&version="
					+ URLEncoder.encode(mSystemManager.app_version_name,
							"UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 优酷登录成功
	 */
	private void loginYoukuSuccess() {
		// Closes any progress dialog left open by the login flow.
		Alert.hideProcess();
		YouUser user = mSystemManager.user;

		// Prefers the username; otherwise masks the account from index 3 to 6, so "abcdefghijk"
		// shows as "abc****hijk" and a 7-character "abcdefg" as "abc****". Accounts shorter than 7
		// leave the name empty.
		String menuUserName = "";
		String username = user.getUsername();
		if (username != null && !"".equals(username)) {
			menuUserName = username;
		} else {
			String account = user.getAccount();
			if (account != null && account.length() >= 7) {
				menuUserName = account.substring(0, 3) + "****"
						+ account.substring(7);
			}
		}

		mUserName.setText(menuUserName);
		mExitText.setVisibility(View.VISIBLE);
		mUserName.setVisibility(View.VISIBLE);
		mMenuLoginBtn.setVisibility(View.GONE);
		// Shows the loading panel until the WebView clients decide between the page and the error
		// panel.
		mUCoinUnloginLay.setVisibility(View.GONE);
		mUCoinLoadingLay.setVisibility(View.VISIBLE);
		mUCoinErrorLay.setVisibility(View.GONE);
		mUcoinWebView.setVisibility(View.GONE);

		// Starts the page load, whose outcome arrives in HomeUcoinWebViewClient and
		// HomeUcoinWebChromeClient.
		getYouCoin();

		addRotateAnim(mLoadingAnim);
	}

	/**
	 * 用户退出页面设置
	 */
	private void logoutInitView() {
		// Resets shared login state first, so touch handling and click branches treat the user as
		// logged out.
		mSystemManager.setLoginStatue(false);
		mSystemManager.user = null;
		mUserName.setVisibility(View.GONE);
		mExitText.setVisibility(View.GONE);
		mMenuLoginBtn.setVisibility(View.VISIBLE);
		mUserIcon.setImageDrawable(getResources().getDrawable(
				R.drawable.pic_slider_default_user));
		mUcoinWebView.setVisibility(View.GONE);
		mUCoinLoadingLay.setVisibility(View.GONE);
		mUCoinErrorLay.setVisibility(View.GONE);
		mUCoinUnloginLay.setVisibility(View.VISIBLE);
		mLoadingAnim.clearAnimation();
		mLoadingAnim.setVisibility(View.GONE);
		mLoadingHint.setVisibility(View.GONE);

		// Also clears the saved password and the user held in AppDataManager; the touch listener
		// checks that user before refreshing.
		mConfigManager.setConfig("youku_password", null);
		mAppDataManager.setUser(null);
	}

	/**
	 * 用户退出
	 */
	private void logout() {
		// The layout is reset only in onSuccess; on failure only a toast appears and the screen
		// stays logged in.
		OpenAccountService openAccountService = OpenAccountSDK
				.getService(OpenAccountService.class);
		try {
			openAccountService.logout(
					NewHomeActivity.this,
					new LogoutCallback() {

						@Override
						public void onFailure(int code, String msg) {
							Toast.makeText(getApplicationContext(),
									"登出失败: " + msg, Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess() {
							// 退出成功后
							Toast.makeText(getApplicationContext(), "登出成功",
									Toast.LENGTH_SHORT).show();
							// Runs from the SDK callback, which must arrive on the main thread
							// since it touches views.
							logoutInitView();
						}

					});
		} catch (Exception e) {
			LogAppUtil.d("error:" + e);
		}
	}

	/**
	 * 获取当前网络连接类型：0 无网络，1 WIFI，2 移动网络
	 */

	private byte checkNet() {
		// 获取系统的网络服务
		byte flag = 0;
		// Wi-Fi is checked first, so a device with both links up reports 1.
		ConnectivityManager mConnectivity = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// 获取WIFI网络的连接情况
		NetworkInfo.State mWifi = mConnectivity.getNetworkInfo(
				ConnectivityManager.TYPE_WIFI).getState();

		// getNetworkInfo for Wi-Fi is dereferenced without a null check, while the mobile result
		// just below is checked.
		if (NetworkInfo.State.CONNECTED == mWifi) {
			flag = 1;
		} else {
			// 获取GPRS网络的连接情况
			NetworkInfo mGPRSInfo = mConnectivity.getNetworkInfo(
					ConnectivityManager.TYPE_MOBILE);
			// 判断GPRS是否连接
			if (mGPRSInfo != null
					&& NetworkInfo.State.CONNECTED == mGPRSInfo.getState()) {
				// 2 is returned only for a connected mobile network; any other state leaves 0.
				flag = 2;
			}
		}

		return flag;
	}

	private void loginRouterSuccess(Intent intent) {
		// Reads "login_state", default true, but takes no action either way.
		if (intent.getBooleanExtra("login_state", true)) {
		}
	}

	private void loginYoukuFailed(Intent intent) {
		Alert.hideProcess();
		Toast.makeText(NewHomeActivity.this, getString(R.string.home_login_failed), 0).show();
	}

	protected void againLogin(Intent intent) {
		// Clears the key of the current router before sending the user to the router login screen;
		// Configs.sCurrentDevice must be set when "again.login" is received.
		Configs.sCurrentDevice.setKey(null);
		Intent intentLogin = new Intent();
		intentLogin.setClass(NewHomeActivity.this, RouterLoginActivity.class);
		startActivity(intentLogin);
	}

	public class MainBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Dispatches on the four actions registered in onCreate.
			if (intent.getAction().equals("router.login.finish")) { // 登录路由成功
				loginRouterSuccess(intent);
			} else if (intent.getAction().equals("youku.login.success")) {// 登录优酷成功
				loginYoukuSuccess();
			} else if (intent.getAction().equals("youku.login.fail")) { // 登录优酷失败
				loginYoukuFailed(intent);
			} else if (intent.getAction().equals("again.login")) {// 需要重新登录路由器
				againLogin(intent);
			}
		}
	}

	/**
	 * Time of the last back press that showed the exit hint; 0 means the first press always shows
	 * it.
	 */
	long exitTime = 0;

	// 点击返回键
	@Override
	public void onBackPressed() {
		// An open menu is closed first, so back never exits while the menu shows.
		if (mSlidingMenu.isMenuShowing()) {
			mSlidingMenu.showContent(true);
		} else {
			// A second press within 2000 ms finishes the activity; a later press only shows the
			// hint again and restarts the window.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(NewHomeActivity.this,
						getResources().getString(R.string.exit_info), 0)
						.show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
			}
		}
	}

	/**
	 * 监听触屏事件
	 */
	private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The gesture is ignored when logged out, but the event is still consumed by the
			// return below.
			if (SystemManager.getInstance().getLoginStatue()) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					// Pull distance in raw pixels; the flower appears past 20 px and, for example,
					// a 200 px pull gives progress 120.
					int s = (int) (event.getRawY() - mDownY);
					if (s > 20) {
						mBlowUpImageView.setVisibility(View.VISIBLE);

						mBlowUpImageView.setImageBitmap(getBlowUpFlower(s));
						// Release needs progress 100, which takes at least 167 px: 167 times 0.6
						// is 100.2, cast to 100, while 166 gives 99.
						mProgress = (int) (s * .6f);
					}
					break;
				case MotionEvent.ACTION_DOWN:
					mDownY = (int) event.getRawY();
					break;
				case MotionEvent.ACTION_UP:
					// Progress is reset before branching, so the next gesture starts from zero
					// whether or not a refresh runs.
					if (mProgress >= 100) {
						mProgress = 0;
						// Needs the user in AppDataManager as well as the login flag checked
						// above.
						if (AppDataManager.getInstance().getUser() != null) {
							onPullRefresh();
						} else {
							mBlowUpImageView.setVisibility(View.GONE);
							Toast.makeText(NewHomeActivity.this, "您还没登录，请先登录",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						mBlowUpImageView.setVisibility(View.GONE);
					}
					break;
				default:
					break;
				}
			}
			// Always consumes the event so MOVE and UP keep arriving after DOWN.
			return true;
		}
	};

	/**
	 * 刷新处理方法
	 */
	private void onPullRefresh() {
		// Hides the flower and shows the spinning progress image, which onPageFinished or
		// onReceivedError hides again.
		mProgressBar.clearAnimation();
		mBlowUpImageView.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.VISIBLE);
		mProgressBar.startRotate();
		getYouCoin();
	}

	/**
	 * 饱和花
	 * 
	 * @return
	 */
	private Bitmap getBlowUpFlower(int s) {
		// 生成一个与mBlowUpBitmap相同配置和大小的空白bitmap
		Bitmap newb = Bitmap.createBitmap(mBlowUpBitmap.getWidth(),
				mBlowUpBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		// The result stays blank until the pull exceeds twice the image view height; for a 100 px
		// view the flower appears only beyond 200 px.
		if (s > mBlowUpImageView.getHeight() * 2.0f) {
			Canvas cv = new Canvas(newb);
			cv.drawBitmap(mBlowUpBitmap, 0, 0, mPaint); // 在画板上画一张和目标图片一样大的花
			// The stroke narrows as the pull grows: for a 100 px bitmap and a 250 px pull the
			// width is 150 minus 125, which is 25 px.
			mPaint.setStrokeWidth(mBlowUpBitmap.getHeight() * 1.5f - s * .5f);// 设置画笔的宽度
			RectF rectF = new RectF(0, 0, mBlowUpBitmap.getWidth(),
					mBlowUpBitmap.getHeight());
			cv.drawArc(rectF, 0f, 360f, false, mPaint);// 画饱和花
		}

		return newb;
	}

	/**
	 * Public with a View parameter so a layout can bind it as an onClick handler; it sets the flag
	 * that the router-manager click clears.
	 */
	public void intoMakeMoney(View v) {
		Intent intent = new Intent(NewHomeActivity.this,
				MyRouterListActivity.class);
		startActivity(intent);
		Configs.isIntoStartMakeMoney = true;
	}

	private void pcdnReport() {
		PcdnConfigManager mPcdnConfigManager = PcdnConfigManager
				.getInstance(this);
		String appVerName = mPcdnConfigManager.getString("appVerName", "");
		// A record exists only when a non-empty app version name was stored; otherwise nothing is
		// sent.
		if (appVerName != null && !"".equals(appVerName)) {
			int downloadType = mPcdnConfigManager.getInt("downloadType", 0);
			int downloadSpeed = mPcdnConfigManager.getInt("downloadSpeed", 0);
			int errorCode = mPcdnConfigManager.getInt("errorCode", 0);
			String p2pVersion = mPcdnConfigManager.getString("p2pVersion", "0.0.0.0");
			String appVersion = mPcdnConfigManager.getString("appVerName", "");
			int appVersionCode = mPcdnConfigManager.getInt("appVerCode", 0);
			
			String startTime = mPcdnConfigManager.getString("startTime", "0");
			String url = mPcdnConfigManager.getString("url", "");
			
			
			String ucpUrl = ConfigManager.getInstance().getString(
					"pcdn_report_log", "");
			byte[] report = LogManager.getInstance().getPcdnDownloadLogData(
					downloadType, downloadSpeed, errorCode, startTime, url, p2pVersion, appVersion, appVersionCode);
			// The report is sent on a new thread so the network call stays off the UI thread.
			Thread t = new Thread(new ReportLogTask(ucpUrl, report));
			t.start();
			// Data is cleared right after the thread starts, so each stored record is reported
			// once, even if sending fails.
			mPcdnConfigManager.clearData();
		}
	}

	private class HomeUcoinWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Links on the same host as the configured points page stay in the WebView; others go
			// to an external viewer. If that setting is empty its host is null, and every link
			// goes external.
			String homeHost = Uri.parse(ConfigManager.getInstance().getString(
					"h5_home_get_yjb_by_token", "")).getHost();
			String host = Uri.parse(url).getHost();
			if (homeHost != null && homeHost.equalsIgnoreCase(host)) {
				view.loadUrl(url);
			} else {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
			// Returns true in both branches because the WebView load or external intent has
			// already been issued here.
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {

			// Any load error hides the spinner and page and shows the error panel, and the current
			// load is abandoned.
			mProgressBar.setVisibility(View.GONE);
			mUcoinWebView.setVisibility(View.GONE);
			mUCoinLoadingLay.setVisibility(View.GONE);
			mUCoinErrorLay.setVisibility(View.VISIBLE);
			mUCoinUnloginLay.setVisibility(View.GONE);
			view.stopLoading();
			view.clearView();

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			mProgressBar.setVisibility(View.GONE);
		}

		@Override
		public void onReceivedSslError(WebView view,
				SslErrorHandler handler, SslError error) {
			// Every certificate error cancels the load instead of proceeding.
			handler.cancel();
		}
	}

	private class HomeUcoinWebChromeClient extends WebChromeClient {
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			// The page title is the success marker: only a title containing "APPHomeUcoin" reveals
			// the WebView; any other title shows the error panel.
			if (title.contains("APPHomeUcoin")) {
				mUcoinWebView.setVisibility(View.VISIBLE);
				mUCoinLoadingLay.setVisibility(View.GONE);
				mUCoinErrorLay.setVisibility(View.GONE);
				mUCoinUnloginLay.setVisibility(View.GONE);
			} else {
				mUcoinWebView.setVisibility(View.GONE);
				mUCoinLoadingLay.setVisibility(View.GONE);
				mUCoinErrorLay.setVisibility(View.VISIBLE);
				mUCoinUnloginLay.setVisibility(View.GONE);
			}

		}

	}
}
