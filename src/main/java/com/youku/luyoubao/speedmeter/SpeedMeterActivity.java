/*
 * Runs a step-by-step network speed test screen. A start tap fetches a test server list, measures
 * download and then upload against the first server, fetches a second server list and measures
 * access speed to it, then queries a coin estimate built from the measured upload speed. Each HTTP
 * reply and each progress report from MeterManager becomes a message on mHandler, and the
 * handler's cases start the next step, so the steps run strictly in that order. mRequestCode
 * records which of the three HTTP requests is outstanding, so a failure is routed to the right
 * recovery. Speed samples collect in mSpeedList and are averaged when a phase completes; the
 * averages are stored back into mMeterClientInfo for later steps.
 */
package com.youku.luyoubao.speedmeter;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.youku.assistant.R;
import com.youku.luyoubao.FeedbackActivity;
import com.youku.luyoubao.anim.NomalAnimationController;
import com.youku.luyoubao.base.BaseActivity;
import com.youku.luyoubao.log.LogManager;
import com.youku.luyoubao.manager.ConfigManager;
import com.youku.luyoubao.model.Device;
import com.youku.luyoubao.network.NetWorkService;
import com.youku.luyoubao.speedmeter.entity.MeterClientInfo;
import com.youku.luyoubao.speedmeter.entity.MeterServerInfo;
import com.youku.luyoubao.speedmeter.entity.MeterYoukuServerInfo;
import com.youku.luyoubao.speedmeter.entity.SpeedInfo;
import com.youku.luyoubao.util.NetTools;
import com.youku.luyoubao.view.WaveImageView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeedMeterActivity extends BaseActivity{
	private View mTriggerMeterView;
	private View mTipView;
	private View mActualSpeedView;
	
	private View mMeterYoukuView;
	private View mMeterGetCoinView;
	
	private View mLinkCircleView;
	private View mMeterFunctionView;
	private View mDisplayDownUploadView;
	//测速结果页面
	private View mMeterResultView;
	
	private ImageView mVisitYoukuIcon;
	private ImageView mGetCoinIcon;
	private TextView mDownloadSpeedText;
	private TextView mUploadSpeedText;
	private ImageView mActualLogoIcon;
	private TextView mActualSpeedText;
	private TextView mYoukuSpeedText;
	private TextView mYoukuSpeedHint;
	private TextView mGetCoinText;
	private TextView mGetCionhint;
	private TextView mActualFailHint;
	private TextView mVisitYoukuFailHint;
	private TextView mGetCoinFailHint;
	private TextView mDownloadUnit;
	private TextView mUploadUnit;
	private TextView mActualSpeedHint;
	private ImageView mStartImageView;
	private ImageView mBackIcon;
	private Button mLinkWifiBtn;
	private TextView mBuyLYBBtn;
	
	/**
	 * Used only by getNetWorkMac to read the BSSID of the current Wi-Fi connection.
	 */
	private WifiManager wifimanager;
	
	private WaveImageView mWaveImageView;
	private ImageView mMeterLoadingImageView;
	/**
	 * Set true once a run reaches the coin step or fails on the second server list.
	 * updateViewWhenNetworkChange then shows the retry wording instead of the initial hint.
	 */
	private boolean isstartSpped;
	//网络状态
	private TextView mCurrentSpeedText;
	private TextView mWifiErrorHint;
	private TextView mCurrentUnitText;
	//动作
	private TextView mActionText;
	//运营商及 IP 地址
	private TextView mIpTipText;
	
	private NomalAnimationController mAnimationController;
	/**
	 * Filled on the parsing thread from the "client" object of the first reply. It later holds the
	 * averaged download, actual and upload speeds. Its upload speed, asn and rc feed the coin
	 * query, so it must be set before getCoinAbility runs.
	 */
	private MeterClientInfo mMeterClientInfo;
	/**
	 * First entry of the test server list, and the URL for both the download and the upload phase.
	 * It is nulled at each new start and after the upload average is shown, so the next message 20
	 * accepts a fresh server.
	 */
	private MeterServerInfo mMeterServerInfo;
	
	/**
	 * True once a run has ended, either normally or through a failure of the first request. The
	 * next start tap then removes the old result panels and posts message 101 to reset them.
	 */
	private boolean mIsRetry = false;
	/**
	 * Holds the speed samples of the current phase only. startMeter empties it, state 12 reports
	 * append to it and state 13 averages it. It is created lazily and nulled in onDestroy.
	 */
	private List<Long> mSpeedList;
	private MeterManager.NetworkReceiver mNetworkReceiver;
	
	//正在运行的请求，目前在界面设计中，中间进度条请求到所有返回数据才能回收，所以同一个时间只有一个在运行
	private int mRequestCode = -1;
	
	/**
	 * Start is refused with a toast when NetTools.checkNetworkInfo returns false. Otherwise the
	 * idle widgets fade out, the connecting widgets fade in, both result figures reset to a dim
	 * 0.0, and the first request is sent.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_icon:
				SpeedMeterActivity.this.finish();
				break;
			case R.id.start_image_view://开始测速
				if(!NetTools.checkNetworkInfo(SpeedMeterActivity.this)){//当前为流量模式
					Toast.makeText(SpeedMeterActivity.this, R.string.current_is_mobile_network, Toast.LENGTH_LONG).show();
					return;
				}
				
				if(mMeterFunctionView.getVisibility()==View.VISIBLE){
					mAnimationController.fadeOut(mMeterFunctionView, 600, 0);
				}
				
				mAnimationController.fadeOut(mStartImageView, 600, 0);
				mAnimationController.fadeIn(mLinkCircleView, 600, 200);
				mAnimationController.fadeIn(mDisplayDownUploadView, 600, 200);
				
				
				mAnimationController.fadeOut(mIpTipText, 600, 0);
				mCurrentSpeedText.setText(R.string.start_link_text);
				mCurrentSpeedText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				mTipView.setVisibility(View.GONE);
				
				mDownloadSpeedText.setText("0.0");
				// 0x33ffffff is white with alpha 0x33, a dimmed placeholder. It turns to opaque
				// 0xffffffff when a phase average arrives.
				mDownloadSpeedText.setTextColor(0x33ffffff);
				mUploadSpeedText.setText("0.0");
				mUploadSpeedText.setTextColor(0x33ffffff);
				
				// On a repeat run the previous result panels slide or fade out first, and message
				// 101 clears their content 600 ms later.
				if(mIsRetry){
					mIsRetry = false;
					if(mMeterResultView.getVisibility()==View.VISIBLE){
						mAnimationController.slideOutY(mMeterResultView,1000,0);
					}
					if(mTipView.getVisibility()==View.VISIBLE){
						mAnimationController.fadeOut(mTipView,400,0);
					}
					mHandler.sendEmptyMessageDelayed(101, 600);
				}
				
				LogManager.getInstance().addFeatureCount("speedtest");
				
				//开始第一步请求，从服务端请求下载测速服务器地址
				getMeterUrl();
				break;
			case R.id.link_wifi_btn://链接WiFi
				Intent intent = new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK);
				startActivity(intent);
				break;
			case R.id.into_buy_lyb://购买路由宝
				ToBuyLYB();
				
				break;
			default:
				break;
			}
		}
	};
	
	
	
	/**
	 * Built as a field of the activity, so it runs on the main thread's looper. Every case is
	 * skipped once onDestroy has nulled mAnimationController.
	 */
	private  Handler mHandler= new Handler(){
		public void handleMessage(Message msg) {
			if(mAnimationController!=null){
				switch (msg.what) {
				// Every successful reply lands here. resolveJsonData tells the three kinds apart
				// by their JSON keys, so the request code is cleared once it has been handed to
				// the parser. Removing queued 0 messages drops any duplicates still waiting.
				case 0:// 网络请求返回结果
					// 处理服务器返回结果	
					String result = (String) msg.obj;
					resolveJsonData(result);
					// resolveJsonData has already copied the code for its thread. A parse error
					// there writes the copy back before sending message 1.
					mRequestCode = -1;
					mHandler.removeMessages(0);
					break;
				case 1://网络请求失败
					// A failure of the server-list request aborts the run: the screen returns to
					// the start button with the tip shown and the retry flag set.
					if(mRequestCode==1){//第一个请求返回错误，重试
						mRequestCode = -1;
						mAnimationController.fadeOut(mDisplayDownUploadView, 400, 0);
						mAnimationController.fadeOut(mLinkCircleView, 400, 0);
						mAnimationController.fadeOut(mWaveImageView, 600, 0);
						mAnimationController.fadeIn(mStartImageView, 600, 0);
						
						mAnimationController.fadeIn(mTipView, 600, 400);
						mAnimationController.fadeIn(mIpTipText, 600, 0);
						mIpTipText.setText(getResources().getText(R.string.meter_speed_tip_text));
						mCurrentSpeedText.setText(R.string.current_speed_hint_is_wifi_network);
						mCurrentSpeedText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
						mCurrentUnitText.setVisibility(View.GONE);
						mActionText.setVisibility(View.GONE);

						mIsRetry = true;
					}else if(mRequestCode==2){
						isstartSpped=true; 
						mRequestCode = -1;
						mCurrentSpeedText.setText("0.0");
						if(mMeterResultView.getVisibility()==View.GONE){
							mAnimationController.slideInY(mMeterResultView, 500, 0);
						}
						mYoukuSpeedText.setVisibility(View.GONE);
						mYoukuSpeedHint.setVisibility(View.GONE);
						mVisitYoukuIcon.setImageResource(R.drawable.meter_visit_youku_fail_icon);
						mVisitYoukuFailHint.setVisibility(View.VISIBLE);
						if(mMeterYoukuView.getVisibility()==View.GONE){
							mAnimationController.slideInY(mMeterYoukuView, 500, 0);
						}
						getCoinAbility();
					}else if(mRequestCode==3){
						mRequestCode = -1;
						mGetCoinText.setVisibility(View.GONE);
						mGetCionhint.setVisibility(View.GONE);
						mBuyLYBBtn.setVisibility(View.GONE);
						mGetCoinFailHint.setVisibility(View.VISIBLE);
						mGetCoinIcon.setImageResource(R.drawable.meter_coin_fail_icon);
						if(mMeterGetCoinView.getVisibility()==View.GONE){
							mAnimationController.slideInY(mMeterGetCoinView, 500, 0);
						}
						mCurrentSpeedText.setText(R.string.retry_meter_speed);
						mAnimationController.fadeOut(mWaveImageView, 600, 0);
						mAnimationController.fadeIn(mStartImageView, 600, 200);
				        mMeterLoadingImageView.clearAnimation();
				        mMeterLoadingImageView.setVisibility(View.GONE);
				        mCurrentUnitText.setVisibility(View.GONE);
				        mActionText.setVisibility(View.GONE);
				        mIsRetry=true;
					}
					// Drops queued failure messages so one failure is handled once. The code is
					// already -1 by then, so a repeat would match no branch.
					mHandler.removeMessages(1);
					break;
				case 20://获取到测速服务器地址
					// Only the first server message after getMeterUrl takes the server and shows
					// ISP and IP. The parsing thread set mMeterClientInfo before it sent message
					// 20.
					if(mMeterServerInfo==null){
						mMeterServerInfo = (MeterServerInfo) msg.obj;
						mIpTipText.setText(mMeterClientInfo.getIsp()+"\t"+"IP:"+mMeterClientInfo.getIp());
						mAnimationController.fadeIn(mIpTipText, 600, 0);
					}
					if(mMeterServerInfo!=null&&!TextUtils.isEmpty(mMeterServerInfo.getUrl())){
						//获取到服务器返回的下载地址
						startMeter(1);
					}
					break;
				case 21://获取优酷测速地址
					// The URLs are copied in list order into an array for the varargs of
					// startMeter. A null or empty list starts nothing.
					List<MeterYoukuServerInfo> serverList = (List<MeterYoukuServerInfo>) msg.obj;
					if(serverList!=null&&!serverList.isEmpty()){
						String[] urls = new String[serverList.size()];
						for (int i = 0; i < serverList.size(); i++) {
							urls[i] = serverList.get(i).getUrl();
						}
						//开始测试优酷速度
						startMeter(4,urls);
					}
					break;
				case 22://获取优酷网络能力
					// arg1 carries monthly_coin and arg2 the hint value, both formatted by
					// MeterUtil. This is the normal end of a run, so the screen returns to the
					// start button and mIsRetry is set.
					isstartSpped=true;
					mGetCoinText.setVisibility(View.VISIBLE);
					mGetCionhint.setVisibility(View.VISIBLE);
					mGetCoinFailHint.setVisibility(View.GONE);
					// The buy button stays hidden when getNetWorkMac accepts the current Wi-Fi
					// BSSID.
					if(getNetWorkMac()) {
					mBuyLYBBtn.setVisibility(View.GONE);}
					else {
					mBuyLYBBtn.setVisibility(View.VISIBLE);}
					mGetCoinIcon.setImageResource(R.drawable.meter_result_coin_icon);
					mGetCoinText.setText(MeterUtil.getYouGoldInfo1(msg.arg1));
					mGetCionhint.setText( Html.fromHtml(MeterUtil.getYouGoldInfo2(msg.arg2, msg.arg1)));
					mCurrentSpeedText.setText(R.string.retry_meter_speed);
					//slideInY
					mAnimationController.slideInY(mMeterGetCoinView, 500, 0);
					
					mAnimationController.fadeOut(mWaveImageView, 600, 0);
					mAnimationController.fadeIn(mStartImageView, 600, 200);
			        mMeterLoadingImageView.clearAnimation();
			        mMeterLoadingImageView.setVisibility(View.GONE);
			        mCurrentUnitText.setVisibility(View.GONE);
			        mActionText.setVisibility(View.GONE);
			        mIsRetry=true;
					break;
				case 10://下载测速完成
					SpeedInfo downloadSpeedInfo = (SpeedInfo) msg.obj;
					// Drops duplicate completion messages so each phase is averaged and advanced
					// once. The same is done for cases 11 and 12.
					mHandler.removeMessages(10);
					updateMeterResultView(downloadSpeedInfo);
					// Keeps the download figure on screen for 2000 ms before message 100 starts
					// the upload phase on the same server.
					mHandler.sendEmptyMessageDelayed(100, 2000);
					break;
				case 11://上传测速完成
					SpeedInfo uploadSpeedInfo = (SpeedInfo) msg.obj;
					mHandler.removeMessages(11);
					updateMeterResultView(uploadSpeedInfo);
					// Upload completion moves on to fetching the second server list under request
					// code 2.
					getYoukuMeterUrl();//优酷数据
					break;
				case 12://访问优酷测速完成
					SpeedInfo youkuSpeedInfo = (SpeedInfo) msg.obj;
					mHandler.removeMessages(12);
					updateMeterResultView(youkuSpeedInfo);
				    getCoinAbility();//优酷网络能力		
					break;
				case 100:
					//下载测速结束后开始上传测速
					startMeter(2);
					break;
				// A download failure skips the upload phase and goes straight to the second server
				// list. An upload failure does the same, and a failure against the second servers
				// goes on to the coin query, so one failed phase does not stop the later ones.
				case 30://下载测速失败
					SpeedInfo downingSpeedInfo = (SpeedInfo) msg.obj;
					updateMeterResultView(downingSpeedInfo);
					getYoukuMeterUrl();
					break;
				case 31://上传测速失败
					SpeedInfo upingSpeedInfo = (SpeedInfo) msg.obj;
					updateMeterResultView(upingSpeedInfo);
					getYoukuMeterUrl();
					break;
				case 32://访问优酷测速失败
					SpeedInfo yksSpeedInfo = (SpeedInfo) msg.obj;
					updateMeterResultView(yksSpeedInfo);
					getCoinAbility();
					break;
				case 101://重新测速前重置结果显示
					// Hides and zeroes the previous results. It arrives 600 ms after a retry tap,
					// so the exit animations started there have begun first.
					mActualSpeedView.setVisibility(View.GONE);
					mMeterYoukuView.setVisibility(View.GONE);
					mMeterGetCoinView.setVisibility(View.GONE);
					mDownloadSpeedText.setText("0.0");
					mDownloadSpeedText.setTextColor(0x33ffffff);
					mUploadSpeedText.setText("0.0");
					mUploadSpeedText.setTextColor(0x33ffffff);
					break;
				default:
					break;
				}
			}
		}
	};
	
	/**
	 * Maps MeterManager reports to screen updates. State 14 is a failure, 11 the start of a phase,
	 * 12 a speed sample and 13 completion; meter type 1 is download, 2 upload and 4 the second
	 * server set. Failures and completions go through mHandler as messages 30 to 32 and 10 to 12,
	 * while samples update the views directly.
	 */
	private IMeterUpdateListener mMeterUpdateListener = new IMeterUpdateListener() {
		
		@Override
		public void onUpdate(SpeedInfo info) {
			if(info!=null){
				if(info.getState()==14){//测速失败
					int type = info.getMeter_type();
					Message msg = mHandler.obtainMessage();
					if(type==1){
						msg.what = 30;
					}else if(type==2){
						msg.what = 31;
					}else if(type==4){
						msg.what = 32;
					}
					msg.obj = info;
					mHandler.sendMessage(msg);
				}else{
					if(info.getState()==11){//每次测速刚开始时
						mCurrentUnitText.setVisibility(View.VISIBLE);
						// The first phase report after the action text was hidden switches the big
						// figure from the connecting message to a 0.0 reading at 24 sp.
						if(mActionText.getVisibility()==View.GONE){//网络信息初始化显示完全，准备第一次开始测速
							mActionText.setVisibility(View.VISIBLE);
							mCurrentSpeedText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
							mCurrentSpeedText.setText("0.0");
						}
						// The wave and the loading icon replace the connecting circle only while
						// the wave is gone. A linear interpolator makes the rotation turn at a
						// constant rate.
						if(mWaveImageView.getVisibility()==View.GONE){
							mAnimationController.fadeOut(mLinkCircleView, 300, 0);
							mAnimationController.fadeIn(mWaveImageView, 400, 200);
							mAnimationController.fadeIn(mMeterLoadingImageView, 400, 200);
							Animation operatingAnim = AnimationUtils.loadAnimation(
									SpeedMeterActivity.this, R.anim.meter_speed_loading_anim);
					        LinearInterpolator lin = new LinearInterpolator();  
					        operatingAnim.setInterpolator(lin);  
					        if (operatingAnim != null) {  
					        	mMeterLoadingImageView.startAnimation(operatingAnim); 
					        } 
						}
					}
					switch (info.getMeter_type()) {
					case 1://下载测速过程中
						if(info.getState()==12){
							updateMeterResultView(info);
						}
						Message msg = mHandler.obtainMessage();
						
						if(info.getState()==13){
							msg.what = 10;
							msg.obj = info;
							msg.sendToTarget();
						}
						break;
					case 2://上传测速过程中
						if(info.getState()==12){
							updateMeterResultView(info);
						}
						Message upmsg = mHandler.obtainMessage();
						if(info.getState()==13){
							upmsg.what = 11;
							upmsg.obj = info;
							upmsg.sendToTarget();
						}
						break;
					case 4://访问优酷测速过程中
						if(info.getState()==12){
							updateMeterResultView(info);
						}
						Message ykmsg = mHandler.obtainMessage();
						if(info.getState()==13){
							ykmsg.what = 12;
							ykmsg.obj = info;
							ykmsg.sendToTarget();
						}
						break;
					default:
						break;
					}
				}
				
			}
		}
	};
	
	/**
	 * 网络状态改变后通知界面进行状态更新
	 */
	private MeterManager.NetworkChangeListener mNetworkListener = new MeterManager.NetworkChangeListener() {
		
		@Override
		public void onChange(int type) {
			updateViewWhenNetworkChange();			
		}
	};
	
	/**
	 * The animation controller and views must exist before the listeners are registered and
	 * updateViewWhenNetworkChange runs, since both touch them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_speed_meter);
		mAnimationController = new NomalAnimationController();
		initView();
		wifimanager=(WifiManager)this.getSystemService(Context.WIFI_SERVICE); 
		MeterManager.getInstance(this).setMeterUpdateListener(mMeterUpdateListener);
		MeterManager.getInstance(this).setNetworkChangeListener(mNetworkListener);
		updateViewWhenNetworkChange();
		//监听手机网络连接状态变化
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.setPriority(Integer.MAX_VALUE);
        // The receiver is an inner instance of the MeterManager singleton and is unregistered in
        // onDestroy.
        mNetworkReceiver = MeterManager.getInstance(this).new NetworkReceiver();
        registerReceiver(mNetworkReceiver, filter);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mWaveImageView.stopAnim();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mWaveImageView.startAnim();
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		mAnimationController = null;
		mSpeedList = null;
		mWaveImageView.stopAnim();
		mWaveImageView.setVisibility(View.GONE);
		mHandler=null;
		unregisterReceiver(mNetworkReceiver);
		MeterManager.getInstance(this).release();
	}

    
	/**
	 * The coin hint gets LinkMovementMethod so links in its HTML text can be tapped, and MeterUtil
	 * receives the Resources it formats with.
	 */
	private void initView(){
		mTriggerMeterView = findViewById(R.id.trigger_meter_layout);
		mTipView = findViewById(R.id.network_not_available_tip);
		
		mActualSpeedView = findViewById(R.id.actual_speed_layout);
		mMeterYoukuView =findViewById(R.id.visit_youku_speed_layout);
		mMeterGetCoinView = findViewById(R.id.get_coin_ability_layout);
		
		mLinkCircleView = findViewById(R.id.link_circle_view);
		mMeterFunctionView = findViewById(R.id.meter_function_list_layout);
		mDisplayDownUploadView = findViewById(R.id.display_download_upload_speed_layout);
		mMeterResultView = findViewById(R.id.meter_result_layout);
		
		mStartImageView = (ImageView) findViewById(R.id.start_image_view);
		mWaveImageView = (WaveImageView) findViewById(R.id.meter_progress_image_view);
		mMeterLoadingImageView = (ImageView) findViewById(R.id.meter_loading_icon);
		mVisitYoukuIcon = (ImageView) findViewById(R.id.youku_logo_icon);
		mGetCoinIcon = (ImageView) findViewById(R.id.youku_logo_icon_for_get_coin);
		mCurrentSpeedText = (TextView) findViewById(R.id.current_speed_hint);
		mWifiErrorHint = (TextView) findViewById(R.id.wifi_error_hint);
		mCurrentUnitText = (TextView) findViewById(R.id.current_unit_hint);
		mActionText = (TextView) findViewById(R.id.current_action_hint);
		mDownloadSpeedText = (TextView) findViewById(R.id.current_download_speed_hint);
		mUploadSpeedText = (TextView) findViewById(R.id.current_upload_speed_hint);
		mActualLogoIcon = (ImageView) findViewById(R.id.actual_logo_icon);
		mActualSpeedText = (TextView) findViewById(R.id.actual_speed_hint);
		mYoukuSpeedText = (TextView) findViewById(R.id.visit_youku_speed_hint);
		mYoukuSpeedHint = (TextView) findViewById(R.id.visit_youku_speed_tip_hint);
		mGetCoinText = (TextView) findViewById(R.id.get_coin_ability_hint);
		mGetCionhint = (TextView) findViewById(R.id.get_coin_ability_tip_hint);
		mDownloadUnit = (TextView) findViewById(R.id.download_speed_unit);
		mUploadUnit = (TextView) findViewById(R.id.upload_speed_unit);
		mActualSpeedHint = (TextView) findViewById(R.id.actual_speed_tip_hint);
		mIpTipText = (TextView) findViewById(R.id.meter_speed_tip_text);
		mActualFailHint = (TextView) findViewById(R.id.actual_speed_fail_tip);
		mVisitYoukuFailHint = (TextView) findViewById(R.id.visit_youku_speed_fail_tip);
		mGetCoinFailHint = (TextView) findViewById(R.id.get_coin_ability_fail_tip);
		mGetCionhint.setMovementMethod(LinkMovementMethod.getInstance());
		mBuyLYBBtn=(TextView) findViewById(R.id.into_buy_lyb);
		mBuyLYBBtn.setOnClickListener(mOnClickListener);
		mLinkWifiBtn = (Button) findViewById(R.id.link_wifi_btn);
		mBackIcon = (ImageView)findViewById(R.id.back_icon);
		
		mStartImageView.setOnClickListener(mOnClickListener);
		mLinkWifiBtn.setOnClickListener(mOnClickListener);
		mBackIcon.setOnClickListener(mOnClickListener);
		MeterUtil.setResources(getResources());
	}
	
	/**
	 * Begins one measurement phase. Actions 1 and 2 use mMeterServerInfo's URL, which must be
	 * non-null, and action 4 uses the passed URLs. The sample list is emptied first so the average
	 * covers only this phase. Any other action code only changes the title.
	 */
	private void startMeter(int meterAction,String... urls){
		if(mSpeedList==null){
			mSpeedList = new ArrayList<Long>();
		}else{
			mSpeedList.clear();
		}
		//更新当前动作名称
		updateActionTitle(meterAction);
		if(meterAction==1||meterAction == 2){
			MeterManager.getInstance(this).addEvent(meterAction, mMeterServerInfo.getUrl());
		}else if(meterAction==4){
			MeterManager.getInstance(this).addEvent(meterAction, urls);
		}
	}
	
	/**
	 * Action codes 3 and 5 have titles as well; any other code sets an empty title.
	 */
	private void updateActionTitle(int meterAction){
		String actionTitle = "";
		Resources res = getResources();
		switch (meterAction) {
		case 1:
			actionTitle = res.getString(R.string.current_action_hint_for_download);
			break;
		case 2:
			actionTitle = res.getString(R.string.current_action_hint_for_upload);
			break;
		case 3:
			actionTitle = res.getString(R.string.current_action_hint_for_meter_actual);
			break;
		case 4:
			actionTitle = res.getString(R.string.current_action_hint_for_visit_youku);
			break;
		case 5:
			actionTitle = res.getString(R.string.current_action_hint_for_get_coin);
			break;
		default:
			break;
		}
		mActionText.setText(actionTitle);
	}
	
	/**
	 * 测速第一步，从服务端获取测试地址
	 */
	private void getMeterUrl(){	
		mRequestCode = 1;
		mMeterServerInfo = null;
		Device device = new Device();
		device.setHttpUrl("http://p.youku.com/speedtest-servers-static.php?n=5");
		device.setConnectionProtocal((byte) 1);
		NetWorkService.getInstance().send(device.getHttpURL(),"meter.network.speed", mHandler);
	}
	
	private void getYoukuMeterUrl(){
		// Request code 2. Its reply carries "data" and "n" and leads to phase 4.
		mRequestCode = 2;
		//顺便显示访问优酷
		mActionText.setText(R.string.meter_action_text_for_get_youku_address);
		Device device = new Device();
		device.setHttpUrl("http://p.youku.com/speedtest-yktd?n=4");
		device.setConnectionProtocal((byte) 1);
		NetWorkService.getInstance().send(device.getHttpURL(),"meter.network.speed", mHandler);
	}
	
	
	
	/**
	 * When NetTools.checkNetworkInfo accepts the connection, the start button and status text are
	 * shown, with the retry wording once a run has finished. Otherwise an error hint and a button
	 * into the system Wi-Fi picker replace them.
	 */
	private void updateViewWhenNetworkChange(){
		if(NetTools.checkNetworkInfo(this)){
			mTriggerMeterView.setBackgroundDrawable(null);
			mStartImageView.setVisibility(View.VISIBLE);
			mLinkWifiBtn.setVisibility(View.GONE);
			mWifiErrorHint.setVisibility(View.GONE);
			mCurrentSpeedText.setVisibility(View.VISIBLE);
			mCurrentSpeedText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
			mCurrentSpeedText.setTextColor(0xffffffff);
			mCurrentSpeedText.setText(isstartSpped?R.string.retry_meter_speed:R.string.current_speed_hint_is_wifi_network);
		}else{
			mTriggerMeterView.setBackgroundResource(R.drawable.start_meter_image_bg);
			mWifiErrorHint.setVisibility(View.VISIBLE);
			mCurrentSpeedText.setVisibility(View.GONE);
			mLinkWifiBtn.setVisibility(View.VISIBLE);
			mStartImageView.setVisibility(View.GONE);
		}
		mWaveImageView.startAnim();
	}
	/**
	 * 获取网络能力
	 */
    private void getCoinAbility(){
    	mRequestCode = 3;
    	Device device = new Device();
    	device.setConnectionProtocal((byte) 1);
    	StringBuilder builder = new StringBuilder();
    	builder.append("http://p.youku.com/yk-gain-prediction?");
    	builder.append("from=and_app").append("&")
    	.append("up").append("=").append((int)mMeterClientInfo.getUpload_speed())
    	.append("&").append("asn").append("=").append(mMeterClientInfo.getAsn())
    	.append("&").append("rc").append("=").append(mMeterClientInfo.getRc());
		device.setHttpUrl(builder.toString());
		NetWorkService.getInstance().send(device.getHttpURL(),"meter.network.speed", mHandler);
    }
    
	/**
	 * Parsing runs on a new thread, and results return through mHandler. The reply kind is decided
	 * by its keys: "servers" plus "client" for the test server list, "data" plus "n" for the video
	 * servers, and "monthly_coin" for the coin query. Malformed JSON is printed and reported as a
	 * failure of the request that produced it.
	 */
	private void resolveJsonData(String jsonStr){
		// An empty reply is dropped with neither a parse nor a failure message.
		if(!TextUtils.isEmpty(jsonStr)){
			final String tep=jsonStr;
			// The handler and request code are copied because this thread runs after case 0 has
			// already reset mRequestCode to -1.
			final Handler handler = mHandler;
			final int code = mRequestCode;
			new Thread(){
				@Override
				public void run(){
					try {
						JSONObject json = new JSONObject(tep);
						if(json.has("servers")&&json.has("client")){
							JSONArray jsonServers = json.getJSONArray("servers");
							if(jsonServers!=null){// 服务器测速地址
								JSONObject jo = json.getJSONObject("client");// 用户信息
								Gson gson = new Gson();
								mMeterClientInfo = gson.fromJson(jo.toString(),
										new TypeToken<MeterClientInfo>() {
								}.getType());
								List<MeterServerInfo> meterServerList = gson
										.fromJson(jsonServers.toString(),
												new TypeToken<List<MeterServerInfo>>() {
												}.getType());
								if (meterServerList != null
										&& !meterServerList.isEmpty()) {
									Message msg = handler.obtainMessage();
									msg.what = 20;
									// Only the first server in the list is used.
									msg.obj = meterServerList.get(0);
									handler.sendMessageDelayed(msg, 1000);
								}
							}
						} else if (json.has("data") && json.has("n")) {
							JSONArray jsonYoukuServers = json
									.getJSONArray("data");
							if (jsonYoukuServers != null) {
								Gson gson = new Gson();
								List<MeterYoukuServerInfo> youkuServerList = gson.fromJson(
										jsonYoukuServers.toString(),
										new TypeToken<List<MeterYoukuServerInfo>>() {
										}.getType());
								if (youkuServerList != null
										&& !youkuServerList.isEmpty()) {
									Message msg = handler.obtainMessage();
									msg.what = 21;
									msg.obj = youkuServerList;
									handler.sendMessageDelayed(msg, 1500);
								}
							}
						} else if (json.has("monthly_coin")) {
							int coin = json.getInt("monthly_coin");
							Message msg = handler.obtainMessage();
							msg.what = 22;
							msg.arg1 = coin;
							// getInt throws when "hint" is missing, which routes to the failure
							// branch with code 3.
							msg.arg2 = json.getInt("hint");
							msg.sendToTarget();
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
						mRequestCode = code;
						handler.sendEmptyMessage(1);
						return;
					}
					
				}
			}.start();	
		}
	}
	
	/**
	 * Returns the value as a string and its unit. Below 1000 it keeps the raw value with the byte
	 * unit; otherwise it divides by 1024 with the kb unit, and by 1024 again with the mb unit if
	 * the result is still 1000 or more. Examples: 500 gives "500.0" bytes, 1000 gives "0.9765625"
	 * kb, 2048 gives "2.0" kb and 2097152 gives "2.0" mb.
	 */
	private String[] changeSpeedUnit(long speed,Resources res){
		
		String unitStr = res.getString(R.string.speed_unit_for_kb);
		if(speed<1000){
			unitStr = res.getString(R.string.speed_unit_for_byte);
		}
		float cs = speed<1000 ? speed : speed / 1024f;
		if(cs>=1000){
			cs = cs/1024f;
			unitStr = res.getString(R.string.speed_unit_for_mb);
		}
		return new String[]{String.valueOf(cs),unitStr};
	}
	
	/**
	 * Returns true only when Wi-Fi is on, the connection has a non-empty BSSID and
	 * NetTools.isNetworkLYB accepts that BSSID.
	 */
	private boolean getNetWorkMac(){
		boolean ISYL=false;
        if(wifimanager.isWifiEnabled()){     
            WifiInfo wifiinfo= wifimanager.getConnectionInfo(); 
            if(wifiinfo!=null&&wifiinfo.getBSSID()!=null&&!wifiinfo.getBSSID().equals("")){       
            	ISYL= NetTools.isNetworkLYB(wifiinfo.getBSSID());
          		}     	       
        }
        return ISYL;
	}
    /**
     * Opens the "lyb_buy_url" config value with a VIEW intent.
     */
    private void ToBuyLYB(){
		Intent intent = new Intent();       
		intent.setAction("android.intent.action.VIEW");    
		Uri content_url = Uri.parse(ConfigManager.getInstance().getString("lyb_buy_url", null));   
		intent.setData(content_url);  
		startActivity(intent); 
    }
    public void ToFeedBack(){
    	Intent intent = new Intent(SpeedMeterActivity.this,FeedbackActivity.class);
		startActivity(intent);
    }
	/**
	 * Handles three kinds of report. State 14 shows the failed phase's panel, state 12 records a
	 * sample and shows it live, and state 13 averages the phase's samples into the result rows.
	 * Once the coin panel is visible, sample and completion reports are ignored.
	 */
	private void updateMeterResultView(SpeedInfo info){
		Resources res = getResources();
		int meterType = info.getMeter_type();
		if(info.getState()==14){
			mCurrentSpeedText.setText("0.0");
			if(meterType==1){
				mActualSpeedText.setVisibility(View.GONE);
				mActualSpeedHint.setVisibility(View.GONE);
				mActualFailHint.setVisibility(View.VISIBLE);
				mActualLogoIcon.setImageResource(R.drawable.meter_actual_fail_icon);
				mAnimationController.slideInY(mMeterResultView, 500, 0);
				mAnimationController.slideInY(mActualSpeedView, 500, 500);
			}else if(meterType==2){
				// An upload failure still shows the level icon from the download's actual speed
				// scaled up by 1024, and only slides in the panels not yet visible.
				MeterUtil.setSpeedLevelIcon(mActualLogoIcon, (mMeterClientInfo.getActual_speed()*1024));
				if(mMeterResultView.getVisibility()==View.GONE){
					mAnimationController.slideInY(mMeterResultView, 500, 0);
				}
				if(mActualSpeedView.getVisibility()==View.GONE){
					mAnimationController.slideInY(mActualSpeedView, 500, 500);
				}
			}else if(meterType==4){
				mVisitYoukuIcon.setImageResource(R.drawable.meter_visit_youku_fail_icon);
				mYoukuSpeedText.setVisibility(View.GONE);
				mYoukuSpeedHint.setVisibility(View.GONE);
				mVisitYoukuFailHint.setVisibility(View.VISIBLE);
				mAnimationController.slideInY(mMeterYoukuView, 500, 0);
			}
		}else{
			if(mMeterGetCoinView.getVisibility()!=View.VISIBLE){
				long speed = info.getSpeed();
				String[] speedArray = changeSpeedUnit(speed, res);
				DecimalFormat df = new DecimalFormat("#.0");
				//正在测速过程中，只显示当前速度
				if(info.getState()==12){
					mSpeedList.add(speed);
					// DecimalFormat "#.0" omits a zero integer part, so 0.4 formats as ".4" and a
					// leading 0 is added to give "0.4".
					String result =  df.format(Double.valueOf(speedArray[0]));
					if(result.charAt(0) == '.'){
						result="0"+result;
					}
					mCurrentSpeedText.setText(result);
					mCurrentUnitText.setText(speedArray[1]);
				}else if(info.getState()==13){
					mCurrentSpeedText.setText("0.0");
				}
				//测速完成，计算平均速度
				if(info.getState()==13){
					// The mean uses integer division of the long sum. Samples 1000 and 1001 give
					// 1000, which changeSpeedUnit turns into 0.9765625 kb and the format shows as
					// "1.0".
					long sum = 0;
					if(!mSpeedList.isEmpty()){
						for(long s:mSpeedList){
							sum = sum + s;
						}
						speedArray = changeSpeedUnit(sum/mSpeedList.size(),res);
					
						float mediumValue = sum/mSpeedList.size();
						
						String result =  df.format(Double.valueOf(speedArray[0]));
						if(result.charAt(0) == '.'){
							result="0"+result;
						}
						if(meterType==1){
							mDownloadSpeedText.setText(df.format(Double.valueOf(result)));
							mDownloadSpeedText.setTextColor(0xffffffff);
							mDownloadUnit.setText(speedArray[1]);
							mActionText.setText(R.string.current_action_hint_for_get_upload_address);
							// The download mean is stored divided by 1024 and the actual speed
							// divided by 1024 twice. A mean of 2097152 stores 2048.0 and 2.0, and
							// MeterUtil then receives the actual speed times 1024, which is 2048.
							mMeterClientInfo.setDownload_speed((float)(mediumValue/1024.0));
							mMeterClientInfo.setActual_speed((float)(mediumValue/1024.0/1024.0));
							mActualSpeedText.setVisibility(View.VISIBLE);
							mActualSpeedHint.setVisibility(View.VISIBLE);
							mActualFailHint.setVisibility(View.GONE);
							mActualSpeedText.setText(MeterUtil.getNetSpeedInfo1(mMeterClientInfo.getActual_speed()*1024));
							mActualSpeedHint.setText(MeterUtil.getNetSpeedInfo2(mMeterClientInfo.getActual_speed()*1024));
							MeterUtil.setSpeedLevelIcon(mActualLogoIcon, (mMeterClientInfo.getActual_speed()*1024));
						}else if(meterType==2){
							mUploadSpeedText.setText(df.format(Double.valueOf(result)));
							mUploadSpeedText.setTextColor(0xffffffff);
							mUploadUnit.setText(speedArray[1]);
							// The upload mean is stored divided by 1024 for the coin query.
							// Nulling the server lets the next run's message 20 take a new one.
							mMeterClientInfo.setUpload_speed((float)(mediumValue/1024.0));
							mMeterServerInfo=null;
							mAnimationController.slideInY(mMeterResultView, 500, 0);
							mAnimationController.slideInY(mActualSpeedView, 500, 500);
						}else if(meterType==4){
							mVisitYoukuIcon.setImageResource(R.drawable.meter_result_visit_youku_icon);
							mYoukuSpeedText.setText(df.format(Double.valueOf(result)));
							// MeterUtil formats the mean divided by 1024 for both the panel text
							// and its hint.
							mYoukuSpeedText.setText(MeterUtil.getYKSpeedInfo1((float)mediumValue/1024));
							mYoukuSpeedHint.setText(MeterUtil.getYKSpeedInfo2((float)mediumValue/1024));
							mYoukuSpeedText.setVisibility(View.VISIBLE);
							mYoukuSpeedHint.setVisibility(View.VISIBLE);
							mVisitYoukuFailHint.setVisibility(View.GONE);
							mAnimationController.slideInY(mMeterYoukuView, 500, 0);
						}
					}
				}
			}
		}		
	}
	
}
