/*
 * Shows the channel radar tab: details of the connected network (SSID, link speed, channel, band
 * and a congestion label) and two ArcSurfaceView radars, one for 2.4 GHz and one for 5 GHz, only
 * one of which is visible at a time. Data comes from the WiFiDeviceManager singleton and
 * NetManager; initData runs when the view is created and again on every "wifi.search" broadcast.
 * Both radars receive the same Handler, whose messages show or hide each band's switch layout. The
 * per-band switch buttons flip RSSI flags kept in the singleton, so their state survives view
 * recreation. The receiver registered in onCreateView is removed in onDestroyView.
 */
package com.youku.luyoubao.wifianalyze;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youku.assistant.R;
import com.youku.luyoubao.manager.NetManager;
import com.youku.luyoubao.model.YoukuRouter;
import com.youku.luyoubao.view.BaseFragment;

public class WifiArcFragment extends BaseFragment implements View.OnClickListener {
    TextView ssidName, speed, channel, channelState, connWifiType;
    private ArcSurfaceView arcView, arcView5g;
    NetManager netManager;
    RelativeLayout arcLayout, arcLayout5g;
    private WiFiDeviceManager mWifiDevManager;
    private WifiBroadcastReceiver broadCast;
    View switchIrrs, switchIrrs5g;
    /**
     * 0 until a band is chosen, then 24 or 5 for the band whose radar is visible; onClick compares
     * it to detect a real band change.
     */
    private int type = 0;
    private RelativeLayout wifi_arc;
    private RelativeLayout wifi_arc5g;
    private TextView btn24g;
    private TextView btn5g;
    /**
     * Set the first time the connected router is found, so the default band taken from its channel
     * is applied once and later refreshes do not override the user's tab choice.
     */
    private boolean isFirstResive;// for us default display

    private RelativeLayout switchlayout;
    private RelativeLayout switchlayout5g;

    /**
     * what == 24 selects the 2.4 GHz switch layout and any other value the 5 GHz one; arg1 == 1
     * shows it, any other value makes it INVISIBLE, which keeps its space in the layout.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {

            if (msg.what == 24) {

                if (msg.arg1 == 1) {
                    switchlayout.setVisibility(View.VISIBLE);
                } else {
                    switchlayout.setVisibility(View.INVISIBLE);
                }
            } else {
                if (msg.arg1 == 1) {
                    switchlayout5g.setVisibility(View.VISIBLE);
                } else {
                    switchlayout5g.setVisibility(View.INVISIBLE);
                }
            }

        };
    };

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            TextView title = (TextView) getActivity().findViewById(
                    R.id.title_label);
            title.setText("信道雷达");
        }
    }

    @Override
    @SuppressLint("NewApi")
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wifi_arc, null, false);
        netManager = new NetManager(getActivity());
        // Registered on the activity for the lifetime of this view and unregistered in
        // onDestroyView, so every created view has exactly one matching unregister.
        broadCast = new WifiBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("wifi.search");
        getActivity().registerReceiver(broadCast, filter);
        mWifiDevManager = WiFiDeviceManager.getInstance();
        ssidName = (TextView) view.findViewById(R.id.arc_ssid_name);
        speed = (TextView) view.findViewById(R.id.arc_wifi_speed);
        channel = (TextView) view.findViewById(R.id.arc_wifi_channel);
        channelState = (TextView) view
                .findViewById(R.id.arc_wifi_channel_state);
        connWifiType = (TextView) view.findViewById(R.id.arc_wifi_type);
        switchlayout = (RelativeLayout) view.findViewById(R.id.switchlayout);
        switchlayout5g = (RelativeLayout) view.findViewById(R.id.switch5g);

        // 24g surface
        wifi_arc = (RelativeLayout) view.findViewById(R.id.wifi_arc);
        arcLayout = (RelativeLayout) view.findViewById(R.id.wifi_arc_layout);
        // The 24 here is the same value the handler tests for the 2.4 GHz switch layout; the 5 GHz
        // surface below gets 5, which falls into the handler's else branch.
        arcView = new ArcSurfaceView(getActivity(), 24, handler);
        arcLayout.addView(arcView);
        // 5g surface
        wifi_arc5g = (RelativeLayout) view.findViewById(R.id.wifi_arc5g);
        arcLayout5g = (RelativeLayout) view
                .findViewById(R.id.wifi_arc_layout5g);
        arcView5g = new ArcSurfaceView(getActivity(), 5, handler);
        arcLayout5g.addView(arcView5g);

        switchIrrs = (View) view.findViewById(R.id.wifi_analyze_switch);
        switchIrrs5g = (View) view.findViewById(R.id.wifi_analyze_switch5g);
        btn24g = (TextView) view.findViewById(R.id.button24g);
        btn5g = (TextView) view.findViewById(R.id.button5g);
        btn24g.setOnClickListener(this);
        btn5g.setOnClickListener(this);
        // Runs before the switch images are set and may pick the initial band from the connected
        // channel.
        initData();
        // The images follow the flags stored in the singleton, not any per-view default, so a
        // recreated view shows the last chosen state.
        if (WiFiDeviceManager.getInstance().getWifiRssiSwitch()) {
            switchIrrs
                    .setBackgroundResource(R.drawable.pic_light_switchon);
        } else {
            switchIrrs.setBackgroundResource(R.drawable.pic_switchoff);
        }
        
        if (WiFiDeviceManager.getInstance().getWifiRssiSwitch5g()) {
            switchIrrs5g.setBackgroundResource(R.drawable.pic_light_switchon);
        } else {
            switchIrrs5g.setBackgroundResource(R.drawable.pic_switchoff);
        }
        

        // The flag and the image are changed together so they cannot drift apart; the 5 GHz switch
        // below works the same way with its own flag.
        switchIrrs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (WiFiDeviceManager
                        .getInstance().getWifiRssiSwitch()) {
                    WiFiDeviceManager
                            .getInstance().setWifiRssiSwitch(false);
                    switchIrrs
                            .setBackgroundResource(R.drawable.pic_switchoff);
                } else {
                    WiFiDeviceManager
                            .getInstance().setWifiRssiSwitch(true);
                    switchIrrs
                            .setBackgroundResource(R.drawable.pic_light_switchon);
                }

            }
        });
        
        switchIrrs5g.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (WiFiDeviceManager.getInstance().getWifiRssiSwitch5g()) {
                    WiFiDeviceManager.getInstance().setWifiRssiSwitch5g(false);
                    switchIrrs5g.setBackgroundResource(R.drawable.pic_switchoff);
                } else {
                    WiFiDeviceManager.getInstance().setWifiRssiSwitch5g(true);
                    switchIrrs5g.setBackgroundResource(R.drawable.pic_light_switchon);
                }
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        getActivity().unregisterReceiver(broadCast);
        super.onDestroyView();
    }

    private void initData() {
        // A speed of -1 means no link speed is available; then the band label is hidden and the
        // speed text keeps its previous value.
        if (netManager.getWifiSpeed() != -1) {
            speed.setText(netManager.getWifiSpeed() + "Mbps");
            connWifiType.setVisibility(View.VISIBLE);
        } else {
            connWifiType.setVisibility(View.GONE);
        }
        // The connected BSSID is looked up among the routers held by the manager; if none matches,
        // for instance before any scan result, nothing below is updated.
        YoukuRouter ydrt = (YoukuRouter) WiFiDeviceManager.getInstance().getRouterByBssid(
                netManager.getWifiBSSID());
        if (ydrt != null) {
            ssidName.setText(ydrt.getSsid());
            channel.setText("" + ydrt.getWifiChannel());
            if (!isFirstResive) {
                isFirstResive = true;
                // Channels 1 to 14 are taken as 2.4 GHz and 15 and up as 5 GHz, e.g. channel 6
                // selects the 2.4 GHz radar and channel 36 the 5 GHz one.
                if (ydrt.getWifiChannel() <15) {
                    hideView(R.id.button24g);
                    changebackground(R.id.button24g);
                    type = 24;
                } else {
                    hideView(R.id.button5g);
                    changebackground(R.id.button5g);
                    type = 5;
                }
            }
            if (ydrt.getWifiChannel() <15) {
                connWifiType.setText("2.4G");
            } else {
                connWifiType.setText("5G");
            }
            int channelValuse = ydrt.getWifiChannel();// 第几个信道
            // Entry i of the channel list belongs to channel i + 1, e.g. channel 6 reads entry 5.
            // A value of 4 or more is shown as congested, 2 or 3 as normal and below 2 as good. A
            // channel beyond the list length gets no match, so the label keeps its previous text.
            for (int i = 0; i < mWifiDevManager.getWifiChannelList().length; i++) {
                int valuse = mWifiDevManager.getWifiChannelList()[i];
                if (channelValuse == i + 1) {
                    if (valuse > 3) {
                        channelState.setText("（拥堵）");
                    } else if (valuse > 1 && valuse < 4) {
                        channelState.setText("（一般）");
                    } else if (valuse < 2) {
                        channelState.setText("（良好）");
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        case R.id.button24g:
            if (type != 24) {
                arcView.SetIsshow(true);
            }
            type = 24;
            hideView(R.id.button24g);
            changebackground(R.id.button24g);
            break;
        case R.id.button5g:
            if (type != 5) {
                arcView5g.SetIsshow(true);
            }
            type = 5;
            hideView(R.id.button5g);
            changebackground(R.id.button5g);
            break;
        }
    }

    /**
     * The chosen band's container and surface become VISIBLE and the other pair GONE, so the
     * hidden radar gives up its layout space.
     */
    private void hideView(int id) {
        switch (id) {
        case R.id.button24g:
            wifi_arc.setVisibility(View.VISIBLE);
            arcView.setVisibility(View.VISIBLE);
            arcView5g.setVisibility(View.GONE);
            wifi_arc5g.setVisibility(View.GONE);
            break;
        case R.id.button5g:
            wifi_arc5g.setVisibility(View.VISIBLE);
            arcView5g.setVisibility(View.VISIBLE);
            arcView.setVisibility(View.GONE);
            wifi_arc.setVisibility(View.GONE);
            break;
        }

    }

    /**
     * The selected button gets its background drawable and white text; the other loses its
     * background (resource 0) and gets grey text.
     */
    private void changebackground(int id) {
        switch (id) {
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
        }

    }

    /**
     * Each "wifi.search" broadcast refreshes the connected-network details through initData.
     */
    public class WifiBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("wifi.search")) {
                initData();
            }
        }
    }

}
