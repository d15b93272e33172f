/*
 * Runs the main screen that lists saved and newly found routers, joins their WiFi networks, opens
 * their login or setup screens, and shows the user's credit totals beside a slide-out menu. At
 * startup InitDataTask loads saved devices and SearchDeviceService scans. The scan results arrive
 * in handler, which merges them into DeviceListManager before refreshDataView redraws both lists.
 * WiFi and login outcomes come back as broadcasts to MainBroadcastReceiver. It reads mCurrentSsid,
 * mNewChange and mChangeItem, which the list click handlers set, to decide whether a switch worked
 * and what to open next. Posted runnables end the refresh indicator and copy CreditsInfo values
 * into the credit views.
 */
package com.youku.assistant;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.youku.assistant.R;
import com.youku.assistant.base.BaseActivity;
import com.youku.assistant.base.Configs;
import com.youku.assistant.common.Alert;
import com.youku.assistant.common.BaseListAdapter;
import com.youku.assistant.common.LoginAlert;
import com.youku.assistant.common.share.Share;
import com.youku.assistant.log.LogUtil;
import com.youku.assistant.manager.ConfigManager;
import com.youku.assistant.manager.DeviceListManager;
import com.youku.assistant.manager.NetManager;
import com.youku.assistant.manager.SystemManager;
import com.youku.assistant.model.Device;
import com.youku.assistant.model.YouUser;
import com.youku.assistant.model.YoukuRouter;
import com.youku.assistant.network.NetUtil;
import com.youku.assistant.network.NetWorkService;
import com.youku.assistant.router.activity.RouterActivity;
import com.youku.assistant.router.activity.RouterFirstLogin;
import com.youku.assistant.router.activity.RouterLoginActivity;
import com.youku.assistant.router.bean.CreditsInfo;
import com.youku.assistant.router.service.RouterService;
import com.youku.assistant.service.SearchDeviceService;
import com.youku.assistant.util.ReadWriteUtils;
import com.youku.assistant.util.Screenshot;
import com.youku.assistant.view.SideViewGroup;
import com.youku.assistant.youcoin.YouCoinWebActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Also serves as the side view's touch listener, and is the gesture listener handed to the
 * GestureDetector built in init, so onFling and onLongPress here receive the gestures that
 * detector recognises.
 */
public class HomeActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Set in onCreate and read through getInstance; nothing in this class resets it, and onDestroy
     * ends the whole process instead.
     */
    public static HomeActivity instance_;
    private SearchDeviceService searcher;
    private BaseListAdapter adapter;
    private BaseListAdapter mNewAdapter;
    private ListView mMyDevListView;
    private ListView mNewDevListView;
    private BroadcastReceiver broadCast = null;
    private LinearLayout mMyDevLayout;
    private LinearLayout mNewDevLayout;
    private LinearLayout mDefaultBgView;
    private LinearLayout mContentDataView;
    private DeviceListManager mRouterDeviceManger;
    private View shoadowView;
    private View contentView;
    private NetManager mNetManger;
    private TextView myDevTitle;
    /**
     * True from onRefresh until autoLoginRunnable runs, so a second pull inside that window skips
     * the new device search and the extra hide timer.
     */
    private Boolean isRefresh = false;
    private static final String TAG = "youku";
    private SystemManager systemManager = SystemManager.getInstance();
    /**
     * Set from the connectivity check in onCreate and from the receiver's CONNECTED and
     * DISCONNECTED branches; uploadDeviceState does nothing while it is false.
     */
    private Boolean mIsConnectWifi = false;
    private Boolean mIsAutoConn = false;
    private String mAutoPid = null;
    private LoginAlert mLoginAlert;
    private Button mMenuLoginBtn;
    private LinearLayout mYoukuLoginLay;
    private LinearLayout mCreditLay;
    /**
     * Credentials typed into the login dialog, kept until the success broadcast arrives, and only
     * then written to config so a failed attempt is never stored.
     */
    private String mAccount, mPassword;
    private TextView mTodayCount, mLastdayCount, mAllCount;
    private LinearLayout mNoCreditLay;
    private SystemManager mSystemManager;
    private ImageView mUserIcon;
    private TextView mUserName;
    private LinearLayout mExitBtn;
    private LinearLayout mWifiSwitchLay;
    private Switch wifiSwitch;
    /**
     * Device picked by the most recent long press; the delete dialog's confirm button removes
     * whatever this holds at the moment it is pressed.
     */
    private Device mLongClickDevice;
    private ConfigManager mSharedPreferences;
    /**
     * Session token taken from the login-success broadcast and passed to RouterActivity when a
     * logged-in saved router is opened.
     */
    private String mToken;
    /**
     * NetManager.checkState() results are compared with WIFI_STATE_DISABLED in the click handlers
     * and receiver, and with the literal 3, which equals WIFI_STATE_ENABLED, in init and
     * refreshDataView to hide the WiFi switch row.
     */
    public static final int WIFI_STATE_DISABLED = 0x00000001;// wifi 不可用
    public static final int WIFI_STATE_DISABLING = 0x00000000;// 正在关闭wifi
    public static final int WIFI_STATE_ENABLING = 0x00000002;// 正在打开wifi
    public static final int WIFI_STATE_ENABLED = 0x00000003;// wifi 可用
    public static final int WIFI_STATE_UNKNOWN = 0x00000004;
    public static final int CONNECT_WIFI = 4;
    public static final int DISCONNECT_WIFI = 3;
    public static final int WIFI_CONNECTED = 1;
    public static final int WIFI_CONNECTING = 3;
    public static final int WIFI_CONNECT_FAILED = 2;
    /**
     * Static flag raised by a FAILED WiFi broadcast and cleared by CONNECTED or DISCONNECTED;
     * while raised, clicking a saved router on another network asks for the password again instead
     * of reusing the stored one.
     */
    public static boolean mWifiChangeTag = false;
    /**
     * Raised when a click starts a WiFi switch; the receiver uses it to skip the switch-failed
     * toast once and to keep the WiFi switch row hidden on disconnect or block, and clears it on
     * CONNECTED.
     */
    private Boolean mChangeItem = false;
    /**
     * WiFi password looked up by SSID in uploadDeviceState; the key is the same one showEditAlert
     * writes after the user enters a password.
     */
    private String mMyWifiPassword = null;
    /**
     * True when the pending switch targets a router from the new list; a CONNECTED broadcast for
     * that SSID then runs getRouterPid instead of uploadDeviceState, and resets this flag.
     */
    private Boolean mNewChange = false;
    /**
     * Router from the new list that is being joined; it must be set by a new-list click before
     * getRouterPid or checkYokuWifiHandler run, since both dereference it.
     */
    private YoukuRouter mChangerDevice = null;
    private SwipeRefreshLayout swipeLayout;
    RelativeLayout mRefreshView;
    // 监听wifi状态
    private ConnectivityManager connManager;
    static boolean firstRunning = false;
    /**
     * Maps a router's peer id to whether it is logged in; entries are reset to false when saved
     * devices load and on WiFi disconnect, and the saved-list click reads it to choose between
     * RouterActivity and the login page.
     */
    public static HashMap<String, Boolean> mRouterLoginState = new HashMap<String, Boolean>();
    public static Lock lock = new ReentrantLock();
    /**
     * SSID that the pending switch targets, or the one connected at click time; the receiver
     * compares it with the connected SSID on CONNECTED and nulls it when they differ.
     */
    private String mCurrentSsid;
    /**
     * BSSID taken from the clicked new-list entry and copied onto mChangerDevice in getRouterPid,
     * after the connection is up.
     */
    private String mChooseNewWifiBssid;
    private GestureDetector detector;
    private SideViewGroup mSideView;
    /**
     * Time of the last back press that showed the exit hint; onBackPressed compares it with the
     * clock for the two-press exit.
     */
    long exitTime = 0L;

    public static HomeActivity getInstance() {
        return instance_;
    }

    /**
     * Order matters here: the managers must exist before init, which reads device counts and
     * NetManager state. The receiver is registered before the stored-credential login so its
     * result broadcast has a receiver. The searcher starts last because its results call
     * refreshDataView, which needs the views init creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.home_main);
        instance_ = this;

        this.mRouterDeviceManger = DeviceListManager.getInstance();
        this.mNetManger = new NetManager(this);
        this.mSystemManager = SystemManager.getInstance();
        this.mLoginAlert = new LoginAlert();
        this.mSharedPreferences = ConfigManager.getInstance();

        this.broadCast = new MainBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("net.wifistate");
        filter.addAction("youku.login.fail");
        filter.addAction("youku.login.success");
        filter.addAction("router.login.finish");
        // Paired with unregisterReceiver in onDestroy; the four actions cover WiFi state changes,
        // account login success and failure, and router login completion.
        registerReceiver(broadCast, filter);

        this.connManager = (ConnectivityManager) this.getSystemService(this.CONNECTIVITY_SERVICE);
        // Only records state: a connected WiFi sets mIsConnectWifi, while a connected mobile
        // network is just logged, so uploadDeviceState stays idle until a WiFi broadcast arrives.
        if (!NetUtil.checkNet(connManager, this)) {
            this.showToast("请您联网！");
        } else {
            // wifi网络
            if (NetworkInfo.State.CONNECTED == connManager.getNetworkInfo(
                    ConnectivityManager.TYPE_WIFI).getState()) {
                mIsConnectWifi = true;
                Log.i("通知", "WIFI网络已连接");
            }
            // 手机网络
            else if (NetworkInfo.State.CONNECTED == connManager.getNetworkInfo(
                    ConnectivityManager.TYPE_MOBILE).getState()) {
                Log.i("通知", "手机网络已连接");
            }
        }
        // Both values must be present to try an automatic login; the menu's exit button clears
        // only the password, so after a logout this step is skipped on the next start.
        String youkuAccount = this.mSharedPreferences.getString("youku_account",
                null);
        String youkuPassword = this.mSharedPreferences.getString("youku_password",
                null);
        if (youkuAccount != null && youkuPassword != null)
            this.mSystemManager.loginYouku(youkuAccount, youkuPassword);
        // Builds all views and list adapters; it must run before InitDataTask, whose onPreExecute
        // calls refreshDataView on them.
        this.init();
        // AsyncTask.execute runs onPreExecute synchronously on this thread, so the saved devices
        // are loaded into the manager before the search below begins.
        new InitDataTask().execute(this);
        // The scan reports its device list through handler, whose handleMessage merges it into the
        // two lists.
        this.searcher = new SearchDeviceService(this, this.handler);
        this.searcher.search();

        LogUtil.reportstat();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Builds a TextView showing the app name in a font loaded from the asset path given in type;
     * size goes through setTextSize's default unit, scaled pixels.
     */
    public TextView makeText(String type, int size) {
        Typeface face = Typeface.createFromAsset(this.getAssets(), type);
        TextView tv = new TextView(this);
        tv.setText(R.string.app_name);
        tv.setTypeface(face);
        tv.setTextSize(size);

        return tv;
    }

    /**
     * Pull-to-refresh entry. The swipe spinner is stopped at once, and mRefreshView shows progress
     * until autoLoginRunnable hides it 3500 ms later. Credits and the connected router's login are
     * refreshed on every pull, even during a pending refresh.
     */
    @Override
    public void onRefresh() {
        if (this.swipeLayout.isRefreshing())
            this.swipeLayout.setRefreshing(false);
        if (!this.isRefresh) {
            this.mRefreshView.setVisibility(View.VISIBLE);
            // 搜索可连接的设备
            this.searcher.search();
            // 延迟结束刷新状态
            this.handler.postDelayed(this.autoLoginRunnable, 3500);
        }
        // 刷新优酷补贴
        if (this.mSystemManager.getLoginStatue()) {
            // 刷新优酷币
            this.mSystemManager.getYoukuCredit();
        }
        // Reads CreditsInfo 500 ms after asking for new credits instead of waiting on a reply, so
        // the view shows whatever values CreditsInfo holds at that moment.
        this.handler.postDelayed(this.autoUploadCreditRunnable, 500);
        // 更新当前连接设备的登录状态
        this.uploadDeviceState();
        // Set after the checks above so that the first pull still starts a search;
        // autoLoginRunnable clears it again.
        this.isRefresh = true;
    }

    /**
     * Button handler for the login dialog that dismisses it without logging in.
     */
    public void closeBtnClickHandle(View source) {
        this.mLoginAlert.closeDialog();
    }

    /**
     * Closes the login dialog before SystemManager opens registration, so the dialog is not left
     * behind the next screen.
     */
    public void registerBtnClickHandle(View source) {
        this.mLoginAlert.closeDialog();
        this.mSystemManager.enterRegister(this);
    }

    /**
     * A null account or password from the dialog means the input was rejected, so the dialog stays
     * open. Otherwise a progress indicator is shown, the login starts, and the credentials are
     * kept in fields for the receiver to save on success; the fail broadcast hides the progress
     * again.
     */
    public void loginBtnClickHandle(View source) {

        String account = this.mLoginAlert.getAccount(this);
        String password = this.mLoginAlert.getPassword(this);
        if (account == null || password == null)
            return;
        else
            this.mLoginAlert.closeDialog();

        Alert.sendTask(this);
        this.mSystemManager.loginYouku(account, password);
        this.mAccount = account;
        this.mPassword = password;
    }

    public void closed() {
    }

    /**
     * Fills the side view with the menu, a shadow layer and the main content, then wires every
     * control of the content layout. The closing checks hide whichever device sections are empty
     * at this point.
     */
    private void init() {
    	mSideView = (SideViewGroup) findViewById(R.id.home_menu);  
    	View menuView = LayoutInflater.from(this).inflate(R.layout.home_left_menu, null);   
    	contentView = LayoutInflater.from(this).inflate(R.layout.home_content_other, null); 
    	shoadowView = LayoutInflater.from(this).inflate(R.layout.shadow_layout, null); 
    	// Children are added in the order menu, shadow, content; how they are stacked and slid is
    	// up to SideViewGroup.
    	mSideView.addView(menuView);   
    	mSideView.addView(shoadowView);   
    	mSideView.addView(contentView);   
    	
    	initMenuView(menuView);
    	
    	TextView h_label = (TextView)contentView.findViewById(R.id.h_title_label);
    	h_label.setText(R.string.app_name);

        this.swipeLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.swipe_container);
        this.swipeLayout.setOnRefreshListener(this);
        this.swipeLayout.setColorScheme(R.color.transparent, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, R.color.transparent);
        this.mRefreshView = (RelativeLayout) contentView.findViewById(R.id.refresh_view);
        ImageButton leftMenuBtn = (ImageButton) contentView.findViewById(R.id.h_title_left);
        leftMenuBtn.setOnClickListener(clickListener);
        this.mDefaultBgView = (LinearLayout) contentView.findViewById(R.id.default_bg_view);
        // First post of autoLoginRunnable: at startup it hides the refresh view after 3500 ms and
        // then schedules the credit read.
        this.handler.postDelayed(autoLoginRunnable, 3500);
        this.mYoukuLoginLay = (LinearLayout) contentView.findViewById(R.id.youku_login_lay);
        this.mCreditLay = (LinearLayout) contentView.findViewById(R.id.credit_layout);
        this.mNoCreditLay = (LinearLayout) contentView.findViewById(R.id.youku_no_credit_lay);
        this.mCreditLay.setVisibility(View.GONE);
        this.mYoukuLoginLay.setOnClickListener(clickListener);
        this.mCreditLay.setOnClickListener(clickListener);
        LinearLayout creditInfoLay = (LinearLayout) contentView.findViewById(R.id.credit_info_lay);
        // Drawable alpha runs from 0 to 255, so 20 leaves this background at roughly 8 percent
        // opacity.
        creditInfoLay.getBackground().setAlpha(20);
        Button youkuLoginBtn = (Button) contentView.findViewById(R.id.youku_login_btn);
        youkuLoginBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                HomeActivity.this.mLoginAlert.showLoginAlert(HomeActivity.this);// 显示登录界面

            }
        });

        // Looked up on the activity rather than contentView; this works because contentView is
        // already inside mSideView, which belongs to the activity layout. The same holds for the
        // credit counters and list titles below.
        ImageButton shareBtn = (ImageButton) this.findViewById(R.id.router_title_right);
        shareBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A logged-out user gets the login dialog; otherwise the credit layout is saved as
                // a PNG and shared with text from config, with a built-in default text when no
                // config value exists.
                if (!HomeActivity.this.mSystemManager.getLoginStatue())
                    HomeActivity.this.mLoginAlert.showLoginAlert(HomeActivity.this);
                else {
                    String filepath = Screenshot.screenshotToPng(mCreditLay);
                    Share.shareToApp(
                            v,
                            ConfigManager.getInstance().getString("sns_share_text",
                                    "优酷路由宝能赚钱，今日又收获优金币啦!"), filepath);
                }
            }
        });
        this.mAllCount = (TextView) this.findViewById(R.id.total_credits);
        this.mTodayCount = (TextView) this.findViewById(R.id.today_credits);
        this.mLastdayCount = (TextView) this.findViewById(R.id.lastay_credits);
        this.mWifiSwitchLay = (LinearLayout) contentView.findViewById(R.id.wifi_switch_lay);
        this.wifiSwitch = (Switch) contentView.findViewById(R.id.wifi_switch);
        // Turning the switch on enables WiFi, hides the row and runs autoLoginRunnable 500 ms
        // later. Turning it off disables WiFi. CompoundButton also calls this listener when the
        // receiver calls setChecked(false) and the state changes, so that call disables WiFi too.
        this.wifiSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    HomeActivity.this.mNetManger.openWifi();
                    HomeActivity.this.handler.postDelayed(autoLoginRunnable, 500);
                    HomeActivity.this.mWifiSwitchLay.setVisibility(View.GONE);
                } else {
                    HomeActivity.this.mNetManger.closeWifi();
                }
            }
        });

        // 数据视图部分
        this.mMyDevLayout = (LinearLayout) contentView.findViewById(R.id.my_dev_layout);
        this.mNewDevLayout = (LinearLayout) contentView.findViewById(R.id.new_dev_layout);
        this.mMyDevListView = (ListView) contentView.findViewById(R.id.my_dev_list);
        this.mNewDevListView = (ListView) contentView.findViewById(R.id.new_dev_list);
        this.mContentDataView = (LinearLayout) contentView.findViewById(R.id.content_data_lay);
        this.mContentDataView.setOnClickListener(clickListener);
        this.myDevTitle = (TextView) this.findViewById(R.id.my_dev_title);
        this.myDevTitle.setOnClickListener(clickListener);
        TextView newDevTitle = (TextView) this.findViewById(R.id.new_dev_title);
        newDevTitle.setOnClickListener(clickListener);
        // Empty start: the placeholder background replaces the data area, and the WiFi switch row
        // is shown unless checkState() reports 3.
        if (this.mRouterDeviceManger.getMyDeviceSize() == 0
                && this.mRouterDeviceManger.getNewDeviceSize() == 0) {
            this.mDefaultBgView.setVisibility(View.VISIBLE);
            this.mContentDataView.setVisibility(View.GONE);
            if (this.mNetManger.checkState() == 3)
                this.mWifiSwitchLay.setVisibility(View.GONE);
            else
                this.mWifiSwitchLay.setVisibility(View.VISIBLE);
        }

        // 获取我的设备列表视图
        if (this.mRouterDeviceManger.getMyDeviceSize() == 0
                && this.mRouterDeviceManger.getNewDeviceSize() > 0) {
            this.myDevTitle.setVisibility(View.GONE);
        }
        // The adapter gets the manager's list at creation time; refreshDataView later passes the
        // current list to refreshList instead of building a new adapter.
        this.adapter = new BaseListAdapter(this, this.mRouterDeviceManger.getMyDevicelist(),
                this.mMyDevListView);
        this.mMyDevListView.setAdapter(this.adapter);
        // The clicked position indexes the manager's saved list, and the peer id found there is
        // used to fetch the device the dialog will delete; 1 selects the saved list in
        // showDeleteAlert.
        this.mMyDevListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                String pid = ((Device) HomeActivity.this.mRouterDeviceManger.getMyDevicelist().get(position))
                        .getPeerid();
                HomeActivity.this.mLongClickDevice = HomeActivity.this.mRouterDeviceManger
                        .getMyDeviceByPeerid(pid);
                String info = "删除后，将从我的路由宝中移除？";
                HomeActivity.this.showDeleteAlert("删除设备", info, 1);

                return true;
            }
        });
        // A click while the side menu is open only closes the menu. Otherwise nothing happens but
        // a toast if WiFi is disabled, and the router's state and the connected SSID decide
        // between opening a router screen and starting a WiFi switch.
        this.mMyDevListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mSideView.isShowed())
                    mSideView.hideMenu();
                else {
                    int check = HomeActivity.this.mNetManger.checkState();
                    HomeActivity.this.mNetManger.getWifiManger();
                    if (check == HomeActivity.WIFI_STATE_DISABLED) {

                        HomeActivity.this.showToast("请打开WiFi");
                    } else {
                        Device youkuRouter = (Device) HomeActivity.this.mRouterDeviceManger.getMyDevicelist()
                                .get(position);
                        String ssid = youkuRouter.getSsid();
                        String pid = youkuRouter.getPeerid();
                        String name = youkuRouter.getName();
                        String wifiPassword = youkuRouter.getWifiPassword();
                        HomeActivity.this.mCurrentSsid = Device.formatSSID(HomeActivity.this.mNetManger.getWifiSSID());
                        // State 4 with the phone already on this router's SSID goes straight to
                        // the login page with from_to 1, without consulting mRouterLoginState.
                        if (youkuRouter.getState() == 4
                                && ssid != null && ssid.equals(HomeActivity.this.mCurrentSsid)) {
                            Intent intent = new Intent();
                            intent.putExtra("pid", pid);
                            intent.putExtra("name", name);
                            intent.putExtra("from_to", 1);
                            intent.setClass(HomeActivity.this, RouterLoginActivity.class);
                            HomeActivity.this.startActivity(intent);
                        } else if (youkuRouter.getState() == 0)
                            HomeActivity.this.showToast("路由宝不在可连接范围内或未开启！");
                        else {
                            Log.e(HomeActivity.TAG, "login ontiem name" + name);
                            if (HomeActivity.this.mCurrentSsid != null // wifi状态为连接状态，直接登录
                                    && HomeActivity.this.mCurrentSsid.equals(ssid)) {
                                Intent intent = new Intent();
                                intent.putExtra("pid", pid);
                                intent.putExtra("name", name);
                                intent.putExtra("from_to", 1);
                                if (HomeActivity.mRouterLoginState.get(pid)) {
                                    intent.putExtra("pid", pid);
                                    intent.putExtra("token", HomeActivity.this.mToken);
                                    intent.setClass(HomeActivity.this, RouterActivity.class);
                                } else
                                    intent.setClass(HomeActivity.this, RouterLoginActivity.class);
                                HomeActivity.this.startActivity(intent);
                            } else {
                                HomeActivity.this.mNewChange = false;
                                // State 0 returned earlier, so only states 4 and 3 start a switch
                                // here; any other state does nothing.
                                if (youkuRouter.getState() == 4
                                        || youkuRouter.getState() == 0
                                        || youkuRouter.getState() == 3) {
                                    // After a FAILED broadcast the stored password is not trusted,
                                    // so the user is asked again; mCurrentSsid records the target
                                    // for the receiver's SSID check.
                                    if (mWifiChangeTag
                                            && (HomeActivity.this.mCurrentSsid == null
                                            || !HomeActivity.this.mCurrentSsid.equals(ssid))) {
                                        HomeActivity.this.showEditAlert(ssid,
                                                "请输入WiFi密码！",
                                                youkuRouter.getCapabilities());
                                        HomeActivity.this.mCurrentSsid = ssid;
                                        HomeActivity.this.mChangeItem = true;
                                    } else if (HomeActivity.this.mCurrentSsid == null
                                            || !HomeActivity.this.mCurrentSsid.equals(ssid)) {
                                        // A stored non-empty WiFi password lets the switch start
                                        // at once behind a progress indicator; without one the
                                        // password dialog collects it and starts the connection
                                        // itself.
                                        if (youkuRouter.getWifiPassword() != null
                                                && !youkuRouter.getWifiPassword().equals("")) {
                                            if (!mWifiChangeTag) {
                                                Alert.sendTask(HomeActivity.this, "正在切换WiFi中...");
                                                HomeActivity.this.mNetManger.wifiConnect(ssid,
                                                        wifiPassword,
                                                        youkuRouter.getCapabilities()); // 连接后通过wifi状态改变处理广播处理出错信息
                                                HomeActivity.this.mCurrentSsid = ssid;
                                            }
                                        } else {
                                            HomeActivity.this.showEditAlert(ssid,
                                                    "请输入WiFi密码！",
                                                    youkuRouter.getCapabilities());
                                            HomeActivity.this.mCurrentSsid = ssid;
                                        }
                                        // Marks that a switch was started, whichever path was
                                        // taken, so the receiver suppresses the failure toast for
                                        // the first mismatched CONNECTED.
                                        HomeActivity.this.mChangeItem = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
        if (this.mRouterDeviceManger.getMyDeviceSize() == 0)
            this.mMyDevLayout.setVisibility(View.GONE);

        // 获取最近设备列表视图
        this.mNewAdapter = new BaseListAdapter(this, this.mRouterDeviceManger.getNewDevicelist(),
                this.mNewDevListView);
        this.mNewDevListView.setAdapter(this.mNewAdapter);
        // New-list entries are found by BSSID rather than peer id; 0 makes showDeleteAlert remove
        // from the new list.
        this.mNewDevListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Device youkuRouter = (Device) HomeActivity.this.mRouterDeviceManger.getNewDevicelist().get(
                        position);
                String bssid = youkuRouter.getBssid();
                HomeActivity.this.mLongClickDevice = HomeActivity.this.mRouterDeviceManger
                        .getNewDeviceByBssid(bssid);
                String info = "删除后您将不可以管理您的路由器，是否继续删除？";
                HomeActivity.this.showDeleteAlert("删除设备", info, 0);
                return true;
            }
        });
        // Joining a new-list router: it is stored in mChangerDevice and mNewChange is raised so
        // that once connected, getRouterPid checks that the network belongs to a router. If the
        // phone is already on that network, the check runs at once.
        this.mNewDevListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	if (mSideView.isShowed())
                    mSideView.hideMenu();
            	else{
                    int check = HomeActivity.this.mNetManger.checkState();
                    HomeActivity.this.mNetManger.getWifiManger();
                    if (check == HomeActivity.WIFI_STATE_DISABLED) {
                        HomeActivity.this.showToast("请打开WiFi");
                    } else {
                        YoukuRouter youkuRouter = (YoukuRouter) HomeActivity.this.mRouterDeviceManger
                                .getNewDevicelist().get(position);
                        // Both this SSID and the connected one pass through Device.formatSSID
                        // before equals, so the comparison uses the same formatting on both sides.
                        String ssid = Device.formatSSID(youkuRouter.getSsid());
                        HomeActivity.this.mChangerDevice = youkuRouter;
                        HomeActivity.this.mChooseNewWifiBssid = youkuRouter.getBssid();
                        String capabilities = youkuRouter.getCapabilities();
                        HomeActivity.this.mCurrentSsid =  Device.formatSSID(HomeActivity.this.mNetManger.getWifiSSID());
                        if (HomeActivity.this.mCurrentSsid != null
                                && HomeActivity.this.mCurrentSsid.equals(ssid)) {
                            // Already on that network, so the peer id is queried right away and
                            // the stored WiFi password is set to an empty string.
                            HomeActivity.this.getRouterPid();
                            HomeActivity.this.mChangerDevice.setWifiPassword("");
                        } else {
                            HomeActivity.this.mNewChange = true;
                            // Device type 2 is joined with an empty password, as the inline
                            // comment notes; every other type opens the password dialog, which
                            // starts the connection itself.
                            if (youkuRouter.getDevType() == 2
                                    && (HomeActivity.this.mCurrentSsid == null
                                    || !HomeActivity.this.mCurrentSsid.equals(ssid))) {
                                // 没有wifi密码 自动连接
                                HomeActivity.this.mCurrentSsid = ssid;
                                HomeActivity.this.mNetManger.wifiConnect(ssid, "",
                                        youkuRouter.getCapabilities()); // 连接后通过wifi状态改变处理广播处理出错信息
                                Log.e(TAG, "Configs.NEW_FIRST_ROUTEDEV_TYPE");
                                HomeActivity.this.mChangeItem = true;
                              Alert.sendTask(HomeActivity.this, "正在切换WiFi中...");
                            } else {
                                HomeActivity.this.mCurrentSsid = ssid;
                                HomeActivity.this.showEditAlert(ssid, "请输入WiFi密码！",
                                        capabilities);
                            }
                        }
                    }
                }
            }
        });

        if (this.mRouterDeviceManger.getNewDeviceSize() == 0) {
            this.mNewDevLayout.setVisibility(View.GONE);
        }
        // Gestures on the side view go through onTouch to this detector, which calls onFling to
        // open or close the menu.
        detector = new GestureDetector(this);
        mSideView.setOnTouchListener(this);
        mSideView.setLongClickable(true);
        
    }

    // WiFi密码输入弹出框
    public void showEditAlert(final String ssid, final String msg,
            final String capabilities) {
        try {
            View toastView = View.inflate(this, R.layout.dialog_edit_lay, null);
            TextView titleMsg = (TextView) toastView.findViewById(R.id.title_msg);
            TextView message = (TextView) toastView.findViewById(R.id.dialog_msg);
            final EditText mDialogEdit = (EditText) toastView.findViewById(R.id.dialog_edit);
            titleMsg.setText("提示");
            // The filter caps what can be typed at 32 characters; the check below then needs 8 to
            // 32 characters after trimming. For example "  abc1234 " trims to 7 characters and is
            // rejected.
            mDialogEdit.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(32)
            });
            message.setText(msg);

            new AlertDialog.Builder(this).setView(toastView)
                    .setNeutralButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String wifiPassword = mDialogEdit.getText().toString();
                            if (TextUtils.isEmpty(wifiPassword)
                                    || wifiPassword.trim().length() < 8
                                    || wifiPassword.trim().length() > 32) {
                                Toast.makeText(
                                        HomeActivity.this,
                                        HomeActivity.this.getContext().getResources()
                                                .getString(R.string.router_password_empty),
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                String ssidName = ssid;
                                String cap = capabilities;
                                HomeActivity.this.mNetManger.wifiConnect(ssidName, wifiPassword, cap);
                                // The SSID key written here is the one uploadDeviceState reads
                                // back to fill a saved router's WiFi password.
                                HomeActivity.this.mSharedPreferences
                                        .setConfig(ssid, wifiPassword);
                                // mChangerDevice holds the last router picked from the new list;
                                // when present it gets the password and is updated in the manager.
                                if (HomeActivity.this.mChangerDevice != null) {
                                    HomeActivity.this.mChangerDevice.setWifiPassword(wifiPassword);
                                    HomeActivity.this.mRouterDeviceManger
                                            .upLoadNewDevice(HomeActivity.this.mChangerDevice);
                                }
                                Alert.sendTask(HomeActivity.this);
                            }

                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 删除设备弹出框
    public void showDeleteAlert(final String title, final String text, final int devList) {
        try {
            View toastView = View.inflate(this, R.layout.dialog_lay, null);
            TextView titleMsg = (TextView) toastView.findViewById(R.id.title_msg);
            TextView message = (TextView) toastView.findViewById(R.id.dialog_msg);
            titleMsg.setText(title);
            message.setText(text);
            new AlertDialog.Builder(this).setView(toastView)
                    .setNeutralButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (devList == 1)
                                HomeActivity.this.mRouterDeviceManger
                                        .removeMyDevice(HomeActivity.this.mLongClickDevice);
                            else
                                HomeActivity.this.mRouterDeviceManger
                                        .removeNewDevice(HomeActivity.this.mLongClickDevice);
                            HomeActivity.this.refreshDataView();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Wires the menu's upgrade, feedback and about entries to clickListener. The profile area is
     * set from the current login status: logged in shows name, portrait and exit button, logged
     * out shows the login button and placeholder icon.
     */
    private void initMenuView(View menuView) {
		LinearLayout uploadBtn = (LinearLayout)menuView.findViewById(R.id.upload);
		uploadBtn.setOnClickListener(clickListener);
		LinearLayout reportBtn = (LinearLayout)menuView.findViewById(R.id.fan_kui);
		reportBtn.setOnClickListener(clickListener);
		LinearLayout aboutBtn = (LinearLayout)menuView.findViewById(R.id.about);
		aboutBtn.setOnClickListener(clickListener);
    	
    	this.mUserIcon = (ImageView)menuView.findViewById(R.id.youku_user_icon);
    	
    	this.mUserName = (TextView)menuView.findViewById(R.id.youku_user_name);
    	this.mMenuLoginBtn = (Button)menuView.findViewById(R.id.youku_menu_login_btn);
    	this.mMenuLoginBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HomeActivity.this.mLoginAlert.showLoginAlert(HomeActivity.this);//显示登录界面
				
			}
		});
    	this.mExitBtn = (LinearLayout)menuView.findViewById(R.id.cancel_btn);
    	if( this.mSystemManager.getLoginStatue()){
    		this.mUserIcon.setImageDrawable(this.getResources().getDrawable(R.drawable.slider_pic_defaultportrait));
    		this.mUserName.setVisibility(View.VISIBLE);
    		this.mMenuLoginBtn.setVisibility(View.GONE);
    		this.mExitBtn.setVisibility(View.VISIBLE);
    	}else{
    		this.mUserName.setVisibility(View.GONE);
    		this.mMenuLoginBtn.setVisibility(View.VISIBLE);
    		this.mExitBtn.setVisibility(View.GONE);
    		this.mUserIcon.setImageDrawable(this.getResources().getDrawable(R.drawable.slider_pic_loginoutuser));
    	}
    	// Logout resets the menu and credit area to the logged-out look, zeroes the counters and
    	// clears the stored password only; with the password gone, neither onCreate nor the
    	// receiver will log in again automatically.
    	this.mExitBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HomeActivity.this.mSystemManager.setLoginStatue(false);
				HomeActivity.this.mYoukuLoginLay.setVisibility(View.VISIBLE);
	            HomeActivity.this.mUserName.setVisibility(View.GONE);
	            HomeActivity.this.mExitBtn.setVisibility(View.GONE);
	            HomeActivity.this.mMenuLoginBtn.setVisibility(View.VISIBLE);
	            HomeActivity.this.mUserIcon.setImageDrawable(HomeActivity.this.getResources().getDrawable(R.drawable.slider_pic_loginoutuser));
				HomeActivity.this.mNoCreditLay.setVisibility(View.GONE);
				HomeActivity.this.mCreditLay.setVisibility(View.GONE);
				HomeActivity.this.mSharedPreferences.setConfig("youku_password", null);
				HomeActivity.this.mTodayCount.setText("0");
	            HomeActivity.this.mLastdayCount.setText("0");
	            HomeActivity.this.mAllCount.setText("0");
			}
		});
	}
    
    /**
     * Redraws both lists from the manager's current contents when the activity comes back to the
     * foreground.
     */
    @Override
    protected void onRestart() {
        this.refreshDataView();
        super.onRestart();
    }

    /**
     * An open side menu is closed first. Otherwise a press more than 2000 ms after the last hint
     * shows the hint again. For example a hint at 10000 ms and another press at 11500 ms gives
     * 1500, which is not above 2000, so the activity finishes.
     */
    @Override
    public void onBackPressed() {

        if (mSideView.isShowed())
            mSideView.hideMenu();
        else if ((System.currentTimeMillis() - this.exitTime) > 2000) {
            Toast.makeText(this, this.getResources().getString(R.string.exit_info), Toast.LENGTH_SHORT).show();
            this.exitTime = System.currentTimeMillis();
        } else
            this.finish();

    }

    // 处理搜索到的设备列表，更新我的设备状态
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            List<Device> mAllList = new ArrayList<Device>();
            mAllList = (List<Device>) msg.obj; // 所有设备列表
            List<Device> myOffLinelist = new ArrayList<Device>();
            List<Device> myNewList = new ArrayList<Device>();
            Device newDevice = null;
            Device someDevice = null;
            Boolean isNewDevice = false;
            List<Device> myRemoveList = new ArrayList<Device>();
            if (HomeActivity.this.mRouterDeviceManger.getMyDeviceSize() > 0) {
                // With several scanned matches for one saved SSID, someDevice keeps the last one,
                // so only that entry is taken out of the scan results.
                for (Device localDevice : HomeActivity.this.mRouterDeviceManger.getMyDevicelist()) {
                    someDevice = null;
                    isNewDevice = false;
                    for (Device d : mAllList) {
                        if (localDevice.getSsid().equals(d.getSsid())) {
                            someDevice = d;
                            if (d.getDevType() == 2) {
                                isNewDevice = true;
                                newDevice = localDevice;
                            } else {
                                myOffLinelist.add(localDevice);
                            }
                        }
                    }
                    // Removal happens after the inner loop finishes, so mAllList is not changed
                    // while it is being iterated.
                    if (someDevice != null && !isNewDevice)
                        mAllList.remove(someDevice); // 过滤掉我的设备
                    if (isNewDevice)
                        myRemoveList.add(newDevice);
                }
                // Saved devices are removed only after the outer loop, so the saved list is not
                // modified while it is iterated.
                for (Device device : myRemoveList)
                    HomeActivity.this.mRouterDeviceManger.removeMyDevice(device);
                if (myOffLinelist.size() > 0) {
                    for (Device device : myOffLinelist) {
                        // Devices already in state 1 keep their state; all others get the state 3
                        // and the present text.
                        if (device.getState() != 1) {
                            device.setInfo("设备是活动的");
                            device.setState(3);
                            HomeActivity.this.mRouterDeviceManger.upLoadMyDevice(device);
                        }
                    }
                }
            }
            // Scanned entries that matched saved non-type-2 devices were removed above, so only
            // unknown networks and type-2 matches reach the new list.
            if (mAllList != null)
                HomeActivity.this.mRouterDeviceManger.addAllNewDevice(mAllList);
            HomeActivity.this.refreshDataView();
        };
    };

    // 广播处理 只在主页被调用
    public class MainBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("router.login.finish")) {
                // A missing extra counts as success; success redraws the lists 500 ms later
                // through autoLoginRefreshRunnable.
                boolean isSuccess = intent.getBooleanExtra("login_state", true);
                if (isSuccess)
                    HomeActivity.this.handler.postDelayed(
                            HomeActivity.this.autoLoginRefreshRunnable, 500);
            }
            // Runs for every broadcast of any action: while logged out, each one retries the login
            // with the stored credentials if both are present.
            if (!HomeActivity.this.mSystemManager.getLoginStatue()) {
                String youkuAccount = HomeActivity.this.mSharedPreferences.getString(
                        "youku_account", null);
                String youkuPassword = HomeActivity.this.mSharedPreferences.getString(
                        "youku_password", null);
                if (youkuAccount != null && youkuPassword != null)
                    HomeActivity.this.mSystemManager.loginYouku(youkuAccount, youkuPassword);
            }

            if (intent.getAction().equals("youku.login.success")) {
                Alert.hideProcess();
                YouUser user = (YouUser) intent.getSerializableExtra("user");
                // The token is kept for RouterActivity; the menu switches to the logged-in look
                // and credits are fetched and copied into the view 1000 ms later.
                HomeActivity.this.mToken = user.getToken();
                HomeActivity.this.mUserName.setText(user.getUsername());
                HomeActivity.this.mExitBtn.setVisibility(View.VISIBLE);
                HomeActivity.this.mUserIcon.setImageDrawable(HomeActivity.this.getResources().getDrawable(R.drawable.slider_pic_defaultportrait));
                HomeActivity.this.mYoukuLoginLay.setVisibility(View.GONE);
                HomeActivity.this.mCreditLay.setVisibility(View.VISIBLE);

                HomeActivity.this.mSystemManager.getYoukuCredit();
                HomeActivity.this.handler.postDelayed(HomeActivity.this.autoUploadCreditRunnable,
                        1000);
                HomeActivity.this.mUserName.setVisibility(View.VISIBLE);
                HomeActivity.this.mMenuLoginBtn.setVisibility(View.GONE);

                // Only credentials entered in the login dialog are saved; a login started from
                // stored values leaves these fields null, so config is not rewritten.
                if (HomeActivity.this.mAccount != null && HomeActivity.this.mPassword != null) {
                    HomeActivity.this.mSharedPreferences.setConfig("youku_account",
                            HomeActivity.this.mAccount);
                    HomeActivity.this.mSharedPreferences.setConfig("youku_password",
                            HomeActivity.this.mPassword);
                }
            }

            if (intent.getAction().equals("youku.login.fail")) {
                Alert.hideProcess();
                Toast.makeText(HomeActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
            }

            // Only broadcasts that carry a state extra reach a branch; for others
            // getSerializableExtra returns null and none of the comparisons below match.
            NetworkInfo.DetailedState state = (NetworkInfo.DetailedState) intent
                    .getSerializableExtra("state");
            if (state == NetworkInfo.DetailedState.CONNECTED) { // wifi状态为连接状态
                mWifiChangeTag = false;
                HomeActivity.this.mIsConnectWifi = true; // 连接上wifi标志
                Alert.hideProcess();
                Log.e(TAG, "Wifi state >>>>    CONNECTED");
                String ssid =  Device.formatSSID(HomeActivity.this.mNetManger.getWifiSSID());
                // Connected to the intended SSID: a new-list switch shows progress and runs
                // getRouterPid to check the router, while a saved-list switch goes through
                // uploadDeviceState for an automatic login.
                if (ssid != null
                        && ssid.equals(HomeActivity.this.mCurrentSsid)) {
                    if (HomeActivity.this.mNewChange) {
                      Alert.sendTask(HomeActivity.this, "验证路由宝信息...");
                        HomeActivity.this.mNewChange = false;
                        HomeActivity.this.getRouterPid();
                    } else {
                        HomeActivity.this.uploadDeviceState();
                    }
                    HomeActivity.this.mChangeItem = false;
                } else {
                    // 连接的不是所选的wifi
                    if (HomeActivity.this.mCurrentSsid != null) {
                        if (!HomeActivity.this.mChangeItem)
                            HomeActivity.this.showToast("切换wifi失败");
                        HomeActivity.this.mChangeItem = false;
                    }
                    HomeActivity.this.mCurrentSsid = null;
                    if (HomeActivity.this.mRouterDeviceManger.getMyDeviceSize() > 0)
                        HomeActivity.this.uploadDeviceState();
                }
            } else if (state == NetworkInfo.DetailedState.DISCONNECTED) {
                mWifiChangeTag = false;
                Log.e(TAG, "Wifi state >>>>    DISCONNECTED");
                HomeActivity.this.mIsConnectWifi = false;
                // On disconnect every saved device becomes offline with state 0 and a logged-out
                // entry; the list is emptied and the same objects are added back one by one.
                if (HomeActivity.this.mRouterDeviceManger.getMyDeviceSize() > 0) {
                    ArrayList<Device> tempList = new ArrayList<Device>();
                    for (Device device : HomeActivity.this.mRouterDeviceManger.getMyDevicelist()) {
                        device.setInfo("离线");
                        device.setState(0);
                        mRouterLoginState.put(device.getPeerid(), false);
                        tempList.add(device);
                    }
                    HomeActivity.this.mRouterDeviceManger.removeAllMyDevice(tempList);
                    for (Device device : tempList) {
                        HomeActivity.this.mRouterDeviceManger.addMyDevice(device);
                    }
                }
                // Once WiFi is fully disabled the new-device list is cleared; the switch row is
                // shown and turned off unless a switch is in progress.
                if (HomeActivity.this.mNetManger.checkState() == HomeActivity.WIFI_STATE_DISABLED) {
                    HomeActivity.this.mRouterDeviceManger.removeNewAllDevice();
                    if (!HomeActivity.this.mChangeItem) {
                        HomeActivity.this.mWifiSwitchLay.setVisibility(View.VISIBLE);
                        HomeActivity.this.wifiSwitch.setChecked(false);
                    }
                    HomeActivity.this.refreshDataView();
                }
            } else if (state == NetworkInfo.DetailedState.FAILED) {
                Log.e(TAG, "Wifi state >>>>    FAILED");
                // Raising mWifiChangeTag makes the next saved-list click ask for the WiFi password
                // instead of reusing the stored one.
                mWifiChangeTag = true;
                Alert.hideProcess();
                HomeActivity.this.showToast("WiFi连接失败");
            }
            else if (state == NetworkInfo.DetailedState.BLOCKED){
                // A blocked connection is handled like disabled WiFi: new devices are cleared and
                // the switch row is shown unless a switch is in progress.
                HomeActivity.this.mRouterDeviceManger.removeNewAllDevice();
                if (!HomeActivity.this.mChangeItem) {
                    HomeActivity.this.mWifiSwitchLay.setVisibility(View.VISIBLE);
                    HomeActivity.this.wifiSwitch.setChecked(false);
                }
                HomeActivity.this.refreshDataView();
            }
        }
    }

    /**
     * Picks the saved device whose SSID equals the connected one; with duplicates the last match
     * wins. If it is neither in state 2 nor 1, and a router password exists in shared preferences
     * under its peer id, it is marked as logging in and RouterService is started to log in. Does
     * nothing while mIsConnectWifi is false.
     */
    private void uploadDeviceState() {
        Device device = null;
        if (mIsConnectWifi) {
            String currentSsid =  Device.formatSSID(this.mNetManger.getWifiSSID());
            if (currentSsid != null && !currentSsid.equals("") && this.mRouterDeviceManger.getMyDeviceSize() > 0) {
                for (Device d : this.mRouterDeviceManger.getMyDevicelist()) {
                    if (currentSsid.equals(d.getSsid()))
                        device = d;
                }
            }
        }
        if (device != null) {
            String pid = device.getPeerid();
            Log.e(TAG, "auto load router" + this.mRouterDeviceManger.getMyDeviceSize());
            if (device.getState() != 2
                    && device.getState() != 1 && mIsConnectWifi) {
                // 获取密码自动登录
                SharedPreferences preference = getSharedPreferences(
                        "youku", 0);
                String password = preference.getString(pid, null);
                if (!TextUtils.isEmpty(password) && !pid.equals(null)) {
                    // State 2, set together with the logging-in text, is one of the two states the
                    // check above skips, so a second call during the login does not start the
                    // service again.
                    device.setState(2);
                    device.setInfo("登录中...");
                    device.setHttpUrl(null);
                    this.mMyWifiPassword = this.mSharedPreferences.getString(device.getSsid(), null);
                    if (this.mMyWifiPassword != null)
                        device.setWifiPassword(this.mMyWifiPassword);
                    this.mRouterDeviceManger.upLoadMyDevice(device);
                    Intent serviceIntent = new Intent(this, RouterService.class);
                    serviceIntent.putExtra("pid", pid);
                    serviceIntent.putExtra("from_to", 2);
                    // The password travels as an extra whose key is the peer id itself, next to
                    // the pid extra holding the same id; from_to 2 distinguishes this start from
                    // the click paths, which use 1.
                    serviceIntent.putExtra(pid, password);
                    startService(serviceIntent);
                }
            }
        }
    }

    // 每1500毫秒重新投递自身
    private Runnable uploadOtRunnable = new Runnable() {
        public void run() {
            HomeActivity.this.handler.postDelayed(uploadOtRunnable, 1500);
        }
    };
    // 处理路由宝PID检测结果
    private Handler checkYokuWifiHandler = new Handler() {
        public void handleMessage(Message msg) {
            Alert.hideProcess();
            if (msg.what == 0) {
                String[] value = msg.obj.toString().split(":");
                String tempPid = null;
                if (value.length > 7) {
                    String s = value[0] + value[1] + value[2] + value[3] + value[4] + value[5]
                            + value[6] + value[7];
                    Log.e(TAG, "-------id---->-" + value[2]);
                    HomeActivity.this.mChangerDevice.setPeerid(value[2]);
                    tempPid = value[2];
                    HomeActivity.this.mChangerDevice.setState(0);
                    // Records the joined router in the shared Configs slot before a later screen
                    // is opened.
                    Configs.sCurrentDevice = HomeActivity.this.mChangerDevice; // 当前连接设备
                    HomeActivity.this.mRouterDeviceManger
                            .upLoadNewDevice(HomeActivity.this.mChangerDevice);
                }
                if (tempPid != null) {
                    if (HomeActivity.this.mChangerDevice.getDevType() == 2) { // 首次登录
                        HomeActivity.this.showToast("WiFi连接成功，进入快速配置页面");
                        Intent intentFirst = new Intent();
                        intentFirst.putExtra("name", HomeActivity.this.mChangerDevice.getName());
                        intentFirst.setClass(HomeActivity.this, RouterFirstLogin.class);
                        HomeActivity.this.startActivity(intentFirst);
                        overridePendingTransition(R.anim.base_slide_right_in,
                                R.anim.base_slide_remain);
                    } else { // 先接上，后登录
                        HomeActivity.this.showToast("WiFi连接成功，进入登录页面");
                        Intent intentLogin = new Intent();
                        intentLogin.putExtra("pid", HomeActivity.this.mChangerDevice.getPeerid());
                        intentLogin.putExtra("name", HomeActivity.this.mChangerDevice.getName());
                        intentLogin.putExtra("from_to", 2);
                        intentLogin.setClass(HomeActivity.this, RouterLoginActivity.class);
                        startActivity(intentLogin);
                    }

                } else
                    HomeActivity.this.showToast("查看连接的是否是路由宝");

            } else
                HomeActivity.this.showToast("查看连接的是否是路由宝");
        };
    };

    /**
     * Points mChangerDevice at the WiFi gateway address and the chosen BSSID, updates it in the
     * manager, and sends the peer-id query through NetWorkService with checkYokuWifiHandler as the
     * reply handler.
     */
    private void getRouterPid() { // 检测设备是否是路由宝
        String hostAddress = this.getWifiIP();
        Log.e(TAG, "getWifiIP    :" + hostAddress);
        this.mChangerDevice.setHost(hostAddress);
        this.mChangerDevice.setBssid(this.mChooseNewWifiBssid);
        this.mRouterDeviceManger.upLoadNewDevice(this.mChangerDevice);
        NetWorkService.getInstance().send(this.mChangerDevice, "youku.router.pid",
                this.checkYokuWifiHandler);
    }

    // 结束刷新状态，随后刷新积分
    private Runnable autoLoginRunnable = new Runnable() {
        public void run() {
            HomeActivity.this.mRefreshView.setVisibility(View.GONE);
            HomeActivity.this.isRefresh = false;
            HomeActivity.this.handler.postDelayed(autoUploadCreditRunnable, 500);
        }
    };

    // 刷新积分页面
    private Runnable autoUploadCreditRunnable = new Runnable() {
        public void run() {
            if (HomeActivity.this.mSystemManager.getLoginStatue()) {
                if (CreditsInfo.getInstance().getTotalCredits() != null) {
                    HomeActivity.this.mTodayCount.setText(CreditsInfo.getInstance()
                            .getCreditsToday());
                    HomeActivity.this.mLastdayCount.setText(CreditsInfo.getInstance()
                            .getCreditsLastday());
                    HomeActivity.this.mAllCount.setText(CreditsInfo.getInstance()
                            .getTotalCredits());
                } else {
                    HomeActivity.this.mTodayCount.setText("0");
                    HomeActivity.this.mLastdayCount.setText("0");
                    HomeActivity.this.mAllCount.setText("0");
                }
            }
        }
    };
    /**
     * Posted 500 ms after a successful router login broadcast so the lists redraw with the updated
     * device state.
     */
    private Runnable autoLoginRefreshRunnable = new Runnable() {
        public void run() {
            HomeActivity.this.refreshDataView();
        }
    };

    /**
     * With no devices at all, the placeholder is shown instead of the data area. Otherwise the
     * data area is shown, and each section is visible only when its list is non-empty, with its
     * adapter refreshed and its height recalculated. The WiFi switch row, and with devices present
     * also the placeholder, is shown whenever checkState() is not 3.
     */
    private void refreshDataView() {
        if (this.mRouterDeviceManger.getMyDeviceSize() == 0
                && this.mRouterDeviceManger.getNewDeviceSize() == 0) {
            this.mContentDataView.setVisibility(View.GONE);
            this.mDefaultBgView.setVisibility(View.VISIBLE);
            if (this.mNetManger.checkState() == 3)
                this.mWifiSwitchLay.setVisibility(View.GONE);
            else
                this.mWifiSwitchLay.setVisibility(View.VISIBLE);
        } else {
            this.mDefaultBgView.setVisibility(View.GONE);
            if (this.mNetManger.checkState() == 3)
                this.mWifiSwitchLay.setVisibility(View.GONE);
            else {
                this.mDefaultBgView.setVisibility(View.VISIBLE);
                this.mWifiSwitchLay.setVisibility(View.VISIBLE);
            }
            this.mContentDataView.setVisibility(View.VISIBLE);
            if (this.mRouterDeviceManger.getMyDeviceSize() > 0) {
                this.mMyDevLayout.setVisibility(View.VISIBLE);
                this.myDevTitle.setVisibility(View.VISIBLE);
                this.adapter.refreshList(this.mRouterDeviceManger.getMyDevicelist());
                setListViewHeightBasedOnChildren(this.mMyDevListView, this.adapter);
            } else {
                this.myDevTitle.setVisibility(View.GONE);
                this.mMyDevLayout.setVisibility(View.GONE);
            }
            if (this.mRouterDeviceManger.getNewDeviceSize() > 0) {
                this.mNewDevLayout.setVisibility(View.VISIBLE);
                this.mNewAdapter.refreshList(this.mRouterDeviceManger.getNewDevicelist());
                setListViewHeightBasedOnChildren(this.mNewDevListView, this.mNewAdapter);
            } else if (this.mRouterDeviceManger.getMyDeviceSize() == 0
                    && this.mRouterDeviceManger.getNewDeviceSize() > 0) {
                this.mNewDevLayout.setVisibility(View.VISIBLE);
                this.myDevTitle.setVisibility(View.GONE);
                this.mNewAdapter.refreshList(this.mRouterDeviceManger.getNewDevicelist());
                setListViewHeightBasedOnChildren(this.mNewDevListView, this.mNewAdapter);
            } else
                this.mNewDevLayout.setVisibility(View.GONE);
        }

    }

    /**
     * 动态设置ListView的高度
     * 
     * @param listView
     */
    public void setListViewHeightBasedOnChildren(ListView listView, BaseListAdapter adapter) {
        if (adapter.getCount() == 0) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            totalHeight += getResources().getDimension(R.dimen.list_default_item_height);
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (adapter.getCount() - 1) * 2; // 每个分隔符按2像素计算
        listView.setLayoutParams(params);
    }

    @Override
    public void onLongPress(MotionEvent e) {
        Log.e(TAG, "onlong item ");
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Only a mostly horizontal fling faster than the system's minimum fling velocity counts; a
        // rightward one above 5 opens the menu and other qualifying flings close it.
        if (Math.abs(velocityX) > ViewConfiguration.get(this).getScaledMinimumFlingVelocity()
                && Math.abs(velocityX) > Math.abs(velocityY)) {
            if (velocityX > 5)
                mSideView.showMenu();
            else if (velocityX < 5) {
                mSideView.hideMenu();
            }
        }
        // Returns false, so the detector does not report the fling as consumed.
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only replaces the intent that getIntent returns; the screen is not reloaded.
        this.setIntent(intent);
    }

    /**
     * The receiver is unregistered before the process is ended with System.exit(0), so static
     * fields such as instance_, mRouterLoginState and mWifiChangeTag start fresh on the next
     * launch.
     */
    @Override
    protected void onDestroy() {
        if (this.broadCast != null)
            this.unregisterReceiver(this.broadCast); // 取消广播
        super.onDestroy();
        System.exit(0);

    }

    /**
     * All real work sits in onPreExecute, which runs on the main thread; doInBackground only
     * returns a constant, and onPostExecute just logs.
     */
    private class InitDataTask extends AsyncTask<Object, Object, Object> {

        @Override
        protected Object doInBackground(Object... params) {
            return "success";
        }

        @Override
        protected void onPreExecute() {
            Log.e("list", "onPreExecute");
            // Saved routers are read from the device file and each is reset to offline state 0
            // with no HTTP address and a logged-out entry. The view is then redrawn and an
            // automatic login is tried for the connected router.
            ArrayList<Device> localData = ReadWriteUtils.getInstance(HomeActivity.this)
                    .readTDevArrayListFromFile("youkuDevList.txt");
            if (localData.size() > 0) {
                Log.e("list", localData.toString());
                for (Device d : localData) {
                    d.setInfo("离线");
                    d.setState(0);
                    d.setHttpUrl(null);
                    mRouterLoginState.put(d.getPeerid(), false);
                    HomeActivity.this.mRouterDeviceManger.upLoadMyDevice(d);
                }
            }
            HomeActivity.this.refreshDataView();
            HomeActivity.this.uploadDeviceState();

            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Object result) {
            Log.e("list", "onPostExecute");
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    // 状态栏通知
    public void Notify(String msg) {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
        CharSequence tickerText = msg; // 状态栏显示的通知文本提示
        long when = System.currentTimeMillis(); // 通知产生的时间，会在通知信息里显示
        Notification notification = new Notification(R.drawable.youku_robot_min, tickerText, when);
        notification.flags = notification.flags |Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_SOUND; // 新消息提示音
        Context context = getApplicationContext();
        CharSequence contentTitle = "优酷助手"; // 通知栏标题
        CharSequence contentText = msg; // 通知栏内容
        Intent notificationIntent = new Intent(this, HomeActivity.class); // 点击该通知后要跳转的Activity
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
        mNotificationManager.notify(0, notification);
    }

    /**
     * 获取wifi网关地址
     */
    private String getWifiIP() {
        WifiManager wm = (WifiManager) this.getSystemService(WIFI_SERVICE);
        DhcpInfo di = wm.getDhcpInfo();
        long getewayIpL = di.gateway;
        String getwayIpS = this.long2ip(getewayIpL);
        long netmaskIpL = di.netmask;
        String netmaskIpS = this.long2ip(netmaskIpL);

        return getwayIpS;
    }

    /**
     * Treats the int as four bytes, lowest byte first, matching the order DhcpInfo uses. For
     * example 0x0101A8C0 yields bytes C0, A8, 01, 01, which gives 192.168.1.1.
     */
    private String long2ip(long ip) {
        StringBuffer sb = new StringBuffer();
        sb.append(String.valueOf((int) (ip & 0xff)));
        sb.append('.');
        sb.append(String.valueOf((int) ((ip >> 8) & 0xff)));
        sb.append('.');
        sb.append(String.valueOf((int) ((ip >> 16) & 0xff)));
        sb.append('.');
        sb.append(String.valueOf((int) ((ip >> 24) & 0xff)));
        return sb.toString();
    }
    
    /**
     * Shared handler for the content and menu views. Content areas mostly just close an open side
     * menu. The credit area opens YouCoinWebActivity on a fixed page, the three menu entries open
     * their screens, and the title's left button toggles the menu.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.youku_login_lay:
                    if (mSideView.isShowed())
                        mSideView.hideMenu();
                    break;
                case R.id.credit_layout: {
                    if (mSideView.isShowed())
                        mSideView.hideMenu();
                    else{
                    Intent intent = new Intent();
                    intent.setClass(HomeActivity.this, YouCoinWebActivity.class);
                    intent.putExtra("url", "http://pcdnapi.example/pcdn/h5entry/main?rs=app");
                    HomeActivity.this.startActivity(intent);
                    }
                }
                    break;
                case R.id.my_dev_title:
                    if (mSideView.isShowed())
                        mSideView.hideMenu();
                break;
                case R.id.content_data_lay:
                    if (mSideView.isShowed())
                        mSideView.hideMenu();
                break;
                case R.id.new_dev_title:
                    if (mSideView.isShowed())
                        mSideView.hideMenu();
                break;
                case R.id.fan_kui: {
                    Intent intent = new Intent();
                    intent.setClass(HomeActivity.this, FeedbackActivity.class);
                    startActivity(intent);

                }
                    break;
                case R.id.upload: {
                    Intent intent = new Intent();
                    intent.setClass(HomeActivity.this, UpgradeActivity.class);
                    startActivity(intent);
                }
                    break;
                case R.id.about: {
                    Intent intent = new Intent();
                    intent.setClass(HomeActivity.this, AboutActivity.class);
                    startActivity(intent);
                }
                    break;
                case R.id.h_title_left: {
                    if (mSideView.isShowed())
                        mSideView.hideMenu();
                    else
                        mSideView.showMenu();

                }
                    break;

            }
        }
    };
}
