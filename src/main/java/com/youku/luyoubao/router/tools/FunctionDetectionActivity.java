/*
 * Runs a staged check of the phone, the router and four cloud endpoints, animating each stage,
 * then opens DetectionResultActivity with the collected RouterDetectionInfo. The start button
 * reveals the bottom panel, starts the looping light-line animation and calls getPhoneInfo. That
 * method reads WiFi data synchronously and requests router network info; its handler then requests
 * income data, and that handler fires five concurrent checks. The shared counter mNetworkHas
 * tracks how many checks are still outstanding, and the handler that brings it to zero calls
 * detectionFinish. Back navigation clears handlerHas, so results arriving later no longer open the
 * result screen.
 */
package com.youku.luyoubao.router.tools;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youku.assistant.R;
import com.youku.luyoubao.base.Configs;
import com.youku.luyoubao.base.WindowActivity;
import com.youku.luyoubao.common.Alert;
import com.youku.luyoubao.log.LogManager;
import com.youku.luyoubao.manager.ConfigManager;
import com.youku.luyoubao.manager.NetManager;
import com.youku.luyoubao.model.YoukuRouter;
import com.youku.luyoubao.network.NetWorkService;
import com.youku.luyoubao.network.Parameter;
import com.youku.luyoubao.network.SecurityUtil;
import com.youku.luyoubao.router.activity.RouterManagerUpgrade;
import com.youku.luyoubao.router.bean.RouterNetworkInfo;
import com.youku.luyoubao.router.tools.bean.RouterDetectionInfo;
import com.youku.luyoubao.util.PhoneTools;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能检测
 *
 * 主要检测WiFi/宽带网络请求状况/路由信息（赚钱任务积分..）
 *
 */
public class FunctionDetectionActivity extends WindowActivity {

	/**
	 * Shows the current router's SSID, replaced by the device name when the device state equals 5.
	 */
	private TextView mLuYouBaoName;

	private ImageView mPhoneImg;

	private ImageView mRouterImg;

	private ImageView mYunImg;

	private LinearLayout mBottomLay;

	private ImageView mRotateImg1;

	private ImageView mRotateImg2;

	private ImageView mRotateImg3;

	private Button startBtn;

	private ImageView mLightLineImg;

	/**
	 * Built by lightLine and restarted by MoveHandler every 2400 ms until detectionFinish cancels
	 * it; it must exist before MoveHandler first runs.
	 */
	private AnimationSet lineSet;

	/**
	 * Accumulates the output of every stage and is handed to the result screen as an intent extra.
	 */
	private RouterDetectionInfo mDetectionInfo;

	/**
	 * Holds the parsed router network response; its values are only copied into mDetectionInfo.
	 */
	private RouterNetworkInfo mNetworkInfo;

	private NetManager mNetManger;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.function_detection);
		backButton = (ImageButton) findViewById(R.id.title_left);
		mNetManger = new NetManager(this);
		mDetectionInfo = new RouterDetectionInfo();
		mNetworkInfo = new RouterNetworkInfo();
		mLuYouBaoName = (TextView) findViewById(R.id.luyoubao_name);

		// Casts the current device to YoukuRouter, so sCurrentDevice must be non-null and of that
		// type here or onCreate throws.
		mLuYouBaoName.setText(((YoukuRouter)Configs.sCurrentDevice).getSsid());

		if (Configs.sCurrentDevice.getState() == 5) {
			mLuYouBaoName.setText(Configs.sCurrentDevice.getName());
		}
		mPhoneImg = (ImageView) findViewById(R.id.phone_img);

		mRouterImg = (ImageView) findViewById(R.id.router_img);

		mYunImg = (ImageView) findViewById(R.id.yun_img);

		mRotateImg1 = (ImageView) findViewById(R.id.rotate_img1);

		mRotateImg2 = (ImageView) findViewById(R.id.rotate_img2);

		mRotateImg3 = (ImageView) findViewById(R.id.rotate_img3);

		mLightLineImg = (ImageView) findViewById(R.id.light_line_img);

		mBottomLay = (LinearLayout) findViewById(R.id.bottom_lay);

		startBtn = (Button) findViewById(R.id.start_btn);

		startBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// lightLine runs before the message is sent so that lineSet is already built when
				// MoveHandler starts it.
				mBottomLay.setVisibility(View.VISIBLE);
				startBtn.setVisibility(View.GONE);
				lightLine();
				MoveHandler.sendEmptyMessage(1);
				// Starts the chain: phone info, then router info, then income, then the five
				// checks.
				getPhoneInfo();
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the flag makes detectionFinish skip navigation if responses still
				// arrive after the activity closes.
				handlerHas = false;
				finish();
			}
		});

		// A negative comparison means the router firmware is older than Configs.curRouterVersion,
		// so the user is warned that some results may be affected; nothing happens when the
		// version is unknown.
		if(Configs.getCurRouterVersion() != null && Configs.compareVersion(Configs.getCurRouterVersion(), Configs.curRouterVersion) < 0){
			String msg = "您的优酷土豆路由宝固件版本过低，部分检测结果会受到影响！";
			showUploadAlert("升级提示", msg);
		}

		// Records one use of this feature under the key "lybcheck".
		LogManager.getInstance().addFeatureCount("lybcheck");
	}

    /**
     * 信息提示框
     * @param title
     * @param text
     */
    public void showUploadAlert(final String title, final String text) {
        // Builds the dialog from a custom layout; "升级固件" opens the upgrade screen and closes this
        // one, while "继续检测" just dismisses it. Any exception while building or showing the dialog
        // is printed and ignored.
        try {
            View toastView = View.inflate(this, R.layout.dialog_lay, null);
            TextView titleMsg = (TextView) toastView.findViewById(R.id.title_msg);
            TextView message = (TextView) toastView.findViewById(R.id.dialog_msg);
            titleMsg.setText(title);
            message.setText(text);
            new AlertDialog.Builder(FunctionDetectionActivity.this).setView(toastView)
            .setNeutralButton("升级固件", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(FunctionDetectionActivity.this, RouterManagerUpgrade.class);
					startActivity(intent);
					finish();
				}
			}).setNegativeButton("继续检测", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


	/**
	 * 获取收益信息
	 */
    private void getFixedIncome(){
		/**
		 * 判断设备是否为空
		 */
		if(Configs.sCurrentDevice!=null){
			// Asks the cloud for upload-speed and income data for this device's peer id; the reply
			// goes to handlerFixedIncome. When no device is set, no request is sent from here.
			NetWorkService.getInstance().send(ConfigManager.getInstance().getString(
					"api_yun_lyb_getupspeed",null), "1", handlerFixedIncome
					,new Parameter("from","app")
					,new Parameter("pid",Configs.sCurrentDevice.getPeerid())
					);
		}
    }

    /**
     * Handles the router.get.info "network" reply. msg.what 0 means a body arrived, and a body
     * result of 0 means success. getFixedIncome is called in every case, so the chain moves on
     * even when this step fails.
     */
    private final Handler handlerNetworkInfo = new Handler(){

        @Override
        public void handleMessage(Message msg) {

        	// Reset first so the flag ends true only after a successful reply.
        	Configs.mRouterFeature = false;

    		Alert.hideProcess();

            if (msg.what == 0){

            	JSONObject jsonBody = (JSONObject) msg.obj;

            	// Defaults to 1 so that a body without "result" counts as failure.
            	int result = 1;

				try {
					result = jsonBody.getInt("result");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if(result == 0){
					 Configs.mRouterFeature = true;
					 try {
						 // The fields are copied only after jsonInit succeeds; a JSONException
						 // from jsonInit or getJSONObject leaves all of them unset.
						 mNetworkInfo.jsonInit(jsonBody.getJSONObject("data"));

						 mDetectionInfo.setPeerid(mNetworkInfo.getSn());

						 mDetectionInfo.setDns(mNetworkInfo.getDns1());

						 mDetectionInfo.setProto(mNetworkInfo.getProto());

						 mDetectionInfo.setRouterVersion(mNetworkInfo.getCurver());

						 mDetectionInfo.setSignal(mNetworkInfo.getStrengthMode());

						 mDetectionInfo.setWanIp(mNetworkInfo.getWanIp());

						 mDetectionInfo.setWanGuanIp(mNetworkInfo.getGateway());
	                 } catch (JSONException e) {
	                	 e.printStackTrace();
	                 }
				}
            }

        	// 获取预估收益
            getFixedIncome();
        }
    };


    /**
     * Encodes the income outcome in makeMoney: the upload "current_use_model" value normally; 10
     * when fixed_income_tips.state is neither 1 nor 2 and the model is nonzero; -2 for a missing
     * or malformed body; -1 when msg.what is 1. For example, model 3 with state 0 gives 10, with
     * state 2 stays 3, and model 0 stays 0.
     */
    private final Handler handlerFixedIncome = new Handler(){

        @Override
        public void handleMessage(Message msg) {

        	Alert.hideProcess();

        	switch (msg.what){

        	case 0:

        		if(msg.obj !=  null){
    				//构造JSONObject对象
    				try {
    					JSONObject obj = new JSONObject((String)msg.obj);

    					// The value is discarded; the call only makes a missing "code" throw,
    					// which yields -2.
    					obj.getInt("code");

    					obj = obj.getJSONObject("data");

    					//上传收益
    					JSONObject upload = obj.getJSONObject("upload");
    					mDetectionInfo.setMakeMondy(upload.getInt("current_use_model"));

    					JSONObject fixed = obj.getJSONObject("fixed_income_tips");
    					if(fixed.has("state")){
    						int fixedstate= fixed.getInt("state");
    						if(fixedstate!=1 && fixedstate!=2 && mDetectionInfo.getMakeMondy() !=0){
    	    					mDetectionInfo.setMakeMondy(10);
    						}
    					}
    				} catch (JSONException e) {
    					mDetectionInfo.setMakeMondy(-2);
						e.printStackTrace();
					}
        		}else{
        			mDetectionInfo.setMakeMondy(-2);
        		}
        		break;
        	case 1:
        		mDetectionInfo.setMakeMondy(-1);
        		break;

        	}

            // Fades the router spinner to almost transparent and holds that state, marks the
            // router stage done, then starts the cloud stage.
            AlphaAnimation lineOutAlphaAnimation = new AlphaAnimation(1, (float) 0.01);
            lineOutAlphaAnimation.setDuration(300);
            lineOutAlphaAnimation.setRepeatCount(0);
            lineOutAlphaAnimation.setFillAfter(true);

            mRotateImg2.startAnimation(lineOutAlphaAnimation);

            mRouterImg.setImageDrawable(getResources().getDrawable(R.drawable.pic_circle_router_over));

        	getRouterTFInfo();
        }
    };



    /**
     * One pass lasts 2400 ms: the line moves vertically from -180 to 340, fades in during the
     * first 800 ms and fades out during the last 800 ms, because the fade-out starts at offset
     * 1600. Passing true to AnimationSet makes the linear interpolator apply to all three parts.
     */
    private void lightLine(){
		TranslateAnimation lineTranslateAnimation = new TranslateAnimation(0f, 0.0f, -180.0f, 340.0f);
		lineTranslateAnimation.setDuration(2400);
		lineTranslateAnimation.setRepeatCount(0);

        AlphaAnimation lineInAlphaAnimation = new AlphaAnimation((float) 0.1, 1);
        lineInAlphaAnimation.setDuration(2400/3);
        lineInAlphaAnimation.setRepeatCount(0);
        lineInAlphaAnimation.setFillAfter(true);

        AlphaAnimation lineOutAlphaAnimation = new AlphaAnimation(1, (float) 0.1);
        lineOutAlphaAnimation.setDuration(2400/3);
        lineOutAlphaAnimation.setRepeatCount(0);
        lineOutAlphaAnimation.setFillAfter(false);
        lineOutAlphaAnimation.setStartOffset(2400/3*2);

		lineSet = new AnimationSet(true);
		lineSet.addAnimation(lineTranslateAnimation);
		lineSet.addAnimation(lineInAlphaAnimation);
		lineSet.addAnimation(lineOutAlphaAnimation);

		lineSet.setRepeatCount(Animation.INFINITE);
        LinearInterpolator lin = new LinearInterpolator();
        lineSet.setInterpolator(lin);
	}

    /**
     * 动画效果
     */
    private Handler MoveHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Stops the loop once the activity is finishing; otherwise it replays the light line
            // and reposts itself after 2400 ms, one pass per message.
            if (isFinishing()) {
                return;
            }
            mLightLineImg.setVisibility(View.INVISIBLE);
            mLightLineImg.startAnimation(lineSet);

            MoveHandler.sendEmptyMessageDelayed(1, 2400);

        }
    };

    /**
     * Fades the bottom panel in over 500 ms and starts the phone spinner. The phone data is read
     * synchronously, so the spinner set is cancelled and hidden within this same call before the
     * router stage begins.
     */
    private void getPhoneInfo(){
        AlphaAnimation alphaAnimation = new AlphaAnimation((float) 0.1, 1);
        alphaAnimation.setDuration(500);
        alphaAnimation.setRepeatCount(0);
        alphaAnimation.setFillAfter(true);

        mBottomLay.startAnimation(alphaAnimation);

        Animation routateAnim = AnimationUtils.loadAnimation(this, R.anim.routate_anim);

        AnimationSet set = new AnimationSet(true);
        set.addAnimation(alphaAnimation);
        set.addAnimation(routateAnim);

        set.setRepeatCount(Animation.INFINITE);
        LinearInterpolator lin = new LinearInterpolator();
        set.setInterpolator(lin);

        mRotateImg1.startAnimation(set);

        // 手机硬件信息
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // 获得手机制造商
        // 获得手机型号
        // 获取手机系统版本号

        mDetectionInfo.setManufacturerName(PhoneTools.getManufacturerName());
        mDetectionInfo.setModeName(PhoneTools.getModeName());
        mDetectionInfo.setSoftVerison(PhoneTools.getSoftVsersion());

        // Assumes the system returns WiFi network info; when WiFi is not connected, the three
        // fields get a "not connected" text and the WiFi mode is left unset.
        if (NetworkInfo.State.CONNECTED == connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState()) {
        	mDetectionInfo.setWifiIp(getWifiIP());
        	mDetectionInfo.setWifiSpeed(getWifiSpeed()+"Mb");
        	mDetectionInfo.setWifiRssi(""+getWifiRssi());
        	mDetectionInfo.setWifiMode(getWifiMode());
        }else{
        	mDetectionInfo.setWifiIp("WiFi未连接");
        	mDetectionInfo.setWifiSpeed("WiFi未连接");
        	mDetectionInfo.setWifiRssi("WiFi未连接");
        }
        set.cancel();

        mRotateImg1.setVisibility(View.GONE);
        mPhoneImg.setImageDrawable(getResources().getDrawable(R.drawable.pic_circle_mobile_over));

        //显示旋转的动画
        getRouterInfo();
	}

    /**
     * Shows the router spinner and asks the router for its "network" info; the reply goes to
     * handlerNetworkInfo.
     */
    private void getRouterInfo(){

    	mRotateImg2.setVisibility(View.INVISIBLE);

    	Animation routerAnim = AnimationUtils.loadAnimation(this, R.anim.routate_anim);
    	mRotateImg2.startAnimation(routerAnim);

    	/**
		 * 判断设备是否为空
		 */
		if(Configs.sCurrentDevice!=null){
			NetWorkService.getInstance().sendToLYB(Configs.sCurrentDevice, "router.get.info", handlerNetworkInfo,new Parameter(
					"context", "network"));
		}
    }

    /**
     * 尚未返回的检测请求数，为0时表示检测完毕
     */
    private int mNetworkHas = 0;

    /**
     * 云端检测PCDN api
     */
    private Handler handlerCheckApi = new Handler(){

        // Every message decrements the counter, whatever its what value. On success the endpoint's
        // reply must equal the MD5 of the timestamp sent as parameter t; otherwise the PCDN api
        // field keeps its previous value. Whichever of the five handlers brings the counter to
        // zero calls detectionFinish.
        @Override
        public void handleMessage(Message msg) {

        	mNetworkHas = mNetworkHas -1;

        	switch (msg.what){

        	case 0:

        		String time2 = msg.obj.toString();

        		// Compares against the timestamp string stored in getRouterTFInfo, which all four
        		// cloud requests share.
        		if(SecurityUtil.MD5(mTimeValuse).equals(time2)){
        			mDetectionInfo.setPcdnApi("正常");;
        		}

        		break;
        	}
        	if(mNetworkHas == 0){
        		detectionFinish();
        	}
        }
    };
    /**
     * 云端检测控制上报api
     */

    private Handler handlerCheckDeskTop = new Handler(){
        // Same echo check as handlerCheckApi, applied to the desktop reporting endpoint.
        @Override
        public void handleMessage(Message msg) {

        	mNetworkHas = mNetworkHas -1;

        	switch (msg.what){

        	case 0:

        		String time2 = msg.obj.toString();

        		if(SecurityUtil.MD5(mTimeValuse).equals(time2)){
        			mDetectionInfo.setDeskTop("正常");;
        		}
        		break;
        	}

        	if(mNetworkHas == 0){
        		detectionFinish();
        	}
        }
    };


    /**
     * 云端检测stat上报
     */
    private Handler handlerCheckStat = new Handler(){
        // Same echo check, applied to the stat reporting endpoint.
        @Override
        public void handleMessage(Message msg) {
        	mNetworkHas = mNetworkHas -1;

        	switch (msg.what){

        	case 0:

        		String time2 = msg.obj.toString();
        		if(SecurityUtil.MD5(mTimeValuse).equals(time2)){
        			mDetectionInfo.setPcdnStat("正常");;
        		}
        		break;
        	}
        	if(mNetworkHas == 0){
        		detectionFinish();
        	}
        }
    };

    /**
     * 云端检测P
     */
    private Handler handlerCheckYunServer = new Handler(){
        // Same echo check, applied to the P endpoint; a match sets the YuanChen field.
        @Override
        public void handleMessage(Message msg) {
        	mNetworkHas = mNetworkHas -1;

        	switch (msg.what){

        	case 0:

        		String time1 = msg.obj.toString();
        		if(SecurityUtil.MD5(mTimeValuse).equals(time1)){
        			mDetectionInfo.setYuanChen("正常");
        		}
        		break;
        	}

        	if(mNetworkHas == 0){
        		detectionFinish();
        	}
        }
    };
    /**
     * Handles the router.get.info "detect" reply. mRouterCoinIs ends true only when the body
     * result is 0, and then the TF card and acceleration flags are copied. A JSONException
     * part-way leaves the remaining flags unset, but the counter is still decremented.
     */
    private Handler handlerCheckTF = new Handler(){
        @Override
        public void handleMessage(Message msg) {

        	mNetworkHas = mNetworkHas -1;

          	Configs.mRouterCoinIs = false;

        	if (msg.what == 0){

            	JSONObject jsonBody = (JSONObject) msg.obj;
            	try {
					int result = jsonBody.getInt("result");

					switch (result) {
					case 0:
						Configs.mRouterCoinIs = true ;

						 JSONObject jo = jsonBody.getJSONObject("data");

		            	 mDetectionInfo.setTFRead(jo.getBoolean("tfreadwrite"));
		            	 mDetectionInfo.setTFLog(jo.getBoolean("tflogupload"));
		            	 mDetectionInfo.setAccgethot(jo.getBoolean("accgethot"));
		            	 mDetectionInfo.setAccdownload(jo.getBoolean("accdownload"));

		            	 mDetectionInfo.setAccgethotcode(jo.getString("accgethotcode"));
		            	 mDetectionInfo.setAccralaycheck(jo.getBoolean("accralaycheck"));


						break;

					default:
						break;
					}



				} catch (JSONException e) {
					e.printStackTrace();
				}
            }

        	if(mNetworkHas == 0){
        		detectionFinish();
        	}
        }
    };


    /**
     * Stays true until back is pressed; detectionFinish opens the result screen only while it is
     * true.
     */
    private Boolean handlerHas = true;

    /**
     * Millisecond timestamp string sent as t to the four cloud checks and used to verify their MD5
     * echoes.
     */
    private String mTimeValuse ;

    /**
     * When still active, hides the cloud spinner within 10 ms, marks the cloud stage done, stops
     * the light line, and after 10 ms posts the switch to the result screen through MoveHandler.
     */
    private void detectionFinish(){

    	if(handlerHas){
            AlphaAnimation lineOutAlphaAnimation = new AlphaAnimation(1, (float) 0.01);
            lineOutAlphaAnimation.setDuration(10);
            lineOutAlphaAnimation.setRepeatCount(0);
            lineOutAlphaAnimation.setFillAfter(true);

            mRotateImg3.startAnimation(lineOutAlphaAnimation);

            mYunImg.setImageDrawable(getResources().getDrawable(R.drawable.pic_circle_coin_over));

            lineSet.cancel();

        	MoveHandler.postDelayed(intoResultRunnable,10);
    	}
    }

	/**
	 * Passes mDetectionInfo under "detection_result", slides the result screen in, and finishes
	 * this activity so back does not return to it.
	 */
	private Runnable intoResultRunnable = new Runnable() {

		@Override
		public void run() {
        	Intent intent = new Intent();
        	intent.putExtra("detection_result", mDetectionInfo);
        	intent.setClass(FunctionDetectionActivity.this,DetectionResultActivity.class);

			FunctionDetectionActivity.this.startActivity(intent);
			FunctionDetectionActivity.this.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);

        	FunctionDetectionActivity.this.finish();

		}
	};


	/**
	 * Starts the cloud spinner and sends five checks whose replies each decrement mNetworkHas.
	 */
	private void getRouterTFInfo() {

		mRotateImg3.setVisibility(View.INVISIBLE);

		Animation yunAnim = AnimationUtils.loadAnimation(this, R.anim.routate_anim);
		mRotateImg3.startAnimation(yunAnim);
		//默认包含5个
		mNetworkHas = mNetworkHas +5 ;
		//发送时间戳
		long mCurTimeStamp = new Date().getTime();
		// One timestamp is shared by all four cloud checks so each handler can verify its echo
		// against the same value.
		mTimeValuse = ""+mCurTimeStamp;

		/**
		 * 发送的PCDN的api
		 */
		NetWorkService.getInstance().send(ConfigManager.getInstance().getString(
				"api_pcndapi_test", null),"1" ,handlerCheckApi,new Parameter(
				"t", mTimeValuse));

		/**
		 * 发送控制上报api
		 */
		NetWorkService.getInstance().send(ConfigManager.getInstance().getString(
				"api_desktop_test",null),"1" ,handlerCheckDeskTop,new Parameter(
				"t", mTimeValuse));
		/**
		 * 链接控制 stat 上报API
		 */
		NetWorkService.getInstance().send(ConfigManager.getInstance().getString(
				"api_pcndstat_test",null),"1"  ,handlerCheckStat,new Parameter(
				"t", mTimeValuse));
		/**
		 * 云端服务器 P API
		 */
		NetWorkService.getInstance().send(ConfigManager.getInstance().getString(
				"api_p_test", null),"1" ,handlerCheckYunServer,new Parameter(
				"t", mTimeValuse));
		//TF卡检测
		NetWorkService.getInstance().sendToLYB(
				Configs.sCurrentDevice, "router.get.info",
				handlerCheckTF, new Parameter("context",
						"detect"));


	}

	@Override
	public void onBackPressed() {
		// Same as the title back button: stops any pending finish from opening the result screen.
		handlerHas = false;
		finish();
	}

	private int getWifiSpeed(){
		// Link speed as reported by WifiInfo, in Mbps, which is why the caller appends "Mb".
		int wifiSpeed = mNetManger.getWifiManger().getConnectionInfo().getLinkSpeed();

		return wifiSpeed;
	}

	private String getWifiIP(){
		int wifiIp = mNetManger.getWifiManger().getConnectionInfo().getIpAddress();
		// The low byte holds the first octet; for example 0x0101A8C0 gives 192.168.1.1.
		return (wifiIp & 0xFF) + "." +
				((wifiIp >> 8) & 0xFF) + "." +
				((wifiIp >> 16) & 0xFF) + "." +
				(wifiIp >> 24 & 0xFF);
	}

	private String getWifiRssi(){
		int wifiRssi = mNetManger.getWifiManger().getConnectionInfo().getRssi();

		// Thresholds in dBm: -50 or above is 优, between -90 and -50 is 一般, -90 or below is 较差; for
		// example -65 gives 一般.
		String rssiValuse ="较差";
		if(wifiRssi >= -50){
			rssiValuse ="优";
		}else if((wifiRssi < -50 ) && (wifiRssi > -90)){
			rssiValuse ="一般";
		}else if(wifiRssi <= -90 ){
			rssiValuse ="较差";
		}

		return rssiValuse;
	}

	private String getWifiMode(){
		int frequency = mNetManger.getWifiManger().getConnectionInfo().getFrequency();

		// Frequency is in MHz; anything above 4900 counts as the 5 GHz band, so 2437 gives 2.4G
		// and 5180 gives 5G.
		return frequency > 4900 ? "5G" : "2.4G";
	}
}
