/*
 * Shows the user's routers and mining nodes in one pull-to-refresh list, with mining devices first
 * and routers after. The shared DeviceListManager is seeded from AppDataManager on create, then
 * updated by a local Wi-Fi scan (SearchDeviceService) and, when logged in, by a remote fetch
 * through the bound MainService. Both sources report back through mHandler. The counter
 * hasDataRefreshing tracks outstanding fetches, so the refresh bar closes only after the last one
 * answers. Broadcast receivers react to login, Wi-Fi and router-login events, and to a "finish"
 * action that closes the screen.
 */
package com.youku.luyoubao.router.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.youku.assistant.R;
import com.youku.luyoubao.base.Configs;
import com.youku.luyoubao.base.WindowActivity;
import com.youku.luyoubao.common.Alert;
import com.youku.luyoubao.common.RouterListCommonAdapter;
import com.youku.luyoubao.manager.AppDataManager;
import com.youku.luyoubao.manager.ConfigManager;
import com.youku.luyoubao.manager.DeviceListManager;
import com.youku.luyoubao.manager.SystemManager;
import com.youku.luyoubao.mining.MiningActivity;
import com.youku.luyoubao.model.Device;
import com.youku.luyoubao.model.MiningDevice;
import com.youku.luyoubao.model.YoukuRouter;
import com.youku.luyoubao.router.RouterListUtil;
import com.youku.luyoubao.service.MainService;
import com.youku.luyoubao.service.SearchDeviceService;
import com.youku.luyoubao.util.LogAppUtil;
import com.youku.luyoubao.view.pullrefresh.PullRefreshView;

import java.util.ArrayList;
import java.util.List;

public class MyRouterListActivity extends WindowActivity {

	private View mLoginYoukuBtn;

	private PullRefreshView mListView;

	private RouterListCommonAdapter mAdapter;

	private SearchDeviceService mSearcher;

	/**
	 * Stays null until onServiceConnected runs, so every use outside that callback checks for null
	 * first.
	 */
	private MainService mainService;

	private DeviceListManager deviceListManager = DeviceListManager.getInstance();

	/**
	 * Holds the device picked by a long click until either button of the delete dialog clears it.
	 */
	private Device mLongClickDevice;

	private RouterListUtil mRouterUtil;

	private View mNoDataMaskView;

	/**
	 * Counts fetches started by a pull to refresh that have not yet answered. closeRefreshView
	 * decrements it, and while it is above zero refreshData does not switch to the empty mask.
	 */
	private int hasDataRefreshing = 0;

	/**
	 * Sent 600 ms after refreshComplete so the finished refresh bar stays visible briefly before
	 * hiding.
	 */
	private static final int MSG_WHAT_FOR_HIDE_REFRESH_BAR = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_router_list);
		mNoDataMaskView = findViewById(R.id.no_data_mask_view);
		mLoginYoukuBtn = findViewById(R.id.login_youku_btn);
		mListView = (PullRefreshView) findViewById(R.id.my_router_listview);
		mListView.setOnItemLongClickListener(myDeviceListItemLongClickListener);
		mListView.setOnItemClickListener(myDeviceListItemClickListener);
		mListView.setOnRefreshListener(myDeviceListOnRefreshListener);

		mRouterUtil = new RouterListUtil(this);
		mRouterUtil.setDataRefreshListener(mDataRefreshListener);

		bindService(new Intent(this, MainService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
		// The adapter uses mode 1 here; the comment marks it as the "my router list" display.
		mAdapter = new RouterListCommonAdapter(this, 1);// 1:我的路由器列表显示标志
		mListView.setAdapter(mAdapter);

		// 将Application中预取得数据导入
		AppDataManager.getInstance().loadData();
		// Seeding the manager here means the refreshData call in onStart can draw cached devices
		// before any scan or remote reply arrives.
		deviceListManager.initMyDevice(AppDataManager.getInstance().getDevices());

		mSearcher = new SearchDeviceService(this, mHandler, false);// 初始化SearchService
		// Paired with unRegisterReceiver in onDestroy.
		mSearcher.registerReceiver();

		mListView.showRefreshingState();

		IntentFilter filter = new IntentFilter();
		filter.addAction("youku.login.fail");
		filter.addAction("youku.login.success");
		filter.addAction("net.wifistate");
		filter.addAction("router.login.finish");
		// Unregistered in onDestroy. "router.login.finish" triggers a redraw, and "net.wifistate"
		// is forwarded to RouterListUtil.
		registerReceiver(mBoradcastReceiver, filter);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so device changes made while another activity was in front appear
		// on return.
		refreshData();
	}

	private boolean isreceiver;

	protected void onResume() {
		super.onResume();
		// The flag keeps repeated resumes from registering the "finish" receiver twice. It also
		// tells onDestroy whether there is anything to unregister, since unregistering an
		// unregistered receiver throws IllegalArgumentException.
		if (!isreceiver) {
			isreceiver = true;
			IntentFilter filter = new IntentFilter();
			filter.addAction("finish");
			registerReceiver(receiver, filter);

		}
	};

	private void loginYoukuSuccess(Intent intent) {
		Alert.hideProcess();
		mListView.showRefreshingState();
		// Hides the login button and shows the refresh spinner. The list is filled later by the
		// remote fetch.
		mLoginYoukuBtn.setVisibility(View.GONE);
	}

	private BroadcastReceiver mBoradcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("youku.login.success")) {
				loginYoukuSuccess(intent);
			} else if (intent.getAction().equals("youku.login.fail")) {

			} else if (intent.getAction().equals("net.wifistate")) {
				mRouterUtil.netWiFiChanged(intent);
			} else if (intent.getAction().equals("router.login.finish")) {
				refreshData();
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (isreceiver) {
			unregisterReceiver(receiver);
		}
		unregisterReceiver(mBoradcastReceiver);
		// Unbinding lets the service go away if nothing else holds it. The fields are nulled after
		// their receivers are released.
		unbindService(mServiceConnection);
		mSearcher.unRegisterReceiver();
		mRouterUtil = null;
		mSearcher = null;
	}

	private RouterListUtil.DataRefreshListener mDataRefreshListener = new RouterListUtil.DataRefreshListener() {

		@Override
		public void onRefresh(int refreshType) {
			// Type 1 only redraws from the manager's current lists. Type 2 re-requests the remote
			// device list, but only when logged in and the service is already bound.
			if (refreshType == 1) {
				refreshData();
			} else if (refreshType == 2) {
				SystemManager sm = SystemManager.getInstance();
				if (sm.getLoginStatue() && mainService != null) {
					mainService.getRomoteDevices(sm.getSessionId());
				}
			}
		}
	};

	private ServiceConnection mServiceConnection = new ServiceConnection() {

		public void onServiceDisconnected(ComponentName name) {
			// 异常中断时响应
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			// Once bound, the activity asks for server configuration and, if logged in, for the
			// remote device list. This is the first remote fetch after opening the screen.
			mainService = ((MainService.Binder) service).getService();// 取得MainService服务对象
			mainService.setHandler(mHandler);

			// 获取线上服务器配置信息
			mainService.getServerInfo();

			// 取得远程路由器列表 以及个人挖矿列表

			if (SystemManager.getInstance().getLoginStatue())
				mainService.getRomoteDevices(SystemManager.getInstance().getSessionId());
		}

	};

	public void onBackPressed() {
		backToHome();
		finish();
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("finish")) {
				MyRouterListActivity.this.finish();
			}
		}
	};

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.go_back_icon:
			backToHome();
			finish();
			break;
		case R.id.add_router_icon:
			// Request code 1; onActivityResult reacts to no result for this code.
			startActivityForResult(new Intent(this, AddRouterActivity.class), 1);
			break;
		case R.id.login_youku_btn:
			SystemManager.getInstance().havanaLogin();
			break;
		case R.id.go_to_sell_router_btn:
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			// The purchase URL comes from ConfigManager under "yjb_buy_lyb_url" with a null
			// default, and is opened with ACTION_VIEW.
			String lybUrl = ConfigManager.getInstance().getString("yjb_buy_lyb_url", null);
			Uri uri = Uri.parse(lybUrl);
			intent.setData(uri);
			startActivity(intent);
		default:
			break;
		}
	}

	/**
	 * Shows the empty mask only when both lists are empty and no fetch is pending. The login
	 * button is visible on the mask only when not logged in. Otherwise the list gets a fresh copy
	 * of all devices.
	 */
	private void refreshData() {
		if (deviceListManager.getMyDevicelist().size() == 0 && deviceListManager.getMiningDevicelist().size() == 0
				&& hasDataRefreshing <= 0) {
			int visibility = View.VISIBLE;
			if (!SystemManager.getInstance().getLoginStatue()) {
				visibility = View.VISIBLE;
			} else {
				visibility = View.GONE;
			}
			mLoginYoukuBtn.setVisibility(visibility);
			mNoDataMaskView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		} else {
			mNoDataMaskView.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			ArrayList<Device> devices = new ArrayList<Device>();
			// Mining devices go first and routers after. The click handlers rely on this order to
			// map a list position back to a manager list.
			devices.addAll(0, deviceListManager.getMiningDevicelist());
			devices.addAll(deviceListManager.getMyDevicelist());
			mAdapter.setRouterList(devices);
			mAdapter.notifyDataSetChanged();
		}
	}

	// hander
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// Case 1 redraws and closes the bar as success when arg1 is 0, and as failure
			// otherwise. Case 100 carries a scanned device list in obj.
			switch (msg.what) {
			case 1:
				if (msg.arg1 == 0) {
					refreshData();
					closeRefreshView(true);
				} else {
					closeRefreshView(false);
				}
				break;
			case 100:
				ArrayList<Device> routerList = (ArrayList<Device>) msg.obj;
				filterAroundWifi(routerList);

				break;
			case MSG_WHAT_FOR_HIDE_REFRESH_BAR:
				mListView.hideRefreshingState();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Merges a Wi-Fi scan into the saved routers, matched by BSSID. A match with dev type 2 is
	 * removed from the saved list. Any other match takes the scanned capabilities and SSID, has
	 * its HTTP URL cleared, and moves to state 3 unless it is in state 5. The refresh bar is
	 * closed first, so an empty scan still ends the refresh.
	 */
	private void filterAroundWifi(ArrayList<Device> routerList) {
		closeRefreshView(true);
		if (routerList == null || routerList.isEmpty()) {
			return;
		}
		DeviceListManager deviceManager = DeviceListManager.getInstance();
		if (DeviceListManager.getInstance().getMyDeviceSize() > 0) {
			List<Device> onlineDeviceList = new ArrayList<Device>();
			for (Device device : routerList) {
				if (device instanceof YoukuRouter) {
					YoukuRouter scanned = (YoukuRouter) device;
					YoukuRouter saved = deviceManager.getMyRouterByBssid(scanned.getBssid());
					if (saved != null && scanned.getBssid().equals(saved.getBssid())) {
						if (scanned.getDevType() == 2) {
							deviceManager.removeMyDevice(saved);
							continue;
						}
						saved.setCapabilities(scanned.getCapabilities());
						saved.setHttpUrl(null);
						saved.setSsid(scanned.getSsid());
						if (saved.getState() != 5) {
							saved.setState(3);
						}
						onlineDeviceList.add(saved);
					}
				}
			}

			// Second pass: a saved router still in state 3 that was absent from this scan and is
			// not the current Wi-Fi drops to state 0.
			for (Device device : deviceManager.getMyDevicelist()) {
				if (device instanceof YoukuRouter) {
					YoukuRouter myRouter = (YoukuRouter) device;
					if (!onlineDeviceList.contains(device) && device.getState() == 3
							&& !mRouterUtil.getNetManager().isCurrentWiFi(myRouter.getSsid())) {
						device.setState(0);
					}
				}
			}

		}// 非远程路由器 online 则需要判断当前连接路由器是否已经登录，否则也设置为 offline
		refreshData();
	}

	private PullRefreshView.OnRefreshListener myDeviceListOnRefreshListener = new PullRefreshView.OnRefreshListener() {

		@Override
		public void onRefresh() {
			// Each source started adds one to the counter. For example, with Wi-Fi on and the user
			// logged in, the counter reaches 2, and only the second reply closes the bar. When
			// neither source starts, the bar is closed at once as a failure.
			if (mainService != null) {
				mainService.getServerInfo();
			}
			if (mRouterUtil.getNetManager().isWifiEnabled()) {
				mSearcher.search();
				hasDataRefreshing++;
			}
			if (SystemManager.getInstance().getLoginStatue()) {// 登录优酷账号，则获取优酷云端数据
				if (mainService != null) {
					mainService.getRomoteDevices(SystemManager.getInstance().getSessionId());
					hasDataRefreshing++;
				}
			}
			if (hasDataRefreshing == 0) {
				closeRefreshView(false);
			}

		}
	};
	private AdapterView.OnItemLongClickListener myDeviceListItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> av, View v, int position, long arg3) {
			// Positions are offset by one. With 2 mining devices, positions 1 and 2 map to mining
			// indexes 0 and 1, and position 3 maps to router index 3 - 1 - 2 = 0.
			if (position > DeviceListManager.getInstance().getMiningDevicelist().size()) {
				mLongClickDevice = DeviceListManager.getInstance().getMyDevicelist()
						.get(position - 1 - DeviceListManager.getInstance().getMiningDevicelist().size());
				// Dialog type 1 deletes from the routers and type 2 from the mining devices.
				showDeleteAlert(getString(R.string.delete_router_hint_0), getString(R.string.delete_router_hint_1), 1);
			} else {
				mLongClickDevice = DeviceListManager.getInstance().getMiningDevicelist().get(position - 1);
				showDeleteAlert(getString(R.string.delete_router_hint_0), getString(R.string.delete_router_hint_1), 2);
			}
			return true;
		}
	};

	private AdapterView.OnItemClickListener myDeviceListItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> av, View v, int position, long arg3) {
			LogAppUtil.d("position:" + position + " id:" + position);
			if (position > DeviceListManager.getInstance().getMiningDevicelist().size()) {// 我的路由器
				clickLuYouBao(position);
			} else {
				Toast.makeText(MyRouterListActivity.this, "暂不支持合作节点管理", Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * With fetches pending, it decrements and completes the bar only when the count reaches zero.
	 * With none pending, as on the paths that did not start a pull refresh, it completes right
	 * away.
	 */
	private void closeRefreshView(boolean isSucesse) {
		if (hasDataRefreshing > 0) {
			hasDataRefreshing--;
			if (hasDataRefreshing == 0) {
				mListView.refreshComplete(isSucesse);
				mHandler.sendEmptyMessageDelayed(MSG_WHAT_FOR_HIDE_REFRESH_BAR, 600);
			}
		} else {
			mListView.refreshComplete(isSucesse);
			mHandler.sendEmptyMessageDelayed(MSG_WHAT_FOR_HIDE_REFRESH_BAR, 600);
		}
	}

	private void clickLuYouBao(int position) {
		// Uses the same position mapping as the long-click handler. The cast assumes the router
		// list holds YoukuRouter objects.
		YoukuRouter tempRouter = (YoukuRouter) DeviceListManager.getInstance().getMyDevicelist()
				.get(position - 1 - DeviceListManager.getInstance().getMiningDevicelist().size());
		mRouterUtil.mChangerDevice = tempRouter;
		// A state-3 router on the current Wi-Fi needs a login if it has no key. If it has a key,
		// it becomes Configs.sCurrentDevice and the app opens either the money page or the router
		// page, chosen by Configs.isIntoStartMakeMoney.
		if (tempRouter.getState() == 3) {// 在线
			if (mRouterUtil.getNetManager().isCurrentWiFi(tempRouter.getSsid())) {// 连接此设备
				if (TextUtils.isEmpty(tempRouter.getKey())) {
					mRouterUtil.loginRouter(tempRouter);
				} else {
					Configs.sCurrentDevice = tempRouter;
					Intent intent = new Intent();
					if (Configs.isIntoStartMakeMoney) {
						intent.setClass(MyRouterListActivity.this, NewMakeMoneyActivity.class);
					} else {
						intent.setClass(MyRouterListActivity.this, RouterActivity.class);
					}
					startActivity(intent);
				}
			} else {
				// For a router on another network, the stored key is cleared and the phone
				// switches Wi-Fi. It asks for the password first if none is saved.
				mRouterUtil.mLoginDevice = tempRouter;
				mRouterUtil.mLoginDevice.setKey(null);
				if (TextUtils.isEmpty(tempRouter.getWifiPassword())) {
					mRouterUtil.showEditAlert(tempRouter.getSsid(), getString(R.string.edit_wifi_pwd_hint),
							tempRouter.getCapabilities());
				} else {
					Alert.sendTask(MyRouterListActivity.this, getString(R.string.changing_wifi_hint));
					mRouterUtil.getNetManager().wifiConnect(Device.formatSSID(tempRouter.getSsid()),
							tempRouter.getWifiPassword(), tempRouter.getCapabilities());
				}
			}
		} else if (tempRouter.getState() == 5) {
			// For state 5, the host is refreshed from the phone's Wi-Fi IP only when on that
			// router's network. Without a key the router login screen opens.
			if (mRouterUtil.getNetManager().isCurrentWiFi(tempRouter.getSsid())) {
				String hostAddress = mRouterUtil.getWifiIP(MyRouterListActivity.this);
				tempRouter.setHost(hostAddress);
			}
			if (TextUtils.isEmpty(tempRouter.getKey())) {
				Configs.sCurrentDevice = tempRouter;
				Intent intent = new Intent();
				intent.setClass(MyRouterListActivity.this, RouterLoginActivity.class);
				startActivity(intent);
			} else {
				Configs.sCurrentDevice = tempRouter;
				Intent intent = new Intent();

				if (Configs.isIntoStartMakeMoney) {// 是否直接进入赚钱页面
					intent.setClass(MyRouterListActivity.this, NewMakeMoneyActivity.class);

				} else {
					intent.setClass(MyRouterListActivity.this, RouterActivity.class);

				}
				startActivity(intent);
			}
		} else {
			// Any state other than 3 or 5 gets only the offline hint.
			Toast.makeText(MyRouterListActivity.this, getString(R.string.router_offline_hint), Toast.LENGTH_SHORT)
					.show();
		}
	}

	@SuppressWarnings("unused")
	private void clickMining(int position) {
		MiningDevice miningDevice = (MiningDevice) DeviceListManager.getInstance().getMiningDevicelist()
				.get(position - 1);
		if (miningDevice.getRunStatus() == 40 || miningDevice.getRunStatus() == 50) {
			Toast.makeText(MyRouterListActivity.this, "该合作节点已离线", Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(MyRouterListActivity.this, MiningActivity.class);
			intent.putExtra("nickName", miningDevice.getName());
			intent.putExtra("runStatus", miningDevice.getRunStatus());
			intent.putExtra("runStatusDesc", miningDevice.getRunStatusText());
			intent.putExtra("assessState", miningDevice.getAssessState());
			intent.putExtra("assessStateDesc", miningDevice.getAssessStateDesc());
			intent.putExtra("probationState", miningDevice.getProbationState());
			intent.putExtra("probationStateDesc", miningDevice.getProbationStateDesc());
			intent.putExtra("pid", miningDevice.getPeerid());
			startActivityForResult(intent, 100);
		}
	}

	/**
	 * The devList argument picks the list to delete from: 1 for routers, 2 for mining devices, and
	 * anything else for found routers, which casts the device to YoukuRouter. Both buttons clear
	 * mLongClickDevice. Confirming also redraws the list.
	 */
	public void showDeleteAlert(String title, String text, final int devList) {
		try {
			View toastView = View.inflate(this, R.layout.dialog_lay, null);

			TextView titleMsg = (TextView) toastView.findViewById(R.id.title_msg);
			TextView message = (TextView) toastView.findViewById(R.id.dialog_msg);

			titleMsg.setText(title);
			message.setText(text);
			new AlertDialog.Builder(this).setView(toastView)
					.setNeutralButton("确定", new AlertDialog.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (devList == 1) {
								DeviceListManager.getInstance().removeMyDevice(mLongClickDevice);
							} else if (devList == 2) {
								DeviceListManager.getInstance().removeMyMining(mLongClickDevice);
							} else {
								DeviceListManager.getInstance().removeFindRouter((YoukuRouter) mLongClickDevice);
							}

							mLongClickDevice = null;
							refreshData();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							mLongClickDevice = null;

						}
					}).show();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result 300 for request 100 reacts. It shows the refresh spinner and hides the login
		// button.
		if (resultCode == 300 && requestCode == 100) {
			mListView.showRefreshingState();
			mLoginYoukuBtn.setVisibility(View.GONE);
		}
	}
}
