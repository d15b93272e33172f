/*
 * Keeps the app's settings, mostly endpoint addresses and share texts, in one private preferences
 * file named "configs", behind a lazily created single instance. Building the instance seeds a
 * complete default set when the stored schema version is missing or older than the built-in one.
 * checkConfigOnline can later swap the whole set for one pulled from the server. Typed getters and
 * setters work on the same store, so callers read values by the key constants declared below. The
 * static context must be assigned before the first getInstance call.
 */
package com.youku.luyoubao.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import com.youku.luyoubao.network.NetWorkService;
import com.youku.luyoubao.network.Parameter;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigManager {
    /**
     * Must be set, for example from application start-up, before getInstance is first called,
     * because the constructor and getAppVersion read the preferences and package manager through
     * it.
     */
    public static Context context;
    /**
     * Each constant below is both a preference key here and a field name in the server's JSON, so
     * renaming one breaks the createConfig defaults or the online import.
     */
    public static final String CFG_BUY_LYB_URL = "yjb_buy_lyb_url";
    public static final String CFG_APP_USER_REGISTER_URL = "app_user_register_url";
    public static final String CFG_YJB_HOME_URL = "yjb_home_url";
    public static final String CFG_YJB_EXCHANGE_URL = "yjb_exchange_url";
    public static final String CFG_YJB_PLAN_QUIT_URL = "yjb_plan_quit_url";
    public static final String CFG_YJB_PLAN_ADD_URL = "yjb_plan_add_url";
    public static final String CFG_LYB_BIND_URL = "lyb_bind_url";
    public static final String CFG_LYB_USER_AGREEMENT_URL = "lyb_user_agreement_url";
    public static final String CFG_LYB_BUY_URL = "lyb_buy_url";
    public static final String CFG_APP_HELP_URL = "app_help_url";
    public static final String CFG_APP_SHARE_TEXT = "app_share_text";
    /**
     * Holds the schema number of the stored set; createConfig writes the built-in number and the
     * online import writes whatever the server sends.
     */
    public static final String CFG_CONFIG_VERSION = "config_version";
    public static final String CFG_CRASH_TIPS = "crash_tips";
    public static final String CFG_ROUTER_MAC = "router_mac";
    public static final String CFG_SNS_SHARE_TEXT = "sns_share_text";
    public static final String CFG_YOUKU_YJ_WEBSITE_URL = "youku_yj_website_url";
    public static final String YJB_ACCOUNT_BIND="yjb_account_bind";

    public static final String H5_HOME_GET_YJB_BY_TOKEN = "h5_home_get_yjb_by_token";
    public static final String H5_HOME_GET_YJB_BY_AUTHCODE = "h5_home_get_yjb_by_authcod";

    public static final String API_P_GET_SERVER_HOST = "api_p_get_server_host";

    public static final String API_PCDN_CHECK_UPGRADE = "api_pcdn_check_upgrade";
    public static final String API_PCDN_FEEDBACK = "api_pcdn_feedback";
    public static final String API_PCDN_ACC_DATA = "api_pcdn_acc_data";
    public static final String API_LOG_FEEDBACK_QUERY = "api_log_feedback_query";
    public static final String API_LOG_FEEDBACK_UPLOAD =  "api_log_feedback_upload";
    public static final String API_LOG_DATA =  "api_log_data";
    public static final String API_DESKTOP_ANDROID_CONFIG = "api_desktop_android_config";

    public static final String API_DESKTOP_TEST =  "api_desktop_test";
    public static final String API_PCNDSTAT_TEST =  "api_pcndstat_test";
    public static final String API_PCNDAPI_TEST =  "api_pcndapi_test";
    public static final String API_P_TEST =  "api_p_test";

    public static final String API_YUN_SET_NICENAME =  "lyb_set_nicename";
    public static final String API_YUN_SET_MODE =  "lyb_set_mode";

    public static final String PCDN_REPORT_LOG =  "pcdn_report_log";

    public static final String HY_MINING_UPNAME =  "hy_mining_upname";
    public static final String HY_MINING_SET =  "hy_mining_set";
    public static final String HY_GET_DEVICE = "hy_get_device";
    public static final String HY_CHECKBINDINFO = "hy_checkbindinfo";
    public static final String HY_GERCONTRACT = "hy_getcontract";
    public static final String HY_EXCHANGE = "hy_exchange";
    public static final String HY_GETUSERINFO = "hy_getuserinfo";

    public static final String API_YUN_LYB_GETUPSPEED =  "api_yun_lyb_getupspeed";
    public static final String API_YUN_LYB_SETUPSPEED =  "api_yun_lyb_setupspeed";
    public static final String API_YUN_LYB_GETTIMEMAKEMODE =  "api_yun_lyb_gettimemakemode";
    public static final String API_YUN_LYB_SETTIMEMAKEMODE = "api_yun_lyb_settimemakemode";

    public static final String CFG_YJB_PLAN_CHECK_URL = "yjb_plan_check_url";

    /**
     * Assigned once in the constructor; every getter and setter goes through it, so all readers
     * share its in-memory cache.
     */
    private SharedPreferences config;
    private static ConfigManager instance;
    /**
     * Raising this number forces every install with an older stored set to be wiped and reseeded
     * the next time the singleton is built. For example, a stored 20 or a missing key read as -1
     * is below 21, so the defaults are rewritten.
     */
    private static final int CONFIG_CURRENT_VERSION = 21;
    /**
     * Opens the preferences and decides whether seeding is needed. A store equal to or newer than
     * 21, including one written by the server import, is kept as it is.
     */
    private ConfigManager() {
        config = context.getSharedPreferences("configs", Context.MODE_PRIVATE);
        int v = config.getInt(CFG_CONFIG_VERSION, -1);
        if (v < CONFIG_CURRENT_VERSION) createConfig();
    }

    /**
     * Builds the instance on first use only, so the version check and any reset run once per
     * process.
     */
    public static ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    /**
     * The getters return the caller's default when the key is absent; after a reset this happens
     * only for keys createConfig does not write.
     */
    public String getString(String item, String defaultValue) {
        return config.getString(item, defaultValue);
    }

    public boolean getBoolean(String item, boolean defaultValue) {
        return config.getBoolean(item, defaultValue);
    }

    public float getFloat(String item, float defaultValue) {
        return config.getFloat(item, defaultValue);
    }

    public int getInt(String item, int defaultValue) {
        return config.getInt(item, defaultValue);
    }

    public long getLong(String item, long defaultValue) {
        return config.getLong(item, defaultValue);
    }

    /**
     * Each overload writes one key and commits with apply, which updates the in-memory map at once
     * and writes to disk in the background. Later getters therefore see the new value straight
     * away, but a process kill right after may lose it.
     */
    public void setConfig(String item, String value) {
        SharedPreferences.Editor editor = config.edit();
        editor.putString(item, value);
        editor.apply();
    }

    public void setConfig(String item, boolean value) {
        SharedPreferences.Editor editor = config.edit();
        editor.putBoolean(item, value);
        editor.apply();
    }

    public void setConfig(String item, int value) {
        SharedPreferences.Editor editor = config.edit();
        editor.putInt(item, value);
        editor.apply();
    }

    public void setConfig(String item, long value) {
        SharedPreferences.Editor editor = config.edit();
        editor.putLong(item, value);
        editor.apply();
    }

    public void setConfig(String item, float value) {
        SharedPreferences.Editor editor = config.edit();
        editor.putFloat(item, value);
        editor.apply();
    }

    /**
     * Replaces the store with the built-in defaults and stamps the current version, so the
     * constructor will not reseed on later launches.
     */
    private void createConfig() {
        SharedPreferences.Editor editor = config.edit();
        // Clearing first drops keys left over from an older schema along with any values the user
        // set, so only the entries below survive.
        editor.clear();

        editor.putInt(CFG_CONFIG_VERSION, CONFIG_CURRENT_VERSION);
        editor.putString(CFG_SNS_SHARE_TEXT, "优酷路由宝能赚钱，今日又收获积分啦!");
        editor.putString(CFG_CRASH_TIPS, "对不起，我出错啦！ 马上重启");
        editor.putString(CFG_ROUTER_MAC, "54:36:9b");
        // Shared base for most endpoints; the trailing "?" or "&" on many values lets callers
        // append query parameters directly.
        String url = "https://www.node-service.example";
        editor.putString(CFG_YJB_HOME_URL, url + "/pcdn/index.json?");
        editor.putString(CFG_YJB_EXCHANGE_URL, url + "/pcdn/exchange.html");
        editor.putString(CFG_YJB_PLAN_QUIT_URL, url + "/income/quit.json?");
        editor.putString(CFG_YJB_PLAN_ADD_URL, url + "/incomes/join.json?fromwhere=1&");
        editor.putString(CFG_LYB_BIND_URL, url + "/device/bind?from=android");
        editor.putString(CFG_BUY_LYB_URL, "http://buy.youku.com/m/");
        editor.putString(CFG_YOUKU_YJ_WEBSITE_URL, "http://yj.youku.com/goods/lyb_bai");
        editor.putString(CFG_APP_HELP_URL, "http://lyb.youku.com/app/help");
        editor.putString(CFG_APP_SHARE_TEXT, "我正在使用优酷土豆路由宝APP，远程管理更方便，赚积分兑好礼，还有更多实用功能，你也快来试试吧：http://lyb.youku.com/app/download");
        editor.putString(CFG_LYB_USER_AGREEMENT_URL, "http://pcdnapi.youku.com/pcdn/h5entry/aggree");
        editor.putString(CFG_APP_USER_REGISTER_URL, "http://www.youku.com/user/signup/");
        editor.putString(H5_HOME_GET_YJB_BY_TOKEN,  url + "/app/user/index?from=android&token=");
        editor.putString(H5_HOME_GET_YJB_BY_AUTHCODE, url+"/app/user/index?");
        editor.putString(API_P_GET_SERVER_HOST, "http://p.youku.com/y/is/join?ctype=10&");
        editor.putString(API_PCDN_CHECK_UPGRADE,  "http://pns.alicdn.com/assist/version/app?");
        editor.putString(API_PCDN_FEEDBACK, "http://pcdnapi.youku.com/assist/system/feedback?");
        editor.putString(API_PCDN_ACC_DATA, "http://pcdnapi.youku.com/pcdn/peer/yktacc_weekly?");
        editor.putString(API_LOG_FEEDBACK_QUERY, "http://s.p.youku.com/iku/log/feedback-query.php?");
        editor.putString(API_LOG_FEEDBACK_UPLOAD, "http://pcdnstat.youku.com/pcdn/dump.php?");
        editor.putString(API_LOG_DATA, "http://s.p.youku.com/iku/log/acc");
        editor.putString(API_DESKTOP_ANDROID_CONFIG, "http://desktop.youku.com/assistant/config_android.php?");
        editor.putString(API_DESKTOP_TEST, "http://desktop.youku.com/test?f=app&");
        editor.putString(API_PCNDSTAT_TEST, "http://pcdnstat.youku.com/test?f=app&");
        editor.putString(API_PCNDAPI_TEST, "http://pcdnapi.youku.com/test?f=app&");
        editor.putString(API_P_TEST, "http://p.youku.com/test?f=app&");
        editor.putString(API_YUN_LYB_GETUPSPEED, url+"/user/get_network?");
        editor.putString(API_YUN_LYB_SETUPSPEED, "https://yun.youku.com/user/set_network?");
        editor.putString(API_YUN_LYB_GETTIMEMAKEMODE, "https://yun.youku.com/user/get_netmodel_autoadjust?");
        editor.putString(API_YUN_LYB_SETTIMEMAKEMODE, "https://yun.youku.com/user/set_app_netmodel_autoadjust?");

        editor.putString(CFG_YJB_PLAN_CHECK_URL,  url+"/user/get_contract_page?");
        editor.putString(CFG_LYB_BUY_URL, "http://buy.youku.com/m/?hmsr=1104android&hmpl=&hmcu=&hmkw=&hmci=");
        editor.putString(API_YUN_SET_NICENAME, url + "/api/device/nickName/update.json?");
        editor.putString(API_YUN_SET_MODE, url + "/user/set_mode_page?");
        editor.putString(PCDN_REPORT_LOG, "http://pss.alicdn.com/iku/log/acc");
        editor.putString(HY_MINING_UPNAME, url + "/api/device/nickName/update.json?");
        editor.putString(HY_MINING_SET, url + "/api/device/oreMachine/manage?");
        editor.putString(HY_GET_DEVICE, url+"/api/user/devices/list?");
        editor.putString(HY_CHECKBINDINFO, url+"/api/user/device.json?");
        editor.putString(HY_GERCONTRACT, url+"/income/contract.json?");
        editor.putString(HY_EXCHANGE, url+"/mall?");
        editor.putString(HY_GETUSERINFO, url+"/api/user/token/login.json?");
        editor.putString(YJB_ACCOUNT_BIND, "https://yjb.youku.com/youku/account/update/page?upgradeSource=android");
        // Asynchronous, so the defaults are already visible in memory when the constructor
        // returns.
        editor.apply();
    }

    /**
     * Asks the server for a newer set, sending the stored config version and the app version code.
     * The reply is handled on the Handler's thread. The endpoint comes from the store itself, so
     * it is only as current as the last reset or import.
     */
    public void checkConfigOnline() {
        // The no-argument Handler binds to the calling thread's Looper, so this method has to be
        // called from a thread that has one, such as the main thread.
        Handler checkConfigOnlineHandler = new Handler(){
            public void handleMessage(Message msg) {
                if (msg.obj != null){
                    try {
                        JSONObject jo = new JSONObject(msg.obj.toString());
                        // Any other result value leaves the stored set untouched.
                        if (jo.getInt("result") == 1){
                            SharedPreferences.Editor editor = config.edit();
                            // Every key is cleared before the reply is copied in. If any expected
                            // field is missing, getString throws JSONException before apply runs,
                            // so the pending edit is dropped and the old set stays whole.
                            editor.clear();
                            // The server's version is stored as it comes. If it is below
                            // CONFIG_CURRENT_VERSION, the next process start resets everything to
                            // the built-in defaults.
                            editor.putInt(CFG_CONFIG_VERSION, jo.getInt(CFG_CONFIG_VERSION));
                            editor.putString(CFG_SNS_SHARE_TEXT, jo.getString(CFG_SNS_SHARE_TEXT));
                            editor.putString(CFG_CRASH_TIPS, jo.getString(CFG_CRASH_TIPS));
                            editor.putString(CFG_ROUTER_MAC, jo.getString(CFG_ROUTER_MAC));
                            editor.putString(CFG_YJB_HOME_URL, jo.getString(CFG_YJB_HOME_URL));
                            editor.putString(CFG_YJB_PLAN_QUIT_URL, jo.getString(CFG_YJB_PLAN_QUIT_URL));
                            editor.putString(CFG_YJB_PLAN_ADD_URL, jo.getString(CFG_YJB_PLAN_ADD_URL));
                            editor.putString(CFG_LYB_BIND_URL, jo.getString(CFG_LYB_BIND_URL));
                            editor.putString(CFG_APP_SHARE_TEXT, jo.getString(CFG_APP_SHARE_TEXT));
                            editor.putString(CFG_LYB_USER_AGREEMENT_URL, jo.getString(CFG_LYB_USER_AGREEMENT_URL));
                            editor.putString(CFG_APP_USER_REGISTER_URL, jo.getString(CFG_APP_USER_REGISTER_URL));
                            editor.putString(CFG_BUY_LYB_URL, jo.getString(CFG_BUY_LYB_URL));
                            editor.putString(CFG_YOUKU_YJ_WEBSITE_URL, jo.getString(CFG_YOUKU_YJ_WEBSITE_URL));
                            editor.putString(CFG_APP_HELP_URL, jo.getString(CFG_APP_HELP_URL));
                            editor.putString(CFG_YJB_EXCHANGE_URL, jo.getString(CFG_YJB_EXCHANGE_URL));

                            editor.putString(H5_HOME_GET_YJB_BY_TOKEN, jo.getString(H5_HOME_GET_YJB_BY_TOKEN));
                            editor.putString(H5_HOME_GET_YJB_BY_AUTHCODE, jo.getString(H5_HOME_GET_YJB_BY_AUTHCODE));
                            editor.putString(API_P_GET_SERVER_HOST,jo.getString(API_P_GET_SERVER_HOST));

                            editor.putString(API_PCDN_CHECK_UPGRADE, jo.getString(API_PCDN_CHECK_UPGRADE));
                            editor.putString(API_PCDN_FEEDBACK, jo.getString(API_PCDN_FEEDBACK));
                            editor.putString(API_PCDN_ACC_DATA, jo.getString(API_PCDN_ACC_DATA));
                            editor.putString(API_LOG_FEEDBACK_QUERY, jo.getString(API_LOG_FEEDBACK_QUERY));
                            editor.putString(API_LOG_FEEDBACK_UPLOAD, jo.getString(API_LOG_FEEDBACK_UPLOAD));
                            editor.putString(API_LOG_DATA, jo.getString(API_LOG_DATA));
                            editor.putString(API_DESKTOP_ANDROID_CONFIG, jo.getString(API_DESKTOP_ANDROID_CONFIG));
                            editor.putString(API_DESKTOP_TEST, jo.getString(API_DESKTOP_TEST));
                            editor.putString(API_PCNDSTAT_TEST, jo.getString(API_PCNDSTAT_TEST));
                            editor.putString(API_PCNDAPI_TEST, jo.getString(API_PCNDAPI_TEST));
                            editor.putString(API_P_TEST, jo.getString(API_P_TEST));
                            editor.putString(API_YUN_LYB_GETUPSPEED, jo.getString(API_YUN_LYB_GETUPSPEED));
                            editor.putString(API_YUN_LYB_SETUPSPEED, jo.getString(API_YUN_LYB_SETUPSPEED));
                            editor.putString(API_YUN_LYB_GETTIMEMAKEMODE, jo.getString(API_YUN_LYB_GETTIMEMAKEMODE));
                            editor.putString(API_YUN_LYB_SETTIMEMAKEMODE, jo.getString(API_YUN_LYB_SETTIMEMAKEMODE));
                            editor.putString(CFG_YJB_PLAN_CHECK_URL, jo.getString(CFG_YJB_PLAN_CHECK_URL));
                            editor.putString(CFG_LYB_BUY_URL, jo.getString(CFG_LYB_BUY_URL));
                            editor.putString(API_YUN_SET_NICENAME, jo.getString(API_YUN_SET_NICENAME));
                            editor.putString(API_YUN_SET_MODE, jo.getString(API_YUN_SET_MODE));
                            editor.putString(PCDN_REPORT_LOG, jo.getString(PCDN_REPORT_LOG));
                            editor.putString(HY_MINING_UPNAME, jo.getString(HY_MINING_UPNAME));
                            editor.putString(HY_MINING_SET, jo.getString(HY_MINING_SET));
                            editor.putString(HY_GET_DEVICE, jo.getString(HY_GET_DEVICE));
                            editor.putString(HY_CHECKBINDINFO, jo.getString(HY_CHECKBINDINFO));
                            editor.putString(HY_GERCONTRACT, jo.getString(HY_GERCONTRACT));
                            editor.putString(HY_EXCHANGE, jo.getString(HY_EXCHANGE));
                            editor.putString(HY_GETUSERINFO, jo.getString(HY_GETUSERINFO));

                            editor.putString(YJB_ACCOUNT_BIND, jo.getString(YJB_ACCOUNT_BIND));
                            editor.apply();
                        }
                    } catch (JSONException e) {
                        // A malformed reply, or one missing a field, is only logged; the method
                        // reports no failure to its caller.
                        e.printStackTrace();
                    }
                }
            }

        };
        // Sent with the current stored version so the server can tell whether it has anything
        // newer, plus the app version from getAppVersion.
        NetWorkService.getInstance().send(
                getString(API_DESKTOP_ANDROID_CONFIG, null),
                "1",
                checkConfigOnlineHandler,
                new Parameter("configver", getInt(CFG_CONFIG_VERSION, -1)),
                new Parameter("appver", getAppVersion()));
    }

    /**
     * Reads this package's version code from the platform. It returns 0 when the package lookup
     * fails, so the server then sees appver 0.
     */
    private int getAppVersion() {
        int code = 0;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            code = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return code;
    }
}
