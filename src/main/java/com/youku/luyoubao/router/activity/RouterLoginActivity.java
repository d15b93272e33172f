/*
 * Logs in to the router held in Configs.sCurrentDevice with an admin password, then sends the user
 * to the next screen based on the reply. onCreate reads the device and intent extras, and init
 * wires the login button and may log in right away. login sends "router.login" to loginHandler,
 * and on success setDevice fills the shared device from the reply. When fixed-income mode is on,
 * the work continues in a chain: getWiFiInfo, then handlerNetworkInfo, then getBindInfo, then
 * handlerBandInfo, then CheckBindLYB. A 404 reply switches to oldLogin and oldLoginHandler. All
 * handlers share isinterrupt, which a key press on the loading dialog sets.
 */
package com.youku.luyoubao.router.activity;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.youku.assistant.R;
import com.youku.luyoubao.UpgradeActivity;
import com.youku.luyoubao.activity.OldRouterUpgradeActivity;
import com.youku.luyoubao.base.BaseActivity;
import com.youku.luyoubao.base.Configs;
import com.youku.luyoubao.common.Alert;
import com.youku.luyoubao.manager.ConfigManager;
import com.youku.luyoubao.manager.DeviceListManager;
import com.youku.luyoubao.manager.SystemManager;
import com.youku.luyoubao.model.CustomYoukuRouter;
import com.youku.luyoubao.model.YoukuRouter;
import com.youku.luyoubao.network.NetWorkService;
import com.youku.luyoubao.network.Parameter;
import com.youku.luyoubao.router.RouterHttpConfig;
import com.youku.luyoubao.view.LoadingDialogFragment;
import com.youku.luyoubao.youcoin.YouCoinWebActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class RouterLoginActivity extends BaseActivity {
    /**
     * This is the same object as Configs.sCurrentDevice, set in onCreate, so setKey, setPeerid and
     * setPassword change the shared current device.
     */
    private YoukuRouter mDevice;
    private String mPassword;
    /**
     * Set once a login reply fails with 404 while the device state is 3. From then on, the login
     * button calls oldLogin instead of login.
     */
    private boolean isOld = false;
    /**
     * Defaults to true unless the "wifi_analyze" extra says otherwise. When false, a successful
     * login only sets result code 5 and finishes instead of starting another screen.
     */
    private boolean fromWifiAnalyze = true;
    private String from;
    private DeviceListManager deviceListManager = DeviceListManager.getInstance();

    /**
     * Reply to "router.login". When what is 0, obj carries the JSON body. When what is 1, the
     * request failed and arg1 holds the status code.
     */
    private Handler loginHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Once the user has interrupted by pressing a key on the loading dialog, the reply is
            // dropped entirely and nothing is hidden or shown.
            if (!isinterrupt) {
                hideDialog();
                if (msg.what == 0) {
                    try {
                        JSONObject jsonBody = (JSONObject) msg.obj;
                        if (jsonBody.has("result")
                                && jsonBody.getInt("result") == 0) {
                            if (jsonBody.has("data")) {
                                JSONObject data = jsonBody
                                        .getJSONObject("data");
                                // A missing "ver" throws and lands in the catch below, which shows
                                // "数据错误". A ver of exactly 4 takes the normal path, above 4 asks
                                // for an app upgrade, and below 4 asks for a router upgrade. For
                                // example, ver 5 leads to upgradeAPPListener.
                                int version = data.getInt("ver");
                                if (version == 4) {
                                    if (version > 0) {
                                        // With crypid present, the reply fills the shared device.
                                        // Without it, a clone receives key and pid, and the user
                                        // is offered a router upgrade.
                                        if (data.has("crypid")) {
                                            // setDevice returns false only when custominfo has
                                            // AppManageEnable "0". The key and password have
                                            // already been written to the device at that point.
                                            if (!setDevice(data)) {
                                                Toast.makeText(RouterLoginActivity.this, "该路由宝暂时不支持APP管理", Toast.LENGTH_SHORT).show();
                                                finish();
                                            } else if (Configs.isfixedEnable && mDevice.getCustomYoukuRouter() != null && mDevice.getCustomYoukuRouter().getFixedEnable() != null && !mDevice.getCustomYoukuRouter().getFixedEnable().equals("1")) {
                                                hideDialog();
                                                Alert.show(RouterLoginActivity.this, "提示", "该路由宝不能参加固定收益", "我知道了", new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // When at most one router is in my list, a "finish"
                                                        // broadcast also goes out before this screen closes.
                                                        if (deviceListManager.getMyDevicelist().size() <= 1) {
                                                            sendBroadcast(new Intent("finish"));
                                                        }
                                                        finish();
                                                    }
                                                });


                                            } else {
                                                // The router moves from the found list to my list,
                                                // and "router.login.finish" tells listeners that
                                                // login succeeded.
                                                DeviceListManager.getInstance().addMyDevice(mDevice);
                                                DeviceListManager.getInstance().removeFindRouter(mDevice);
                                                Intent intent = new Intent("router.login.finish");
                                                sendBroadcast(intent);
                                                Intent intentResult = new Intent();
                                                if (fromWifiAnalyze) {
                                                    // isIntoStartMakeMoney is checked before
                                                    // isfixedEnable. The fixed-income branch returns
                                                    // before finish(), so this activity stays open while
                                                    // the WiFi and bind checks run.
                                                    if (Configs.isIntoStartMakeMoney) {
                                                        intentResult.setClass(RouterLoginActivity.this,
                                                                NewMakeMoneyActivity.class);
                                                        startActivity(intentResult);
                                                    } else {
                                                        if (Configs.isfixedEnable) {
                                                            getWiFiInfo();
                                                            return;
                                                        }
                                                        intentResult.setClass(RouterLoginActivity.this, RouterActivity.class);
                                                        startActivity(intentResult);
                                                    }
                                                } else {
                                                    setResult(5, intentResult);
                                                }
                                                finish();
                                            }
                                        } else {
                                            // mDevice is left unchanged. The clone carries the key
                                            // and peer id to RouterManagerUpgrade through
                                            // upgradeRouterListener.
                                            tempDevice = (YoukuRouter) mDevice
                                                    .clone();
                                            tempDevice.setKey(data
                                                    .getString("key"));
                                            tempDevice.setPeerid(data
                                                    .getString("pid"));
                                            Alert.show(RouterLoginActivity.this,
                                                    "升级提示",
                                                    "路由宝系统版本太低请升级", "暂不升级",
                                                    notUpgradeAPPListener,
                                                    "立即升级",
                                                    upgradeRouterListener);
                                        }
                                    }
                                } else if (version > 4) {
                                    Alert.show(RouterLoginActivity.this, "升级提示",
                                            "管理此路由宝需要升级路由宝APP", "暂不升级",
                                            notUpgradeAPPListener, "立即升级",
                                            upgradeAPPListener);
                                } else {
                                    tempDevice = (YoukuRouter) mDevice
                                            .clone();
                                    tempDevice.setKey(data
                                            .getString("key"));
                                    // Below version 4, crypid is preferred over pid as the peer
                                    // id.
                                    if (data.has("crypid")) {
                                        tempDevice.setPeerid(data
                                                .getString("crypid"));
                                    } else {
                                        tempDevice.setPeerid(data
                                                .getString("pid"));
                                    }
                                    Alert.show(RouterLoginActivity.this,
                                            "升级提示",
                                            "路由宝系统版本太低请升级", "暂不升级",
                                            notUpgradeAPPListener, "立即升级",
                                            upgradeRouterListener);
                                }
                            }
                        } else {
                            // Reached when result is missing or nonzero. If "error" or "desc" is
                            // absent, getJSONObject throws and the catch shows "数据错误". An empty
                            // desc falls back to the generic login failure toast.
                            String errorInfo = jsonBody.getJSONObject("error")
                                    .getString("desc");
                            if (errorInfo != null && !errorInfo.equals("")) {
                                Toast.makeText(RouterLoginActivity.this, errorInfo, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(RouterLoginActivity.this, "登录失败，请重新登陆！", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(RouterLoginActivity.this, "数据错误！", Toast.LENGTH_SHORT).show();
                    }
                } else if (msg.what == 1) {
                    // The 404 switch and the toast below are checked separately, so a 404 starts
                    // oldLogin and also shows "网络请求失败".
                    if ((msg.arg1 == 404)
                            && (mDevice.getState() == 3)) {
                        isOld = true;
                        oldLogin();
                    }
                    if (msg.arg1 == 402) {
                        Toast.makeText(RouterLoginActivity.this, "该路由宝不在线！", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(RouterLoginActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    };
    /**
     * Clears the key on the shared device and opens the router list with the device as an extra.
     */
    private OnClickListener notUpgradeAPPListener = new OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            mDevice.setKey(null);
            Intent intentResult = new Intent();
            intentResult.putExtra("device", mDevice);
            intentResult.setClass(RouterLoginActivity.this,
                    MyRouterListActivity.class);
            startActivity(intentResult);
            finish();
        }
    };
    /**
     * Same as notUpgradeAPPListener, but it opens UpgradeActivity so the app can be upgraded.
     */
    private OnClickListener upgradeAPPListener = new OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            mDevice.setKey(null);
            Intent intentResult = new Intent();
            intentResult.putExtra("device", mDevice);
            intentResult.setClass(RouterLoginActivity.this,
                    UpgradeActivity.class);
            startActivity(intentResult);
            finish();
        }
    };

    /**
     * The header is split on "=". For example, "sysauth=abc;path=/x/stok=9" gives cookie
     * "sysauth=abc" and path "/x/stok=9", which is appended to the device's HTTP URL. The header
     * needs at least three "=" signs, or the indexing throws. A null header or a failed reply only
     * hides the progress.
     */
    private Handler oldLoginHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Alert.hideProcess();
            if (msg.what == 0) {
                String header = msg.getData().getString("header");
                if (header != null) {
                    String[] value = header.split("=");
                    String[] cook = value[1].split(";");
                    String path = value[2] + "=" + value[3];
                    RouterHttpConfig.getInstance().setCooks(
                            "sysauth=" + cook[0]);
                    RouterHttpConfig.getInstance().setPath(path);
                    mDevice.setHttpUrl(mDevice.getHttpURL() + path);
                    Intent intentResult = new Intent();
                    intentResult.putExtra("device", mDevice);
                    intentResult.setClass(RouterLoginActivity.this,
                            OldRouterUpgradeActivity.class);
                    startActivity(intentResult);
                    finish();
                }
            }
        }
    };

    /**
     * Relies on tempDevice having been set by one of the below-version branches of loginHandler.
     * "fromlogin" tells RouterManagerUpgrade where the user came from.
     */
    private OnClickListener upgradeRouterListener = new OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            Intent intentResult = new Intent();
            intentResult.putExtra("fromlogin", true);
            intentResult.putExtra("device", tempDevice);
            intentResult.setClass(RouterLoginActivity.this,
                    RouterManagerUpgrade.class);
            startActivity(intentResult);
            finish();
        }
    };
    /**
     * login() resets this to false, and the dialog key listener sets it to true. getWiFiInfo and
     * getBindInfo never reset it, so one interrupt mutes the rest of the chain until the next
     * login.
     */
    private boolean isinterrupt;
    /**
     * Kept as the string "true" or "false". handlerBandInfo resets it to "false" on every reply.
     */
    private String isband = "false";
    /**
     * Taken from data.wan.proto in handlerNetworkInfo and turned into the pppoe flag in
     * CheckBindLYB.
     */
    private String wifiproto;
    /**
     * Taken from data.wifi.name. It becomes the wifiname parameter in the plan URL and the
     * nickname in the bind URL.
     */
    private String wifiname;
    private YoukuRouter tempDevice;

    //--------------------------------获取WiFi信息



    private Handler handlerNetworkInfo = new Handler() {

        // Reply to "router.get.info" with context "network". The dialog is hidden before the
        // interrupt check, unlike in loginHandler.
        @Override
        public void handleMessage(Message msg) {
            hideDialog();
            if (!isinterrupt) {
                if (msg.what == 0) {
                    JSONObject jsonBody = (JSONObject) msg.obj;
                    try {
                        int result = jsonBody.getInt("result");
                        if (result == 0) {
                            // Needs data.wan.proto and data.wifi.name. Any missing key throws and
                            // shows the same failure toast, and only full success continues the
                            // chain to getBindInfo.
                            jsonBody = jsonBody.getJSONObject("data");
                            JSONObject wanJson = jsonBody.getJSONObject("wan");
                            wifiproto = wanJson.getString("proto");
                            JSONObject wifiJson = jsonBody.getJSONObject("wifi");
                            wifiname = wifiJson.getString("name");
                            getBindInfo();
                        } else {
                            showToast("WiFi信息获取失败");
                        }
                    } catch (JSONException e) {
                        showToast("WiFi信息获取失败");
                        e.printStackTrace();
                    }
                } else {
                    showToast("WiFi信息获取失败");
                }
            }
        }
    };

    /**
     * Reply to the bind check. Any outcome, including failure or bad JSON, ends in CheckBindLYB,
     * so the unbound prompt is the fallback.
     */
    private Handler handlerBandInfo = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (isinterrupt) {
                return;
            }
            hideDialog();
            isband = "false";
            if (msg.what == 0) {
                JSONObject joBody;
                try {
                    joBody = new JSONObject(msg.obj.toString());
                    // Counts as bound only when statusCode is "6200" and data contains "user". Any
                    // other reply keeps isband at "false".
                    if (joBody.getString("statusCode").equals("6200")) {
                        JSONObject data = joBody.getJSONObject("data");
                        if (data.has("user")) {
                            isband = "true";
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }
            CheckBindLYB();
        }

    };

    //------------------------------检查绑定
    private void CheckBindLYB() {
        // Clears fixed-income mode first, so onDestroy no longer clears the key. The bound branch
        // therefore clears the key itself.
        Configs.isfixedEnable = false;
        if (isband == null || isband.equals("false")) {
            Alert.show(this, "绑定提示",
                    "该路由宝尚未绑定优酷账号，现在去绑定吗？", "去绑定",
                    bindOnClickListener, "取消", bindcancelOnClickListener);
        } else {
            if (isband != null && isband.equals("true")) {
                String url = ConfigManager.getInstance().getString(
                        "yjb_plan_add_url", null);
                try {
                    // The peer id is URL-encoded twice, so "a+b" becomes "a%252Bb". wifiname is
                    // URL-encoded once.
                    String urlparam = "pid="
                            + URLEncoder.encode(
                            URLEncoder.encode(
                                    Configs.sCurrentDevice.getPeerid(),
                                    "utf-8"), "utf-8") + "&wifiname=" + URLEncoder.encode(wifiname, "utf-8");
                    // For example, proto "pppoe" appends "&pppoe=1", and "dhcp" appends
                    // "&pppoe=0". The parameters are appended straight onto the configured URL.
                    if (wifiproto.equals("pppoe")) {
                        urlparam = urlparam + "&pppoe=1";
                    } else {
                        urlparam = urlparam + "&pppoe=0";
                    }
                    url = url + urlparam;
                    final Intent intent = new Intent();
                    intent.setClass(RouterLoginActivity.this,
                            YouCoinWebActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                    // Needed here because isfixedEnable is already false, so onDestroy will not
                    // clear the key.
                    mDevice.setKey(null);
                    finish();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }
        }
    }


    /**
     * Builds the bind page URL from "lyb_bind_url" with the session token, rkey and wifiname. rkey
     * and wifiname are encoded once with the single-argument URLEncoder.encode, which uses the
     * platform default charset.
     */
    private OnClickListener bindOnClickListener = new OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            final Intent intent = new Intent(RouterLoginActivity.this,
                    YouCoinWebActivity.class);
            String bindurl = ConfigManager.getInstance().getString("lyb_bind_url", null);
            bindurl = bindurl + "&prefix=joinFixed&token=" + SystemManager.getInstance().getSessionId() +
                    "&rkey=" + URLEncoder.encode(((YoukuRouter) Configs.sCurrentDevice).getRkey()) + "&nickname=" + URLEncoder.encode(wifiname);
            intent.putExtra("url", bindurl);
            startActivity(intent);
            finish();
        }
    };

    /**
     * Cancelling the bind prompt just closes the screen without opening a page.
     */
    private OnClickListener bindcancelOnClickListener = new OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            finish();
        }
    };

    /**
     * While fixed-income mode is still on, the key on the shared device is cleared so it does not
     * stay set after this screen closes.
     */
    @Override
    protected void onDestroy() {
        if (Configs.isfixedEnable) {
            mDevice.setKey(null);
        }
        super.onDestroy();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.router_login_activity_1);
        // Requires a YoukuRouter in Configs.sCurrentDevice before launch, or the cast and getName
        // fail.
        this.mDevice = (YoukuRouter) Configs.sCurrentDevice;
        TextView deviceName = (TextView) findViewById(R.id.device_name);
        deviceName.setText(mDevice.getName());
        fromWifiAnalyze = getIntent().getBooleanExtra("wifi_analyze", true);
        from = getIntent().getStringExtra("from");
        // When opened from router configuration, the password comes from the "adminpwd" extra, and
        // init logs in at once.
        if ("routerConfig".equals(from)) {
            mPassword = getIntent().getStringExtra("adminpwd");
        }
        init();
    }

    private void init() {
        final EditText pwd = (EditText) findViewById(R.id.router_login_edit_pwd);

        findViewById(R.id.title_left).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        RouterLoginActivity.this.finish();
                    }
                });

        final Button loginBtn = (Button) findViewById(R.id.router_login_lay_btn);
        loginBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mPassword = pwd
                        .getText().toString();
                // Accepts 8 to 32 characters inclusive. A 7-character entry shows the
                // router_password_empty string and sends nothing.
                if (mPassword.length() >= 8
                        && mPassword.length() <= 32) {
                    if (isOld) {
                        oldLogin();
                    } else {
                        login();
                    }
                } else {
                    Toast.makeText(
                            RouterLoginActivity.this,
                            getContext().getResources()
                                    .getString(
                                            R.string.router_password_empty),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Logs in automatically in two cases: coming from routerConfig, or a device with a
        // nonempty peer id and a saved password. Otherwise it waits for the button.
        if ("routerConfig".equals(from)) {
            pwd.setText(mPassword);
            login();
        } else if (mDevice.getPeerid() != null
                && !"".equals(mDevice.getPeerid())
                && !TextUtils.isEmpty(mDevice.getPassword())) {
            mPassword = mDevice.getPassword();
            pwd.setText(mPassword);
            login();
        }
    }

    /**
     * Held per instance. It always refers to the most recently shown dialog.
     */
    private LoadingDialogFragment loadingDialog;

    /**
     * Resets the interrupt flag so loginHandler accepts the reply. The password is sent with the
     * prefix "ad" in the "context" parameter.
     */
    private void login() {
        isinterrupt = false;
        showDialog("登录中...");
        NetWorkService.getInstance().sendToLYB(mDevice, "router.login", loginHandler,
                new Parameter("context", "ad" + mPassword));
    }

    /**
     * Writes key, device type 3, password and URL-decoded rkey into the shared device. The peer id
     * is taken from crypid only when it is empty. softid "000" returns true early, before devid
     * and custominfo are read. custominfo is a JSON string that is parsed separately.
     * customReference defaults to "", while the other fields are required, and a missing one
     * throws to loginHandler's catch.
     */
    protected boolean setDevice(JSONObject data) throws JSONException {
        boolean result = true;
        mDevice.setKey(data.getString("key"));
        mDevice.setDevType(3);
        mDevice.setPassword(mPassword);
        String peerid = mDevice.getPeerid();
        if (peerid == null || "".equals(peerid)) {
            mDevice.setPeerid(data.getString("crypid"));
        }

        mDevice.setRkey(URLDecoder.decode(data.getString("rkey")));

        if (data.has("softid")) {
            String softid = data.getString("softid");
            if (softid.equals("000")) {
                mDevice.setSoftid(data.getString("softid"));
                return result;
            }
            mDevice.setSoftid(data.getString("softid"));
        }
        if (data.has("devid")) {
            mDevice.setDevid(data.getString("devid"));
        }
        if (data.has("custominfo")) {
            CustomYoukuRouter customYKR = new CustomYoukuRouter();
            JSONObject custominfo = new JSONObject(data.getString("custominfo"));
            String AppManageEnable = custominfo.getString("AppManageEnable");
            if (AppManageEnable.equals("0")) {
                return false;
            } else {
                customYKR.setAppManageEnable(custominfo.getString("AppManageEnable"));
            }

            customYKR.setCustomName(custominfo.getString("customName"));

            if (custominfo.has("customReference")) {
                customYKR.setCustomReference(custominfo.getString("customReference"));
            } else {
                customYKR.setCustomReference("");
            }

            customYKR.setFixedEnable(custominfo.getString("fixedEnable"));
            customYKR.setShowUGold(custominfo.getString("showUGold"));
            mDevice.setCustomYoukuRouter(customYKR);
        }
        return result;
    }

    /**
     * Logs in as user "admin" with type "0". Alert.sendTask here is paired with Alert.hideProcess
     * in oldLoginHandler.
     */
    private void oldLogin() {
        Alert.sendTask(this);
        NetWorkService.getInstance().sendToLYB(mDevice,
                "router.old.login", oldLoginHandler, new Parameter(
                        "username", "admin"), new Parameter("password",
                mPassword), new Parameter("type", "0"));
    }


    /**
     * Does nothing when no current device is set. Otherwise it asks for the "network" info, and
     * the reply goes to handlerNetworkInfo.
     */
    private void getWiFiInfo() {
        if (Configs.sCurrentDevice != null) {
            showDialog("获取WiFi信息");
            NetWorkService.getInstance().sendToLYB(Configs.sCurrentDevice, "router.get.info", this.handlerNetworkInfo,
                    new Parameter("context", "network"));
        }
    }

    /**
     * Queries the configured "hy_checkbindinfo" endpoint with the current device's peer id and
     * rkey. The reply goes to handlerBandInfo.
     */
    private void getBindInfo() {
        showDialog("查询绑定..");
        NetWorkService.getInstance().send(
                ConfigManager.getInstance().getString(
                        "hy_checkbindinfo", null), "1",
                this.handlerBandInfo, new Parameter("pid", Configs.sCurrentDevice.getPeerid()),
                new Parameter("rkey", ((YoukuRouter) Configs.sCurrentDevice).getRkey()), new Parameter("from", "app"));
    }


    private void showDialog(String message) {
        // Each call replaces the reference, so hideDialog can only dismiss the latest
        // dialog.
        loadingDialog = new LoadingDialogFragment(message);
        loadingDialog.show(getFragmentManager(), "loading");
        // A key press on the dialog marks the flow as interrupted, and every handler checks that
        // flag before acting.
        loadingDialog.setListener(new LoadingDialogFragment.onkeydownListener() {
            @Override
            public void onkedown() {
                isinterrupt = true;
            }
        });
    }

    /**
     * Uses dismiss only while the dialog is showing and the fragment is resumed. Otherwise it uses
     * dismissAllowingStateLoss, which avoids the exception that dismiss throws after state has
     * been saved.
     */
    private void hideDialog() {
        if (loadingDialog != null && loadingDialog.getDialog() != null && loadingDialog.getDialog().isShowing() && loadingDialog.isResumed()) {
            loadingDialog.dismiss();
        } else if (loadingDialog != null) {
            loadingDialog.dismissAllowingStateLoss();
        }
    }
}
