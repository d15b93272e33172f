/*
 * Runs the speed-test screen: it builds the views, registers a connectivity receiver with the
 * MeterManager singleton, and drives a staged test whose progress arrives as SpeedInfo objects.
 * Clicks, handler messages, meter updates and network changes go to separate listener objects
 * built with this activity, and those objects reach its private state and steps only through the
 * static accessor and trigger methods at the end of the class. A step starts in startMeterStep,
 * which resets the sample list and queues an event with MeterManager; handleSpeedInfo then shows
 * live values, averages the samples when the step ends and fills the result layouts. The three
 * HTTP requests (server list, video-site addresses, gain prediction) go through
 * NetworkRequestManager to the shared handler, and meterStage records which of them was sent last.
 */
package com.youku.luyoubao;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.youku.assistant.R;
import com.youku.luyoubao.base.BaseActivity;
import com.youku.luyoubao.speedmeter.IMeterUpdateListener;
import com.youku.luyoubao.speedmeter.MeterManager;
import com.youku.luyoubao.speedmeter.MeterUtil;
import com.youku.luyoubao.speedmeter.entity.MeterClientInfo;
import com.youku.luyoubao.speedmeter.entity.MeterServerInfo;
import com.youku.luyoubao.speedmeter.entity.SpeedInfo;
import com.youku.luyoubao.view.WaveImageView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import unnamed.ButtonClickListener;
import unnamed.MeterUpdateHandler;
import unnamed.MeterUpdateCallback;
import unnamed.NetworkChangeCallback;
import unnamed.UrlFetchThread;
import unnamed.ViewAnimationHelper;
import unnamed.SpeedTestRequest;
import unnamed.NetworkRequestManager;
import unnamed.NetworkUtil;

/**
 * 测速页
 */
public class SpeedMeterActivity extends BaseActivity {

    /**
     * 触发测速view
     */
    private View triggerMeterLayout;

    /**
     * wifi不可用提醒
     */
    private View networkNotAvailableTip;

    /**
     * 显示实测网速布局
     */
    private View actualSpeedLayout;

    /**
     * 显示视频网站访问测速布局
     */
    private View visitYoukuSpeedLayout;

    /**
     * 显示获取鸾币能力布局
     */
    private View getCoinAbilityLayout;

    /**
     * Circle view next to the trigger area; this class only looks it up, and outside code reaches
     * it through getLinkCircleView.
     */
    private View linkCircleView;

    /**
     * 功能列表布局
     */
    private View meterFunctionListLayout;

    /**
     * 开始测速时， 上传/下载/网速 布局
     */
    private View displayDownloadUploadSpeedLayout;

    /**
     * 最终测速数据显示布局
     */
    private View meterResultLayout;

    /**
     * 开始测试按钮
     */
    private ImageView startImageView;

    /**
     * Animated progress view; its wave is started in onResume and updateViewState, stopped in
     * onPause, and stopped and hidden in onDestroy.
     */
    private WaveImageView meterProgressImageView;

    /**
     * 测试进行时logo
     */
    private ImageView meterLoadingIcon;


    /**
     * 显示Logo
     */
    private ImageView youkuLogoIcon;


    /**
     * Logo shown in the get-coin result row; this class only hands it out through
     * getYoukuLogoIconForGetCoin.
     */
    private ImageView youkuLogoIconForGetCoin;

    /**
     * 当前网络速度
     */
    private TextView currentSpeedHint;

    /**
     * WIFI错误提醒
     */
    private TextView wifiErrorHint;


    /**
     * 当前网速数据单位
     */
    private TextView currentUnitHint;

    /**
     * 当前任务动作描述
     */
    private TextView currentActionHint;

    /**
     * 当前下载网速
     */
    private TextView currentDownloadSpeedHint;

    /**
     * 当前上传网速
     */
    private TextView currentUploadSpeedHint;

    /**
     * Icon of the measured-speed row: set to the failure drawable when the download fails,
     * otherwise to a speed-level icon chosen by MeterUtil.
     */
    private ImageView actualLogoIcon;

    /**
     * 实测网速line1
     */
    private TextView actualSpeedHint;

    /**
     * 视频网站网速 line1
     */
    private TextView visitYoukuSpeedHint;

    /**
     * 视频网站网速 line2
     */
    private TextView visitYoukuSpeedTipHint;

    /**
     * 获取鸾币能力
     */
    private TextView getCoinAbilityHint;

    /**
     * 获取鸾币能力 line2
     */
    private TextView getCoinAbilityTipHint;

    /**
     * 提示下载网速单位
     */
    private TextView downloadSpeedUnit;

    /**
     * 提示上传网速单位
     */
    private TextView uploadSpeedUnit;

    /**
     * 实测网速line2
     */
    private TextView actualSpeedTipHint;

    /**
     * Tip text that this class only looks up; listeners reach it through getMeterSpeedTipText.
     */
    private TextView meterSpeedTipText;

    /**
     * 实测网速总任务失败提醒
     */
    private TextView actualSpeedFailTip;

    /**
     * 视频网站网速 失败文字提醒
     */
    private TextView visitYoukuSpeedFailTip;

    /**
     * 获取鸾币能力 失败文字提醒
     */
    private TextView getCoinAbilityFailTip;

    /**
     * 链接wifi按钮
     */
    private Button linkWifiBtn;

    /**
     * 返回按钮
     */
    private ImageView backIcon;

    /**
     * 动画辅助类
     */
    private ViewAnimationHelper animationHelper;

    /**
     * Used by isCurrentWifiValid to read whether Wi-Fi is enabled and the BSSID of the current
     * connection.
     */
    private WifiManager wifiManager;

    /**
     * 实测网速元数据
     */
    private MeterClientInfo clientInfo;

    /**
     * Test server whose URL feeds the download and upload steps (actions 1 and 2) in
     * startMeterStep; handleSpeedInfo sets it to null once the upload average is shown, so it must
     * be set again through setServerInfo before another download or upload step.
     */
    private MeterServerInfo serverInfo;

    /**
     * Speed readings of the current step only: created on the first startMeterStep, cleared at
     * each later step, filled on state 12 and averaged on state 13 in handleSpeedInfo.
     */
    private List<Long> speedSamples;

    /**
     * 购买入口
     */
    private TextView intoBuyLyb;

    /**
     * Receiver registered in onCreate and unregistered in onDestroy; it is an inner instance bound
     * to the MeterManager singleton.
     */
    private MeterManager.NetworkReceiver networkReceiver;

    /**
     * 是否重试测速
     */
    private boolean retryMeter;

    /**
     * 判断当前网速测速是否启动
     */
    private boolean meterStarted = false;

    /**
     * 当前正在进行的请求
     * -1： 测速未启动
     * 1：请求测速服务器
     * 2：请求视频网站测速地址
     * 3：请求预测赚币
     */
    private int meterStage = -1;


    /**
     * Each of these four objects is built at field initialisation with a reference to this
     * activity, before onCreate runs, and each uses the static accessors below to act on it.
     */
    private View.OnClickListener clickListener = new ButtonClickListener(this);
    private Handler handler = new MeterUpdateHandler(this);
    private IMeterUpdateListener meterUpdateListener = new MeterUpdateCallback(this);
    private MeterManager.NetworkChangeListener networkChangeListener = new NetworkChangeCallback(this);


    /**
     * Setup order matters: views must exist before updateViewState touches them, and the meter and
     * network listeners are handed to MeterManager before the receiver that can report network
     * changes is registered.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed_meter);
        animationHelper = new ViewAnimationHelper();
        initViews();
        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        MeterManager.getInstance(this).setMeterUpdateListener(meterUpdateListener);
        MeterManager.getInstance(this).setNetworkChangeListener(networkChangeListener);
        updateViewState();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // The filter asks for the highest priority the int range allows.
        intentFilter.setPriority(Integer.MAX_VALUE);
        networkReceiver = MeterManager.getInstance(this).new NetworkReceiver();
        registerReceiver(networkReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        // Teardown mirrors onCreate: the receiver is unregistered and MeterManager is released,
        // while handler is set to null, so a later getHandler call returns null.
        super.onDestroy();
        animationHelper = null;
        speedSamples = null;
        meterProgressImageView.stopWave();
        meterProgressImageView.setVisibility(View.GONE);
        handler = null;
        unregisterReceiver(networkReceiver);
        MeterManager.getInstance(this).release();
    }

    @Override
    protected void onPause() {
        // The wave animation runs only while the screen is in the foreground; onResume restarts
        // it.
        super.onPause();
        meterProgressImageView.stopWave();
    }

    @Override
    protected void onResume() {
        super.onResume();
        meterProgressImageView.startWave();
    }

    /**
     * 初始化相关view
     */
    private void initViews() {
        triggerMeterLayout = findViewById(R.id.trigger_meter_layout);
        networkNotAvailableTip = findViewById(R.id.network_not_available_tip);
        actualSpeedLayout = findViewById(R.id.actual_speed_layout);
        visitYoukuSpeedLayout = findViewById(R.id.visit_youku_speed_layout);
        getCoinAbilityLayout = findViewById(R.id.get_coin_ability_layout);
        linkCircleView = findViewById(R.id.link_circle_view);
        meterFunctionListLayout = findViewById(R.id.meter_function_list_layout);
        displayDownloadUploadSpeedLayout = findViewById(R.id.display_download_upload_speed_layout);
        meterResultLayout = findViewById(R.id.meter_result_layout);
        startImageView = (ImageView) findViewById(R.id.start_image_view);
        meterProgressImageView = (WaveImageView) findViewById(R.id.meter_progress_image_view);
        meterLoadingIcon = (ImageView) findViewById(R.id.meter_loading_icon);
        youkuLogoIcon = (ImageView) findViewById(R.id.youku_logo_icon);
        youkuLogoIconForGetCoin = (ImageView) findViewById(R.id.youku_logo_icon_for_get_coin);
        currentSpeedHint = (TextView) findViewById(R.id.current_speed_hint);
        wifiErrorHint = (TextView) findViewById(R.id.wifi_error_hint);
        currentUnitHint = (TextView) findViewById(R.id.current_unit_hint);
        currentActionHint = (TextView) findViewById(R.id.current_action_hint);
        currentDownloadSpeedHint = (TextView) findViewById(R.id.current_download_speed_hint);
        currentUploadSpeedHint = (TextView) findViewById(R.id.current_upload_speed_hint);
        actualLogoIcon = (ImageView) findViewById(R.id.actual_logo_icon);
        actualSpeedHint = (TextView) findViewById(R.id.actual_speed_hint);
        visitYoukuSpeedHint = (TextView) findViewById(R.id.visit_youku_speed_hint);
        visitYoukuSpeedTipHint = (TextView) findViewById(R.id.visit_youku_speed_tip_hint);
        getCoinAbilityHint = (TextView) findViewById(R.id.get_coin_ability_hint);
        getCoinAbilityTipHint = (TextView) findViewById(R.id.get_coin_ability_tip_hint);
        downloadSpeedUnit = (TextView) findViewById(R.id.download_speed_unit);
        uploadSpeedUnit = (TextView) findViewById(R.id.upload_speed_unit);
        actualSpeedTipHint = (TextView) findViewById(R.id.actual_speed_tip_hint);
        meterSpeedTipText = (TextView) findViewById(R.id.meter_speed_tip_text);
        actualSpeedFailTip = (TextView) findViewById(R.id.actual_speed_fail_tip);
        visitYoukuSpeedFailTip = (TextView) findViewById(R.id.visit_youku_speed_fail_tip);
        getCoinAbilityFailTip = (TextView) findViewById(R.id.get_coin_ability_fail_tip);

        // Lets links inside the get-coin tip text react to touches.
        getCoinAbilityTipHint.setMovementMethod(LinkMovementMethod.getInstance());
        intoBuyLyb = (TextView) findViewById(R.id.into_buy_lyb);
        intoBuyLyb.setOnClickListener(clickListener);
        linkWifiBtn = (Button) findViewById(R.id.link_wifi_btn);
        backIcon = (ImageView) findViewById(R.id.back_icon);

        startImageView.setOnClickListener(clickListener);
        linkWifiBtn.setOnClickListener(clickListener);
        backIcon.setOnClickListener(clickListener);


        // Gives MeterUtil the resources it needs for the strings and icons that handleSpeedInfo
        // later asks it for.
        MeterUtil.setResources(getResources());
    }

    /**
     * Maps a step id to its progress text: 1 download, 2 upload, 3 measured speed, 4 video-site
     * visit, 5 get-coin; any other id sets an empty string, which clears the hint.
     */
    private void showActionHint(int stage_id) {
        String actionHint = "";
        Resources res = getResources();
        switch (stage_id) {
            case 1:
                actionHint = res.getString(R.string.current_action_hint_for_download);
                break;
            case 2:
                actionHint = res.getString(R.string.current_action_hint_for_upload);
                break;
            case 3:
                actionHint = res.getString(R.string.current_action_hint_for_meter_actual);
                break;
            case 4:
                actionHint = res.getString(R.string.current_action_hint_for_visit_youku);
                break;
            case 5:
                actionHint = res.getString(R.string.current_action_hint_for_get_coin);
                break;
            default:
                break;
        }
        currentActionHint.setText(actionHint);
    }

    /**
     * Starts one test step: samples from an earlier step are discarded first, so the average
     * worked out on state 13 covers only this step.
     */
    private void startMeterStep(int action, String... params) {
        if (speedSamples == null) {
            speedSamples = new ArrayList<>();
        } else {
            speedSamples.clear();
        }
        showActionHint(action);
        // Actions 1 and 2 need serverInfo to be non-null, because its URL is what gets queued;
        // action 4 forwards the caller's params; actions 3 and 5 only change the hint and queue
        // nothing.
        switch (action) {
            case 2:
            case 1:
                MeterManager.getInstance(this).addEvent(action, serverInfo.getUrl());
                break;
            case 4:
                MeterManager.getInstance(this).addEvent(action, params);
                break;
        }
    }

    /**
     * Handle the speedInfo.
     *
     * @param speedInfo
     */
    private void handleSpeedInfo(SpeedInfo speedInfo) {
        // Dispatches on the state number: 14 marks the row of the failed meter_type as failed, 12
        // records a live reading, and 13 averages the readings of the step.
        Resources res = getResources();
        int meter_type = speedInfo.getMeter_type();
        int state = speedInfo.getState();
        // Failure is handled even after the get-coin row is visible; the other states are ignored
        // from then on by the else-if test below.
        if (state == 14) {
            currentSpeedHint.setText("0.0");
            if (meter_type == 1) {
                // 下载失败
                actualSpeedHint.setVisibility(View.GONE);
                actualSpeedTipHint.setVisibility(View.GONE);
                actualSpeedFailTip.setVisibility(View.VISIBLE);
                actualLogoIcon.setImageResource(R.drawable.meter_actual_fail_icon);
                animationHelper.animateShow(meterResultLayout, 500L, 0L);
                animationHelper.animateShow(actualSpeedLayout, 500L, 500L);
            } else if (meter_type == 2) {
                // 上传失败
                MeterUtil.setSpeedLevelIcon(actualLogoIcon, clientInfo.getActual_speed() * 1024.0F);
                // The result layouts are animated in only if still hidden, which keeps them from
                // being faded in a second time.
                if (meterResultLayout.getVisibility() == View.GONE) {
                    animationHelper.animateShow(meterResultLayout, 500L, 0L);
                }
                if (actualSpeedLayout.getVisibility() == View.GONE) {
                    animationHelper.animateShow(actualSpeedLayout, 500L, 500L);
                }
            } else if (meter_type == 4) {
                // 视频网站测速失败
                youkuLogoIcon.setImageResource(R.drawable.meter_visit_youku_fail_icon);
                visitYoukuSpeedHint.setVisibility(View.GONE);
                visitYoukuSpeedTipHint.setVisibility(View.GONE);
                visitYoukuSpeedFailTip.setVisibility(View.VISIBLE);
                animationHelper.animateShow(visitYoukuSpeedLayout, 500L, 0L);
            }
        } else if (getCoinAbilityLayout.getVisibility() != View.VISIBLE) {
            long speed = speedInfo.getSpeed();
            // formatSpeed returns the number as a string plus its unit, and the number is reparsed
            // so that DecimalFormat can round it to one decimal place.
            String[] values = formatSpeed(speed, res);
            // The pattern "#.0" prints no digit before the point for values under 1, so 0.5
            // becomes ".5"; the callers below add the missing "0".
            DecimalFormat decimalFormat = new DecimalFormat("#.0");

            if (state == 12) {
                speedSamples.add(Long.valueOf(speed));
                String value = decimalFormat.format(Double.valueOf(values[0]));
                // For example, a reading of 1100 gives 1100/1024 = 1.074 in the kb unit, which is
                // shown as "1.1".
                currentSpeedHint.setText(value.charAt(0) == '.' ? "0" + value : value);
                currentUnitHint.setText(values[1]);
            }
            else if (state == 13) {
                currentSpeedHint.setText("0.0");
                if (!speedSamples.isEmpty()) {
                    long sum = 0;
                    for (Long sp : speedSamples) {
                        sum += sp;
                    }
                    // Integer division: samples 3000 and 3001 give sum 6001 and avg 3000, and
                    // avgSpeed below gets the same truncated value converted to float.
                    long avg = sum / speedSamples.size();
                    String[] valuesAVG = formatSpeed(avg, res);
                    float avgSpeed = sum / speedSamples.size();
                    String value = decimalFormat.format(Double.valueOf(valuesAVG[0]));
                    //显示下载/上传速度
                    if (value.charAt(0) == '.') {
                        value = "0" + value;
                    }
                    if (meter_type == 1) {
                        currentDownloadSpeedHint.setText(value);
                        currentDownloadSpeedHint.setTextColor(0xffffffff);
                        downloadSpeedUnit.setText(valuesAVG[1]);
                        currentActionHint.setText(R.string.current_action_hint_for_get_upload_address);
                        // Download speed is the average divided by 1024 and actual speed is
                        // divided by 1024 twice; the MeterUtil calls multiply actual speed by 1024
                        // again, so they get the download value (avg 2097152 gives 2048 and 2.0,
                        // and 2048 is passed on).
                        clientInfo.setDownload_speed((float) (avgSpeed / 1024.0));
                        clientInfo.setActual_speed((float) (avgSpeed / 1024.0 / 1024.0));
                        actualSpeedHint.setVisibility(View.VISIBLE);
                        actualSpeedTipHint.setVisibility(View.VISIBLE);
                        actualSpeedFailTip.setVisibility(View.GONE);
                        actualSpeedHint.setText(MeterUtil.getNetSpeedInfo1(clientInfo.getActual_speed() * 1024.0F));
                        actualSpeedTipHint.setText(MeterUtil.getNetSpeedInfo2(clientInfo.getActual_speed() * 1024.0F));
                        MeterUtil.setSpeedLevelIcon(actualLogoIcon, clientInfo.getActual_speed() * 1024.0F);
                    } else if (meter_type == 2) {
                        currentUploadSpeedHint.setText(value);
                        currentUploadSpeedHint.setTextColor(0xffffffff);
                        uploadSpeedUnit.setText(valuesAVG[1]);
                        // Stored upload speed is also divided by 1024, and requestGainPrediction
                        // later truncates it to an int for its query.
                        clientInfo.setUpload_speed((float) (avgSpeed / 1024.0));
                        serverInfo = null;
                        animationHelper.animateShow(meterResultLayout, 500L, 0L);
                        animationHelper.animateShow(actualSpeedLayout, 500L, 500L);
                    } else if (meter_type == 4) {
                        youkuLogoIcon.setImageResource(R.drawable.meter_result_visit_youku_icon);
                        visitYoukuSpeedHint.setText(value);
                        // MeterUtil's video-site texts get the average divided by 1024, the same
                        // scale as the stored download and upload speeds.
                        visitYoukuSpeedHint.setText(MeterUtil.getYKSpeedInfo1(avgSpeed / 1024));
                        visitYoukuSpeedTipHint.setText(MeterUtil.getYKSpeedInfo2(avgSpeed / 1024));
                        visitYoukuSpeedHint.setVisibility(View.VISIBLE);
                        visitYoukuSpeedTipHint.setVisibility(View.VISIBLE);
                        visitYoukuSpeedFailTip.setVisibility(View.GONE);
                        animationHelper.animateShow(visitYoukuSpeedLayout, 500L, 0L);
                    }
                }
            }
        }
    }

    /**
     * 格式化网速
     *
     * @param speed
     * @param res
     * @return 0: number
     * 1: type
     */
    private String[] formatSpeed(long speed, Resources res) {
        String type = res.getString(R.string.speed_unit_for_kb);
        float value = 0;
        if (speed < 1000) {
            value = speed;
            type = res.getString(R.string.speed_unit_for_byte);
        } else {
            value = speed / 1024.0F;
            if (value >= 1000) {
                value = value / 1024;
                type = res.getString(R.string.speed_unit_for_mb);
            }
        }
        return new String[]{String.valueOf(value), type};
    }



    private void fetchUrl(String url) {
        // Null or empty URLs are ignored; every other call starts its own new thread, and nothing
        // here waits for it or keeps a reference.
        if (!TextUtils.isEmpty(url)) {
            UrlFetchThread t = new UrlFetchThread(this, url);
            t.start();
        }
    }

    /**
     * 开始网速测速
     */
    private void startNetworkSpeedTest() {
        // The stage is set before the request goes out, so it already names this request when a
        // reply reaches the handler; each request below sets its own value the same way.
        meterStage = 1;
        SpeedTestRequest request = new SpeedTestRequest();
        request.setUrl("http://meter.example/speedtest-servers-static.php?n=5");
        request.setRequestType((byte) 1);
        // All three requests share the same tag and handler, so meterStage is what distinguishes
        // them.
        NetworkRequestManager.getInstance().sendRequest(request, "meter.network.speed", handler);
    }

    /**
     * 向服务端请求视频网站测速地址
     */
    private void requestYoukuAddress() {
        meterStage = 2;
        currentActionHint.setText(R.string.meter_action_text_for_get_youku_address);
        SpeedTestRequest request = new SpeedTestRequest();
        request.setUrl("http://meter.example/speedtest-yktd?n=4");
        request.setRequestType((byte) 1);
        NetworkRequestManager.getInstance().sendRequest(request, "meter.network.speed", handler);
    }

    /**
     * 请求预测赚币
     */
    private void requestGainPrediction() {
        meterStage = 3;
        SpeedTestRequest request = new SpeedTestRequest();
        request.setRequestType((byte) 1);
        StringBuilder sb = new StringBuilder();
        sb.append("http://meter.example/yk-gain-prediction?");
        // The upload value is cast to int, dropping the fraction (512.7 is sent as 512);
        // clientInfo must be set, since the ASN and rc fields are read from it as well.
        sb.append("from=and_app").append("&").append("up").append("=").append((int) clientInfo.getUpload_speed());
        sb.append("&").append("asn").append("=").append(clientInfo.getAsn());
        sb.append("&").append("rc").append("=").append(clientInfo.getRc());
        request.setUrl(sb.toString());
        NetworkRequestManager.getInstance().sendRequest(request, "meter.network.speed", handler);
    }

    /**
     * The static methods from here to the end expose private fields and steps to the listener and
     * handler objects built in the field initialisers; the setters return the value they store.
     */
    public static TextView getMeterSpeedTipText(SpeedMeterActivity activity){
        return activity.meterSpeedTipText;
    }

    public static ViewAnimationHelper getAnimationHelper(SpeedMeterActivity activity){
        return activity.animationHelper;
    }

    public static WaveImageView getMeterProgressImageView(SpeedMeterActivity activity) {
        return activity.meterProgressImageView;
    }

    public static ImageView getMeterLoadingIcon(SpeedMeterActivity activity) {
        return activity.meterLoadingIcon;
    }

    /**
     * Read by updateViewState to choose between the retry text and the connected-Wi-Fi text.
     */
    public static boolean setRetryMeter(SpeedMeterActivity activity, boolean flag){
        activity.retryMeter = flag;
        return flag;
    }

    public static boolean isMeterStarted(SpeedMeterActivity activity){
        return activity.meterStarted;
    }

    public static boolean setMeterStarted(SpeedMeterActivity activity, boolean flag){
        activity.meterStarted = flag;
        return flag;
    }

    /**
     * Returns true only when Wi-Fi is enabled, connection info exists, its BSSID is non-null and
     * non-empty, and NetworkUtil accepts that BSSID; every other case returns false.
     */
    private boolean isCurrentWifiValid(){
        boolean result = false;
        if(wifiManager.isWifiEnabled()){
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if(wifiInfo != null && wifiInfo.getBSSID() != null && !wifiInfo.getBSSID().equals("")){
                result = NetworkUtil.isValidBssid(wifiInfo.getBSSID());
            }
        }
        return result;
    }

    /**
     * Switches the trigger area between a start state (start image and speed text shown) and a
     * connect state (background, error hint and Wi-Fi button shown) using
     * NetworkUtil.isWifiConnected, not isCurrentWifiValid; the wave is restarted in both cases.
     */
    private void updateViewState(){
        if(NetworkUtil.isWifiConnected(this)){
            triggerMeterLayout.setBackgroundDrawable(null);
            startImageView.setVisibility(View.VISIBLE);
            linkWifiBtn.setVisibility(View.GONE);
            wifiErrorHint.setVisibility(View.GONE);
            currentSpeedHint.setVisibility(View.VISIBLE);
            currentSpeedHint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24.0f);
            currentSpeedHint.setTextColor(Color.WHITE);
            currentSpeedHint.setText(retryMeter ? R.string.retry_meter_speed : R.string.current_speed_hint_is_wifi_network);
        } else {
            triggerMeterLayout.setBackgroundResource(R.drawable.start_meter_image_bg);
            wifiErrorHint.setVisibility(View.VISIBLE);
            currentSpeedHint.setVisibility(View.GONE);
            linkWifiBtn.setVisibility(View.VISIBLE);
            startImageView.setVisibility(View.GONE);
        }
        meterProgressImageView.startWave();
    }

    /**
     * Opens the purchase page in whatever app handles a VIEW intent for that URL.
     */
    private void openBuyPage() {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse("http://detail.tmall.com/item.htm?spm=a220m.1000858.1000725.1.YMFlgL&id=44108700398&skuId=79055105970&areaId=110100&cat_id=50025271&rn=73b86b551af7daa5f593dab0b8ca5059&user_id=YOUR_USER_ID&is_b=1");
        intent.setData(content_url);
        startActivity(intent);
    }

    public static ImageView getYoukuLogoIcon(SpeedMeterActivity activity){
        return activity.youkuLogoIcon;
    }

    public static TextView getCurrentDownloadSpeedHint(SpeedMeterActivity activity) {
        return activity.currentDownloadSpeedHint;
    }

    public static TextView getCurrentUploadSpeedHint(SpeedMeterActivity activity) {
        return activity.currentUploadSpeedHint;
    }

    public static TextView getCurrentSpeedHint(SpeedMeterActivity activity){
        return activity.currentSpeedHint;
    }

    public static TextView getCurrentUnitHint(SpeedMeterActivity activity){
        return activity.currentUnitHint;
    }

    public static TextView getCurrentActionHint(SpeedMeterActivity activity){
        return activity.currentActionHint;
    }

    public static TextView getVisitYoukuSpeedHint(SpeedMeterActivity activity){
        return activity.visitYoukuSpeedHint;
    }

    public static TextView getVisitYoukuSpeedTipHint(SpeedMeterActivity activity){
        return activity.visitYoukuSpeedTipHint;
    }

    public static TextView getVisitYoukuSpeedFailTip(SpeedMeterActivity activity){
        return activity.visitYoukuSpeedFailTip;
    }

    public static TextView getGetCoinAbilityTipHint(SpeedMeterActivity activity){
        return activity.getCoinAbilityTipHint;
    }

    public static TextView getIntoBuyLyb(SpeedMeterActivity activity){
        return activity.intoBuyLyb;
    }

    public static TextView getGetCoinAbilityFailTip(SpeedMeterActivity activity){
        return activity.getCoinAbilityFailTip;
    }

    public static TextView getGetCoinAbilityHint(SpeedMeterActivity activity){
        return activity.getCoinAbilityHint;
    }

    public static View getGetCoinAbilityLayout(SpeedMeterActivity activity){
        return activity.getCoinAbilityLayout;
    }

    public static View getActualSpeedLayout(SpeedMeterActivity activity){
        return activity.actualSpeedLayout;
    }

    public static View getVisitYoukuSpeedLayout(SpeedMeterActivity activity){
        return activity.visitYoukuSpeedLayout;
    }

    public static View getMeterResultLayout(SpeedMeterActivity activity){
        return activity.meterResultLayout;
    }

    public static ImageView getStartImageView(SpeedMeterActivity activity){
        return activity.startImageView;
    }

    public static View getMeterFunctionListLayout(SpeedMeterActivity activity){
        return activity.meterFunctionListLayout;
    }

    public static View getNetworkNotAvailableTip(SpeedMeterActivity activity){
        return activity.networkNotAvailableTip;
    }

    /**
     * Listeners use this to change the stage value that the three request methods set.
     */
    public static int setMeterStage(SpeedMeterActivity activity, int stage){
        activity.meterStage = stage;
        return stage;
    }

    public static int getMeterStage(SpeedMeterActivity activity){
        return activity.meterStage;
    }

    public static ImageView getYoukuLogoIconForGetCoin(SpeedMeterActivity activity){
        return activity.youkuLogoIconForGetCoin;
    }

    public static MeterClientInfo getClientInfo(SpeedMeterActivity activity){
        return activity.clientInfo;
    }

    /**
     * Must be called before any step that stores results in clientInfo, because handleSpeedInfo
     * and requestGainPrediction read it without a null check.
     */
    public static MeterClientInfo setClientInfo(SpeedMeterActivity activity, MeterClientInfo clientInfo){
        activity.clientInfo = clientInfo;
        return clientInfo;
    }

    public static MeterServerInfo getServerInfo(SpeedMeterActivity activity){
        return activity.serverInfo;
    }

    /**
     * Supplies the server whose URL the download and upload steps queue; needed again after an
     * upload finishes, since that clears it.
     */
    public static MeterServerInfo setServerInfo(SpeedMeterActivity activity, MeterServerInfo serverInfo){
        activity.serverInfo = serverInfo;
        return serverInfo;
    }

    public static View getLinkCircleView(SpeedMeterActivity activity){
        return activity.linkCircleView;
    }

    public static View getDisplayDownloadUploadSpeedLayout(SpeedMeterActivity activity){
        return activity.displayDownloadUploadSpeedLayout;
    }

    public static Handler getHandler(SpeedMeterActivity activity){
        return activity.handler;
    }

    /**
     * Entry point for listeners to start a step; it takes params as an array and passes it on to
     * the varargs startMeterStep.
     */
    public static void runMeterStep(SpeedMeterActivity activity, int action, String[] params){
        activity.startMeterStep(action, params);
    }

    /**
     * Listeners hand each SpeedInfo update to handleSpeedInfo through this method.
     */
    public static void triggerSpeedInfo(SpeedMeterActivity activity, SpeedInfo speedInfo){
        activity.handleSpeedInfo(speedInfo);
    }

    public static void triggerNetworkSpeedTest(SpeedMeterActivity activity){
        activity.startNetworkSpeedTest();
    }

    public static void triggerYoukuAddressRequest(SpeedMeterActivity activity){
        activity.requestYoukuAddress();
    }

    public static void triggerGainPrediction(SpeedMeterActivity activity){
        activity.requestGainPrediction();
    }

    /**
     * Exposes the BSSID-based Wi-Fi check, which is stricter than the connection test used in
     * updateViewState.
     */
    public static boolean checkCurrentWifi(SpeedMeterActivity activity){
        return activity.isCurrentWifiValid();
    }

    public static void triggerUrlFetch(SpeedMeterActivity activity, String url){
        activity.fetchUrl(url);
    }

    public static void triggerOpenBuyPage(SpeedMeterActivity activity){
        activity.openBuyPage();
    }

    /**
     * Lets the network change listener redraw the trigger area, for example after retryMeter has
     * been changed.
     */
    public static void refreshViewState(SpeedMeterActivity activity){
        activity.updateViewState();
    }
}
