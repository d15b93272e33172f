/*
 * Shows the status screen for one router chosen by peer id. onCreate resolves that device into the
 * shared Configs.sCurrentDevice, and every request here goes through NetWorkService with that
 * device and a command name, returning its reply to one of the Handler fields. Those handlers
 * parse the JSON reply and update icons, labels, the upload mode and the RouterInfo and WifiInfo
 * singletons, which the click listener and login receiver later read to choose where to navigate.
 * While the screen is visible, refreshDataRunnable restarts RouterService every 10 seconds for
 * each connected device with a stored password, then redraws the speed panel from the SpeedInfo
 * singleton. Login runs through LoginAlert and SystemManager, and its result comes back through a
 * broadcast receiver registered in onCreate and removed in onDestroy.
 */
package com.youku.assistant.router.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.youku.assistant.HomeActivity;
import com.youku.assistant.R;
import com.youku.assistant.base.BaseActivity;
import com.youku.assistant.base.Configs;
import com.youku.assistant.common.Alert;
import com.youku.assistant.common.LoginAlert;
import com.youku.assistant.manager.ConfigManager;
import com.youku.assistant.manager.DeviceListManager;
import com.youku.assistant.manager.SystemManager;
import com.youku.assistant.model.Device;
import com.youku.assistant.model.YouUser;
import com.youku.assistant.network.NetWorkService;
import com.youku.assistant.network.Parameter;
import com.youku.assistant.router.bean.RouterInfo;
import com.youku.assistant.router.bean.SpeedInfo;
import com.youku.assistant.router.bean.WifiInfo;
import com.youku.assistant.router.service.RouterService;
import com.youku.assistant.youcoin.YouCoinWebActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on BaseActivity for the gesture and touch listener roles, since it passes itself to
 * GestureDetector and setOnTouchListener, and for the showAlert and finishRouterSelf hooks it
 * overrides.
 */
public class RouterActivity extends BaseActivity {
    private TextView titleName, mConnCount, mUpSpeed, mDownSpeed, mUpUnit,
            mDownUnit, accountName, mModeText;
    private DeviceListManager mDeviceManager;
    private SystemManager mSystemManager;
    private RelativeLayout mAccountBtn;
    private LinearLayout mConnWifiBtn, mNotWifiLay;
    private ImageView mSignalStatus, mLightStatus, mUpgradeStatus,
            mUserWifiStatus;
    private Spinner mSpinner;
    /**
     * Current device menu; handlers set it back to null whenever they dismiss it, and each
     * dismissal checks for null and isShowing first.
     */
    private PopupWindow popupWindow;
    private LoginAlert mLoginAlert;
    /**
     * mToken starts as the token extra and is replaced by the logged-in user's token when a login
     * success broadcast arrives. mAccount and mPassword are set only by loginBtnClickHandle, and
     * only those values are saved after a successful login.
     */
    private String mToken, mAccount, mPassword, mYoukuName = "",
            mYouKuName = null;
    /**
     * Label of the current upload mode, 保守 (conservative) until getModeHandler receives the
     * router's value; loadData shows it whenever the external network is up.
     */
    String modeName = "保守";
    private boolean monitor = false;
    private int curyid = 0;

    /**
     * Reads the title, peer id and token extras. Configs.sCurrentDevice must be assigned before
     * the first send, because every request on this screen targets that shared field.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.router_activity);

        String name = getIntent().getStringExtra("name");
        titleName = (TextView) findViewById(R.id.r_title_label);
        titleName.setOnClickListener(clickListener);
        titleName.setText(name);

        String pid = getIntent().getStringExtra("pid");
        mDeviceManager = DeviceListManager.getInstance();
        mSystemManager = SystemManager.getInstance();
        // 注册广播
        LoginbroadCast = new LoginBroadcastReceiver();
        // Listens for both login outcomes; the receiver stays registered from here until
        // onDestroy, so it also hears broadcasts while the screen is stopped.
        IntentFilter filter = new IntentFilter();
        filter.addAction("youku.login.fail");
        filter.addAction("youku.login.success");

        registerReceiver(LoginbroadCast, filter);

        mLoginAlert = new LoginAlert();
        Configs.sCurrentDevice = mDeviceManager.getMyDeviceByPeerid(pid);
        mToken = getIntent().getStringExtra("token");
        mSignalStatus = (ImageView) findViewById(R.id.signal_status_icon);
        // Asks the router for its upload mode. The reply sets modeName and model in
        // getModeHandler, so the label shows the default until it arrives.
        NetWorkService.getInstance().send(Configs.sCurrentDevice,
                "router.get.accmode", getModeHandler);
        init();
    }

    /** 初始化 **/
    private void init() {
        // Looks up the views and routes every tappable panel to the single clickListener, which
        // dispatches on view id.
        ImageButton routerSetting = (ImageButton) findViewById(R.id.router_title_right);
        ImageButton popViewBtn = (ImageButton) findViewById(R.id.router_title_dowm);
        ImageButton backBtn = (ImageButton) findViewById(R.id.router_title_back);
        popViewBtn.setVisibility(View.VISIBLE);
        RelativeLayout routerMangerBtn = (RelativeLayout) findViewById(R.id.router_manger_btn);
        RelativeLayout routerModeBtn = (RelativeLayout) findViewById(R.id.youku_money_mode);
        // 优酷账户按钮
        mAccountBtn = (RelativeLayout) findViewById(R.id.youku_account_btn);
        // 已联网时显示
        mConnWifiBtn = (LinearLayout) findViewById(R.id.wifi_speed);
        // 未联网时显示
        mNotWifiLay = (LinearLayout) findViewById(R.id.not_wifi_speed);
        mUserWifiStatus = (ImageView) findViewById(R.id.user_wifi_img);
        // 优酷账户
        accountName = (TextView) findViewById(R.id.account_name);
        // 智能灯光控制
        mLightStatus = (ImageView) findViewById(R.id.wifi_light_img);
        mUpgradeStatus = (ImageView) findViewById(R.id.upgrade_status_img);

        routerMangerBtn.setOnClickListener(clickListener);
        mAccountBtn.setOnClickListener(clickListener);
        popViewBtn.setOnClickListener(clickListener);

        routerSetting.setOnClickListener(clickListener);
        backBtn.setOnClickListener(clickListener);
        routerModeBtn.setOnClickListener(clickListener);
        Button connWanBtn = (Button) findViewById(R.id.conn_wan_btn);
        connWanBtn.setOnClickListener(clickListener);

        // Long press takes no action; returning false means the press is not consumed, so it is
        // still delivered as a click on release.
        mAccountBtn.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
              
                return false;
            }
        });

        mConnCount = (TextView) findViewById(R.id.conn_conut);
        mUpSpeed = (TextView) findViewById(R.id.up_speed);
        mDownSpeed = (TextView) findViewById(R.id.down_speed);
        mUpUnit = (TextView) findViewById(R.id.up_unit);
        mDownUnit = (TextView) findViewById(R.id.down_unit);
        mModeText = (TextView) findViewById(R.id.mode_arrows_text);
        // The activity itself is the gesture listener: touches on the root layout are fed to it in
        // onTouch, and a rightward fling closes the screen. setLongClickable(true) keeps the
        // layout receiving the move and up events even when the detector does not claim the down
        // event.
        detector = new GestureDetector(this);
        LinearLayout layout = (LinearLayout) findViewById(R.id.router_lay);
        layout.setOnTouchListener(this);
        layout.setLongClickable(true);

        // 用户网络设置
        LinearLayout userlayout = (LinearLayout) findViewById(R.id.user_wifi_lay);
        userlayout.setOnClickListener(clickListener);

        // 信号加速设置
        LinearLayout signallayout = (LinearLayout) findViewById(R.id.signal_btn);
        signallayout.setOnClickListener(clickListener);

        // 路由宝指示灯
        LinearLayout routerLightLay = (LinearLayout) findViewById(R.id.wifi_light_lay);
        routerLightLay.setOnClickListener(clickListener);

        // 重启路由宝
        LinearLayout routerRebootBtn = (LinearLayout) findViewById(R.id.router_reboot_btn);
        routerRebootBtn.setOnClickListener(clickListener);

        // 路由宝升级
        LinearLayout routerUploadlayout = (LinearLayout) findViewById(R.id.router_upload_btn);
        routerUploadlayout.setOnClickListener(clickListener);

        // About 设置
        LinearLayout routerSettingLayout = (LinearLayout) findViewById(R.id.settings_status_lay);
        routerSettingLayout.setOnClickListener(clickListener);

        // 然后显示数据
        handler.postDelayed(initDataRunnable, 10000);
        loadData();
    }

    /** 首页数据加载 **/
    private void loadData() {
        // Fills the panel from the SpeedInfo singleton, skipping any field that is still null.
        // Speeds arrive as integer text in KB/s: above 1024 they are divided by 1024 and shown as
        // a decimal with M/s, otherwise shown whole with KB/s. For example "1536" shows 1.5 M/s,
        // "1024" shows 1024 KB/s and "300" shows 300 KB/s. The text must parse as an int, or
        // Integer.parseInt throws NumberFormatException.
        if (SpeedInfo.getInstance().getDeviceCount() != null) {
            mConnCount.setText(SpeedInfo.getInstance().getDeviceCount());
        }
        if (SpeedInfo.getInstance().getUspeed() != null) {
            // Holding the int in a double makes the later division fractional, so 1536 becomes 1.5
            // and not 1.
            double upSpeed = Integer.parseInt(SpeedInfo.getInstance()
                    .getUspeed());
            if (upSpeed > 1024) {
                upSpeed = upSpeed / 1024;
                mUpUnit.setText("M/s");
                mUpSpeed.setText("" + upSpeed);
            } else {
                mUpUnit.setText("KB/s");
                mUpSpeed.setText("" + (int) upSpeed);
            }
        }
        if (SpeedInfo.getInstance().getDspeed() != null) {
            double downSpeed = Integer.parseInt(SpeedInfo.getInstance()
                    .getDspeed());
            if (downSpeed > 1024) {
                downSpeed = downSpeed / 1024;
                mDownUnit.setText("M/s");
                mDownSpeed.setText("" + downSpeed);
            } else {
                mDownUnit.setText("KB/s");
                mDownSpeed.setText("" + (int) downSpeed);
            }
        }

        View viewLine = findViewById(R.id.account_line);
        LinearLayout notWifiBottomLay = (LinearLayout) findViewById(R.id.not_wifi_bottom_lay);
        // A toWeb value of "0" switches to the offline layout: the speed row, account button and
        // divider are hidden, the offline panels are shown, and the mode label becomes 已断开外网
        // (external network disconnected). A null or any other value keeps the online layout with
        // the current modeName.
        if (SpeedInfo.getInstance().getToWeb() != null
                && SpeedInfo.getInstance().getToWeb().equals("0")) {
            mConnWifiBtn.setVisibility(View.GONE);
            mAccountBtn.setVisibility(View.GONE);
            viewLine.setVisibility(View.GONE);
            notWifiBottomLay.setVisibility(View.VISIBLE);
            mNotWifiLay.setVisibility(View.VISIBLE);
            mModeText.setText("已断开外网");
        } else {
            mModeText.setText(modeName);
            viewLine.setVisibility(View.VISIBLE);
            mNotWifiLay.setVisibility(View.GONE);
            mConnWifiBtn.setVisibility(View.VISIBLE);
            mAccountBtn.setVisibility(View.VISIBLE);
            notWifiBottomLay.setVisibility(View.GONE);
        }
    }

    /**
     * Index of the current mode in the chooser list {激进, 平衡, 保守} that clickListener hands to
     * BottomView. It starts at 1 (平衡) while modeName starts at 保守, and stays that way until the
     * router replies.
     */
    private int model=1;
    /**
     * Handles router.get.accmode replies, where what 0 means success. uploadmode 1, 2 and 3 map to
     * 保守/index 2, 平衡/index 1 and 激进/index 0, the reverse of the chooser order. For any other
     * number, model keeps the provisional value minus one ("5" gives 4) and modeName is unchanged.
     */
    private Handler getModeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            try {
                if (what == 0) {
                    JSONObject json = new JSONObject(msg.obj.toString());
                    String modeValue = json.getString("uploadmode");
                    model = Integer.parseInt(modeValue) - 1;
                    if (modeValue.equals("1")) {
                        modeName = "保守";
                        model = 2;
                    }
                    else if (modeValue.equals("2")){
                        modeName = "平衡"; 
                        model =1;
                    }
                    else if (modeValue.equals("3")){
                        model  = 0;
                        modeName = "激进";
                    }
                    mModeText.setText(modeName);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Receives the pick from BottomView, and what 0 sends nothing. what 1 requests uploadmode 3,
     * which getModeHandler reads back as 激进, the first chooser entry; likewise 2 requests 2 (平衡)
     * and 3 requests 1 (保守). The screen is not updated here, because setModehandler re-reads the
     * mode afterward.
     */
    private Handler BottomHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what != 0) {
                String modeValue = "";
                switch (msg.what) {
                case 1:
                    modeValue = "3";
                    break;
                case 2:
                    modeValue = "2";
                    break;
                case 3:
                    modeValue = "1";
                    break;
                default:
                    break;
                }
                NetWorkService
                        .getInstance()
                        .send(Configs.sCurrentDevice, "router.set.uploadmode",
                                setModehandler,
                                new Parameter("uploadmode", modeValue));
            }
        }
    };
    /**
     * After a successful set, it queries the mode again so that modeName, model and the label come
     * from the router and not from the request. A failed set leaves them unchanged.
     */
    private Handler setModehandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                NetWorkService.getInstance().send(Configs.sCurrentDevice,
                        "router.get.accmode", getModeHandler);
            }
        }
    };

    /**
     * Used only as the queue for initDataRunnable and refreshDataRunnable through postDelayed; its
     * handleMessage takes no action.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
            }
        }
    };

    /** 监听信号等状态 **/
    private Handler handlerGetWifiInfo = new Handler() {

        // Handles router.get.wifi. An empty body is ignored; otherwise WifiInfo is repopulated,
        // and its strength mode picks the signal icon: 0 is green, 1 is standard and 2 is
        // pass-through, while other values leave the icon as it was.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                String body = msg.obj.toString();
                if (!body.equals("")) {
                    WifiInfo.getInstance().jsonInit(body);
                    if (WifiInfo.getInstance().getStrengthMode().equals("0")) {
                        mSignalStatus
                                .setImageDrawable(getContext()
                                        .getResources()
                                        .getDrawable(
                                                R.drawable.router_btn_wifimode_green));
                    } else if (WifiInfo.getInstance().getStrengthMode()
                            .equals("1")) {
                        mSignalStatus.setImageDrawable(getContext()
                                .getResources()
                                .getDrawable(
                                        R.drawable.router_btn_wifimode_standard));
                    } else if (WifiInfo.getInstance().getStrengthMode()
                            .equals("2")) {
                        mSignalStatus.setImageDrawable(getContext()
                                .getResources()
                                .getDrawable(
                                        R.drawable.router_btn_wifimode_passthrough));
                    }

                    // The guest icon shows on only for the exact string "true"; null or any other
                    // value shows off.
                    if ((WifiInfo.getInstance().getmGuestMode()) != null
                            && (WifiInfo.getInstance().getmGuestMode()
                                    .equals("true"))) {
                        mUserWifiStatus.setImageDrawable(getContext()
                                .getResources()
                                .getDrawable(R.drawable.router_btn_guestwifi_on));
                    } else {
                        mUserWifiStatus.setImageDrawable(getContext()
                                .getResources()
                                .getDrawable(R.drawable.router_btn_guestwifi_off));
                    }
                }
            }
        }

    };
    /**
     * Handles router.get.userInfo, which is sent from onStart and from the account button when no
     * bind URL is known yet. Parsing into RouterInfo sets the bind status and bind URL that
     * clickListener and the login receiver consult, and the account label shows the bound user
     * name.
     */
    private Handler handlerUserInfo = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                String body = msg.obj.toString();
                RouterInfo.getInstance().jsonInit(body);
                accountName
                        .setText(RouterInfo.getInstance().getBindUsername());

            }
        }
    };
    /**
     * Handles router.runtime: lightMode "0" shows the normal light icon, "1" the night-mode icon,
     * and any other value leaves the icon unchanged. A missing key throws JSONException, which is
     * only logged.
     */
    private Handler handlerRuntime = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                String body = msg.obj.toString();
                try {
                    JSONObject json = new JSONObject(body);
                    String lightMode = json.getString("lightMode");

                    if (lightMode.equals("0")) {
                        mLightStatus
                                .setImageDrawable(getContext().getResources()
                                        .getDrawable(R.drawable.router_light_bg));
                    } else if (lightMode.equals("1")) {
                        mLightStatus.setImageDrawable(getContext()
                                .getResources().getDrawable(
                                        R.drawable.routerhome_icon_nightmode));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    };
    /**
     * Handles router.checkupgrade. It tests msg.obj rather than msg.what, so any reply with a body
     * is parsed. hasupdate 0 shows the up-to-date icon and any other integer shows the
     * update-available icon; a missing or non-integer key is only logged.
     */
    private Handler checkupgradeResultHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {

            if (msg.obj != null) {
                String str = msg.obj.toString();
                try {
                    JSONObject json = new JSONObject(str);
                    int hasUpgrade = json.getInt("hasupdate");

                    if (hasUpgrade == 0) {
                        // 没有升级
                        mUpgradeStatus.setImageDrawable(getContext()
                                .getResources().getDrawable(
                                        R.drawable.icon_update_status));
                    } else {
                        mUpgradeStatus.setImageDrawable(getContext()
                                .getResources().getDrawable(
                                        R.drawable.icon_update_status_has));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        
    };

    /**
     * Reschedules itself before doing its work, so it repeats every 10 seconds from its first run,
     * 3.5 seconds after onStart, until onStop removes it.
     */
    private Runnable refreshDataRunnable = new Runnable() {

        public void run() {
            handler.postDelayed(refreshDataRunnable, 10000);
            // 定时加载数据
            if (mDeviceManager.getMyDeviceSize() > 0) {
                // Only devices with state 1 and a non-empty password saved in the private
                // preferences under their peer id are refreshed. RouterService receives the peer
                // id, a from_to code of 3, and the password stored under a key equal to that same
                // peer id.
                for (Device device : mDeviceManager.getMyDevicelist()) {
                    if (device.getState() == 1) {
                        SharedPreferences preference = getSharedPreferences(
                                "youku", MODE_PRIVATE);
                        String password = preference.getString(
                                device.getPeerid(), null);
                        if (!TextUtils.isEmpty(password)) {
                            if (!device.getPeerid().equals(null)) {
                                Intent i = new Intent(RouterActivity.this,
                                        RouterService.class);
                                i.putExtra("pid", device.getPeerid());
                                i.putExtra("from_to", 3);
                                i.putExtra(device.getPeerid(), password);
                                startService(i);
                            }
                        }
                    }
                }
                // Redraws from SpeedInfo 1.5 seconds after the services are started. When the
                // device list is empty, the block is skipped and nothing is redrawn in that cycle.
                handler.postDelayed(initDataRunnable, 1500);
            }
        }
    };

    /**
     * Only calls loadData, so it shows whatever SpeedInfo holds at that moment. init schedules it
     * once and each refresh cycle schedules it again.
     */
    private Runnable initDataRunnable = new Runnable() {

        @Override
        public void run() {
            // 然后显示数据
            loadData();
        }
    };

    /**
     * One listener serves every tappable view, including the two rows inside the popup built by
     * initPopuptWindow, and it branches on view id. statusBarHeight persists between clicks and
     * holds the pop_height dimension in pixels, which is used as the popup's y offset from the
     * top.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
      int  statusBarHeight=0;
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.conn_wan_btn:
                Intent router = new Intent(RouterActivity.this,
                        RouterConnetType.class);
                startActivity(router);
                break;
            case R.id.router_manger_btn:
                Intent routerMange = new Intent(RouterActivity.this,
                        RouterManageCache.class);
                startActivity(routerMange);
                break;
            // When not logged in, it shows the login dialog, and the receiver continues after
            // success. When logged in with bind status "1", it opens the fixed web entry.
            // Otherwise, if a bind URL is known, it rewrites the first /pcdn/entry/index to
            // /pcdn/h5entry/index and appends rs=app and the token. With no bind URL it requests
            // user info, which only fills RouterInfo, so a second tap is needed to navigate.
            case R.id.youku_account_btn:
                if (!mSystemManager.getLoginStatue()) {
                    mLoginAlert.showLoginAlert(RouterActivity.this);
                } else {
                    if (mSystemManager.getLoginStatue()
                            && "1".equals(RouterInfo.getInstance().getBindStatue())) {
                        Intent w = new Intent(RouterActivity.this,
                                YouCoinWebActivity.class);
                        w.putExtra("url",
                                "http://pcdnapi.example/pcdn/h5entry/main?rs=app");
                        startActivity(w);
                    } else {
                        if (RouterInfo.getInstance().getBindUrl() != null) {
                            Intent w = new Intent(RouterActivity.this,
                                    YouCoinWebActivity.class);
                            String bindurl = RouterInfo.getInstance()
                                    .getBindUrl();
                            if (bindurl != null) {
                                bindurl = bindurl.replaceFirst(
                                        "/pcdn/entry/index",
                                        "/pcdn/h5entry/index");
                                w.putExtra("url", bindurl + "&rs=app&token="
                                        + mToken);
                                startActivity(w);
                            }
                        } else {
                            NetWorkService.getInstance().send(
                                    Configs.sCurrentDevice,
                                    "router.get.userInfo",
                                    handlerUserInfo);
                        }
                    }
                }
                break;
            case R.id.router_title_back:
            	finish();
                break;
            case R.id.router_title_right:
                Intent setIntent = new Intent(RouterActivity.this,
                        RouterSettings.class);
                startActivity(setIntent);
                break;
            case R.id.youku_money_mode:
                // The labels are aggressive, balanced and conservative, with notes for earnings
                // first, both, and browsing first. model marks the current label, and
                // BottomHandler receives the pick.
                String[] contextItem = { "激进", "平衡", "保守" };
                String[] descItem = { " （赚取收益优先）", " （赚钱上网兼顾）", " （上网体验优先）" };
                BottomView bttonView = new BottomView();
                bttonView.showBottomView(v, contextItem, model, BottomHandler,
                        descItem);
                break;
            case R.id.user_wifi_lay:
                Intent guestIntent = new Intent(RouterActivity.this,
                        WifiSettings.class);
                guestIntent.putExtra("enter_page", 1);
                startActivity(guestIntent);
                break;
            case R.id.signal_btn:
                Intent enhIntent = new Intent(RouterActivity.this,
                        WifiSettings.class);
                enhIntent.putExtra("enter_page", 0);
                startActivity(enhIntent);
                break;
            case R.id.wifi_light_lay:
                Intent wifiIntent = new Intent(RouterActivity.this,
                        RouterManagerLight.class);
                startActivity(wifiIntent);
                overridePendingTransition(R.anim.base_slide_right_in,
                        R.anim.base_slide_remain);
                break;
            case R.id.router_reboot_btn:
                Alert.show(RouterActivity.this, "确定重启路由器吗？",
                        "重启路由器大概需要30秒，会断开所有与优酷路由宝的连接，你确定要重启吗？", "取消", null, "确定",
                        rebootOKListener);
                break;
            case R.id.router_upload_btn:
                Intent routerMangerIntent = new Intent(RouterActivity.this,
                        RouterManagerUpgrade.class);
                startActivity(routerMangerIntent);
                break;
            case R.id.settings_status_lay:
                Intent aboutIntent = new Intent(RouterActivity.this,
                        RouterSettings.class);
                startActivity(aboutIntent);
                break;
            // The title and the down arrow open the same device menu. A new PopupWindow is built
            // on each tap and replaces the field.
            case R.id.r_title_label:
                initPopuptWindow(R.style.AnimationFade);
                statusBarHeight =(int) getResources().getDimension(
                        R.dimen.pop_height);
                popupWindow.showAtLocation(v, Gravity.TOP, 0,
                		statusBarHeight);
                break;
            case R.id.router_title_dowm:
                initPopuptWindow(R.style.AnimationFade);
                statusBarHeight =(int) getResources().getDimension(
                        R.dimen.pop_height);
                popupWindow.showAtLocation(v, Gravity.TOP, 0,
                		statusBarHeight);
                break;
            // Each menu row closes the popup first so it does not sit over the dialog, then opens
            // the rename or the removal confirmation for the current device.
            case R.id.sign_lay:
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                showEditAlert("设置备注名", "", Configs.sCurrentDevice.getName());
                break;
            case R.id.del_lay:
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                showAlert("删除设备", "删除后，将从我的路由宝中移除？");
                break;
            default:
                break;
            }
        }
    };

    /**
     * Shows a rename dialog prefilled with name. The message line is hidden, so text has no
     * visible effect. On confirm, empty input only shows a toast, and the dialog still closes
     * because AlertDialog buttons dismiss it. Otherwise the new name goes to the shared device,
     * the title and DeviceListManager.upLoadMyDevice. Any exception while building the dialog is
     * logged and no dialog appears.
     */
    public void showEditAlert(String title, String text, String name) {
        try {
            View toastView = View.inflate(this, R.layout.dialog_edit_lay, null);
            TextView titleMsg = (TextView) toastView
                    .findViewById(R.id.title_msg);
            TextView message = (TextView) toastView.findViewById(R.id.dialog_msg);
            message.setVisibility(View.GONE);
            final EditText mDialogEdit = (EditText) toastView
                    .findViewById(R.id.dialog_edit);
            titleMsg.setText(title);
            message.setText(text);
            mDialogEdit.setText(name);

            new AlertDialog.Builder(this)
                    .setView(toastView)
                    .setNeutralButton("确定",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    String newName = mDialogEdit.getText()
                                            .toString();
                                    if (TextUtils.isEmpty(newName)) {
                                        Toast.makeText(RouterActivity.this,
                                                "名称不能为空！", Toast.LENGTH_SHORT)
                                                .show();
                                    } else {
                                        Configs.sCurrentDevice.setName(newName);
                                        titleName.setText(newName);
                                        DeviceListManager.getInstance()
                                                .upLoadMyDevice(
                                                        Configs.sCurrentDevice);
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

    /**
     * Overrides the BaseActivity alert to confirm removal. Confirm removes Configs.sCurrentDevice
     * from the device list and closes this screen, which then has no device to show; cancel does
     * nothing.
     */
    @Override
    public void showAlert(String title, String text) {
        try {
            View toastView = View.inflate(this, R.layout.dialog_lay, null);
            TextView titleMsg = (TextView) toastView
                    .findViewById(R.id.title_msg);
            TextView message = (TextView) toastView.findViewById(R.id.dialog_msg);
            titleMsg.setText(title);
            message.setText(text);

            new AlertDialog.Builder(this)
                    .setView(toastView)
                    .setNeutralButton("确定",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    DeviceListManager deMa = DeviceListManager
                                            .getInstance();
                                    deMa.removeMyDevice(Configs.sCurrentDevice);
                                    finish();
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

    /**
     * Confirm button of the reboot alert; it sends router.restart and leaves the outcome to
     * restartHandler.
     */
    private DialogInterface.OnClickListener rebootOKListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            NetWorkService.getInstance().send(Configs.sCurrentDevice,
                    "router.restart", restartHandler);
        }
    };

    /**
     * A code of 0 tells the user the router is restarting and offers a button that leads to
     * HomeActivity. A non-zero code or an unparseable body shows a failure notice, and a null
     * msg.obj shows nothing.
     */
    private Handler restartHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.obj != null) {
                String str = msg.obj.toString();
                try {
                    JSONObject json = new JSONObject(str);
                    int isOk = json.getInt("code");
                    if (isOk == 0) {
                        Alert.show(
                                RouterActivity.this,
                                "正在重启...",
                                "大概需要30秒，重启之后手机会自动重新连接路由宝，若未自动连接可手动设置？",
                                "连接路由宝", backToHomeListener);
                    } else {
                        Alert.show(RouterActivity.this, "提示", "重启请求失败");
                    }
                } catch (JSONException e) {
                    Alert.show(RouterActivity.this, "提示", "重启请求失败");
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Starts HomeActivity without finishing this screen.
     */
    private DialogInterface.OnClickListener backToHomeListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Intent intent = new Intent();
            intent.setClass(RouterActivity.this, HomeActivity.class);
            startActivity(intent);
        }
    };

    /**
     * Builds the device menu at full width. Passing focusable true lets it take key and
     * outside-touch events, and a non-null background drawable lets an outside touch dismiss it.
     */
    private void initPopuptWindow(int anim) {

        View popupWindow_view = getLayoutInflater().inflate(
                R.layout.pop_view, null, false);
        popupWindow = new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setAnimationStyle(anim);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        LinearLayout modificationName = (LinearLayout) popupWindow_view
                .findViewById(R.id.sign_lay);
        LinearLayout delDev = (LinearLayout) popupWindow_view
                .findViewById(R.id.del_lay);
      
        // 列表监听事件
        modificationName.setOnClickListener(clickListener);
        delDev.setOnClickListener(clickListener);
        // Touches that reach the menu's root view, meaning those no row handles, dismiss the menu
        // and null the field. Returning false leaves the event unconsumed; the rows handle their
        // own clicks through clickListener.
        popupWindow_view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                return false;
            }
        });

    }

    /**
     * A public method taking a View fits a layout's onClick attribute; these three handlers each
     * close the login dialog first.
     */
    public void closeBtnClickHandle(View source) {
        mLoginAlert.closeDialog();
    }

    public void registerBtnClickHandle(View source) {
        mLoginAlert.closeDialog();
        mSystemManager.enterRegister(this);
    }

    /**
     * Reads both fields and sends nothing if either is null. The credentials are kept so the
     * receiver can save them only after a successful login. A progress indicator is shown, and the
     * outcome arrives as a broadcast.
     */
    public void loginBtnClickHandle(View source) {
        mLoginAlert.closeDialog();
        String account = null;
        String password = null;
        account = mLoginAlert.getAccount(this);
        password = mLoginAlert.getPassword(this);
        if (account != null && password != null) {
            mAccount = account;
            mPassword = password;
            mLoginAlert.closeDialog();
            Alert.sendTask(this);
            mSystemManager.loginYouku(account, password);
        }
    }

    GestureDetector detector;
    private BroadcastReceiver LoginbroadCast = null;

    /**
     * On success it hides progress, takes the new token from the serialized user, requests credit,
     * saves the credentials typed on this screen, then navigates like the account button. Unlike
     * that button, a missing bind URL leads nowhere and sends no user-info request. On failure it
     * hides progress and shows a toast.
     */
    public class LoginBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("youku.login.success")) {
                Alert.hideProcess();
                YouUser user = (YouUser) intent.getSerializableExtra("user");
                mToken = user.getToken();
                mSystemManager.getYoukuCredit();
                if (mAccount != null && mPassword != null) {
                    ConfigManager.getInstance().setConfig("youku_account",
                            mAccount);
                    ConfigManager.getInstance().setConfig(
                            "youku_password", mPassword);
                }
                if (mSystemManager.getLoginStatue()
                        && "1".equals(RouterInfo.getInstance().getBindStatue())) {
                    Intent w = new Intent(RouterActivity.this,
                            YouCoinWebActivity.class);

                    w.putExtra("url",
                            "http://pcdnapi.example/pcdn/h5entry/main?rs=app");
                    startActivity(w);
                } else {
                    Intent w = new Intent(RouterActivity.this,
                            YouCoinWebActivity.class);
                    String bindurl = RouterInfo.getInstance().getBindUrl();
                    if (bindurl != null) {
                        bindurl = bindurl.replaceFirst("/pcdn/entry/index",
                                "/pcdn/h5entry/index");
                        w.putExtra("url", bindurl + "&rs=app&token=" + mToken);
                        startActivity(w);
                    }
                }
            }
            if (intent.getAction().equals("youku.login.fail")) {
                Alert.hideProcess();
                Toast.makeText(RouterActivity.this, "登录失败", Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    /**
     * A fling that ends more than 50 pixels to the right of its start closes the screen with the
     * slide-out animation. Every other fling is consumed without effect.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        if (e2.getX() - e1.getX() > 50) {
            finish();
            overridePendingTransition(0, R.anim.base_slide_right_out);
        }
        return true;
    }

    /**
     * Receives touches from the root layout registered in init and hands them to the gesture
     * detector.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    /**
     * Each time the screen becomes visible, it re-queries wifi, user info, runtime lights and
     * upgrade status, then starts the refresh loop after 3.5 seconds. onStop removes that loop, so
     * returning from another screen restarts a single chain.
     */
    @Override
    protected void onStart() {
        NetWorkService.getInstance().send(Configs.sCurrentDevice,
                "router.get.wifi", handlerGetWifiInfo);
        NetWorkService.getInstance().send(Configs.sCurrentDevice,
                "router.get.userInfo", handlerUserInfo);
        NetWorkService.getInstance().send(Configs.sCurrentDevice,
                "router.runtime", handlerRuntime);
        NetWorkService.getInstance().send(Configs.sCurrentDevice,
                "router.checkupgrade", checkupgradeResultHandler);
        handler.postDelayed(refreshDataRunnable, 3500);
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Stops the 10-second refresh so no services are started while the screen is hidden. The
        // popup is dismissed because it belongs to this window.
        handler.removeCallbacks(refreshDataRunnable);
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Undoes the registration made in onCreate.
        if (LoginbroadCast != null) {
            unregisterReceiver(LoginbroadCast);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        } else {
        	// Cancels the pending one-off redraw before finishing, so loadData does not run on a
        	// closing screen.
        	handler.removeCallbacks(initDataRunnable);
            finish();
            overridePendingTransition(0, R.anim.base_slide_right_out);
        }
    }

    /**
     * Hook from BaseActivity; it logs this class name and finishes the screen.
     */
    @Override
    protected void finishRouterSelf() {
        Log.e("BroadcastReceiver", "I am finishRouterSelf" + getLocalClassName());
        finish();
    }
}
