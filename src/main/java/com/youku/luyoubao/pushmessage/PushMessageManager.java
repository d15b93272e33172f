/*
 * Handles push-service traffic in both directions. It registers the device with the push service,
 * reports when a message is received and when it is activated, and turns an incoming push message
 * into a started activity. Each of the three public report methods starts a new thread running one
 * of the inner Runnables. Each Runnable builds a request from the static token, a fixed pid, the
 * shortened app version and the trimmed device guid, signs it with an MD5 digest and only logs the
 * HTTP outcome. executePushMessage reads op and cmd from the message JSON and passes the message
 * to one private launcher, which starts an activity with FLAG_ACTIVITY_NEW_TASK.
 */
package com.youku.luyoubao.pushmessage;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.youku.assistant.R;
import com.youku.luyoubao.UpgradeActivity;
import com.youku.luyoubao.manager.ConfigManager;
import com.youku.luyoubao.manager.SystemManager;
import com.youku.luyoubao.network.SecurityUtil;
import com.youku.luyoubao.preventrubnet.PreventActivity;
import com.youku.luyoubao.router.activity.MyRouterListActivity;
import com.youku.luyoubao.speedmeter.SpeedMeterActivity;
import com.youku.luyoubao.wifianalyze.WifiAnalyzeActivity;
import com.youku.luyoubao.youcoin.YouCoinWebActivity;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lazily created singleton. The cached version and guid live on the one instance, so every request
 * from it reuses the same values.
 */
public class PushMessageManager {

    private final static String TAG = "PushMessage";

    /**
     * Sent as the pid parameter and included in every sign digest, so changing it changes every
     * signature.
     */
    private final static String pushPid = "YOUR_PUSH_PID";

    /**
     * Public and static so other code can set the token before any request runs. If it is still
     * null, StringBuffer appends the text null into the body, the URL and the digest input.
     */
    public static String pushToken = null;

    private static PushMessageManager instance = null;

    /**
     * Filled on first use by getappverison and reused afterwards.
     */
    private String pushappversion = null;

    /**
     * Filled on first use by getpushguid and reused afterwards.
     */
    private String pushguid = null;

    private PushMessageManager() {

    }

    /**
     * Creates the instance on the first call and returns the same object on every later call.
     */
    public static PushMessageManager getInstance() {
        if (instance == null) {
            instance = new PushMessageManager();
        }
        return instance;
    }

    /**
     * 向推送服务提交设备信息收集申请
     */
    public void pushCollectAPI() {
    	// Each call runs on a fresh thread, so the caller never waits on the network. The delay of
    	// 0 skips the sleep in run.
    	new Thread(new PushCollectRunable(0)).start();

    }

    /**
     * 接收反馈
     */
    public void pushFeedbackRecvAPI(String mid) {
    	new Thread(new PushFeedbackRecvRunable(0, mid)).start();
    }

    /**
     * 激活反馈
     */
    public void pushFeedbackActiveAPI(String mid) {
    	new Thread(new PushFeedbackActiveRunable(0, mid)).start();
    }

    /*
     * 向推送服务申请PushCollect
     */
    class PushCollectRunable implements Runnable {
        /**
         * Milliseconds to sleep before sending. A value of 0 or below sends at once.
         */
        private int delay = 0;

        public PushCollectRunable(int delay) {
            this.delay = delay;
        }

        @Override
        public void run() {
            HttpURLConnection connection = null;
            DataOutputStream outputStream = null;
            BufferedReader reader = null;
            try {
                if (delay > 0) {
                    Thread.sleep(delay);
                }
                // Form-encoded body holding the token, the fixed app, pid, platform, action,
                // payload_type and qos values, and the version and guid from the cached helpers.
                StringBuffer sendString = new StringBuffer();
                sendString.append("token=");
                sendString.append(pushToken);
                sendString.append("&app=17&pid=" + pushPid + "&platform=3&version=");
                sendString.append(getappverison());
                sendString.append("&guid=");
                sendString.append(getpushguid());
                sendString.append("&action=1&payload_type=1,3&qos=1&sign=");
                // The sign is the MD5 of pid, version and token joined by ampersands, for example
                // pid&3.2&token for version 3.2. The receiving side has to hash the same fields in
                // the same order.
                sendString.append(SecurityUtil.MD5(pushPid + "&" + getappverison() + "&" + pushToken));
                // The body is encoded once up front so Content-Length below is the exact UTF-8
                // byte count. That count differs from the character count when any field holds
                // multibyte characters.
                byte[] sendContent = sendString.toString().getBytes(
                        "utf-8");
                URL getUrl = new URL(
                        "http://push-api.example/collect-api/v1/guid_devices");
                connection = (HttpURLConnection) getUrl.openConnection();
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setUseCaches(false);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Connection", "Keep-Alive");
                connection.setRequestProperty("Charset", "UTF-8");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setRequestProperty("Content-Length", String.valueOf(sendContent.length));
                connection.setRequestProperty("User-Agent", "luyoubao");
                outputStream = new DataOutputStream(
                        connection.getOutputStream());
                outputStream.write(sendContent);
                outputStream.flush();
                // Only a 200 reply has its body read, line by line into the debug log. Any other
                // status logs a single failure line.
                if (connection.getResponseCode() == 200) {
                    reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    for (String line = reader.readLine(); line != null; line = reader
                            .readLine()) {
                        Log.d(TAG, line);
                    }
                } else {
                    Log.d(TAG, "PushCollect API Failed");
                }
            } catch (Exception e) {
                // Any failure here is logged and the thread ends without retrying. This covers an
                // interrupted sleep, a bad URL or an I/O error.
                Log.e("Crash", "push collect", e);
            } finally {
                // Streams and the connection are released in the finally block whether or not the
                // request succeeded.
                try {
                    if (outputStream != null) {
                        outputStream.close();
                    }
                    if (reader != null) {
                        reader.close();
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /*
     * 反馈通知已经接收
     */
    class PushFeedbackRecvRunable implements Runnable {
        /**
         * Uses the same delay rule as the collect task. mid is the message id, placed in the URL
         * path and at the front of the digest input.
         */
        private int delay = 0;
        private String mid = null;

        public PushFeedbackRecvRunable(int delay, String mid) {
            this.delay = delay;
            this.mid = mid;
        }

        @Override
        public void run() {
            HttpURLConnection connection = null;
            try {
                if (delay > 0) {
                    Thread.sleep(delay);
                }
                StringBuffer sendString = new StringBuffer();
                // Unlike collect, all data goes in the query string of a GET. The message id is
                // the last path segment, followed by pid, app, platform, version, guid, token and
                // sign.
                sendString.append("http://push-api.example/feedback/recv/");
                sendString.append(mid);
                sendString.append("?pid=");
                sendString.append(pushPid);
                sendString.append("&app=17&platform=3&ver=");
                sendString.append(getappverison());
                sendString.append("&guid=");
                sendString.append(getpushguid());
                sendString.append("&token=");
                sendString.append(pushToken);
                sendString.append("&sign=");
                // Signing here puts mid first, as in mid&pid&version&token, so each message id
                // gives its own digest input.
                sendString.append(SecurityUtil.MD5(mid + "&" + pushPid + "&" + getappverison() + "&" + pushToken));
                URL getUrl = new URL(sendString.toString());
                connection = (HttpURLConnection) getUrl.openConnection();
                connection.setDoInput(true);
                // No body is written for this GET, so output is turned off.
                connection.setDoOutput(false);
                connection.setUseCaches(false);
                connection.setRequestMethod("GET");
                connection.setRequestProperty("Connection", "Keep-Alive");
                connection.setRequestProperty("Charset", "UTF-8");
                connection.setRequestProperty("User-Agent", "luyoubao");
                // Only 204 counts as success. Any other code, including 200, is just logged as a
                // number.
                if (connection.getResponseCode() == 204) {
                    Log.d(TAG, "push feedbackrev success!");

                } else {
                    Log.d(TAG, "" + connection.getResponseCode());
                }
            } catch (Exception e) {
                Log.e("Crash", "push feedback", e);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }

    /*
     * 反馈通知已经激活
     */
    class PushFeedbackActiveRunable implements Runnable {
        private int delay = 0;
        private String mid = null;

        public PushFeedbackActiveRunable(int delay, String mid) {
            this.delay = delay;
            this.mid = mid;
        }

        @Override
        public void run() {
            HttpURLConnection connection = null;
            try {
                if (delay > 0) {
                    Thread.sleep(delay);
                }
                StringBuffer sendString = new StringBuffer();
                // Same request shape and signing as the receipt task, except the path segment is
                // active instead of recv.
                sendString.append("http://push-api.example/feedback/active/");
                sendString.append(mid);
                sendString.append("?pid=");
                sendString.append(pushPid);
                sendString.append("&app=17&platform=3&ver=");
                sendString.append(getappverison());
                sendString.append("&guid=");
                sendString.append(getpushguid());
                sendString.append("&token=");
                sendString.append(pushToken);
                sendString.append("&sign=");
                sendString.append(SecurityUtil.MD5(mid + "&" + pushPid + "&" + getappverison() + "&" + pushToken));
                URL getUrl = new URL(sendString.toString());
                connection = (HttpURLConnection) getUrl.openConnection();
                connection.setDoInput(true);
                connection.setDoOutput(false);
                connection.setUseCaches(false);
                connection.setRequestMethod("GET");
                connection.setRequestProperty("Connection", "Keep-Alive");
                connection.setRequestProperty("Charset", "UTF-8");
                connection.setRequestProperty("User-Agent", "luyoubao");
                // The status is read once and kept, because it is both compared and logged.
                int result = connection.getResponseCode();
                if (result == 204) {
                    Log.d(TAG, "push feedbackact success!");
                } else {
                    Log.d(TAG, "" + result);
                }
            } catch (Exception e) {
                Log.e("Crash", "push feedback", e);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }

    /**
     * Drops the last dot and everything after it from the app version name, so 3.2.1 becomes 3.2
     * and 3.2 becomes 3. The name needs at least one dot, because lastIndexOf returns -1 without
     * one and substring then throws. The result is computed on the first call only.
     */
    private String getappverison() {
        if (pushappversion == null) {
            pushappversion = SystemManager.getInstance().app_version_name;
            pushappversion = pushappversion.substring(0,
                    pushappversion.lastIndexOf("."));
        }
        return pushappversion;
    }

    /**
     * Uses the peer value with its first eight characters removed, so a 20-character peer gives
     * its last 12. The result is cached after the first call.
     */
    private String getpushguid() {
        if (pushguid == null) {
            pushguid = SystemManager.getInstance().peer;
            pushguid = pushguid.substring(8);
        }
        return pushguid;
    }

    /**
     * Dispatch needs both op and cmd. A missing key or wrong type throws JSONException, which is
     * printed, and nothing is launched. Any combination not listed below falls through and does
     * nothing.
     */
    public void executePushMessage(Context conetext, JSONObject message) {
        try {
            int op = message.getInt("op");
            String cmd = message.getString("cmd");
            // Op 0 opens an in-app screen named by cmd, op 1 opens a URL from the payload, and op
            // 3 starts the upgrade screen.
            if (op == 0 && "youcoinhome".equals(cmd)) {
                if (SystemManager.getInstance().getLoginStatue()) {
                    getYouCoinHomeWebIntent(conetext, message);
                } else {
                    // Without a login the page is not opened. Instead a login is started and the
                    // full message text is stored via setFrom under this class's name.
                    SystemManager.getInstance().havanaLogin();
                    SystemManager.setFrom("PushMessageManager", message.toString());
                }
            } else if (op == 0 && "youcoinexchange".equals(cmd)) {
                if (SystemManager.getInstance().getLoginStatue()) {
                    getYouCoinExchangeWebIntent(conetext, message);
                } else {
                    SystemManager.getInstance().havanaLogin();
                    SystemManager.setFrom("PushMessageManager", message.toString());
                }
            } else if (op == 0 && "speedtest".equals(cmd)) {
                getSpeedMeterActivityIntent(conetext, message);
            } else if (op == 0 && "wifianalyze".equals(cmd)) {
                getWifiAnalyzeActivityIntent(conetext, message);
            } else if (op == 0 && "routerlist".equals(cmd)) {
                getRouterListActivityIntent(conetext, message);
            } else if (op == 0 && "prevent".equals(cmd)) {
                getPreventActivityIntent(conetext, message);
            } else if (op == 1 && "app".equals(cmd)) {
                getYouCoinWebIntent(conetext, message);
            } else if (op == 1 && "browser".equals(cmd)) {
                getBrowserIntent(conetext, message);
            } else if (op == 3) {
                getAppUpgradeIntent(conetext, message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The payload must carry versionname, apkurl and upgradeinfo. If any of them is missing, the
     * JSONException is thrown before startActivity, so no screen opens.
     */
    private void getAppUpgradeIntent(Context context, JSONObject payload) {
        try {
            Intent intent = new Intent(context, UpgradeActivity.class);
            // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is
            // not an activity, and the given context may be one.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("version_name", payload.getString("versionname"));
            intent.putExtra("download_apk_url", payload.getString("apkurl"));
            intent.putExtra("upgrade_des", payload.getString("upgradeinfo"));
            context.startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void getYouCoinHomeWebIntent(Context context, JSONObject payload) {
        Intent intent = new Intent(context, YouCoinWebActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The yjb_home_url setting falls back to the string resource, and account= is appended
        // directly. So the base value must already end where a query parameter can follow, such as
        // with ? or &. This reads the user's account, which executePushMessage checks for a login
        // before calling.
        intent.putExtra("url", ConfigManager.getInstance()
                .getString("yjb_home_url",
                        context.getString(R.string.you_coin_web_address))
                + "account=" + SystemManager.getInstance().user.getAccount());
        context.startActivity(intent);
    }

    private void getYouCoinExchangeWebIntent(Context context, JSONObject payload) {
        Intent intent = new Intent(context, YouCoinWebActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // No default is given, so if hy_exchange is unset the url extra is null.
        intent.putExtra("url", ConfigManager.getInstance().getString("hy_exchange", null));
        context.startActivity(intent);
    }

    private void getWifiAnalyzeActivityIntent(Context context, JSONObject payload) {
        // This launcher and the other plain screen launchers never read the payload.
        Intent intent = new Intent(context, WifiAnalyzeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void getRouterListActivityIntent(Context context, JSONObject payload) {
        Intent intent = new Intent(context, MyRouterListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void getPreventActivityIntent(Context context, JSONObject payload) {
        Intent intent = new Intent(context, PreventActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void getSpeedMeterActivityIntent(Context context, JSONObject payload) {
        Intent intent = new Intent(context, SpeedMeterActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    /**
     * Opens the payload's url inside the app's own web activity rather than an outside browser.
     */
    private void getYouCoinWebIntent(Context context, JSONObject payload) {
        try {
            Intent intent = new Intent(context, YouCoinWebActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("url", payload.getString("url"));
            context.startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void getBrowserIntent(Context context, JSONObject payload) {
        try {
            // The url is handed to whatever app handles ACTION_VIEW for it. A missing url key is
            // caught and nothing opens.
            Intent actionView = new Intent(Intent.ACTION_VIEW, Uri.parse(payload.getString("url")));
            actionView.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(actionView);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
