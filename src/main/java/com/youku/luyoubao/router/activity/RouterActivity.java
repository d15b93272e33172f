/*
 * Shows the dashboard for the router held in Configs.sCurrentDevice: live speeds, connected-device
 * count, status icons, the bound account and the earning-mode panel. Start-up fires three
 * asynchronous requests (device network info, earning mode, bind info), and each reply reaches its
 * own Handler on the main thread, which fills fields and updates views. Fields such as bound, hb,
 * userid, isDeviceBand and isNotPopDialog are written by those replies and decide which dialog or
 * web page a later click or login broadcast opens. While the screen is started, network info is
 * polled every 10 seconds. A broadcast receiver handles login results and earning-mode changes
 * made on other screens.
 */
package com.youku.luyoubao.router.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.youku.assistant.R;
import com.youku.luyoubao.base.BaseActivity;
import com.youku.luyoubao.base.Configs;
import com.youku.luyoubao.common.Alert;
import com.youku.luyoubao.manager.ConfigManager;
import com.youku.luyoubao.manager.DeviceListManager;
import com.youku.luyoubao.manager.SystemManager;
import com.youku.luyoubao.model.CustomYoukuRouter;
import com.youku.luyoubao.model.YouUser;
import com.youku.luyoubao.model.YoukuRouter;
import com.youku.luyoubao.network.NetWorkService;
import com.youku.luyoubao.network.Parameter;
import com.youku.luyoubao.router.bean.RouterNetworkInfo;
import com.youku.luyoubao.util.LogAppUtil;
import com.youku.luyoubao.youcoin.YouCoinWebActivity;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class RouterActivity extends BaseActivity {

	private TextView titleName;
	private TextView accountName;
	/**
	 * Status icons are redrawn on every network-info reply. The signal icon's tag is set to
	 * "disable_onclick" when WiFi is off, and the signal_btn click checks that tag.
	 */
	private ImageView mSignalStatus, mUpgradeStatus, mUserWifiStatus, mDetectionStatus, mLightStatus;
	/**
	 * Filled by jsonInit on each successful network-info reply and read by loadData, the click
	 * handlers and the bind-URL builders. Before the first reply arrives, getters such as
	 * getWifiName can return null, which showWorkMode checks.
	 */
	private RouterNetworkInfo mNetworkInfo;
	/**
	 * Registered in onCreate and unregistered in onDestroy only when non-null.
	 */
	private BroadcastReceiver LoginbroadCast = null;
	private SystemManager mSystemManager;
	private ConfigManager mConfigManager;
	private RelativeLayout mAccountBtn;
	private LinearLayout mConnWifiBtn;
	private LinearLayout mNotWifiLay;
	private TextView mConnCount;
	private TextView mUpSpeed;
	private TextView mDownSpeed;
	private TextView mUpUnit;
	private TextView mDownUnit;
	private TextView noWanConnect;
	private TextView accUpScal;
	/**
	 * Request code that onActivityResult pairs with RESULT_CODE_LOGIN before it calls changeMode.
	 */
	public static final int REQUEST_CODE = 500;//界面请求码
	/**
	 * Result code from the signal screen, carrying the transmit-power settings back to this
	 * screen.
	 */
	public static final int RESULT_CODE = 200;//界面跳转后返回码
	public static final int RESULT_CODE_LOGIN = 300;//界面返回后登录成功返回码
	/**
	 * Static, so the value is shared by every instance and outlives this activity. Each bind-info
	 * reply first resets it to false and sets it to true only on a confirmed binding.
	 */
	public static boolean isDeviceBand = false;//登录后获取的绑定状态 true:绑定  false:未绑定
	//customRouter
	private TextView cusTomHint; 
	/**
	 * Also compared with "001", which forces the earning-mode label, hides the change-mode link
	 * and picks the bind-account dialog text.
	 */
	private String softid;  //softid == "000" 标准产品
	/**
	 * Set to true in getCustomInfo when softid is non-null and not "000". It routes
	 * initAdapterMoreDevie to initCustomView.
	 */
	private boolean iscustom;  //是否是定制版本
	/**
	 * Only assigned when iscustom is true, and read only on the custom path.
	 */
	private CustomYoukuRouter customRouter;
	private ImageView modeArrows;
	private RelativeLayout routerModeBtn;
	private RelativeLayout modeNoInternet;
	private RelativeLayout RouterCustom;
	
	//赚钱模式相关数据
	private int mode;
	/**
	 * Parsed from the earning-mode reply. showWorkMode treats 0 as unbound. hb equal to 1 chooses
	 * the bind-account dialog over the choose-a-play dialog. unbinding equal to 1 disables the
	 * change-mode link.
	 */
	private int bound;
	private int hb;
	private int unbinding;
	private String modeName;
	private String modeDescribe1;
	private String modeDescribe2;
	/**
	 * Index into ModeIntToString. analysisModeData may replace it with 3, and a "makemoney.data"
	 * broadcast overwrites it.
	 */
	private int currentMode;
	/**
	 * Only the values 1 and 2 keep the server's currentMode. Any other value makes a non-zero
	 * currentMode display as 3.
	 */
	private int fixedState;
	/**
	 * Derived from accmode minus one. For example, accmode "3" gives 2.
	 */
	private int model = 1;
	/**
	 * binduser and userid come from a successful bind-info reply. userid is compared with the
	 * logged-in user's id before opening account or mode pages.
	 */
	private String binduser = null,userid,mPassword,mAccount;
	/**
	 * Runs refreshDataRunnable on the main thread, so the polled request and its view updates stay
	 * on the UI thread.
	 */
	private Handler handler = new Handler();
	private Button connWanBtn;
	/**
	 * Set whenever this screen starts a login, so LoginBroadcastReceiver knows to continue to the
	 * web page after "youku.login.success".
	 */
	private boolean isToYJBWeb = false;
	/**
	 * The txp fields are cached from network info, passed to SignalActivity as extras and
	 * overwritten by its result in onActivityResult. This one starts as "false" so signal_btn has
	 * a value before the first reply.
	 */
	private String txptimingenable = "false";
	private String txpfullmode;
	private String txptimemode;
	private String txptime;
	/**
	 * Current signal-strength mode, sent to SignalActivity when timed transmit power is off.
	 */
	private String WifiRssiValue;
	
	
	private ImageView modeIcon;
	private TextView modeState;
	private TextView workMode;
	private TextView modeChange;
	private TextView modeDesc;

	private YouUser user;
	/**
	 * showWorkMode sets this to false when the bind dialog is due but the WiFi name is not yet
	 * known. handlerNetworkInfo then shows the dialog once and sets it back to true.
	 */
	private boolean isNotPopDialog = true;//为false时，获取到路由宝信息后弹出绑定对话框
	/**
	 * onTouch feeds touch events to this detector, which calls onFling on this activity.
	 */
	GestureDetector detector;
	/**
	 * A new popup is built on every title or arrow tap. It is set to null after each dismiss, so
	 * every isShowing check only sees the window currently in use.
	 */
	private PopupWindow popupWindow;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.router_activity);
		DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        user = SystemManager.getInstance().user;
        titleName = (TextView) findViewById(R.id.r_title_label);
    	TextView describeTitle = (TextView)findViewById(R.id.dec_title_label);
    	// State 5 labels the device as reached remotely; any other state labels it as on the local
    	// network.
    	if(Configs.sCurrentDevice.getState() == 5){
    		describeTitle.setText("远程在线");
    	}else{
    		describeTitle.setText("局域网");
    	}
		mNetworkInfo = new RouterNetworkInfo();
		if(Configs.sCurrentDevice != null){
			titleName.setText(Configs.sCurrentDevice.getName());
		}
		titleName.setOnClickListener(clickListener);
		mSystemManager = SystemManager.getInstance();
		mConfigManager = ConfigManager.getInstance();
		// Listens for login failure, login success and earning-mode changes broadcast by other
		// screens.
		LoginbroadCast = new LoginBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("youku.login.fail");
		filter.addAction("youku.login.success");
		filter.addAction("makemoney.data");
		registerReceiver(LoginbroadCast, filter);
		mSignalStatus = (ImageView) findViewById(R.id.signal_status_icon);
		// Must run before init: init ends in initAdapterMoreDevie, which reads iscustom, and
		// initCustomView reads customRouter.
		getCustomInfo();
		init();
	}

	/**
	 * Fetches the earning-mode data for this device's peer id from the URL under config key
	 * "api_yun_lyb_getupspeed". requestHandler parses the reply and then calls analysisModeData
	 * and showWorkMode in that order.
	 */
	private void requestMakeMoneyMode() {
		LogAppUtil.d("获取赚钱模式--------");
		NetWorkService.getInstance().send(
				ConfigManager.getInstance().getString("api_yun_lyb_getupspeed", null), "1",
				requestHandler, 
				new Parameter("from", "app"),
				new Parameter("pid", Configs.sCurrentDevice.getPeerid()));
	}

	/**
	 * A missing key throws JSONException, which stops the remaining assignments. Fields parsed
	 * before the missing key get new values; the rest keep their earlier values, and the
	 * normalisation below still runs.
	 */
	private void analysisModeData(JSONObject obj) {
		try {
			JSONObject data = obj.getJSONObject("data");
			mode = data.getInt("mode");
			bound = data.getInt("bound");
			unbinding = data.getInt("unbinding");
			hb = data.getInt("hb");
			JSONObject modeTips = data.getJSONObject("mode_tips");
			modeName = modeTips.getString("mode_name");
			modeDescribe1 = modeTips.optString("text1", "");
			modeDescribe2 = modeTips.optString("text2", "");
			
			currentMode = data.getJSONObject("upload").getInt("current_use_model");
			fixedState = data.getJSONObject("fixed_income_tips").getInt("state");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		//fixedState 不为 1、2 且未暂停时，按固定收益显示
		if (fixedState != 1 && fixedState != 2) {
			if (currentMode != 0) {
				currentMode = 3;
			}
		}
	}

	/**
	 * Runs after analysisModeData. An unbound router gets a blocking dialog instead of the mode
	 * panel; a bound router gets the panel.
	 */
	private void showWorkMode() {
		LogAppUtil.d("显示赚钱模式-----------"+bound+"");
		//bound 0未绑定
		if (bound == 0) {
			// Example: hb 0 with softid "000" asks the user to choose a play mode. hb 1, or softid
			// "001", asks the user to bind an account instead.
			if(hb != 1 && (softid == null || !"001".equals(softid))){
				// The dialog is shown only once network info has supplied a WiFi name, because
				// toBind puts that name into the bind URL.
				if(mNetworkInfo.getWifiName() != null) {
					isNotPopDialog = true;
					showBindDialog("请先选择路由宝的玩法", "选择玩法后，才能管理路由宝", "稍后再说", "马上选择");
					return;
				}
			}else{
				if(mNetworkInfo.getWifiName() != null) {
					isNotPopDialog = true;
					showBindDialog("请先绑定账号，再继续管理", "绑定后，路由宝收益将放入您账号", "稍后再说", "马上绑定");
					return;
				}
			}
			//未成功获取路由宝信息前不弹出对话框，获取后再弹出
			isNotPopDialog = false;
		} else{
			showWorkModeInfo();
		}	
	}

	/**
	 * Mode 0 shows the current earning level and keeps the panel clickable. Mode 1 shows the
	 * server's two description texts and disables the panel. Any other mode value leaves the icon
	 * and texts as they were.
	 */
	private void showWorkModeInfo() {
		modeNoInternet.setVisibility(View.GONE);
		routerModeBtn.setVisibility(View.VISIBLE);
		workMode.setText(modeName);
		//modeTips描述有三个字段：mode_name、text1、text2。
		//text1是当前工作模式小标题
		//text2是一段详细的描述
		//mode 0赚钱模式 1关联模式
		if(mode == 0) {
			modeIcon.setImageResource(R.drawable.router_money_mode);
			modeState.setText(ModeIntToString(currentMode));
			modeDesc.setVisibility(View.GONE);
			modeArrows.setVisibility(View.VISIBLE);
			routerModeBtn.setEnabled(true);
		}else if(mode == 1) {
			modeIcon.setImageResource(R.drawable.router_advert_mode);
			modeState.setText(modeDescribe1);
		    modeDesc.setText(modeDescribe2);
		    modeDesc.setVisibility(View.VISIBLE);
		    modeArrows.setVisibility(View.GONE);
		    routerModeBtn.setEnabled(false);
		}
		
		// softid "001" overrides the server mode name and hides the change-mode link regardless of
		// unbinding.
		if(softid != null && "001".equals(softid)){
			workMode.setText("赚钱模式");
			modeChange.setVisibility(View.GONE);
		}else{
			//unbinding 1：当前绑定的帐号正在解绑中
			if (unbinding == 1) {
				modeChange.setEnabled(false);
				modeChange.setText(getResources().getString(R.string.router_work_undunding));
				modeChange.setTextColor(Color.parseColor("#a3cafa"));
			}
		}
		
	}
	

	/**
	 * Both buttons close the dialog. "Later" also finishes this activity, so an unbound router
	 * cannot be managed from here. The positive button calls toBind first.
	 */
	private void showBindDialog(String title,String desc, String text1,String text2) {
		Alert.showKeyListener(RouterActivity.this, title, desc, text1,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				}, text2, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						toBind();
						dialog.dismiss();
					}
				});
	}

	/**
	 * When the user is not logged in, it only starts the login and sets isToYJBWeb;
	 * LoginBroadcastReceiver opens the bind page after success and this screen stays open. When
	 * the user is logged in, it appends the rkey, the WiFi name and the app version, each
	 * URL-encoded, to the "lyb_bind_url" config value, opens that page and finishes.
	 */
	private void toBind() {
		Intent intent = new Intent(this, YouCoinWebActivity.class);
		String bindurl = ConfigManager.getInstance().getString("lyb_bind_url", null);
		if(!mSystemManager.getLoginStatue()) {
			SystemManager.getInstance().havanaLogin();
			SystemManager.setFrom("RouterActivity", null);
			isToYJBWeb = true;
		}else {
			bindurl = bindurl + "&rkey="
					+ URLEncoder.encode(((YoukuRouter)Configs.sCurrentDevice).getRkey())
					+ "&nickname="
					+ URLEncoder.encode(mNetworkInfo.getWifiName())
					+ "&version="+URLEncoder.encode(mSystemManager.app_version_name);
			intent.putExtra("url", bindurl);
			startActivity(intent);
			finish();
		}
		
	}

	/**
	 * Only router instances carry a softid. A null softid or "000" leaves iscustom false and
	 * customRouter null.
	 */
	private void getCustomInfo(){
		if(Configs.sCurrentDevice instanceof YoukuRouter){
			YoukuRouter router = (YoukuRouter)Configs.sCurrentDevice;
			softid = router.getSoftid();
			if(softid !=null && !softid.equals("000")){
				iscustom = true;
				customRouter = router.getCustomYoukuRouter();
			}
		}
	}
	
	/**
	 * Paired with onStop, which removes the callback. The runnable reposts itself, so data
	 * refreshes every 10 seconds only between onStart and onStop, and restarting does not stack
	 * duplicate loops.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		handler.postDelayed(refreshDataRunnable, 10 * 1000);
	}

	/**
	 * Binds views and sends every click to the single clickListener, which switches on the view
	 * id. The requests go out last, in initAdapterMoreDevie, after every view their handlers write
	 * to has been found.
	 */
	private void init() {
		ImageButton routerSetting = (ImageButton) findViewById(R.id.router_title_right);
		ImageView popViewBtn = (ImageView) findViewById(R.id.router_title_dowm);
		ImageView backBtn = (ImageView) findViewById(R.id.router_title_back);
		popViewBtn.setVisibility(View.VISIBLE);
		RouterCustom = (RelativeLayout) findViewById(R.id.router_cuscom);		
		cusTomHint = (TextView) findViewById(R.id.item_hint);
		RelativeLayout routerMangerBtn = (RelativeLayout) findViewById(R.id.router_manger_btn);
		modeNoInternet = (RelativeLayout) findViewById(R.id.youku_mode_notinternet);
		routerModeBtn = (RelativeLayout) findViewById(R.id.youku_work_mode);
		mAccountBtn = (RelativeLayout) findViewById(R.id.youku_account_btn);
		mConnWifiBtn = (LinearLayout) findViewById(R.id.wifi_speed);
		mNotWifiLay = (LinearLayout) findViewById(R.id.not_wifi_speed);
		mUserWifiStatus = (ImageView) findViewById(R.id.user_wifi_img);
		accountName = (TextView) findViewById(R.id.account_name);
		mLightStatus = (ImageView) findViewById(R.id.light_status_icon);
		mDetectionStatus = (ImageView) findViewById(R.id.router_detection_img);
		mUpgradeStatus = (ImageView) findViewById(R.id.upgrade_status_img);
		routerMangerBtn.setOnClickListener(clickListener);
		mAccountBtn.setOnClickListener(clickListener);
		popViewBtn.setOnClickListener(clickListener);
		routerSetting.setOnClickListener(clickListener);
		backBtn.setOnClickListener(clickListener);
		routerModeBtn.setOnClickListener(clickListener);
		connWanBtn = (Button) findViewById(R.id.conn_wan_btn);
		connWanBtn.setOnClickListener(clickListener);
		// Returning false reports the long press as not consumed.
		mAccountBtn.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return false;
			}
		});
		mConnCount = (TextView) findViewById(R.id.conn_conut);
		mUpSpeed = (TextView) findViewById(R.id.up_speed);
		mDownSpeed = (TextView) findViewById(R.id.down_speed);
		mUpUnit = (TextView) findViewById(R.id.up_unit);
		mDownUnit = (TextView) findViewById(R.id.down_unit);
		noWanConnect = (TextView) findViewById(R.id.no_wan_connect);
		// These are looked up inside routerModeBtn, so the ids resolve within the mode panel.
		modeIcon = (ImageView) routerModeBtn.findViewById(R.id.mode_icon);
		workMode = (TextView) routerModeBtn.findViewById(R.id.mode);
		modeChange = (TextView) routerModeBtn.findViewById(R.id.change_mode);
		modeState = (TextView) routerModeBtn.findViewById(R.id.mode_state);
		modeDesc = (TextView) routerModeBtn.findViewById(R.id.mode_state_desc);
		modeArrows = (ImageView) routerModeBtn.findViewById(R.id.mode_arrows_icon);

		modeChange.setOnClickListener(clickListener);
		detector = new GestureDetector(this);
		LinearLayout layout = (LinearLayout) findViewById(R.id.router_lay);
		// Long-clickable makes the layout claim the touch sequence even when the detector returns
		// false, so later move and up events still reach onTouch and a fling can be detected.
		layout.setOnTouchListener(this);
		layout.setLongClickable(true);
		LinearLayout userlayout = (LinearLayout) findViewById(R.id.user_wifi_lay);
		userlayout.setOnClickListener(clickListener);
		LinearLayout signallayout = (LinearLayout) findViewById(R.id.signal_btn);
		signallayout.setOnClickListener(clickListener);
		LinearLayout routerLightLay = (LinearLayout) findViewById(R.id.light_btn);
		routerLightLay
				.setOnClickListener(clickListener);
		LinearLayout routerDetectionLay = (LinearLayout) findViewById(R.id.router_detection_lay);
		routerDetectionLay
				.setOnClickListener(clickListener);
		LinearLayout netfilterLay = (LinearLayout) findViewById(R.id.net_filter_btn);
		netfilterLay.setOnClickListener(clickListener);
		LinearLayout routerRebootBtn = (LinearLayout) findViewById(R.id.router_reboot_btn);
		routerRebootBtn.setOnClickListener(clickListener);
		LinearLayout routerUploadlayout = (LinearLayout) findViewById(R.id.router_upload_btn);
		routerUploadlayout.setOnClickListener(clickListener);
		LinearLayout routerSettingLayout = (LinearLayout) findViewById(R.id.settings_status_lay);
		routerSettingLayout.setOnClickListener(clickListener);
		accUpScal = (TextView)findViewById(R.id.ucc_up_scale);
		initAdapterMoreDevie();
	}

	/**
	 * Shows a progress indicator through Alert.sendTask; handlerNetworkInfo hides it when network
	 * info replies. Standard routers send all three requests. Custom routers defer to
	 * initCustomView.
	 */
	private void initAdapterMoreDevie(){
		Alert.sendTask(RouterActivity.this);
		if(iscustom){
			LogAppUtil.d("定制路由宝--------");
			initCustomView();
		}else{	
			getWiFiInfo();
			requestMakeMoneyMode();
			getBindInfo();
		}
	}
	
	/**
	 * The subtitle adds the custom name after the connection label. The reference hint is shown
	 * only when it is non-empty.
	 */
	private void initCustomView(){
		TextView describeTitle = (TextView)findViewById(R.id.dec_title_label);
		if(Configs.sCurrentDevice.getState() == 5){
			describeTitle.setText("远程在线  |  " + customRouter.getCustomName());
    	}else{
    		describeTitle.setText("局域网  |  " + customRouter.getCustomName());
    	}
		if(customRouter.getCustomReference() != null && !"".equals(customRouter.getCustomReference())){
			RouterCustom.setVisibility(View.VISIBLE);
			cusTomHint.setText(customRouter.getCustomReference());
		}else{
			RouterCustom.setVisibility(View.GONE);
		}
		// show 0 隐藏  1 显示 
		if(customRouter.getShowUGold().equals("0")){
			routerModeBtn.setVisibility(View.GONE);
			getWiFiInfo();
			getBindInfo();
		}else{
			routerModeBtn.setVisibility(View.VISIBLE);
			getWiFiInfo();
			requestMakeMoneyMode();
			getBindInfo();
		}
		
	}
	
	
	
	/**
	 * Sends "router.get.info" with context "network" to the device itself. handlerNetworkInfo
	 * receives the reply. The request is skipped when no device is selected.
	 */
	private void getWiFiInfo() {
		if(Configs.sCurrentDevice != null) {
			LogAppUtil.d("getWiFiInfo--------");
			NetWorkService.getInstance().sendToLYB(Configs.sCurrentDevice,"router.get.info", handlerNetworkInfo,
				new Parameter("context", "network"));
		}
	}
	
	/**
	 * Sends the peer id and rkey to the "hy_checkbindinfo" URL. handlerBandInfo reads the bound
	 * user from the reply.
	 */
	private void getBindInfo() {
		LogAppUtil.d("获取绑定信息------");
		NetWorkService.getInstance().send(
				ConfigManager.getInstance().getString("hy_checkbindinfo", null),"1", handlerBandInfo,
				new Parameter("pid", Configs.sCurrentDevice.getPeerid()),
				new Parameter("rkey", ((YoukuRouter)Configs.sCurrentDevice).getRkey()),
				new Parameter("from", "app"));
	}
	
	/**
	 * Sends the new nickname with the session token to the "lyb_set_nicename" URL.
	 * handlerSetNiceName hides the progress indicator shown here.
	 */
	private void setNiceName(String niceName) {
		Alert.sendTask(RouterActivity.this, "正在修改....");
		NetWorkService.getInstance().send(
				ConfigManager.getInstance().getString("lyb_set_nicename", null),"1", handlerSetNiceName,
				new Parameter("pid", Configs.sCurrentDevice.getPeerid()),
				new Parameter("token", SystemManager.getInstance().getSessionId()),
				new Parameter("from", "app"),
				new Parameter("nickName", niceName));
	}
	
	/**
	 * result starts at 1, so a body without a readable "result" counts as failure and nothing is
	 * updated. The progress indicator is hidden on every reply.
	 */
	private Handler handlerNetworkInfo = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Alert.hideProcess();
			int result = 1;
			if (Configs.sCurrentDevice != null) {
				if (msg.what == 0) {
					JSONObject jsonBody = (JSONObject) msg.obj;
					try {
						result = jsonBody.getInt("result");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					if (result == 0) {
						try{
							mNetworkInfo.jsonInit(jsonBody.getJSONObject("data"));
							// Light mode "0" selects the normal light icon and "1" the night-mode
							// icon. Other values leave the icon unchanged.
							if (mNetworkInfo.getLightmode().equals("0")) {
								mLightStatus.setImageDrawable(getContext().getResources().getDrawable(R.drawable.router_light_bg));
							} else if (mNetworkInfo.getLightmode().equals("1")) {
								mLightStatus.setImageDrawable(getContext().getResources().getDrawable(R.drawable.routerhome_icon_nightmode));
							}
							// On dual-band routers (have5G "1") WiFi counts as on when either band
							// is enabled; otherwise only the 2.4 GHz flag counts. Strength modes
							// 0, 1 and 2 map to three icons. When WiFi is off, the closed icon is
							// shown and the tag blocks the signal screen.
							if(mNetworkInfo.getHave5G().equals("1")) {
								if(mNetworkInfo.getEnable().equals("true") || mNetworkInfo.getEnable5g().equals("true")){
									if (mNetworkInfo.getStrengthMode().equals("0")) {
										mSignalStatus.setImageDrawable(getContext().getResources().getDrawable(R.drawable.router_btn_wifimode_green));
									} else if (mNetworkInfo.getStrengthMode().equals("1")) {
										mSignalStatus.setImageDrawable(getContext().getResources().getDrawable(R.drawable.router_btn_wifimode_standard));
									} else if (mNetworkInfo.getStrengthMode().equals("2")) {
										mSignalStatus.setImageDrawable(getContext().getResources().getDrawable(R.drawable.router_btn_wifimode_passthrough));
									}							
								}else{
									mSignalStatus.setImageDrawable(getContext().getResources().getDrawable(R.drawable.router_wifi_close));
									mSignalStatus.setTag("disable_onclick");
								}
							}else {
								if(mNetworkInfo.getEnable().equals("true")){
									if (mNetworkInfo.getStrengthMode().equals("0")) {
										mSignalStatus.setImageDrawable(getContext().getResources().getDrawable(R.drawable.router_btn_wifimode_green));
									} else if (mNetworkInfo.getStrengthMode().equals("1")) {
										mSignalStatus.setImageDrawable(getContext().getResources().getDrawable(R.drawable.router_btn_wifimode_standard));
									} else if (mNetworkInfo.getStrengthMode().equals("2")) {
										mSignalStatus.setImageDrawable(getContext().getResources().getDrawable(R.drawable.router_btn_wifimode_passthrough));
									}
								}else {
									mSignalStatus.setImageDrawable(getContext().getResources().getDrawable(R.drawable.router_wifi_close));
									mSignalStatus.setTag("disable_onclick");
								}
							}
							if(mNetworkInfo.getGuestMode() != null) {
								if (mNetworkInfo.getGuestMode().equals("true")) {
									mUserWifiStatus.setImageDrawable(getContext().getResources().getDrawable(R.drawable.router_btn_guestwifi_on));
								} else{
									mUserWifiStatus.setImageDrawable(getContext().getResources().getDrawable(R.drawable.router_btn_guestwifi_off));
								}
							}else{
								mUserWifiStatus.setImageDrawable(getContext().getResources().getDrawable(R.drawable.router_btn_guestwifi_off));
							}
							if(mNetworkInfo.getAccmode() != null){
								String modeValue = mNetworkInfo.getAccmode();
								model = Integer.parseInt(modeValue) - 1;
								}
							// Stored globally, where the net_filter_btn and router_detection_lay
							// clicks compare it with minimum firmware versions.
							if(mNetworkInfo.getCurver() != null){
								Configs.setCurRouterVersion(mNetworkInfo.getCurver());
							}
							// The reported gateway becomes the device's IP address for later
							// requests.
							if(mNetworkInfo.getGateway() != null){
								((YoukuRouter)Configs.sCurrentDevice).setIpaddr(mNetworkInfo.getGateway());
							}
							// Cached for the signal_btn extras, and overwritten by
							// onActivityResult when the signal screen returns.
							WifiRssiValue = mNetworkInfo.getStrengthMode();
							txpfullmode = mNetworkInfo.getTxpfullmode();
							txptimingenable = mNetworkInfo.getTxptimingenable();
							txptimemode = mNetworkInfo.getTxptimemode();
							txptime = mNetworkInfo.getTxptime();
							// An empty newver means no firmware update, so the plain icon is
							// shown. Any other value shows the update-available icon.
							if(mNetworkInfo.getNewver() == "" || mNetworkInfo.getNewver().equals("")){
								mUpgradeStatus.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_update_status));
							}else {
								mUpgradeStatus.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_update_status_has));
							}
							// Shows the bind dialog deferred by showWorkMode. The flag is set back
							// first, so later polled replies do not show it again. The texts are
							// chosen by the same hb and softid rule as showWorkMode.
							if(!RouterActivity.this.isNotPopDialog){
								RouterActivity.this.isNotPopDialog = true;
								if(hb != 1 && (softid == null || !"001".equals(softid))){
									showBindDialog("请先选择路由宝的玩法", "选择玩法后，才能管理路由宝", "稍后再说", "马上选择");
								}else{
									showBindDialog("请先绑定账号，再继续管理", "绑定后，路由宝收益将放入账号", "稍后再说", "马上绑定");
								}
							}							
							// Runs after jsonInit, so loadData reads the values just received.
							loadData();
						} catch (JSONException e) {
							e.printStackTrace();
						}	
					} 
				}
			}
		}
	};
	
	
	/**
	 * isDeviceBand is cleared before parsing, so a bad body, a status other than "6200" or a reply
	 * without data.user leaves the device treated as unbound. When parsing fails, result stays "1"
	 * and joBody is never read.
	 */
	private Handler handlerBandInfo = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0) {
				isDeviceBand = false;
				JSONObject joBody = null;
				String result = "1";
				try {
					joBody = new JSONObject(msg.obj.toString());
					result = joBody.getString("statusCode");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (result.equals("6200")) {
					try {
						if(joBody.getJSONObject("data").has("user")) {
							JSONObject data = joBody.getJSONObject("data").getJSONObject("user");
							binduser = data.getString("name");
							userid = data.getString("id");
							accountName.setText(binduser);
							isDeviceBand = true;
							LogAppUtil.d("获取绑定信息：" + msg.obj.toString() + "");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
	};
	
	/**
	 * Hides the progress indicator whatever the outcome. The new name was already saved locally
	 * before the request was sent.
	 */
	private Handler handlerSetNiceName = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Alert.hideProcess();
			if (msg.what == 0) {
				JSONObject joBody = null;
				String result = "1";
				try {
					joBody = new JSONObject(msg.obj.toString());
					result = joBody.getString("code");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(result.equals("0")){
				}
			}
		};
	};
	
	/**
	 * Reposting before sending keeps a fixed 10-second cadence that does not depend on reply time.
	 * Each reply goes through handlerNetworkInfo and then loadData.
	 */
	private Runnable refreshDataRunnable = new Runnable() {
		public void run() {
			handler.postDelayed(refreshDataRunnable, 10 * 1000);
			getWiFiInfo();
		}
	};
	
	
	/**
	 * Speeds are shown in KB/s up to 1024 and divided by 1024 above that. Example: uspeed "2048"
	 * shows 2.0 M/s, "512" shows 512 KB/s, and exactly 1024 stays 1024 KB/s. The download speed is
	 * parsed as an integer, so its string must be a whole number.
	 */
	private void loadData() {
		if (mNetworkInfo.getDeviceCount() != null) {
			mConnCount.setText(mNetworkInfo.getDeviceCount());
		}
		if (mNetworkInfo.getUspeed() != null) {
			double upSpeed = Double.parseDouble(mNetworkInfo.getUspeed());
			Double.parseDouble(mNetworkInfo.getAcc_up_rate());
			if (upSpeed > 1024) {
				upSpeed = upSpeed / 1024;
				mUpUnit.setText("M/s");
				mUpSpeed.setText("" + upSpeed);
			} else {
				mUpUnit.setText("KB/s");
				mUpSpeed.setText((int)upSpeed + "");
			}
		}
		if (mNetworkInfo.getDspeed() != null) {
			double downSpeed = Integer.parseInt(mNetworkInfo.getDspeed());
			if (downSpeed > 1024) {
				downSpeed = downSpeed / 1024;
				mDownUnit.setText("M/s");
				mDownSpeed.setText("" + downSpeed);
			} else {
				mDownUnit.setText("KB/s");
				mDownSpeed.setText((int)downSpeed + "");
			}
		}
		View viewLine = findViewById(R.id.account_line);
		//toWeb 0 走路由器web配置流程 1 走正常流程
		String toWeb = mNetworkInfo.getToWeb();
		String wanState = mNetworkInfo.getWanstate();
		//wanstate 0 表示wan未连接，1 表示wan连接正常
		if(wanState != null &&  "0".equals(wanState)){
			mConnWifiBtn.setVisibility(View.GONE);
			viewLine.setVisibility(View.GONE);
			noWanConnect.setVisibility(View.VISIBLE);
			mNotWifiLay.setVisibility(View.VISIBLE);
			connWanBtn.setVisibility(View.GONE);
		}else if(toWeb != null &&  "0".equals(toWeb)){
			mConnWifiBtn.setVisibility(View.GONE);
			viewLine.setVisibility(View.GONE);
			noWanConnect.setVisibility(View.GONE);
			mNotWifiLay.setVisibility(View.VISIBLE);
			connWanBtn.setVisibility(View.VISIBLE);
		}else {
			viewLine.setVisibility(View.VISIBLE);
			mNotWifiLay.setVisibility(View.GONE);
			mConnWifiBtn.setVisibility(View.VISIBLE);
			mAccountBtn.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Handles both the main screen views and the two popup items. statusBarHeight is reused as the
	 * popup's vertical offset.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		int statusBarHeight = 0; 
		@Override
		public void onClick(final View v) {
			switch (v.getId()) {
				// The popup is dismissed before the rename dialog opens, and the dialog is
				// prefilled with the current device name.
				case R.id.sign_lay:{
					if(popupWindow != null && popupWindow.isShowing()){
						popupWindow.dismiss();
						popupWindow = null;
					}
					showEditAlert("设置备注名", "", Configs.sCurrentDevice.getName());
				}
				break;
				case R.id.del_lay:{
					if(popupWindow != null && popupWindow.isShowing()){
						popupWindow.dismiss();
						popupWindow = null;
					}
					showAlert("删除设备", "删除后，将从我的路由宝中移除？");
				}
				break;
				// Shows the popup at the top of the window, offset down by the pop_height
				// dimension. The title arrow does the same.
				case R.id.r_title_label:{
					initPopuptWindow(R.style.AnimationFade);
					statusBarHeight = (int) getResources().getDimension(R.dimen.pop_height);
					popupWindow.showAtLocation(v, Gravity.TOP, 0,statusBarHeight);
				}
				break;
				case R.id.router_manger_btn:{
					Intent intent = new Intent(RouterActivity.this,RouterManageActivity.class);
					startActivity(intent);
				}
				break;
				case R.id.conn_wan_btn:{
					Intent intent = new Intent(RouterActivity.this,RouterConnetType.class);
					startActivity(intent);
				}
				break;
				// Three cases: not logged in starts a login. Logged in and bound opens the points
				// home page, but only if the logged-in user is the bound user; otherwise the user
				// is asked to switch accounts. Any other case opens the bind page.
				case R.id.youku_account_btn:{
					if(!mSystemManager.getLoginStatue()) {
						SystemManager.getInstance().havanaLogin();
						SystemManager.setFrom("RouterActivity", null);
						isToYJBWeb = true;
					} else if(mSystemManager.getLoginStatue() && isDeviceBand) {
						Intent intent = new Intent(RouterActivity.this,YouCoinWebActivity.class);
						if(mSystemManager.user.getUserid().equals(userid)) {
							intent.putExtra("url", mConfigManager.getString("yjb_home_url", null) + "account="+ mSystemManager.user.getAccount());
							LogAppUtil.d("积分平台去绑定：" + mConfigManager.getString("yjb_home_url", null) + "account="+ mSystemManager.user.getAccount());
							startActivity(intent);
						}else {
							Alert.show(RouterActivity.this, "请登录绑定的账号", "您登录的账号和路由宝绑定的账号不是同一个账号", "取消", null, "切换账号", changeAPPUserListener);
						}
					} else {
						// The bind page needs a pcdnurltoken from network info; without one, bind
						// info is requested again. A missing "lyb_bind_url" config opens nothing.
						if (mNetworkInfo.getPcdnurltoken() != null) {
							Intent intent = new Intent(RouterActivity.this,	YouCoinWebActivity.class);
							String bindurl = mConfigManager.getString("lyb_bind_url", null);
							if (bindurl != null) {
								bindurl = bindurl + "&token="
										+ mSystemManager.getSessionId()
										+ "&rkey="
										+ URLEncoder.encode(((YoukuRouter)Configs.sCurrentDevice).getRkey())
										+ "&nickname="
										+ URLEncoder.encode(mNetworkInfo.getWifiName())
										+ "&version="
										+ URLEncoder.encode(mSystemManager.app_version_name);																
								// Example: proto "pppoe" appends "&pppoe=1"; "dhcp" or a null
								// proto appends "&pppoe=0".
								if (("pppoe").equals(mNetworkInfo.getProto())) {
									bindurl = bindurl + "&pppoe=1";
								} else {
									bindurl = bindurl + "&pppoe=0";
								}
								intent.putExtra("url", bindurl);
								LogAppUtil.d("去绑定：" + bindurl);
								startActivity(intent);
							}
						} else {
							getBindInfo();
						}
					}
				}
				break;
				case R.id.router_title_dowm:{
					initPopuptWindow(R.style.AnimationFade);
					statusBarHeight = (int) getResources().getDimension(R.dimen.pop_height);
					popupWindow.showAtLocation(v, Gravity.TOP, 0,statusBarHeight);
				}
				break;
				case R.id.router_title_right:{
					Intent intent = new Intent(RouterActivity.this,RouterSettings.class);
					startActivity(intent);
				}
				break;
				case R.id.router_title_back:{
					RouterActivity.this.finish();
				}
				break;
				case R.id.youku_work_mode:{ //toWeb为1时进入赚钱模式页面，否则进入上网方式设置
					if(mNetworkInfo.getToWeb() != null && mNetworkInfo.getToWeb().equals("1")){
						Intent intent = new Intent(RouterActivity.this,NewMakeMoneyActivity.class);
						intent.putExtra("wifiname", mNetworkInfo.getWifiName());
						intent.putExtra("wifiproto", mNetworkInfo.getProto());
						intent.putExtra("from", "RouterActivity");
						startActivity(intent);
					}else{
						Intent intent = new Intent(RouterActivity.this, RouterConnetType.class);
					    startActivity(intent);
					}
				}
				break;
				// Needs a known bound userid and WiFi name. A logged-in user who is not the bound
				// one is asked to switch. A user who is not logged in goes straight to changeMode,
				// because the mismatch check requires a login.
				case R.id.change_mode:{
					LogAppUtil.d("userid:" + userid + " wifiname:" + mNetworkInfo.getWifiName());
						if (userid != null && !"".equals(userid) && mNetworkInfo.getWifiName() != null){
							if (mSystemManager.getLoginStatue() && !mSystemManager.user.getUserid().equals(userid)){
								Alert.show(RouterActivity.this, "请登录绑定的账号", "您登录的账号和路由宝绑定的账号不是同一个账号",
										"取消", null, "切换账号", changeAPPUserListener2);
							}else{
								changeMode();
							}
						}
				}
				break;
				case R.id.signal_btn:{
					// The tag is set by handlerNetworkInfo when WiFi is off, and blocks opening
					// the signal screen.
					String tag = (String) mSignalStatus.getTag();
					if(tag != null && tag.equals("disable_onclick")){
						showToast("WiFi已经关闭，不能设置信号强度。");
						return;
					}
					Intent intent = new Intent(RouterActivity.this, SignalActivity.class);	
					// Null txp values are replaced with "false" or "" so SignalActivity always
					// receives non-null extras.
					intent.putExtra("txptimingenable", txptimingenable == null ? "false" : txptimingenable);
					intent.putExtra("txptimemode", txptimemode == null ? "" : txptimemode);
					intent.putExtra("txptime", txptime == null ? "" : txptime);			
					intent.putExtra("from", "RouterActivity");
					//定时开启时传txpfullmode，否则传当前信号强度模式
					String mode = null;
					if(txptimingenable != null && "true".equals(txptimingenable)){
						mode = txpfullmode;
					}else {
						mode = WifiRssiValue;;
					}
					intent.putExtra("txpfullmode", mode);
					// Request code 0. onActivityResult tells this result apart by its result code
					// RESULT_CODE.
					startActivityForResult(intent, 0);
				}
				break;
				case R.id.light_btn:{
					Intent intent = new Intent(RouterActivity.this,RouterManagerLight.class);
					startActivity(intent);
					overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
				}
				break;
				case R.id.user_wifi_lay:{
					Intent intent = new Intent(RouterActivity.this,WifiSetting.class);
					startActivity(intent);
				}
				break;
				case R.id.net_filter_btn:{
					// The firmware must be strictly newer than filterVersion, so an equal version
					// is rejected. An unknown version (null before the first reply) lets the user
					// through.
					if(Configs.getCurRouterVersion() != null && Configs.compareVersion(Configs.getCurRouterVersion(), Configs.filterVersion) <= 0){
						String msg = "您的优酷土豆路由宝固件版本过低，不支持该功能！";
						showUploadAlert("升级提示", msg);
					}else{
						Intent intent = new Intent(RouterActivity.this,RouterManagerUrlFilterActivity.class);
						startActivity(intent);
					}
					}
				break;
				case R.id.router_detection_lay:{
					// Here an equal version passes; only firmware strictly older than
					// detectionVersion is rejected.
					if(Configs.getCurRouterVersion() != null && Configs.compareVersion(Configs.getCurRouterVersion(), Configs.detectionVersion) < 0){
						String msg = "您的优酷土豆路由宝固件版本过低，不支持该功能！";
						showUploadAlert("升级提示", msg);
					}else{
						Intent intent = new Intent(RouterActivity.this,RouterDetectionActivity.class);
						// Passes the int field mode from the earning-mode reply, because the
						// String of the same name is scoped to the signal_btn block.
						intent.putExtra("mode", mode);
						startActivity(intent);
					}
				}
				break;
				case R.id.router_upload_btn:{
					Intent intent = new Intent(RouterActivity.this,RouterManagerUpgrade.class);
					startActivity(intent);
				}
				break;
				case R.id.router_reboot_btn:{
					Alert.show(RouterActivity.this, "确定重启路由器吗？", "重启路由器大概需要30秒，会断开所有与优酷路由宝的连接，你确定要重启吗？", "取消", null, "确定", rebootOKListener);
				}
				break;
				case R.id.settings_status_lay:{
					Intent intent = new Intent(RouterActivity.this,RouterSettings.class);
					startActivity(intent);
				}
				break;
				default:
					break;
			}
		}
	};

	/**
	 * Stops polling before the reboot so refresh requests are not sent to a restarting device.
	 * Polling is not restarted here; the success dialog leads away from this screen.
	 */
	private DialogInterface.OnClickListener rebootOKListener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			handler.removeCallbacks(refreshDataRunnable);
			Alert.sendTask(RouterActivity.this);
			NetWorkService.getInstance().sendToLYB(Configs.sCurrentDevice,
					"router.reboot", restartHandler);
		}
	};

	/**
	 * Only a JSON reply with result 0 counts as success; a null object, any other result or a
	 * parse error shows the failure alert. On success the device's key is cleared after the dialog
	 * is shown.
	 */
	private Handler restartHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				Alert.hideProcess();
				if (msg.obj != null) {
					JSONObject jo = (JSONObject) msg.obj;
					if (jo.has("result") && jo.getInt("result") == 0) {
						Alert.show(RouterActivity.this, "正在重启...",
								"大概需要30秒，重启之后手机会自动重新连接路由宝，若未自动连接可手动设置",
								"连接路由宝", backToHomeListener);
						Configs.sCurrentDevice.setKey(null);
					} else {
						Alert.show(RouterActivity.this, "提示", "重启请求失败");
					}
				} else {
					Alert.show(RouterActivity.this, "提示", "重启请求失败");
				}
			} catch (JSONException e) {
				Alert.show(RouterActivity.this, "提示", "重启请求失败");
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Returns to the router list and closes this screen.
	 */
	private DialogInterface.OnClickListener backToHomeListener = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int which) {
			Intent intent = new Intent();
			intent.setClass(RouterActivity.this,MyRouterListActivity.class);
			startActivity(intent);
			finish();
		}
	};
	
	/**
	 * Sets isToYJBWeb, so a successful login from this prompt continues to the points page through
	 * LoginBroadcastReceiver.
	 */
	private DialogInterface.OnClickListener changeAPPUserListener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			SystemManager.getInstance().havanaLogin();
			SystemManager.setFrom("RouterActivity", null);
			isToYJBWeb = true;
		}
	};
	
	/**
	 * Unlike changeAPPUserListener, it does not set isToYJBWeb, so a login from the change-mode
	 * prompt opens no page by itself.
	 */
	private DialogInterface.OnClickListener changeAPPUserListener2 = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			SystemManager.getInstance().havanaLogin();
			SystemManager.setFrom("RouterActivity", null);
		}
	};
	
    /**
     * The message view is hidden, so text has no visible effect. An empty name only shows a toast
     * and changes nothing. Otherwise the name is saved locally and shown in the title, and it is
     * sent to the server only when the user is logged in and the device is bound.
     */
    public void showEditAlert(String title, String text, String name) {
		try {
			View toastView = View.inflate(this, R.layout.dialog_edit_lay, null);
			TextView titleMsg = (TextView) toastView.findViewById(R.id.title_msg);
			TextView message = (TextView) toastView.findViewById(R.id.dialog_msg);
			message.setVisibility(View.GONE);
			final EditText mDialogEdit = (EditText) toastView.findViewById(R.id.dialog_edit);
			titleMsg.setText(title);
			message.setText(text);
			mDialogEdit.setText(name);
			new AlertDialog.Builder(this).setView(toastView).setNeutralButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							String newName = mDialogEdit.getText().toString();
							if(TextUtils.isEmpty(newName)){
								Toast.makeText(RouterActivity.this, "名称不能为空！", Toast.LENGTH_SHORT).show();
							}else{
								Configs.sCurrentDevice.setName(newName);
								DeviceListManager.getInstance().saveLocalData();
								titleName.setText(newName);
								if(SystemManager.getInstance().getLoginStatue() && user != null && isDeviceBand){
									setNiceName(newName);
								}
							}
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}
					}).show();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Used here only to confirm deletion. Confirming removes the current device from the saved
	 * list and finishes the screen.
	 */
	@Override
	public void showAlert(String title, String text) {
		try {
			View toastView = View.inflate(this, R.layout.dialog_lay, null);
			TextView titleMsg = (TextView) toastView.findViewById(R.id.title_msg);
			TextView message = (TextView) toastView.findViewById(R.id.dialog_msg);
			titleMsg.setText(title);
			message.setText(text);
			new AlertDialog.Builder(this).setView(toastView).setNeutralButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							DeviceListManager.getInstance().removeMyDevice(Configs.sCurrentDevice);
							RouterActivity.this.finish();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).show();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Passing true makes the popup focusable. A background drawable is set so the popup can be
	 * dismissed by touching outside it or pressing back. Any touch that reaches the popup's root
	 * view dismisses it.
	 */
	private void initPopuptWindow(int anim){
		View popupWindow_view = getLayoutInflater().inflate(R.layout.pop_view,null, false);  	
		popupWindow = new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setAnimationStyle(anim);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		LinearLayout modificationName = (LinearLayout) popupWindow_view.findViewById(R.id.sign_lay);
		LinearLayout delDev = (LinearLayout) popupWindow_view.findViewById(R.id.del_lay);
		modificationName.setOnClickListener(clickListener);
		delDev.setOnClickListener(clickListener);
		 popupWindow_view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(popupWindow != null && popupWindow.isShowing()){
					popupWindow.dismiss();
					popupWindow = null;
				}
				return false;
			}
		});  
	}
	
	/*
	 * 更换玩法
	 */
	private void changeMode() {
		// Builds the mode-change URL from the "lyb_set_mode" config value, the bound user id and
		// name, the peer id, the WiFi name and the app version, opens it in the web activity and
		// finishes. uid is appended directly with no separator in front of it. It needs binduser
		// and the WiFi name, which change_mode checks first.
		Intent intentWeb = new Intent(this, YouCoinWebActivity.class);
		String bindurl = ConfigManager.getInstance().getString("lyb_set_mode", null);
		String pid = ((YoukuRouter)Configs.sCurrentDevice).getPeerid();
		bindurl += "uid=" + userid
				+ "&pid="
				+ URLEncoder.encode(pid)
				+ "&from=android"
				+ "&wifiname="
				+ URLEncoder.encode(mNetworkInfo.getWifiName())	
				+ "&uname="
				+ URLEncoder.encode(binduser)
				+ "&version="
				+ URLEncoder.encode(mSystemManager.app_version_name);
		intentWeb.putExtra("url", bindurl);
		LogAppUtil.d("更换玩法:" + bindurl);
		startActivity(intentWeb);
		finish();
	}
	
	/**
	 * "Upgrade firmware" opens the upgrade screen and closes this one; cancel only closes the
	 * dialog.
	 */
	public void showUploadAlert(String title, String text) {
		try {
			View toastView = View.inflate(this, R.layout.dialog_lay, null);
			TextView titleMsg = (TextView) toastView.findViewById(R.id.title_msg);
			TextView message = (TextView) toastView.findViewById(R.id.dialog_msg);
			titleMsg.setText(title);
			message.setText(text);
			new AlertDialog.Builder(this).setView(toastView)
				.setNeutralButton("升级固件", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(RouterActivity.this, RouterManagerUpgrade.class);
							startActivity(intent);
							finish();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2,
			float velocityX, float velocityY) {
		// Only a rightward swipe longer than 50 pixels closes the screen. Example: 100 to 180 is
		// 80, so it closes; a leftward swipe gives a negative difference and is ignored. The fling
		// is reported as consumed in every case.
		if (e2.getX() - e1.getX() > 50) {
			finish();
			overridePendingTransition(0, R.anim.base_slide_right_out);
		}
		return true;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The root layout's touches go to the gesture detector, which calls onFling.
		return detector.onTouchEvent(event);
	}

	@Override
	protected void onStop() {
		// Stops polling while the screen is hidden and dismisses the popup so its window does not
		// outlive the visible activity.
		handler.removeCallbacks(refreshDataRunnable);
		if(popupWindow != null && popupWindow.isShowing()){
			popupWindow.dismiss();
			popupWindow = null;
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if (LoginbroadCast != null) {
			unregisterReceiver(LoginbroadCast);
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A timed result stores the schedule and full-power mode; otherwise the returned mode
		// becomes the current strength. The next signal_btn click sends these values back. The
		// result Intent must carry "txptimingenable".
		if (RouterActivity.RESULT_CODE == resultCode) {
			txptimingenable = data.getStringExtra("txptimingenable");
			if (txptimingenable.equals("true")) {
				txptimemode = data.getStringExtra("txptimemode");
				txptime = data.getStringExtra("txptime");
				txpfullmode = data.getStringExtra("txpfullmode");
			} else {
				WifiRssiValue = data.getStringExtra("txpfullmode");
			}
		} else if (RESULT_CODE_LOGIN == resultCode && requestCode == REQUEST_CODE) {
			// A successful login made for the mode change continues to the mode-change page.
			changeMode();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// An open popup is only dismissed. Otherwise polling is stopped and the slide-out
		// animation is applied.
		if(popupWindow != null && popupWindow.isShowing()){
			popupWindow.dismiss();
			popupWindow = null;
		}else{
			handler.removeCallbacks(refreshDataRunnable);
			finish();
			overridePendingTransition(0, R.anim.base_slide_right_out);
		}
	}

	@Override
	protected void finishRouterSelf() {
		// Logs and closes this screen when the base class asks the router screen to finish itself.
		Log.e("BroadcastReceiver", "I am finishRouterSelf" + this.getLocalClassName());
		finish();
	}
	
	public class LoginBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Login success continues only when this screen started the login, marked by
			// isToYJBWeb. A bound device opens the points home page for the logged-in account;
			// otherwise the bind page is built with the session token, as in the account click.
			if (intent.getAction().equals("youku.login.success")) {	
				Alert.hideProcess();					
				if(isToYJBWeb) {
					if(mSystemManager.getLoginStatue() && isDeviceBand) {
						Intent intent1 = new Intent(RouterActivity.this,YouCoinWebActivity.class);
						intent1.putExtra("url", mConfigManager.getString("yjb_home_url", null) + "account=" + mSystemManager.user.getAccount());
						startActivity(intent1);
						LogAppUtil.d("进入积分  bind:" + mConfigManager.getString("yjb_home_url", null) + "account=" + mSystemManager.user.getAccount());
					}else {				
						Intent enterIntent = new Intent(RouterActivity.this,YouCoinWebActivity.class);
						String bindurl = mConfigManager.getString("lyb_bind_url", null);
						if (bindurl != null) {
							bindurl = bindurl
									+ "&token="
									+ mSystemManager.getSessionId()
									+ "&rkey="
									+ URLEncoder.encode(((YoukuRouter)Configs.sCurrentDevice).getRkey())
									+ "&nickname="
									+ URLEncoder.encode(mNetworkInfo.getWifiName())
									+ "&version="
									+ URLEncoder.encode(mSystemManager.app_version_name);
							enterIntent.putExtra("url", bindurl);
							LogAppUtil.d("进入积分 not bind:" + bindurl);
							startActivity(enterIntent);
						}
					}
				}
			} else if (intent.getAction().equals("youku.login.fail")) {
				Alert.hideProcess();
			} else if (intent.getAction().equals("makemoney.data")) {
				// Keeps the current value when the extra is absent, updates the label at once,
				// then fetches the full mode data again.
				currentMode = intent.getIntExtra("currentMode", currentMode);
				modeState.setText(ModeIntToString(currentMode));
				requestMakeMoneyMode();
			}
		}
	}
	
	/**
	 * msg.obj must be a String here. Code 0 updates the mode fields and panel; any other code
	 * shows the server's "text" as a toast. Other message types are ignored.
	 */
	private Handler requestHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (msg.obj != null) {
					JSONObject obj;
					try {
						obj = new JSONObject((String) msg.obj);
						int code = obj.getInt("code");
						if (code == 0) {
							RouterActivity.this.analysisModeData(obj);
							RouterActivity.this.showWorkMode();
						} else {
							showToast(obj.getString("text"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			}
		}
	};
	
	/**
	 * Labels: 0 paused, 1 conservative, 2 balanced, 3 fixed income, 4 aggressive. Any other value
	 * falls back to the balanced label; for example, 7 gives "平衡".
	 */
	private String ModeIntToString(int mode) {
		String temp = "平衡";
		switch (mode) {
		case 0:
			temp = "暂停";
			break;
		case 1:
			temp = "保守";
			break;
		case 2:
			temp = "平衡";
			break;
		case 3:
			temp = "固定收益";
			break;
		case 4:
			temp = "激进";
			break;
		default:
			break;
		}
		return temp;
	}
}
