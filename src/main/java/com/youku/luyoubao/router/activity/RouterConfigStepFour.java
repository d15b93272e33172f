/*
 * Waits for the phone to rejoin the router after its Wi-Fi settings were changed, then hands off
 * to login. The new names and passwords arrive as extras. scanWiFi starts a device search after 5
 * s and arms a 60 s deadline. Each search result comes back to mHandler, which either repeats the
 * search after 1 s or, once a YoukuRouter with the new 2.4G name is found, registers
 * mBoradcastReceiver and asks NetManager to connect. The receiver moves on to RouterLoginActivity
 * when the connection lands on the new name or its _5G twin. It shows the disconnected view on
 * failure, and cancelRunnable shows it when the deadline fires.
 */
package com.youku.luyoubao.router.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youku.assistant.R;
import com.youku.luyoubao.base.BaseActivity;
import com.youku.luyoubao.manager.NetManager;
import com.youku.luyoubao.model.Device;
import com.youku.luyoubao.model.YoukuRouter;
import com.youku.luyoubao.service.SearchDeviceService;
import com.youku.luyoubao.view.pullrefresh.AutoRotateImageView;

import java.util.ArrayList;

/**
 * 第四步 设置成功，等待重新连接到路由器WIFI
 *
 */
public class RouterConfigStepFour extends BaseActivity {
    /**
     * init makes the 5G views visible only when have5G is true; otherwise they keep the layout's
     * visibility.
     */
    public TextView top5gtips;
    public TextView wifi2g;
    public TextView wifi5g;
    public TextView mid5gtips1;
    public TextView mid5gtips2;
    public View wifi5gicon;
    
    public TextView loadingtips;
    public View conectingView;
    public View disconectView;
    private AutoRotateImageView loadingImg;
    
	/**
	 * Taken from the launching intent in init. wifi2GName is both the SSID searched for and the
	 * name the receiver accepts, and adminPwd is passed on to login.
	 */
	private String wifi2GName = null;
	private String wifiPwd = null;
	private String adminPwd = null;
	
    /**
     * Created in scanWiFi and given mHandler, so its results arrive as messages there. onDestroy
     * also uses it, so it relies on init having run.
     */
    private SearchDeviceService mSearcher;
    private NetManager mNetManager;
    
    /**
     * Registers the searcher's receiver before each search. It runs first after 5 s, then again 1
     * s after each search that misses the router.
     */
    private Runnable scanRunnable = new Runnable() {
        
        @Override
        public void run() {
            Log.d("test", "scan");
            mSearcher.registerReceiver();
            mSearcher.search();
        }
    };
    
    /**
     * This is the 60 s deadline posted by scanWiFi. It stops scanning and shows the disconnected
     * view. It is removed once the Wi-Fi connection reports CONNECTED to the right name, or
     * FAILED.
     */
    private Runnable cancelRunnable = new Runnable() {
        
        @Override
        public void run() {
            Log.d("test", "go");
            mHandler.removeCallbacks(scanRunnable);
            mSearcher.unRegisterReceiver();
            conectingView.setVisibility(View.GONE);
            disconectView.setVisibility(View.VISIBLE);
        }
    };
    
    /**
     * Posted runnables run as callbacks and never reach handleMessage, so only messages sent by
     * the search service land here.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            // msg.obj is taken as the device list, and a null or empty list counts as not found.
            // For example, with wifi2GName "Home", a router with SSID "Home" matches but one with
            // SSID "Home_5G" does not.
            ArrayList<Device> list = (ArrayList<Device>) msg.obj;
            YoukuRouter router = null;
            if (list != null && !list.isEmpty()) {
                for (Device device : list) {
                    if (device instanceof YoukuRouter) {
                        YoukuRouter youkuRouter = (YoukuRouter) device;
                        if (youkuRouter.getSsid().equals(wifi2GName)) {
                            router = youkuRouter;
                            // The searcher's receiver is dropped as soon as the router is seen,
                            // and the Wi-Fi state receiver takes over from here.
                            mSearcher.unRegisterReceiver();
                            break;
                        }
                    }
                }
            }
            
            // A miss queues the search again for 1 s later. The loop ends only on a match, when
            // cancelRunnable removes it, or in onDestroy.
            if (router == null) {
                //没有找到
                mHandler.postDelayed(scanRunnable, 1000);
            } else {
                loadingtips.setText("正在重新连接到路由宝Wi-Fi");
                //找到
                IntentFilter filter = new IntentFilter();
                filter.addAction("net.wifistate");
                RouterConfigStepFour.this.registerReceiver(mBoradcastReceiver, filter);
                // The SSID is wrapped by Device.formatSSID and passed with the password and the
                // capabilities found in the scan. The outcome is awaited as a net.wifistate
                // broadcast.
                mNetManager.wifiConnect(Device.formatSSID(wifi2GName), wifiPwd, router.getCapabilities());
                
            }
            
        }
    };
    
    /**
     * Registered only after the router is found. It is unregistered on CONNECTED to the new name
     * or on FAILED, and onDestroy tries again in case neither happened.
     */
    private BroadcastReceiver mBoradcastReceiver = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("net.wifistate")) {
                NetworkInfo.DetailedState state = (NetworkInfo.DetailedState) intent.getSerializableExtra("state");
                if (state == NetworkInfo.DetailedState.CONNECTED) {
                    // A CONNECTED state on any other network is ignored, so waiting goes on until
                    // the right name, FAILED, or the 60 s deadline. The _5G suffix matches the 5G
                    // name that RouterConfigStepThree builds.
                    if (mNetManager.isCurrentWiFi(wifi2GName) || mNetManager.isCurrentWiFi(wifi2GName + "_5G")) {
                        // 回到路由器登录界面
                        RouterConfigStepFour.this.unregisterReceiver(mBoradcastReceiver);
                        // The deadline is cancelled so it cannot switch the view after this screen
                        // is left.
                        mHandler.removeCallbacks(cancelRunnable);
                        Intent intentLogin = new Intent();
                        intentLogin.putExtra("adminpwd", adminPwd);
                        intentLogin.putExtra("from", "routerConfig");
                        intentLogin.setClass(RouterConfigStepFour.this, RouterLoginActivity.class);
                        startActivity(intentLogin);
                        finish();
                    }
                } else if (state == NetworkInfo.DetailedState.FAILED) {
                    // 连接失败，显示未连接界面
                    RouterConfigStepFour.this.unregisterReceiver(mBoradcastReceiver);
                    mHandler.removeCallbacks(cancelRunnable);
                    conectingView.setVisibility(View.GONE);
                    disconectView.setVisibility(View.VISIBLE);
                }    
            }
            
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.router_config_step_four);
        top5gtips = (TextView) findViewById(R.id.guide_tips_top_5g);
        wifi2g = (TextView) findViewById(R.id.guide_wifi_name_2g);
        wifi5g = (TextView) findViewById(R.id.guide_wifi_name_5g);
        mid5gtips1 = (TextView) findViewById(R.id.guide_tips_mid1_5g);
        mid5gtips2 = (TextView) findViewById(R.id.guide_tips_mid2_5g);
        wifi5gicon = (View) findViewById(R.id.guide_wifi_icon_5g);
		loadingtips = (TextView) findViewById(R.id.router_config4_loading_tips);
		conectingView = (View) findViewById(R.id.router_config4_connecting);
		disconectView = (View) findViewById(R.id.router_config4_disconnect);
		loadingImg = (AutoRotateImageView) findViewById(R.id.router_config4_loading);
		loadingImg.startRotate();
		
        mNetManager = new NetManager(getApplicationContext());
        init();

    }

    /** 初始化UI，获取从上一页面穿过来的数据，对页面进行初始化 */
    private void init() {
        // Defaults are false and null when the extras are absent. The 5G name is read only when
        // have5G is true.
        boolean have5g = getIntent().getBooleanExtra("have5G", false);
        wifi2GName = getIntent().getStringExtra("wifi2G");
        wifiPwd = getIntent().getStringExtra("wifipwd");
        adminPwd = getIntent().getStringExtra("adminpwd");
        
        wifi2g.setText(wifi2GName);
        if (have5g) {
            String wifi5gname = getIntent().getStringExtra("wifi5G");
            wifi5g.setText(wifi5gname);
            top5gtips.setVisibility(View.VISIBLE);
            wifi5gicon.setVisibility(View.VISIBLE);
            mid5gtips1.setVisibility(View.VISIBLE);
            mid5gtips2.setVisibility(View.VISIBLE);
        }

        // 点击进入设置
        LinearLayout enterSettingsBtn = (LinearLayout) findViewById(R.id.router_conn_wifi_btn);
        enterSettingsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(RouterConfigStepFour.this, MyRouterListActivity.class);
                startActivity(intent);
                // The list button can leave at any time; onDestroy then clears the pending scan
                // and deadline.
                finish();
            }
        });
        scanWiFi();
    }

    private void scanWiFi() {
        mSearcher = new SearchDeviceService(this, mHandler, false);
        // Both runnables share mHandler, so the single removeCallbacksAndMessages in onDestroy
        // drops them. The 5 s first delay and the 60 s deadline both count from here.
        mHandler.postDelayed(scanRunnable, 5 * 1000);
        Log.d("test", "start");
        mHandler.postDelayed(cancelRunnable, 60 * 1000);
        
    }

    @Override
    public void onDestroy() {
        // Clears the scan, the deadline and any unread results before the searcher's receiver is
        // removed. The Wi-Fi receiver is unregistered inside try because it may never have been
        // registered or may already be gone.
        mHandler.removeCallbacksAndMessages(null);
        mSearcher.unRegisterReceiver();
        try {
            unregisterReceiver(mBoradcastReceiver);
        } catch (IllegalArgumentException e) {
            // 未注册
        }
        super.onDestroy();
    }
   
}
