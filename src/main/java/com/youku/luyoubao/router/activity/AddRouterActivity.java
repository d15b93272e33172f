/*
 * Searches nearby Wi-Fi for routers that are not yet in the user's list and lets the user add one.
 * onCreate starts a SearchDeviceService that posts its results back through mHandler, and
 * refreshData filters them against DeviceListManager and shows either a single card or a list.
 * Tapping the card or a list row goes to handleRouter, which logs in, switches Wi-Fi, or asks
 * RouterListUtil for a password. A broadcast receiver closes the screen once login finishes and
 * keeps the Wi-Fi switch panel in step with the Wi-Fi state. While a search runs, the search icon
 * circles on screen until results arrive.
 */
package com.youku.luyoubao.router.activity;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.youku.assistant.R;
import com.youku.luyoubao.anim.NomalAnimationController;
import com.youku.luyoubao.common.Alert;
import com.youku.luyoubao.common.RouterListCommonAdapter;
import com.youku.luyoubao.manager.DeviceListManager;
import com.youku.luyoubao.manager.NetManager;
import com.youku.luyoubao.model.Device;
import com.youku.luyoubao.model.YoukuRouter;
import com.youku.luyoubao.router.RouterListUtil;
import com.youku.luyoubao.service.SearchDeviceService;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加路由器：搜索周边新路由器，已连接则直接登录，否则切换wifi连接或输入密码
 */
public class AddRouterActivity extends Activity {
	private View wifiBtn;
	private View mWifiClosedTip;
	private View mReSearchBtn;
	private View mWifiSwitchLayout;

	private View mCircleLayout;
	private View mSearchIcon;
	private TextView mSearchRouterTip;

	private ListView mListView;
	private RouterListCommonAdapter mAdapter;

	private AnimatorSet animatorSet = new AnimatorSet();

	private List<Device> mDeviceList;

	private SearchDeviceService mSearcher;
	private AddRouterBroadcastReceiver mBroadCast;

	/**
	 * Gates refreshData: results are applied only while this is true, and it is set false after a
	 * non-empty filtered result. Any later result is ignored until the re-search button sets it
	 * true again.
	 */
	private boolean isFirstSearcher = true;

	private NetManager mNetManager;

	// 移动动画
	private NomalAnimationController mAnimationController;

	private View mCardLayout; // 卡片
	private View mCardLockIcon; // 卡片加锁图标
	private TextView mCardSateText; // 卡片状态
	private TextView mCardSSIDText; // 卡片SSID
	private TextView mCardWifiName;

	private TextView mNewRouterHint; // 发现新路由器,只有listview显示的时候显示

	private RouterListUtil mRouterUtil;

	/**
	 * Message 1 starts the scan and is posted 500 ms after searchNewRouter. Message 100 carries
	 * the scan result, and msg.obj is cast to ArrayList<Device>.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1:// 开始搜索
				mSearcher.search();
				break;

			case 100:
				ArrayList<Device> list = (ArrayList<Device>) msg.obj;
				refreshData(list);
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_router);
		wifiBtn = findViewById(R.id.wifi_switch_btn);
		wifiBtn.setOnClickListener(mOnClickListener);
		mAnimationController = new NomalAnimationController();
		initView();
		mRouterUtil = new RouterListUtil(this);
		mRouterUtil.setDataRefreshListener(mDataRefreshListener); // 外层监听添加
		mSearcher = new SearchDeviceService(this, mHandler, false);
		mSearcher.registerReceiver();
		mBroadCast = new AddRouterBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("net.wifistate");
		filter.addAction("router.login.finish");
		registerReceiver(mBroadCast, filter);
		// Must come after mRouterUtil is created, since searchNewRouter calls
		// mRouterUtil.getNetManager(). mNetManager, used by the Wi-Fi switch and netWorkChanged,
		// is only assigned on the next line.
		searchNewRouter();
		mNetManager = new NetManager(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops a pending delayed search, which would otherwise reach mSearcher.search() after
		// mSearcher is nulled below.
		mHandler.removeMessages(1);
		animatorSet.cancel();
		unregisterReceiver(mBroadCast);
		mSearcher.unRegisterReceiver();
		mDeviceList = null;
		mRouterUtil = null;
		mSearcher = null;
	}

	private void initView() {
		mReSearchBtn = findViewById(R.id.research_router_btn);
		mWifiSwitchLayout = findViewById(R.id.wifi_switch_layout);
		mSearchRouterTip = (TextView) findViewById(R.id.search_router_tip_text);
		mWifiClosedTip = findViewById(R.id.wifi_closed_tip_text);
		mCircleLayout = findViewById(R.id.circle_layout);
		mSearchIcon = findViewById(R.id.search_router_icon);

		mCardLayout = findViewById(R.id.card_router_Layout);
		mCardLockIcon = findViewById(R.id.card_router_lock_icon);
		mCardSateText = (TextView) findViewById(R.id.card_router_state_text);
		mCardSSIDText = (TextView) findViewById(R.id.card_wifi_ssid_text);
		mCardWifiName = (TextView) findViewById(R.id.card_wifi_name_text);
		mNewRouterHint = (TextView) findViewById(R.id.tv_new_router_hint);

		mListView = (ListView) findViewById(R.id.new_router_listview);
		mAdapter = new RouterListCommonAdapter(this, 2);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position indexes mDeviceList, the same list handed to the adapter in
				// refreshData, so rows and entries match.
				YoukuRouter router = (YoukuRouter) mDeviceList.get(position);
				handleRouter(router);
			}
		});
		// Scales the card to 1.1 on press, and on release restores it and handles entry 0. The
		// card is only shown when the filtered list holds exactly one router. Returning true
		// consumes every touch on the card.
		mCardLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean isConsumered = false;
				switch (v.getId()) {
				case R.id.card_router_Layout:
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						mCardLayout.setScaleX(1.1f);
						mCardLayout.setScaleY(1.1f);
						break;
					case MotionEvent.ACTION_UP:
						mCardLayout.setScaleX(1f);
						mCardLayout.setScaleY(1f);
						YoukuRouter router = (YoukuRouter) mDeviceList.get(0);
						handleRouter(router);
						break;
					default:
						break;
					}
					isConsumered = true;
					break;

				default:
					break;
				}
				return isConsumered;
			}
		});
	}

	/**
	 * Cancel closes the screen. Re-search re-enables filtering and scans again. The card adds its
	 * single router.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.cancel_search_router_btn:
			finish();
			break;

		case R.id.research_router_btn:
			isFirstSearcher = true;// 重新搜索,需要过滤已经添加过的路由器
			searchNewRouter();
			break;

		case R.id.card_router_Layout:
			YoukuRouter router = (YoukuRouter) mDeviceList.get(0);
			handleRouter(router); // 添加处理
			break;

		default:
			break;
		}
	}

	private void handleRouter(YoukuRouter router) {
		// 1.当前已连接该路由器的wifi,直接登录
		// 2.类型为2且未连接的路由器,切换wifi连接
		// 3.其他情况,弹出wifi密码输入框
		mRouterUtil.mChangerDevice = router;// 保存添加路由器
		if (mRouterUtil.getNetManager().isCurrentWiFi(router.getSsid())) {
			mRouterUtil.loginRouter(router);
		} else if (((YoukuRouter) router).getDevType() == 2
				&& !(mRouterUtil.getNetManager().isCurrentWiFi(router.getSsid()))) {// 未连接的路由器,切换连接状态
			mRouterUtil.mLoginDevice = router; // 保存登录路由器
			mRouterUtil.getNetManager().wifiConnect(Device.formatSSID(router.getSsid()), "", router.getCapabilities());
			Alert.sendTask(this, getString(R.string.changing_wifi_hint));
		} else {
			mRouterUtil.showEditAlert(router.getSsid(), getString(R.string.edit_wifi_pwd_hint),
					router.getCapabilities());
		}
	}

	/**
	 * 搜索周边wifi列表
	 */
	private void searchNewRouter() {
		if (mCardLayout.getVisibility() == View.VISIBLE) {
			mAnimationController.slideFadeOutY(mCardLayout, 400, 0);
		}
		
		// With Wi-Fi off, it shows the closed tip and re-search button and returns without
		// animating or scanning. The switch panel is revealed only while the search circle is
		// visible.
		if(!mRouterUtil.getNetManager().isWifiEnabled()) {
			mSearchRouterTip.setVisibility(View.GONE);
			mWifiClosedTip.setVisibility(View.VISIBLE);
			mReSearchBtn.setVisibility(View.VISIBLE);
			if (mCircleLayout.getVisibility() == View.VISIBLE) {
				mWifiSwitchLayout.setVisibility(View.VISIBLE);
			}
			return;
		}
		
		mSearchRouterTip.setText(getString(R.string.search_router_tip_hint));
		mReSearchBtn.setVisibility(View.GONE);
		// At 359 degrees per second with a 30 px radius, setAnimation gives one full lap per 1000
		// ms.
		setAnimation(mSearchIcon, 359f, 30);
		animatorSet.start();

		if (mWifiClosedTip.getVisibility() == View.VISIBLE) {
			mWifiClosedTip.setVisibility(View.GONE);
		}
		if (mWifiSwitchLayout.getVisibility() == View.VISIBLE) {
			wifiBtn.setBackgroundResource(R.drawable.pic_light_switchoff);
		}
		if (mListView.getVisibility() == View.VISIBLE) {
			mAnimationController.fadeOut(mListView, 400, 0);
			mAnimationController.fadeOut(mNewRouterHint, 400, 0);
		}
		if (mCircleLayout.getVisibility() == View.GONE) {
			mAnimationController.fadeIn(mCircleLayout, 400, 0);
		}
		if (mSearchRouterTip.getVisibility() == View.GONE) {
			mAnimationController.fadeIn(mSearchRouterTip, 400, 0);
		}
		
		// The 500 ms delay lets the 400 ms fades finish before the scan begins.
		mHandler.sendEmptyMessageDelayed(1, 500);
	}

	/**
	 * Stops the search animation and shows re-search. Null or empty input only shows the no-result
	 * text. Otherwise, when isFirstSearcher is set, routers whose BSSID is already registered are
	 * dropped. Example: 3 found with 1 registered leaves 2, which are shown in the list view;
	 * exactly 1 left is shown as the card.
	 */
	private void refreshData(List<Device> list) {
		animatorSet.cancel();
		mSearchIcon.clearAnimation();
		mReSearchBtn.setVisibility(View.VISIBLE);
		if (list == null || list.isEmpty()) {
			mSearchRouterTip.setText(getString(R.string.search_router_tip_noresult_hint));
		} else if (isFirstSearcher) { // 界面刷出列表
			// 过滤已添加过的路由器
			List<Device> nList = new ArrayList<Device>();
			for (Device device : list) {
				if (DeviceListManager.getInstance().getMyRouterByBssid(((YoukuRouter) device).getBssid()) == null) {
					nList.add(device);
				}
			}
			if (nList.isEmpty()) {
				mSearchRouterTip.setText(getString(R.string.search_router_tip_noresult_hint));
				// Returning here leaves isFirstSearcher true and mDeviceList unchanged, so a later
				// result can still fill the screen.
				return;
			} else {
				mSearchRouterTip.setVisibility(View.GONE);
			}
			mDeviceList = nList;
			int size = nList.size();
			if (size == 1) {
				mAnimationController.slideFadeInY(mCardLayout, 400, 0);
				YoukuRouter device = (YoukuRouter) nList.get(0);
				mCardSSIDText.setText(device.getSsid());
				mCardWifiName.setText(String.format(
						getResources().getString(R.string.card_wifi_ssid_text), device.getSsid()));
				// Type 2 routers show their info text instead of the lock icon, matching
				// handleRouter, which connects them without a password.
				if (2 == device.getDevType()) {
					mCardSateText.setText(device.getInfo());
					mCardSateText.setVisibility(View.VISIBLE);
					mCardLockIcon.setVisibility(View.GONE);
				} else {
					mCardLockIcon.setVisibility(View.VISIBLE);
					mCardSateText.setVisibility(View.GONE);
				}
			} else {
				if (mCircleLayout.getVisibility() == View.VISIBLE) {
					mAnimationController.fadeOut(mCircleLayout, 400, 0);
					mAnimationController.fadeOut(mNewRouterHint, 400, 0);
				}
				if (mListView.getVisibility() == View.GONE) {
					mAnimationController.fadeIn(mListView, 400, 0);
					mAnimationController.fadeIn(mNewRouterHint, 400, 0);
				}
			}
			mAdapter.setRouterList(mDeviceList);
			mAdapter.notifyDataSetChanged();
			isFirstSearcher = false;
		}
	}

	/**
	 * Replaces animatorSet with a new one, so the cancel calls in refreshData and onDestroy act on
	 * the latest animation. The value runs linearly from -π to π, and translation is (cos, sin) ×
	 * radius, so the view traces a full circle around its layout position and repeats
	 * indefinitely. Duration is 359 × 1000 / angularV milliseconds, treating angularV as degrees
	 * per second.
	 */
	public void setAnimation(final View view, float angularV, final float radius) {
		animatorSet = new AnimatorSet();
		ValueAnimator animator = ValueAnimator.ofFloat(-3.1415925F, 3.1415925F);
		/**
		 * 动画状态改变监听器，根据当前动画值沿圆周更新视图的位置
		 */
		ValueAnimator.AnimatorUpdateListener mUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (Float) animation.getAnimatedValue();
				view.setTranslationX((float) Math.cos(value) * radius);
				view.setTranslationY((float) Math.sin(value) * radius);

			}
		};
		animator.addUpdateListener(mUpdateListener);
		animator.setRepeatMode(ValueAnimator.RESTART);
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.setInterpolator(new LinearInterpolator());
		animatorSet.play(animator);
		long duration = (long) (359 * 1000 / angularV);
		animatorSet.setDuration(duration);
		animatorSet.setTarget(view);
	}

	/**
	 * A login-finished broadcast closes the screen. A Wi-Fi state broadcast is first passed to
	 * RouterListUtil, then the switch panel is updated.
	 */
	public class AddRouterBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("router.login.finish")) {
				finish(); // 登录成功,退出
			} else if (intent.getAction().equals("net.wifistate")) {
				mRouterUtil.netWiFiChanged(intent);
				netWorkChanged();
			}
		}
	};

	/**
	 * With Wi-Fi on, a visible switch panel gets the on image and slides out. With Wi-Fi off, a
	 * hidden panel gets the off image and slides in.
	 */
	private void netWorkChanged() { // 网路状态改变
		if (mNetManager.isWifiEnabled()) {
			if (mWifiSwitchLayout.getVisibility() == View.VISIBLE) {
				wifiBtn.setBackgroundResource(R.drawable.pic_light_switchon);
				mAnimationController.slideOutY(mWifiSwitchLayout, 400, 0);
			}
		} else {
			if (mWifiSwitchLayout.getVisibility() == View.GONE) {
				wifiBtn.setBackgroundResource(R.drawable.pic_light_switchoff);
				mAnimationController.slideInY(mWifiSwitchLayout, 400, 0);
			}
		}
	}

	/**
	 * Sets the button image before toggling Wi-Fi, so the image reflects the requested state
	 * rather than the confirmed one.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mNetManager.isWifiEnabled()) {
				wifiBtn.setBackgroundResource(R.drawable.pic_light_switchoff);
				mNetManager.closeWifi();
			} else {
				wifiBtn.setBackgroundResource(R.drawable.pic_light_switchon);
				mNetManager.openWifi();
			}
		}
	};

	private RouterListUtil.DataRefreshListener mDataRefreshListener = new RouterListUtil.DataRefreshListener() {
		@Override
		public void onRefresh(int type) {
			// Type 1 reloads DeviceListManager's new-device list through refreshData, so it is
			// subject to the same isFirstSearcher gate.
			if (type == 1) {
				refreshData(DeviceListManager.getInstance().getNewDevicelist());
			}
		}
	};
}
