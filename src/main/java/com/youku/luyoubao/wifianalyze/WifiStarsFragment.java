/*
 * Shows a Wi-Fi channel assessment for 2.4G and 5G, recommends the least crowded channels and lets
 * the user move the connected router to another channel. A "wifi.search" broadcast drives each
 * refresh: the receiver recomputes the recommended channels, reloads the connected router's
 * details through initData and then redraws whichever band tab isShow5g selects. The
 * change-channel button fetches the router's current channel through handlerNetworkInfo, shows a
 * picker that answers on channelHandler, and the set request's result goes through handler to the
 * host activity as a ResultListener. If no router session exists, loginRouter opens a login screen
 * whose result re-enters the same flow through onActivityResult.
 */
package com.youku.luyoubao.wifianalyze;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.youku.assistant.R;
import com.youku.luyoubao.base.Configs;
import com.youku.luyoubao.common.Alert;
import com.youku.luyoubao.manager.ConfigManager;
import com.youku.luyoubao.manager.NetManager;
import com.youku.luyoubao.model.YoukuRouter;
import com.youku.luyoubao.network.NetWorkService;
import com.youku.luyoubao.network.Parameter;
import com.youku.luyoubao.router.RouterListUtil;
import com.youku.luyoubao.router.activity.RouterFirstLogin;
import com.youku.luyoubao.router.activity.RouterLoginActivity;
import com.youku.luyoubao.view.BaseFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class WifiStarsFragment extends BaseFragment implements View.OnClickListener {

    private RouterListUtil mRouterUtil = null;

    private TextView goodChannel;

    private Button changeChannel;

    private TextView connWifiType;

    private TextView starChannel;

    private TextView channelState;

    private TextView starSsid;

    private TextView starSpeed;

    private String goodChanel24g;

    private String goodChanel5g;

    private TextView btn24g;

    private TextView btn5g;

    private TextView nomessage;

    private WifiBroadcastReceiver broadCast;

    private ListView listView24g;

    private ListView listView5g;

    private NetManager netManager;

    private WiFiDeviceManager mWifiDevManager;

    private View clickView;

    private boolean isShow5g;

    private int connectWifi;

    /**
     * Set on the first initData that finds the router, so only that pass picks the starting tab
     * from the router's band; later broadcasts keep the tab the user chose.
     */
    private boolean isfirstRegerster;

    /**
     * Picker entries for 2.4G; index 0 is the automatic option and index n stands for channel n.
     */
    String[] channels = { "自动", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10",
            "11", "12", "13" };

    /**
     * Picker entries for 5G; a text entry sits between 165 and 36, so positions here do not follow
     * one arithmetic step.
     */
    String[] channels5g = { "自动", "149", "153", "157", "161", "165",
            "以下信道可能造成部分老机型无法连接", "36", "40", "44", "48", "52", "56", "60", "64" };

    /**
     * Shared by initData, handlerNetworkInfo and channelHandler; it holds the most recently known
     * or chosen channel and is passed to the picker as the current selection.
     */
    private int channelValuse = 0;

    /**
     * Empty until onCreateView fills it from the "router_mac" setting, so isYouKuRouter matches
     * nothing before that.
     */
    private String[] macHeaders = new String[] {};

    private ProgressDialog mProgressDialog = null;

    private ResultListener listener;

    /**
     * Blocks repeated clicks: cleared before the info request and set again only when
     * handlerNetworkInfo runs, so a second tap while the request is pending does nothing.
     */
    private Boolean isRunning = true;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Needs the host activity to hold a title_label view, or the cast result is null and
        // setText throws.
        if (isVisibleToUser) {
            TextView label = (TextView) getActivity().findViewById(
                    R.id.title_label);
            label.setText("信道评估");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wifi_star_layout, null, false);
        mWifiDevManager = WiFiDeviceManager.getInstance();
        String macHeader = ConfigManager.getInstance().getString("router_mac",
                "54:36:9b");
        // A comma-separated setting gives several accepted prefixes; the default gives one.
        macHeaders = macHeader.split(",");
        starSsid = (TextView) view.findViewById(R.id.star_ssid_name);
        starChannel = (TextView) view.findViewById(R.id.star_wifi_channel);
        starSpeed = (TextView) view.findViewById(R.id.star_wifi_speed);
        channelState = (TextView) view
                .findViewById(R.id.star_wifi_channel_state);
        goodChannel = (TextView) view.findViewById(R.id.star_good_channel);
        connWifiType = (TextView) view.findViewById(R.id.star_wifi_type);
        changeChannel = (Button) view.findViewById(R.id.change_channel);
        btn24g = (TextView) view.findViewById(R.id.button24g);
        btn5g = (TextView) view.findViewById(R.id.button5g);
        btn24g.setOnClickListener(this);
        btn5g.setOnClickListener(this);
        nomessage = (TextView) view.findViewById(R.id.nomessage);
        mRouterUtil = new RouterListUtil(getActivity());
        broadCast = new WifiBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("wifi.search");
        // Paired with unregisterReceiver in onDestroyView; each created view registers exactly one
        // receiver.
        getActivity().registerReceiver(broadCast, filter);
        netManager = new NetManager(getActivity());

        listView24g = (ListView) view.findViewById(R.id.wifi_stars_list);
        // Both adapters receive the arrays held by the singleton manager, which is how later scans
        // reach the lists without re-creating adapters.
        WifiStarsAdapter listAdapter = new WifiStarsAdapter(getActivity(),
                mWifiDevManager.getWifiChannelList(), listView24g, 24);
        mWifiDevManager.setWifiStarsAdapter(listAdapter);
        listView24g.setAdapter(listAdapter);
        listView5g = (ListView) view.findViewById(R.id.wifi_stars_list5g);

        WifiStarsAdapter listAdapter5g = new WifiStarsAdapter(getActivity(),
                mWifiDevManager.getWifiChannelList5g(), listView5g, 5);
        mWifiDevManager.setWifiStarsAdapter5g(listAdapter5g);
        listView5g.setAdapter(listAdapter5g);
        changeChannel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clickView = v;
                // With a device and key present the picker flow starts only if no request is
                // pending; with either missing the user is sent to log in instead; with a session
                // but a pending request the click is ignored.
                if (Configs.sCurrentDevice != null
                        && Configs.sCurrentDevice.getKey() != null
                        && isRunning) {
                    isRunning = false;
                    getNetworkInfo();
                } else if (Configs.sCurrentDevice == null
                        || Configs.sCurrentDevice.getKey() == null) {
                    loginRouter();
                }

            }
        });
        initData();
        return view;
    }

    /**
     * Works only when the connected BSSID maps to a router from the scan list; if no router is
     * found nothing happens and no message is shown.
     */
    private void loginRouter() {
        YoukuRouter youkuRouter = (YoukuRouter) mWifiDevManager
                .getRouterByBssid(netManager.getWifiBSSID());
        if (youkuRouter != null) {
            String hostAddress = mRouterUtil.getWifiIP(getActivity());
            if (isYouKuRouter(youkuRouter.getBssid())) {
                // Points the router at the phone's Wi-Fi IP and makes it the current device before
                // either login screen opens, so those screens work on this router.
                youkuRouter.setHost(hostAddress);
                Configs.sCurrentDevice = youkuRouter;
                Intent intent = new Intent();
                // A device of type 2 goes to first-time setup and this activity closes; any other
                // type logs in for a result with request code 1.
                if (youkuRouter.getDevType() == 2) {
                    intent.setClass(getActivity(), RouterFirstLogin.class);
                    startActivity(intent);
                    getActivity().finish();
                } else {
                    intent.putExtra("wifi_analyze", false);
                    intent.setClass(getActivity(), RouterLoginActivity.class);
                    startActivityForResult(intent, 1);
                }
            } else {
                showAlert("", "请登录该路由器，切换到推荐信道，可以提高网速。");
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case 1:
            // Result code 5 from the login screen means the session is ready, so the picker flow
            // resumes without a second tap.
            if (resultCode == 5) {
                getNetworkInfo();
            }
            break;

        default:
            break;
        }
    }

    /**
     * 获取路由器信息
     */
    private void getNetworkInfo() {
        // The reply arrives on handlerNetworkInfo; asking for the "network" context is what
        // returns the wifi and wifi_5G blocks read there.
        NetWorkService.getInstance().sendToLYB(Configs.sCurrentDevice,
                "router.get.info", handlerNetworkInfo,
                new Parameter("context", "network"));
        Alert.sendTask(getActivity());
    }

    @Override
    public void showTask(Context context) {
        // Keeps a single dialog; a call while one exists does nothing.
        if (mProgressDialog == null) {
            ProgressDialog pDlg = new ProgressDialog(context);
            pDlg.setMessage("正在进行网络连接...");
            pDlg.setCancelable(true);
            pDlg.setIndeterminate(true);
            mProgressDialog = pDlg;
            mProgressDialog.show();
        }
    }

    @Override
    public void hideProcess() {
        // The field is cleared before dismissing so the next showTask builds a fresh dialog even
        // if this one was already gone.
        ProgressDialog dlg = mProgressDialog;
        mProgressDialog = null;
        if (dlg != null && dlg.isShowing()) {
            dlg.dismiss();
        }
    }

    public void showAlert(String title, String text) {
        try {
            View toastView = View
                    .inflate(getActivity(), R.layout.dialog_lay, null);
            TextView titleMsg = (TextView) toastView
                    .findViewById(R.id.title_msg);
            TextView message = (TextView) toastView
                    .findViewById(R.id.dialog_msg);
            titleMsg.setText(title);
            LinearLayout dialogTitle = (LinearLayout) toastView
                    .findViewById(R.id.dialog_title);
            // The title row is hidden, so the title argument is set but never seen; only the
            // message text shows.
            dialogTitle.setVisibility(View.GONE);
            message.setText(text);
            new AlertDialog.Builder((Context) getActivity())
                    .setView(toastView)
                    .setNegativeButton("我知道了",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                }
                            }).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更改路由器信道
     */
    private Handler channelHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // The picker sends the chosen channel in what and the band in arg1; arg1 of 5 writes
            // to the "wifi_5G" block, any other value to "wifi".
            channelValuse = msg.what;
            int type = msg.arg1;
            JSONObject joValue = new JSONObject();
            try {
                // The channel is sent as a string under the key "wifi_channal"; the reply is
                // handled by handler, which passes the result code on to the activity.
                joValue.put("wifi_channal", channelValuse + "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            NetWorkService.getInstance().sendToLYB(Configs.sCurrentDevice,
                    "router.set.info", handler,
                    new Parameter(type == 5 ? "wifi_5G" : "wifi", joValue));
        }
    };

    /**
     * 判断当前路由器是否是优酷路由器Mac地址
     * 
     * @param value
     * @return boolean
     */
    private boolean isYouKuRouter(String value) {
        boolean rs = false;
        // Only the BSSID is lower-cased, so prefixes from the setting match only if they are
        // already lower case; indexOf(...) == 0 makes this a starts-with test, e.g. "AB:CD:EF:01"
        // becomes "ab:cd:ef:01" and matches a prefix "ab:cd".
        String s = value.toLowerCase();
        for (int i = 0; i < macHeaders.length; i++) {
            if (s.indexOf(macHeaders[i]) == 0) {
                rs = true;
                break;
            }
        }
        return rs;
    }

    /**
     * 读取数据
     */
    private void initData() {
        // A speed of -1 hides the band label and the change button; any other value shows the
        // speed in Mbps.
        if (netManager.getWifiSpeed() != -1) {
            starSpeed.setText(netManager.getWifiSpeed() + "Mbps");
            connWifiType.setVisibility(View.VISIBLE);
            changeChannel.setVisibility(View.VISIBLE);
        } else {
            changeChannel.setVisibility(View.GONE);
            connWifiType.setVisibility(View.GONE);
        }
        YoukuRouter youkuRouter = (YoukuRouter) mWifiDevManager
                .getRouterByBssid(netManager.getWifiBSSID());
        if (youkuRouter != null) {
            if (!isfirstRegerster) {
                isfirstRegerster = true;
                // Channels below 15 count as 2.4G and all others as 5G; for example channel 6 sets
                // 24 and channel 149 sets 5.
                if (youkuRouter.getWifiChannel() < 15) {
                    isShow5g = false;
                } else {
                    isShow5g = true;
                }
            }
            starChannel.setText(youkuRouter.getWifiChannel() + "");
            starSsid.setText(youkuRouter.getSsid());
            if (youkuRouter.getWifiChannel() < 15) {
                connWifiType.setText("2.4G");
                connectWifi = 24;
            } else {
                connWifiType.setText("5G");
                connectWifi = 5;
            }
            channelValuse = youkuRouter.getWifiChannel();
            for (int i = 0; i < mWifiDevManager.getWifiChannelList().length; i++) {
                int valuse = mWifiDevManager.getWifiChannelList()[i];

                // Looks up the current channel by position in the 2.4G count list (channel n at
                // index n-1); the 5G list holds 36 to 64, then 149 to 165, in steps of 4.
                if (channelValuse == (i + 1)) {
                    showChannelState(valuse);
                }
            }
            for (int i = 0; i < mWifiDevManager.getWifiChannelList5g().length; i++) {
                int valuse = mWifiDevManager.getWifiChannelList5g()[i];
                // The index maps to a channel as 36 + 4i for i below 8 and 149 + 4(i - 8) from 8
                // on, e.g. i = 9 is 153; the count at the matching index sets the state text.
                if (channelValuse == (i < 8 ? 36 + i * 4 : 149 + (i - 8) * 4)) {
                    showChannelState(valuse);
                }
            }
        }

    }

    /**
     * More than 3 networks is congested, 2-3 is normal, 0-1 is good.
     */
    private void showChannelState(int count) {
        // For example a count of 4 shows congested, 2 shows normal and 0 shows good.
        if (count > 3) {
            channelState.setText("（拥堵）");
        } else if (count > 1 && count < 4) {
            channelState.setText("（一般）");
        } else if (count < 2) {
            channelState.setText("（良好）");
        }
    }

    /**
     * 2.4G 推荐信道
     */
    private void goodChannel24g() {
        // Picks a tier: every channel with no networks; if none, every channel with one; if none,
        // every channel with two. E.g. counts {2, 0, 1, 0, ...} give "2，4" and never reach the
        // later tiers.
        StringBuilder channelBuilder = new StringBuilder();
        Boolean isChannel = true;
        for (int i = 0; i < mWifiDevManager.getWifiChannelList().length; i++) {
            int channelValuse = mWifiDevManager.getWifiChannelList()[i];
            if (channelValuse == 0) {
                // Channel numbers are index + 1 and are joined with a full-width comma.
                channelBuilder.append((i + 1) + "，");
                isChannel = false;
            }
        }
        if (isChannel) {
            for (int i = 0; i < mWifiDevManager.getWifiChannelList().length; i++) {
                int channelValuse = mWifiDevManager.getWifiChannelList()[i];
                if (channelValuse == 1) {
                    channelBuilder.append((i + 1) + "，");
                    // Clearing the flag here stops the two-network tier from adding entries once
                    // any one-network channel is found.
                    isChannel = false;
                }
            }
        }
        if (isChannel) {
            for (int i = 0; i < mWifiDevManager.getWifiChannelList().length; i++) {
                int channelValuse = mWifiDevManager.getWifiChannelList()[i];
                if (channelValuse == 2) {
                    channelBuilder.append((i + 1) + "，");
                }
            }
        }
        // Drops the trailing comma; if every channel has three or more networks the result is the
        // empty string.
        if (!TextUtils.isEmpty(channelBuilder)) {
            goodChanel24g = channelBuilder.substring(0,
                    channelBuilder.length() - 1);
        } else {
            goodChanel24g = "";
        }

    }

    /**
     * 5G 推荐信道
     */
    private void goodChannel5g() {
        // Same three-tier choice as goodChannel24g, with each index turned into a 5G channel
        // number.
        StringBuilder channelBuilder = new StringBuilder();
        Boolean isChannel = true;
        for (int i = 0; i < mWifiDevManager.getWifiChannelList5g().length; i++) {
            int channelValuse = mWifiDevManager.getWifiChannelList5g()[i];
            if (channelValuse == 0) {
                // Indices 0 to 7 map to 36 + 4i (0 gives 36, 7 gives 64) and 8 on map to 149 + 4(i
                // - 8) (8 gives 149, 12 gives 165).
                if (-1 < i && i < 8) {
                    channelBuilder.append((36 + i * 4) + "，");
                } else if (i > 7) {
                    channelBuilder.append((149 + (i - 8) * 4) + "，");
                }
                isChannel = false;
            }
        }
        if (isChannel) {
            for (int i = 0; i < mWifiDevManager.getWifiChannelList5g().length; i++) {
                int channelValuse = mWifiDevManager.getWifiChannelList5g()[i];
                if (channelValuse == 1) {
                    if (-1 < i && i < 8) {
                        channelBuilder.append((36 + i * 4) + "，");
                    } else if (i > 7) {
                        channelBuilder.append((149 + (i - 8) * 4) + "，");
                    }
                    isChannel = false;
                }
            }
        }
        if (isChannel) {
            for (int i = 0; i < mWifiDevManager.getWifiChannelList5g().length; i++) {
                int channelValuse = mWifiDevManager.getWifiChannelList5g()[i];
                if (channelValuse == 2) {
                    if (-1 < i && i < 8) {
                        channelBuilder.append((36 + i * 4) + "，");
                    } else if (i > 7) {
                        channelBuilder.append((149 + (i - 8) * 4) + "，");
                    }
                }
            }
        }
        // When no channel qualifies, goodChanel5g keeps whatever value it already held.
        if (!TextUtils.isEmpty(channelBuilder)) {
            goodChanel5g = channelBuilder.substring(0,
                    channelBuilder.length() - 1);
        }
    }

    /**
     * 隐藏列表和布局
     * 
     * @param statu
     */
    private void hideView(int statu) {
        // Any id other than the two tab buttons, such as the 0 passed by callers, hides both lists
        // and shows the no-data message.
        switch (statu) {
        case R.id.button24g:
            listView24g.setVisibility(View.VISIBLE);
            listView5g.setVisibility(View.GONE);
            nomessage.setVisibility(View.GONE);
            break;
        case R.id.button5g:
            listView24g.setVisibility(View.GONE);
            listView5g.setVisibility(View.VISIBLE);
            nomessage.setVisibility(View.GONE);
            break;

        default:
            listView24g.setVisibility(View.GONE);
            listView5g.setVisibility(View.GONE);
            nomessage.setVisibility(View.VISIBLE);
            break;
        }
    }

    private void changebackground(int statu) {
        // Highlights the chosen tab and greys the other; other ids leave both tabs as they are.
        switch (statu) {
        case R.id.button24g:
            btn24g.setBackgroundResource(R.drawable.wifi_left_btn);
            btn24g.setTextColor(Color.parseColor("#ffffff"));
            btn5g.setBackgroundResource(0);
            btn5g.setTextColor(Color.parseColor("#9b9b9b"));
            break;
        case R.id.button5g:
            btn24g.setBackgroundResource(0);
            btn24g.setTextColor(Color.parseColor("#9b9b9b"));
            btn5g.setBackgroundResource(R.drawable.wifi_right_btn);
            btn5g.setTextColor(Color.parseColor("#ffffff"));
            break;

        default:
            break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        case R.id.button24g:
            // Records the tab so the next broadcast redraws this band, not the one chosen by
            // initData.
            isShow5g = false;
            // With no networks on the band the list is replaced by the no-data message and the
            // recommendation is blanked.
            if (!mWifiDevManager.hasDevice(24)) {
                hideView(0);
                // INVISIBLE rather than GONE keeps the button's space in the layout, so the screen
                // does not shift between tabs.
                changeChannel.setVisibility(View.INVISIBLE);
                goodChannel.setText("");
            } else {
                hideView(R.id.button24g);
                goodChannel.setText(goodChanel24g);
                // Changing channel is offered only on the band the phone is connected to, since
                // channelHandler sends the change for that band.
                if (connectWifi == 24) {
                    changeChannel.setVisibility(View.VISIBLE);
                } else {
                    changeChannel.setVisibility(View.INVISIBLE);
                }
            }
            changebackground(R.id.button24g);
            break;
        case R.id.button5g:
            isShow5g = true;
            if (!mWifiDevManager.hasDevice(5)) {
                hideView(0);
                changeChannel.setVisibility(View.INVISIBLE);
                goodChannel.setText("");
            } else {
                hideView(R.id.button5g);
                goodChannel.setText(goodChanel5g);
                if (connectWifi == 5) {
                    changeChannel.setVisibility(View.VISIBLE);
                } else {
                    changeChannel.setVisibility(View.INVISIBLE);
                }
            }
            changebackground(R.id.button5g);
            break;

        default:
            break;
        }

    }

    private Handler handlerNetworkInfo = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Runs for every reply, so the pending flag is reset and the picker is shown whether
            // or not the request worked.
            Alert.hideProcess();
            if (msg.what == 0) {
                // Starts at a failure value so a missing "result" field leaves the channel from
                // initData untouched.
                int result = 1;
                JSONObject jsonBody = (JSONObject) msg.obj;
                try {
                    result = jsonBody.getInt("result");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (result == 0) {
                    try {
                        JSONObject jsonObject = jsonBody.getJSONObject("data");
                        // Only the block for the band in use is read; e.g. connected on 5G, only
                        // "wifi_5G" updates the channel, even if "wifi" is present.
                        if (jsonObject.has("wifi") && connectWifi == 24) {
                            JSONObject wifiJson = jsonObject
                                    .getJSONObject("wifi");
                            channelValuse = wifiJson.getInt("signalpath");
                        } else if (jsonObject.has("wifi_5G") && connectWifi == 5) {
                            JSONObject wifiJson = jsonObject
                                    .getJSONObject("wifi_5G");
                            channelValuse = wifiJson.getInt("signalpath");
                        }
                    } catch (JSONException e) {

                        e.printStackTrace();
                    }
                }
            }
            isRunning = true;
            // The picker answers on channelHandler with the chosen channel, so the set request
            // always targets the current device.
            ChannelListView channelView = new ChannelListView(connectWifi);

            channelView.showBottomView(clickView,
                    connectWifi == 24 ? channels : channels5g, channelValuse,
                    channelHandler, null, null);
        }
    };

    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Only replies with what 0 reach the listener; other values are dropped without
            // notice.
            if (msg.what == 0) {
                int result = 1;
                JSONObject obj = (JSONObject) msg.obj;
                try {
                    result = obj.getInt("result");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The parsed result, or 1 when the field could not be read, goes to the host
                // activity.
                listener.result(result);
            }
        }
    };

    public interface ResultListener {
        public void result(int result);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement ResultListener; any other activity makes this cast
        // throw a ClassCastException.
        listener = (ResultListener) activity;
    }

    @Override
    public void onDestroyView() {
        // Undoes the registration made in onCreateView; unregistering a receiver that is not
        // registered would throw.
        getActivity().unregisterReceiver(broadCast);
        super.onDestroyView();
    }

    /**
     * 信道变化广播
     */
    public class WifiBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("wifi.search")) {
                // Recommendations are rebuilt before the redraw below, because it reads
                // goodChanel24g and goodChanel5g right away.
                goodChannel24g();
                goodChannel5g();
                // Runs after the recommendations so connectWifi and the tab choice from the first
                // pass are set before the band view is picked.
                initData();
                // Mirrors the tab click logic but leaves isShow5g as it is, so the user's tab
                // survives each scan.
                if (isShow5g) {
                    if (!mWifiDevManager.hasDevice(5)) {
                        hideView(0);
                        changeChannel.setVisibility(View.INVISIBLE);
                        goodChannel.setText("");
                    } else {
                        hideView(R.id.button5g);
                        goodChannel.setText(goodChanel5g);
                        if (connectWifi != 5) {
                            changeChannel.setVisibility(View.INVISIBLE);
                        } else {
                            changeChannel.setVisibility(View.VISIBLE);
                        }
                    }
                    changebackground(R.id.button5g);
                } else {
                    if (!mWifiDevManager.hasDevice(24)) {
                        hideView(0);
                        goodChannel.setText("");
                        changeChannel.setVisibility(View.INVISIBLE);
                    } else {
                        hideView(R.id.button24g);
                        goodChannel.setText(goodChanel24g);
                        if (connectWifi != 24) {
                            changeChannel.setVisibility(View.INVISIBLE);
                        } else {
                            changeChannel.setVisibility(View.VISIBLE);
                        }
                    }
                    changebackground(R.id.button24g);
                }

            }
        }
    }
}
