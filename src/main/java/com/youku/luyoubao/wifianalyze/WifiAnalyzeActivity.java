/*
 * Hosts three swipeable tabs (a network list, a channel rating and a channel radar) and runs a
 * repeating device search whose results go into the shared WiFiDeviceManager singleton that the
 * tabs read from. onCreate registers a receiver for the "net.wifistate" broadcast, initializes the
 * singleton and builds the SearchDeviceService around deviceSearcherHandler. onStart starts a
 * search, each handled message adds its list to the manager and schedules the next search 6
 * seconds later, and onStop cancels the pending search. Whenever Wi-Fi is off, a dialog offers to
 * switch it on. Back navigation opens NewHomeActivity first when this activity is the task root.
 */
package com.youku.luyoubao.wifianalyze;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.youku.assistant.R;
import com.youku.luyoubao.NewHomeActivity;
import com.youku.luyoubao.common.FragmentAdapter;
import com.youku.luyoubao.common.IconTabPageIndicator;
import com.youku.luyoubao.manager.NetManager;
import com.youku.luyoubao.model.Device;
import com.youku.luyoubao.router.activity.RouterMangerFragment;
import com.youku.luyoubao.router.model.RouterDevice;
import com.youku.luyoubao.service.SearchDeviceService;
import com.youku.luyoubao.view.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Selections from RouterMangerFragment are ignored here, and result codes from WifiStarsFragment
 * are reported as a toast.
 */
public class WifiAnalyzeActivity extends FragmentActivity implements
        RouterMangerFragment.OnItemSelectedListener,
        WifiStarsFragment.ResultListener {
    /**
     * Page order is fixed by initFragments: 0 is the list, 1 the channel rating, 2 the radar;
     * viewIndex stores one of these positions.
     */
    public List<BaseFragment> fragments;

    /**
     * Non-null exactly while the Wi-Fi alert is open; netWorkChanged reads it so a second dialog
     * is not stacked on the first.
     */
    private AlertDialog.Builder builder;

    /**
     * Set to null in onDestroy, so the runnable and lifecycle methods rely on it only while the
     * activity exists.
     */
    public SearchDeviceService mSearcher;
    private NetManager mNetManager;
    private WiFiDeviceManager mWifiListManager;
    private WifiBroadcastReceiver mBroadCast;
    private LinearLayout mLinearLay;
    private IconTabPageIndicator mIndicator;
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifi_analyze_activity);
        TextView title = (TextView) findViewById(R.id.title_label);
        title.setText("Wi-Fi分析");
        View back = findViewById(R.id.title_left);
        // The receiver is registered here and unregistered in onDestroy, so Wi-Fi state changes
        // are handled even while the activity is stopped.
        mNetManager = new NetManager(this);
        mBroadCast = new WifiBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("net.wifistate");
        registerReceiver(mBroadCast, filter);
        if (!mNetManager.isWifiEnabled()) {
            showAlert("", "请打开您的手机Wi-Fi");
        }

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As task root there is nothing below this activity, so the home screen is started
                // before finishing; otherwise finish() just returns to the previous activity.
                if (isTaskRoot()) {
                    backToHome();
                }
                finish();
            }
        });
        // The singleton is initialized before any search result can reach deviceSearcherHandler,
        // which writes into it.
        mWifiListManager = WiFiDeviceManager.getInstance();
        mWifiListManager.init(this);
        mSearcher = new SearchDeviceService(this, deviceSearcherHandler, true);
        init();
    }

    private void init() {
        mViewPager = (ViewPager) findViewById(R.id.wifi_view_pager);
        mIndicator = (IconTabPageIndicator) findViewById(R.id.wifi_indicator);
        // initFragments also makes the tab indicator visible, so mIndicator must already be looked
        // up.
        fragments = initFragments();
        FragmentAdapter adapter = new FragmentAdapter(fragments,
                getSupportFragmentManager());
        mViewPager.setAdapter(adapter);
        // A limit of 3 exceeds the two pages that can be offscreen, so all three fragments keep
        // their views, and the radar tab keeps its receiver registered, while the user switches
        // tabs.
        mViewPager.setOffscreenPageLimit(3);
        mIndicator.setViewPager(mViewPager);
    }

    private List<BaseFragment> initFragments() {
        List<BaseFragment> fragments = new ArrayList<BaseFragment>();
        WifiListFragment onLine = new WifiListFragment();
        onLine.setTitle("Wi-Fi概览");
        onLine.setIconId(R.drawable.wifi_analyze_list_icon);
        fragments.add(onLine);
        WifiStarsFragment allFragment = new WifiStarsFragment();
        allFragment.setTitle("信道评估");
        allFragment.setIconId(R.drawable.wifi_analyze_stars_icon);
        fragments.add(allFragment);
        WifiArcFragment wifiArcFragment = new WifiArcFragment();
        wifiArcFragment.setTitle("信道雷达");
        wifiArcFragment.setIconId(R.drawable.wifi_analyze_arc_icon);
        fragments.add(wifiArcFragment);
        mIndicator.setVisibility(View.VISIBLE);
        return fragments;
    }

    @Override
    protected void onStart() {
        // viewIndex restores the tab saved in onStop.
        mViewPager.setCurrentItem(viewIndex);
        mIndicator.setCurrentItem(viewIndex);
        // onStop undoes this registration and cancels the 6 s loop, so each start/stop pair begins
        // and ends one search cycle.
        mSearcher.registerReceiver();
        mSearcher.search();
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStop() {
        // Saved before stopping so onStart can reopen the same tab.
        viewIndex = mViewPager.getCurrentItem();
        super.onStop();
        // Cancels the pending 6 s re-search and stops taking scan results, so the search loop
        // stops while the activity is not visible.
        deviceSearcherHandler.removeCallbacks(restartSearch);
        mSearcher.unRegisterReceiver();
    }

    @Override
    protected void onDestroy() {
        mSearcher.unRegisterReceiver();
        mSearcher = null;
        unregisterReceiver(mBroadCast);
        super.onDestroy();
    }

    /**
     * Every message is treated as a finished search: msg.obj must be an ArrayList of Device. After
     * storing it, a new search is queued 6000 ms later, e.g. a result at t = 0 s triggers the next
     * search at t = 6 s, and its result queues another one.
     */
    private Handler deviceSearcherHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            ArrayList<Device> findList = (ArrayList<Device>) msg.obj;
            mWifiListManager.addWifiDeviceList(findList);
            deviceSearcherHandler.postDelayed(restartSearch, 6000);

        };
    };

    /**
     * Runs on the handler's thread after the 6 s delay; onStop removes it from the queue.
     */
    Runnable restartSearch = new Runnable() {
        @Override
        public void run() {
            mSearcher.search();
        }
    };

    private void netWorkChanged() {
        // A non-null builder means a dialog is already up, so repeated broadcasts do not stack
        // dialogs. Both buttons and cancelling the dialog set it back to null.
        if (!mNetManager.isWifiEnabled() && builder == null) {
            showAlert("", "请打开您的手机Wi-Fi");
        }
    }

    /**
     * The title argument is written into a header that is then hidden, so only the text is
     * visible. Any exception while inflating or showing is printed and swallowed.
     */
    public void showAlert(String title, String text) {
        try {
            View toastView = View.inflate(this, R.layout.dialog_lay, null);
            TextView titleMsg = (TextView) toastView
                    .findViewById(R.id.title_msg);
            TextView message = (TextView) toastView
                    .findViewById(R.id.dialog_msg);
            titleMsg.setText(title);
            LinearLayout linearLayout = (LinearLayout) toastView.findViewById(R.id.dialog_title);
            linearLayout.setVisibility(View.GONE);
            message.setText(text);
            builder = new AlertDialog.Builder(this)
                    .setView(toastView)
                    .setNeutralButton("立即打开",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                    // Turning Wi-Fi on and clearing builder lets a later
                                    // "net.wifistate" broadcast open the dialog again if Wi-Fi
                                    // goes off.
                                    mNetManager.openWifi();
                                    builder = null;
                                }
                            })
                    .setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    builder = null;
                                }
                            })
                    .setOnCancelListener(
                            new DialogInterface.OnCancelListener() {
                                public void onCancel(DialogInterface dialog) {
                                    builder = null;
                                }
                            });
            builder.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only the "net.wifistate" action is acted on; it triggers the Wi-Fi check in netWorkChanged.
     */
    public class WifiBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("net.wifistate")) {
                netWorkChanged();
            }
        }
    }

    /**
     * Starts at 0, so the first onStart shows the list tab.
     */
    private int viewIndex = 0;

    @Override
    public void onArticleSelected(RouterDevice position) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // Mirrors the title bar back button: as task root, back opens home and finishes, and the
        // key is reported as handled; any other key, or back when not root, goes to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && isTaskRoot()) {
            backToHome();
            finish();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    protected void backToHome() {
        Intent intent = new Intent();
        intent.setClass(this, NewHomeActivity.class);
        startActivity(intent);
    }

    @Override
    public void result(int code) {
        // Code 0 means success; every other value, negative ones included, shows the failure
        // toast.
        if(code == 0){
            Toast.makeText(this, "设置成功", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "设置失败", Toast.LENGTH_SHORT).show();
        }
    }
}
