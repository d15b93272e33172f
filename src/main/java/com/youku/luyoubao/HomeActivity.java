/*
 * Runs the home screen. onCreate binds the views, registers a receiver for login and WiFi
 * broadcasts, binds MainService and starts a first refresh. A refresh scans nearby devices,
 * queries the account's devices and balance, or logs in with saved credentials. Each started
 * request raises pendingRequestCount, and each completion lowers it through decreaseRequestCount,
 * which hides the refresh banner at zero. Broadcast results reach the private handlers, which
 * update RouterRegistry's lists and redraw them with updateDeviceLists. connectToRouter stores the
 * current network in RouterSession before opening a router login screen.
 */
package com.youku.luyoubao;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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
import com.youku.luyoubao.base.BaseActivity;
import com.youku.luyoubao.router.activity.RouterFirstLogin;
import com.youku.luyoubao.router.activity.RouterLoginActivity;
import com.youku.luyoubao.service.LybBackgroudService;
import com.youku.luyoubao.service.MainService;
import com.youku.luyoubao.view.SideViewGroup;

import java.util.HashMap;

import unnamed.DeviceScanner;
import unnamed.RefreshCallback;
import unnamed.MainServiceConnection;
import unnamed.CreditClickListener;
import unnamed.LoginButtonListener;
import unnamed.DevTitleClickListener;
import unnamed.WifiSwitchListener;
import unnamed.DataClickListener;
import unnamed.DevLongClickListener;
import unnamed.DevItemClickListener;
import unnamed.NewDevItemClickListener;
import unnamed.BroadcastHandler;
import unnamed.EditDialogCancelListener;
import unnamed.SpeedTestClickListener;
import unnamed.EditDialogOkListener;
import unnamed.AlertCancelListener;
import unnamed.AlertOkListener;
import unnamed.UiHandler;
import unnamed.DialogClickListener;
import unnamed.QueryHandler;
import unnamed.ShortcutClickListener;
import unnamed.AdvancedClickListener;
import unnamed.HelpClickListener;
import unnamed.RouterClickListener;
import unnamed.TitleRightClickListener;
import unnamed.TitleLeftClickListener;
import unnamed.YoukuLoginClickListener;
import unnamed.RouterSession;
import unnamed.ProgressDialogHelper;
import unnamed.DeviceAdapter;
import unnamed.ReportFactory;
import unnamed.UserStore;
import unnamed.CreditService;
import unnamed.RouterRegistry;
import unnamed.NetworkMonitor;
import unnamed.AccountManager;
import unnamed.RouterDevice;
import unnamed.UserInfo;
import unnamed.WifiInfo;
import unnamed.RequestManager;
import unnamed.RequestParam;

/**
 * Registered with the swipe layout as its refresh listener, so a pull gesture calls onRefresh.
 */
public class HomeActivity extends BaseActivity
        implements RefreshCallback {
    private NetworkMonitor wifiHelper;
    private RouterRegistry deviceListManager;
    private AccountManager userManager;
    private CreditService creditManager;
    private UserStore wifiManagerHelper;
    private BroadcastReceiver mainReceiver = null;

    private ListView myDevList;
    private ListView newDevList;
    private DeviceAdapter myDevAdapter;
    private DeviceAdapter newDevAdapter;

    private TextView todayCreditsView;
    private TextView lastDayCreditsView;
    private TextView totalCreditsView;
    private TextView userNameView;
    private TextView myDevTitle;

    private SwipeRefreshLayout swipeRefresh;
    private LinearLayout contentDataLayout;

    private LinearLayout creditInfoLayout;
    private LinearLayout youcoinContractLayout;
    private LinearLayout noCreditLayout;
    private LinearLayout wifiSwitchLayout;

    private LinearLayout myDevLayout;
    private LinearLayout newDevLayout;
    private LinearLayout youkuLoginLayout;
    private LinearLayout creditLayout;
    private LinearLayout userInfoLayout;

    private LinearLayout defaultBgView;
    private ImageView avatarView;
    private Button loginButton;
    /**
     * Set to this activity at the start of onCreate and readable without an instance.
     */
    public static Context context;

    private Switch wifiSwitch;
    private TextView youcoinContractTips;
    private TextView youcoinContractText;

    /**
     * Number of asynchronous requests started by onRefresh or handleLoginSuccess that have not yet
     * reported back. decreaseRequestCount keeps it from going below zero and hides refreshView
     * when it reaches zero.
     */
    private int pendingRequestCount = 0;
    private WifiInfo currentWifi = null;
    /**
     * Network the user is trying to join. handleWifiState uses it up on a CONNECTED broadcast and
     * asks again for its password on FAILED.
     */
    private WifiInfo pendingWifi = null;
    private RouterDevice currentDevice;
    private MainService mainService;
    private View contentView;
    private View shadowView;
    private SideViewGroup sideMenu;
    private GestureDetector gestureDetector;
    private DeviceScanner deviceScanner;
    private Boolean wifiConnectedFlag = false;
    static boolean loggedIn = false;
    public static HashMap<String, Boolean> wifiStateMap = new HashMap<String, Boolean>();
    RelativeLayout refreshView;

    private View.OnClickListener shortcutClickListener = new ShortcutClickListener(this);

    private View.OnClickListener advancedClickListener = new AdvancedClickListener(this);
    private View.OnClickListener helpClickListener = new HelpClickListener(this);
    private View.OnClickListener routerClickListener = new RouterClickListener(this);
    private View.OnClickListener titleRightListener = new TitleRightClickListener(this);
    private View.OnClickListener titleLeftListener = new TitleLeftClickListener(this);
    private View.OnClickListener youkuLoginListener = new YoukuLoginClickListener(this);
    private View.OnClickListener creditListener = new CreditClickListener(this);
    private View.OnClickListener loginButtonListener = new LoginButtonListener(this);
    private View.OnClickListener devTitleListener = new DevTitleClickListener(this);
    private CompoundButton.OnCheckedChangeListener wifiSwitchListener = new WifiSwitchListener(this);
    private View.OnClickListener dataListener = new DataClickListener(this);
    private AdapterView.OnItemLongClickListener devLongClickListener = new DevLongClickListener(this);
    private AdapterView.OnItemClickListener devItemListener = new DevItemClickListener(this);
    private AdapterView.OnItemClickListener newDevItemListener = new NewDevItemClickListener(this);


    private Handler broadcastHandler = new BroadcastHandler(this);
    /**
     * Time in milliseconds of the last back press that showed the exit toast. Zero means none yet,
     * so the first press always shows the toast.
     */
    long lastBackPressTime = 0L;
    private Handler uiHandler = new UiHandler(this);
    /**
     * One shared dialog click listener, handed out through getDialogListener.
     */
    private DialogInterface.OnClickListener dialogListener = new DialogClickListener(this);

    /**
     * Receives the reply to the balance query sent by queryYoucoinBalance.
     */
    private Handler queryHandler = new QueryHandler(this);

    // Accessors used by the listener, handler and receiver classes
    public static TextView getYoucoinContractTips(HomeActivity activity) {
        return activity.youcoinContractTips;
    }

    public static LinearLayout getCreditInfoLayout(HomeActivity activity) {
        return activity.creditInfoLayout;
    }

    public static LinearLayout getYoucoinContractLayout(HomeActivity activity) {
        return activity.youcoinContractLayout;
    }

    public static TextView getYoucoinContractText(HomeActivity activity) {
        return activity.youcoinContractText;
    }

    public static Handler getUiHandler(HomeActivity activity) {
        return activity.uiHandler;
    }

    /**
     * Each setter returns the value it stores, so a caller can assign and use it in one
     * expression.
     */
    public static MainService setMainService(HomeActivity activity, MainService service) {
        activity.mainService = service;
        return service;
    }

    public static RouterDevice setCurrentDevice(HomeActivity activity, RouterDevice device) {
        activity.currentDevice = device;
        return device;
    }

    public static WifiInfo setCurrentWifi(HomeActivity activity, WifiInfo wifi) {
        activity.currentWifi = wifi;
        return wifi;
    }

    /**
     * The dispatch methods give the receiver, which lives in the same package, access to the
     * private handlers.
     */
    static void dispatchLoginState(HomeActivity activity, Intent intent) {
        activity.handleLoginState(intent);
    }

    public static MainService getMainService(HomeActivity activity) {
        return activity.mainService;
    }

    public static WifiInfo setPendingWifi(HomeActivity activity, WifiInfo wifi) {
        activity.pendingWifi = wifi;
        return wifi;
    }

    static void dispatchLoginSuccess(HomeActivity activity, Intent intent) {
        activity.handleLoginSuccess(intent);
    }

    /**
     * Lets listeners start the router login flow for a device; connectToRouter picks the screen.
     */
    public static void startRouterLogin(HomeActivity activity, RouterDevice device) {
        activity.connectToRouter(device);
    }

    public static AccountManager getUserManager(HomeActivity activity) {
        return activity.userManager;
    }

    static void dispatchLoginFail(HomeActivity activity, Intent intent) {
        activity.handleLoginFail(intent);
    }

    public static LinearLayout getYoukuLoginLayout(HomeActivity activity) {
        return activity.youkuLoginLayout;
    }

    static void dispatchWifiState(HomeActivity activity, Intent intent) {
        activity.handleWifiState(intent);
    }

    public static TextView getUserNameView(HomeActivity activity) {
        return activity.userNameView;
    }

    public static LinearLayout getUserInfoLayout(HomeActivity activity) {
        return activity.userInfoLayout;
    }

    public static Button getLoginButton(HomeActivity activity) {
        return activity.loginButton;
    }

    public static ImageView getAvatarView(HomeActivity activity) {
        return activity.avatarView;
    }

    public static LinearLayout getNoCreditLayout(HomeActivity activity) {
        return activity.noCreditLayout;
    }

    public static LinearLayout getCreditLayout(HomeActivity activity) {
        return activity.creditLayout;
    }

    public static CreditService getCreditManager(HomeActivity activity) {
        return activity.creditManager;
    }

    public static TextView getTodayCreditsView(HomeActivity activity) {
        return activity.todayCreditsView;
    }

    public static TextView getLastDayCreditsView(HomeActivity activity) {
        return activity.lastDayCreditsView;
    }

    public static TextView getTotalCreditsView(HomeActivity activity) {
        return activity.totalCreditsView;
    }

    public static UserStore getWifiManagerHelper(HomeActivity activity) {
        return activity.wifiManagerHelper;
    }

    public static RouterRegistry getDeviceListManager(HomeActivity activity) {
        return activity.deviceListManager;
    }

    public static SideViewGroup getSideMenu(HomeActivity activity) {
        return activity.sideMenu;
    }

    public static void closeSideMenu(HomeActivity activity) {
        activity.closeSideMenuIfOpen();
    }

    public static NetworkMonitor getWifiHelper(HomeActivity activity) {
        return activity.wifiHelper;
    }

    public static LinearLayout getWifiSwitchLayout(HomeActivity activity) {
        return activity.wifiSwitchLayout;
    }

    public static WifiInfo getCurrentWifi(HomeActivity activity) {
        return activity.currentWifi;
    }

    public static WifiInfo getPendingWifi(HomeActivity activity) {
        return activity.pendingWifi;
    }

    /**
     * Entry point for handlers to report one finished request.
     */
    public static void notifyRequestDone(HomeActivity activity) {
        activity.decreaseRequestCount();
    }

    public static void refreshDeviceLists(HomeActivity activity) {
        activity.updateDeviceLists();
    }

    public static RouterDevice getCurrentDevice(HomeActivity activity) {
        return activity.currentDevice;
    }

    public static DialogInterface.OnClickListener getDialogListener(HomeActivity activity) {
        return activity.dialogListener;
    }

    /**
     * Builds a dotted address with the lowest byte first. For example, 0x0101A8C0 gives C0=192,
     * A8=168, 01=1 and 01=1, which makes 192.168.1.1.
     */
    private String formatIp(long ip) {
        StringBuffer addrBuff = new StringBuffer();
        addrBuff.append(String.valueOf((int) (ip & 0xff))).append('.');
        addrBuff.append(String.valueOf((int) (ip >> 8 & 0xff))).append('.');
        addrBuff.append(String.valueOf((int) (ip >> 16 & 0xff))).append('.');
        addrBuff.append(String.valueOf((int) (ip >> 24 & 0xff)));
        return addrBuff.toString();
    }

    private String getGatewayIp() {
        // Takes the gateway from the WiFi DhcpInfo and formats it with formatIp; connectToRouter
        // stores the result as the router's IP.
        WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        DhcpInfo info = wm.getDhcpInfo();
        return formatIp(info.gateway);
    }

    /**
     * 1-wifi 2-mobile 0-None
     */
    private byte getNetworkType() {
        // WiFi is checked first, so a device connected to both WiFi and mobile data reports 1. The
        // mobile NetworkInfo is null-checked because getNetworkInfo returns null for a network
        // type the device does not support.
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State wifiState = connManager.getNetworkInfo(
                ConnectivityManager.TYPE_WIFI).getState();
        if (NetworkInfo.State.CONNECTED == wifiState)
            return 1;
        NetworkInfo gprsInfo = connManager.getNetworkInfo(
                ConnectivityManager.TYPE_MOBILE);
        if (gprsInfo != null && NetworkInfo.State.CONNECTED == gprsInfo.getState()) {
            return 2;
        }
        return 0;
    }



    /**
     * Precondition: the intent carries a UserInfo under the key user. The finished login request
     * is counted down first. Then two follow-up requests are counted up: the balance query and the
     * device query with the new token. With one login outstanding, the counter goes from 1 to 0 to
     * 2.
     */
    private void handleLoginSuccess(Intent intent) {
        ProgressDialogHelper.dismiss();
        decreaseRequestCount();
        queryYoucoinBalance();
        pendingRequestCount += 1;
        UserInfo user = (UserInfo) intent.getSerializableExtra("user");
        mainService.queryDevices(user.getToken());
        pendingRequestCount += 1;
        // Replaces the login button with the user's nickname and the default portrait.
        userNameView.setText(user.getNickname());
        userInfoLayout.setVisibility(View.VISIBLE);
        avatarView.setImageDrawable(getResources().getDrawable(R.drawable.slider_pic_defaultportrait));
        userNameView.setVisibility(View.VISIBLE);
        loginButton.setVisibility(View.GONE);
    }

    /**
     * Acts only on the CONNECTED, DISCONNECTED, FAILED and BLOCKED states carried in the
     * broadcast; any other state changes nothing.
     */
    private void handleWifiState(Intent intent) {
        NetworkInfo.DetailedState state = (NetworkInfo.DetailedState) intent.getSerializableExtra("state");
        if (state == NetworkInfo.DetailedState.CONNECTED) {
            ProgressDialogHelper.dismiss();
            // Goes on to router login only when there is a pending network, it has no token yet,
            // and the device is now connected to its SSID. Any other CONNECTED broadcast just
            // closes the progress dialog.
            if ((pendingWifi == null) || (pendingWifi.getToken() != null)
                    || (!wifiHelper.isConnectedTo(pendingWifi.getSsid())))
                return;
            connectToRouter(pendingWifi);
            // Cleared after use so that a later CONNECTED broadcast does not open the login screen
            // a second time.
            pendingWifi = null;
            return;
        }
        if (state == NetworkInfo.DetailedState.DISCONNECTED) {
            if (deviceListManager.getMyDeviceCount() > 0) {
                for (RouterDevice device : deviceListManager.getMyDevices()) {
                    // Marks every saved device offline with status 0, then, if logged in, asks the
                    // service for fresh device states.
                    device.setStatusText("离线");
                    device.setStatus(0);
                }
                if (userManager.isLoggedIn()) {
                    mainService.queryDevices(userManager.session.getToken());
                }
            }
            // When NetworkMonitor reports WiFi state 1, the device lists are emptied and the WiFi
            // switch is shown unchecked.
            if (wifiHelper.getWifiState() == 1) {
                deviceListManager.clearDevices();
                wifiSwitchLayout.setVisibility(View.VISIBLE);
                wifiSwitch.setChecked(false);
                updateDeviceLists();
            }
            return;
        }
        if (state == NetworkInfo.DetailedState.FAILED) {
            ProgressDialogHelper.dismiss();
            showToast("WiFi连接失败");
            if (pendingWifi != null) {
                // Asks again for the pending network's password and passes the previous password
                // on to the dialog's OK listener.
                showEditDialog(pendingWifi.getSsid(), "请输入WiFi密码！", pendingWifi.getPassword());
            }
            return;
        }

        // BLOCKED gets the same reset as the WiFi-state-1 branch of DISCONNECTED, without marking
        // devices offline or querying again.
        if (state == NetworkInfo.DetailedState.BLOCKED) {
            deviceListManager.clearDevices();
            wifiSwitchLayout.setVisibility(View.VISIBLE);
            wifiSwitch.setChecked(false);
            updateDeviceLists();
        }
    }

    /**
     * A failed login only closes the progress dialog and counts its request as finished.
     */
    private void handleLoginFail(Intent intent) {
        ProgressDialogHelper.dismiss();
        decreaseRequestCount();
    }

    private void handleLoginState(Intent intent) {
        boolean loginState = intent.getBooleanExtra("login_state", true);
        if (loginState) { }
    }

    protected void handleLoginRequired(Intent intent) {
        // Clears the token of the network stored in RouterSession before opening the router login
        // screen. RouterSession.currentWifi must already be set, as connectToRouter does.
        RouterSession.currentWifi.setToken(null);
        Intent i = new Intent();
        i.setClass(this, RouterLoginActivity.class);
        startActivity(i);
    }

    /** 动态设置ListView的高度 */
    public void setListViewHeight(ListView listView, DeviceAdapter adapter) {
        // An empty adapter leaves the current height untouched.
        if (adapter.getCount() == 0) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) { // adapter.getCount()返回数据项的数目
            // getDimension returns a float, and the compound add truncates on each pass. At 48.5
            // per row, the total goes 48, 96, 144.
            totalHeight += getResources().getDimension(
                    R.dimen.list_default_item_height); // 取一项的高度
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds 2 px for each gap between rows. Three rows of 48 give 144 + 2 * 2 = 148.
        params.height = totalHeight + (adapter.getCount() - 1) * 2;
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }

    private void updateDeviceLists() {
        // With no devices in either list, the whole content area is hidden.
        if ((deviceListManager.getMyDeviceCount() == 0)
                && (deviceListManager.getNewDeviceCount() == 0)) {
            contentDataLayout.setVisibility(View.GONE);
            defaultBgView.setVisibility(View.GONE);
        } else {
            defaultBgView.setVisibility(View.GONE);
            contentDataLayout.setVisibility(View.VISIBLE);
            // Each non-empty section gets the registry's current list, and setListViewHeight sizes
            // it to show every row.
            if (deviceListManager.getMyDeviceCount() > 0) {
                myDevLayout.setVisibility(View.VISIBLE);
                myDevTitle.setVisibility(View.VISIBLE);
                defaultBgView.setVisibility(View.GONE);
                myDevAdapter.setDevices(deviceListManager.getMyDevices());
                setListViewHeight(myDevList, myDevAdapter);
            } else {
                myDevTitle.setVisibility(View.GONE);
                myDevLayout.setVisibility(View.GONE);
            }
            if (deviceListManager.getNewDeviceCount() > 0) {
                newDevLayout.setVisibility(View.VISIBLE);
                newDevAdapter.setDevices(deviceListManager.getNewDevices());
                setListViewHeight(newDevList, newDevAdapter);
            } else if ((deviceListManager.getMyDeviceCount() == 0) && (deviceListManager.getNewDeviceCount() > 0)) {
                newDevLayout.setVisibility(View.VISIBLE);
                myDevTitle.setVisibility(View.GONE);
                newDevAdapter.setDevices(deviceListManager.getNewDevices());
                setListViewHeight(newDevList, newDevAdapter);
            } else {
                newDevLayout.setVisibility(View.GONE);
            }
        }

        // Separately from the lists, WiFi state 3 hides the WiFi switch. Any other state shows
        // both the switch and the default background, even when device lists are visible.
        if (wifiHelper.getWifiState() == 3) {
            wifiSwitchLayout.setVisibility(View.GONE);
        } else {
            defaultBgView.setVisibility(View.VISIBLE);
            wifiSwitchLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Passes the report bytes to LybBackgroudService under the extra reportlog; the service
     * handles delivery.
     */
    private void reportLog(byte[] content) {
        Intent i = new Intent(HomeActivity.this, LybBackgroudService.class);
        i.putExtra("reportlog", content);
        startService(i);
    }

    /**
     * Lowers the counter by one and hides refreshView when it reaches zero. When it is already
     * zero, it only hides the view, so extra completions never make it negative. With a count of
     * 2, two calls give 1 and then 0, and the second call hides the banner.
     */
    private void decreaseRequestCount() {
        if (pendingRequestCount > 0) {
            pendingRequestCount -= 1;
            if (pendingRequestCount == 0) {
                refreshView.setVisibility(View.GONE);
            }
        } else {
            refreshView.setVisibility(View.GONE);
        }

    }

    /**
     * Shows a two-button dialog with a custom title and message; setWifi is passed unchanged to
     * AlertOkListener. Any exception while inflating or showing is printed and swallowed, so the
     * caller gets neither a dialog nor an error.
     */
    public void showDialog(String title, String msg, int setWifi) {
        try {
            View dial = View.inflate(this, R.layout.dialog_lay, null);
            TextView titleMsg = (TextView) dial.findViewById(R.id.title_msg);
            TextView dialogMsg = (TextView) dial.findViewById(R.id.dialog_msg);
            titleMsg.setText(title);
            dialogMsg.setText(msg);
            new AlertDialog.Builder(this)
                    .setView(dial)
                    .setNeutralButton("确定", new AlertOkListener(this, setWifi))
                    .setNegativeButton("取消", new AlertCancelListener(this))
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showEditDialog(String ssid, String msg, String pwd) {
        try {
            View dial = View
                    .inflate(this, R.layout.dialog_edit_lay, null);
            TextView titleMsg = (TextView) dial.findViewById(R.id.title_msg);
            TextView dialogMsg = (TextView) dial.findViewById(R.id.dialog_msg);
            EditText dialogEdit = (EditText) dial.findViewById(R.id.dialog_edit);
            titleMsg.setText("提示");
            // Limits typed input to 32 characters.
            dialogEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(32) });
            dialogMsg.setText(msg);
            // The OK listener receives the edit field itself, so it reads the typed text when
            // pressed, along with the SSID and the previous password.
            new AlertDialog.Builder(this)
                    .setView(dial)
                    .setNeutralButton("确定",
                            new EditDialogOkListener(this, dialogEdit, ssid,
                                    pwd))
                    .setNegativeButton("取消", new EditDialogCancelListener(this))
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void closeSideMenuIfOpen() {
        if (sideMenu.isMenuOpen()) {
            sideMenu.closeMenu();
        }
    }

    /**
     * Sets the device's IP to the DHCP gateway and publishes currentWifi in RouterSession for the
     * next screen. It opens RouterFirstLogin when currentWifi's config state is 2, and
     * RouterLoginActivity otherwise. The choice comes from currentWifi, not from the device
     * argument, so currentWifi must be non-null.
     */
    private void connectToRouter(RouterDevice device) {
        device.setIp(getGatewayIp());
        RouterSession.currentWifi = currentWifi;
        Intent firstIntent = new Intent();
        if (currentWifi.getConfigState() == 2) {
            showToast("WiFi连接成功，进入快速配置页面");
            firstIntent.setClass(this, RouterFirstLogin.class);
        } else {
            firstIntent.setClass(this, RouterLoginActivity.class);
        }
        startActivity(firstIntent);
    }

    /**
     * Sends the session token to the account server, and the reply arrives on queryHandler. The
     * token is read from userManager.session, so a logged-in session is required.
     */
    private void queryYoucoinBalance() {
        RequestParam param = new RequestParam("token", userManager.session.getToken());
        RequestManager.getInstance().sendRequest(AccountManager.getInstance().serverUrl,
                "yjbserver.queryyjb", queryHandler, param);
    }

    @Override
    public void onBackPressed() {
        // An open side menu is closed first. Otherwise, two presses within 2000 ms finish the
        // activity. A press at 10000 ms shows the toast. A second press at 11500 ms (1500 apart)
        // exits, while one at 12500 ms (2500 apart) shows the toast again and restarts the window.
        if (sideMenu.isMenuOpen()) {
            sideMenu.closeMenu();
        } else {
            if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
                Toast.makeText(HomeActivity.this,
                        getResources().getString(R.string.exit_info),
                        Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                finish();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration paramConfiguration) {
        super.onConfigurationChanged(paramConfiguration);
    }

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        context = this;
        setContentView(R.layout.home_main);
        // 主页面view
        contentView = LayoutInflater.from(this).inflate(
                R.layout.home_content_other, null);
        // 阴影效果处理

        shadowView = LayoutInflater.from(this).inflate(
                R.layout.shadow_layout, null);

        // The shadow and the home content become children of the side menu, whose touches this
        // activity handles in onTouch.
        sideMenu = (SideViewGroup) findViewById(R.id.home_menu);
        sideMenu.addView(shadowView);
        sideMenu.addView(contentView);
        // This activity is the gesture listener, so onFling and onLongPress below receive the
        // gestures detected from the side menu's touches.
        gestureDetector = new GestureDetector(this);
        sideMenu.setOnTouchListener(this);
        sideMenu.setLongClickable(true);

        TextView titleLabel = ((TextView) contentView
                .findViewById(R.id.h_title_label));
        titleLabel.setText(R.string.app_name);

        ((ImageButton) findViewById(R.id.router_title_right))
                .setOnClickListener(titleRightListener);
        ((ImageButton) contentView.findViewById(R.id.h_title_left))
                .setOnClickListener(titleLeftListener);

        swipeRefresh = (SwipeRefreshLayout) contentView
                .findViewById(R.id.swipe_container);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.a(R.color.transparent,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light, R.color.transparent);
        refreshView = (RelativeLayout)contentView.findViewById(R.id.refresh_view);//刷新提示布局
        youkuLoginLayout = (LinearLayout) contentView
                .findViewById(R.id.youku_login_lay);
        creditLayout = (LinearLayout) contentView
                .findViewById(R.id.credit_layout);
        noCreditLayout = (LinearLayout) contentView
                .findViewById(R.id.youku_no_credit_lay);
        youkuLoginLayout.setOnClickListener(youkuLoginListener);
        creditLayout.setOnClickListener(creditListener);
        noCreditLayout.setOnClickListener(creditListener);
        creditInfoLayout = (LinearLayout) contentView
                .findViewById(R.id.credit_info_lay);
        // An alpha of 20 out of 255 leaves these backgrounds mostly transparent.
        creditInfoLayout.getBackground().setAlpha(20);
        youcoinContractLayout = (LinearLayout) contentView
                .findViewById(R.id.home_youcoin_contract_layout);
        youcoinContractLayout.getBackground().setAlpha(20);
        youcoinContractTips = (TextView) contentView
                .findViewById(R.id.home_youcoin_contract_tips);
        youcoinContractText = (TextView) contentView
                .findViewById(R.id.home_youcoin_contract_text);
        ((Button) contentView.findViewById(R.id.youku_login_btn))
                .setOnClickListener(loginButtonListener);
        totalCreditsView = (TextView) findViewById(R.id.total_credits);
        todayCreditsView = (TextView) findViewById(R.id.today_credits);
        lastDayCreditsView = (TextView) findViewById(R.id.lastay_credits);

        myDevTitle = (TextView) findViewById(R.id.my_dev_title);
        myDevTitle.setOnClickListener(devTitleListener);

        defaultBgView = (LinearLayout) contentView
                .findViewById(R.id.default_bg_view);
        wifiSwitchLayout = (LinearLayout) contentView
                .findViewById(R.id.wifi_switch_lay);
        wifiSwitch = (Switch) contentView.findViewById(R.id.wifi_switch);
        // The custom switch drawables are applied only on Jelly Bean and later.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            wifiSwitch.setThumbDrawable(getResources().getDrawable(R.drawable.checkbox_thumb_gray));
            wifiSwitch.setTrackDrawable(getResources().getDrawable(R.drawable.checkbox_bg_off));
        }
        wifiSwitch.setOnCheckedChangeListener(wifiSwitchListener);
        contentDataLayout = (LinearLayout) contentView.findViewById(R.id.content_data_lay);
        contentDataLayout.setOnClickListener(dataListener);

        myDevLayout = (LinearLayout) contentView.findViewById(R.id.my_dev_layout);
        myDevList = (ListView) contentView.findViewById(R.id.my_dev_list);
        myDevList.setOnItemLongClickListener(devLongClickListener);
        myDevList.setOnItemClickListener(devItemListener);

        ((TextView) findViewById(R.id.new_dev_title)).setOnClickListener(devTitleListener);

        newDevLayout = (LinearLayout) contentView.findViewById(R.id.new_dev_layout);
        newDevList = (ListView) contentView.findViewById(R.id.new_dev_list);
        newDevList.setOnItemClickListener(newDevItemListener);

        // Both adapters start from the registry's lists; updateDeviceLists later replaces their
        // contents with setDevices.
        deviceListManager = RouterRegistry.getInstance();
        myDevAdapter = new DeviceAdapter(this, deviceListManager.getMyDevices(),
                myDevList);
        newDevAdapter = new DeviceAdapter(this, deviceListManager.getNewDevices(),
                newDevList);
        myDevList.setAdapter(myDevAdapter);
        newDevList.setAdapter(newDevAdapter);

        // The receiver is registered for the five actions it handles and is unregistered in
        // onDestroy.
        mainReceiver = new HomeActivity$MainBroadcastReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("net.wifistate");
        filter.addAction("youku.login.fail");
        filter.addAction("youku.login.success");
        filter.addAction("router.login.finish");
        filter.addAction("again.login");
        registerReceiver(mainReceiver, filter);

        // Binding is asynchronous, so mainService is still null during the onRefresh call below.
        // onRefresh checks for null and skips the service calls.
        bindService(new Intent(HomeActivity.this, MainService.class),
                new MainServiceConnection(HomeActivity.this),
                Context.BIND_AUTO_CREATE);

        // These must be set before onRefresh, which reads wifiHelper, userManager and
        // wifiManagerHelper.
        wifiHelper = new NetworkMonitor(this);
        userManager = AccountManager.getInstance();
        creditManager = CreditService.getInstance();
        wifiManagerHelper = UserStore.getInstance();

        // getNetworkType is queried again in each branch, up to three times.
        if (getNetworkType() == 0) {
            showToast("请连接网络");
        } else if (getNetworkType() == 1) {
            showToast("WiFi已连接");
        } else if (getNetworkType() == 2) {
            showToast("移动网络已连接");
        }

        // Saved data is loaded first so that the saved devices fill the registry before the first
        // refresh draws the lists.
        wifiManagerHelper.load();
        deviceListManager.setMyDevices(wifiManagerHelper.getSavedDevices());
        onRefresh();

        reportLog(ReportFactory.getInstance().buildStateReport(1)); // report start
        // report install
        SharedPreferences pref = getSharedPreferences("youku", Context.MODE_PRIVATE);
        // The flag key is prefixed with the app version, so the install report is sent once per
        // version. installcount defaults to 1 and is stored incremented, while the old value is
        // reported. The first run with no stored count reports 1 and stores 2.
        Boolean report = pref.getBoolean(userManager.version + "needreportinstall", true);
        if (report) {
            int installcount = pref.getInt("installcount", 1);
            SharedPreferences.Editor edit = pref.edit();
            edit.putInt("installcount", installcount + 1);
            edit.putBoolean(userManager.version + "needreportinstall", false);
            edit.apply();
            reportLog(ReportFactory.getInstance().buildInstallReport(installcount));
        }

        findViewById(R.id.enter_to_meter_speed_layout).setOnClickListener(new SpeedTestClickListener(HomeActivity.this));
    }

    @Override
    protected void onDestroy() {
        if (mainReceiver != null) {
            unregisterReceiver(mainReceiver);
        }
        // The end and exit reports are started before super.onDestroy, and System.exit(0) then
        // ends the whole process.
        reportLog(ReportFactory.getInstance().buildStateReport(2)); // report end
        reportLog(ReportFactory.getInstance().buildExitReport());
        super.onDestroy();
        System.exit(0);
    }

    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2,
                           float velocityX, float velocityY) {
        // Only a fling faster than the system's minimum fling velocity and more horizontal than
        // vertical counts. A velocityX above 5 opens the menu and one below 5 closes it, so -800
        // with velocityY 100 closes. Returns false, so the fling is not reported as consumed.
        if (Math.abs(velocityX) > ViewConfiguration.get(this).getScaledMinimumFlingVelocity()) {
            if (Math.abs(velocityX) > Math.abs(velocityY)) {
                if (velocityX > 5.0F) {
                    sideMenu.openMenu();
                } else if (velocityX < 5.0F) {
                    sideMenu.closeMenu();
                }
            }
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent event) {
        Log.e("youku", "onlong item ");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Stores the new intent so that later getIntent calls return it instead of the one that
        // created the activity.
        setIntent(intent);
    }

    @Override
    protected void onRestart() {
        // Redraws the lists from the shared registry when the activity comes back after being
        // stopped.
        updateDeviceLists();
        super.onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A device scan starts each time the activity becomes visible.
        deviceScanner.scan();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
        // Every touch on the side menu goes to the gesture detector, whose result tells the view
        // whether the event was consumed.
        return gestureDetector.onTouchEvent(paramMotionEvent);
    }

    @Override
    public void onRefresh() {
        // The pull spinner stops at once, and refreshView shows progress instead.
        if (swipeRefresh.a()) {
            swipeRefresh.setRefreshing(false);
        }
        refreshView.setVisibility(View.VISIBLE);
        // New requests start only when none are outstanding. A refresh while requests are pending
        // just shows the banner and redraws the lists.
        if (pendingRequestCount == 0) {
            if (mainService != null) {
                mainService.refresh();
            }
            if (wifiHelper.isWifiConnected()) {
                deviceScanner.scan();
                // Each started request raises the counter, but mainService.refresh is not counted.
                // A logged-in user on WiFi with the service bound gives 3: the scan, the balance
                // query and the device query.
                pendingRequestCount += 1;
            }
            if (userManager.isLoggedIn()) {
                queryYoucoinBalance();
                pendingRequestCount += 1;
                if (mainService != null) {
                    mainService.queryDevices(userManager.session.getToken());
                    pendingRequestCount += 1;
                }
            } else {
                // Without a session, saved credentials start a login; its success or failure
                // broadcast later counts it down.
                UserInfo user = wifiManagerHelper.getUser();
                if (user != null) {
                    String userName = user.getUserName();
                    String passWord = user.getPassword();
                    if (!TextUtils.isEmpty(userName)
                            && !TextUtils.isEmpty(passWord)) {
                        userManager.login(userName, passWord);
                        pendingRequestCount += 1;
                    }
                }
            }
            // When nothing was started, decreaseRequestCount hides the banner right away.
            if (pendingRequestCount == 0) {
                decreaseRequestCount();
            }
        }

        // Lists are redrawn on every refresh with whatever the registry holds at that moment.
        updateDeviceLists();
    }

    public void registerBtnClickHandle(View paramView) {
        // Hands account registration to AccountManager, passing this activity.
        userManager.register(this);
    }
}
