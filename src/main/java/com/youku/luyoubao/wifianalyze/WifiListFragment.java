/*
 * Shows the scanned Wi-Fi list held by the WiFiDeviceManager singleton in a ListView and lets the
 * user change its sort order from a bottom menu, whose Handler sets the manager's three sort flags
 * and asks it to redraw. Tapping a row saves that entry's SSID and capabilities in fields and
 * opens a password dialog; the OnLogin callback then passes them to NetManager.wifiConnect. A
 * "wifi.search" receiver keeps the signal count text current; it is registered in onCreateView and
 * removed in onDestroyView. A "net.wifistate" receiver is registered in onAttach and removed in
 * onDetach; it starts a new device search on CONNECTED and shows a toast on FAILED.
 */
package com.youku.luyoubao.wifianalyze;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.youku.assistant.R;
import com.youku.luyoubao.common.Alert;
import com.youku.luyoubao.common.BottomListView;
import com.youku.luyoubao.manager.NetManager;
import com.youku.luyoubao.model.Device;
import com.youku.luyoubao.model.YoukuRouter;
import com.youku.luyoubao.service.SearchDeviceService;
import com.youku.luyoubao.view.BaseFragment;
import com.youku.luyoubao.view.LoginDialogFragment;

import java.util.ArrayList;

/**
 * @Description WIFI 列表容器
 */
public class WifiListFragment extends BaseFragment implements LoginDialogFragment.FragmentListener{
	//排序显示方案
	private String[] listWayItem = {"按字母顺序A-Z排序","按信号强度排序","按信道编号排序"};
	private TextView listShowWay;
	private ImageView triangleImg;
	//底部列表
	private BottomListView bottomView;
	/**
	 * Index into listWayItem (0 A-Z, 1 signal strength, 2 channel); it is passed to the bottom
	 * menu as the checked entry and overwritten by BottomHandler.
	 */
	private int currentItem = 0 ;
	//大厅路由管理层
	private WiFiDeviceManager wifiDevManager;
	//路由管理层
	private NetManager mNetManager;
	//广播接收者
	private AddRouterBroadcastReceiver mBroadCast;
	//广播接收者
	private WifiBroadcastReceiver broadCast;
	//WIFI 数量
	private TextView wifiConnNum;
	
	/**
	 * Hold the tapped row between logionFrament and OnLogin, because the dialog callback only
	 * carries the password.
	 */
	protected String ssid;
	protected String capabilities;
		
	@Override
	  public void setUserVisibleHint(boolean isVisibleToUser) {
	    super.setUserVisibleHint(isVisibleToUser);
	    // The hint can arrive while the fragment has no activity, so the title is only set once
	    // one exists.
	    if (isVisibleToUser && getActivity() != null) {
	    	//标题栏
	    	TextView label = ((TextView)getActivity().findViewById(R.id.title_label));
	    	label.setText("Wi-Fi概览");
	    }
	  }
	
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	      Bundle savedInstanceState) {
		//主界面
	    View view = inflater.inflate(R.layout.wifi_analyze_list_fragment, null, false);
		
	    mNetManager = new NetManager(getActivity());
		wifiDevManager = WiFiDeviceManager.getInstance();
		ListView listView = (ListView) view.findViewById(R.id.wifi_analyze_list);
		
		// The adapter and the click listener share this one list, so a clicked position indexes
		// the same entry that was drawn; every entry is cast to YoukuRouter.
		final ArrayList<Device> arraylist = wifiDevManager.getWifiDevicelist();
		//绑定监听
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				YoukuRouter device = (YoukuRouter)arraylist.get(position);
				logionFrament(device.getSsid(), device.getCapabilities());
			}
		});
		
		WifiListAdapter listAdapter = new WifiListAdapter(getActivity(), arraylist, listView);
		listView.setAdapter(listAdapter);
		//设置设备管理层的Listview 对象
		wifiDevManager.setWifiDevAdapter(listAdapter);
		broadCast = new WifiBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("wifi.search");
		// Registered once per view creation and paired with the unregister in onDestroyView.
		getActivity().registerReceiver(broadCast, filter);
		
		wifiConnNum = (TextView) view.findViewById(R.id.wifi_conn_num);
		wifiConnNum.setText(wifiDevManager.getWifiDeviceSize()+"个WiFi信号");
		
		listShowWay = (TextView) view.findViewById(R.id.wifi_names);
		triangleImg = (ImageView) view.findViewById(R.id.triangle_img);
		
		//设置当前列表的排序方式
		if(wifiDevManager.getWifiByAZ()){
			currentItem = 0;
		}else if(wifiDevManager.getWifiByRssi()){
			currentItem = 1 ;
		}else if(wifiDevManager.getWifiByChannel()){
			currentItem = 2;
		}
		
		bottomView = new BottomListView();
		listShowWay.setText(listWayItem[currentItem]);
		listShowWay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bottomView.showBottomView(v, listWayItem, currentItem, BottomHandler,null,null);
			}
		});
		triangleImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bottomView.showBottomView(v, listWayItem, currentItem, BottomHandler,null,null);
			}
		});
		return view;
	}
	
	//底部菜单点击事件
	private Handler BottomHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int value = msg.what;
			currentItem = value;
			switch(value){
			case 0 :
				listShowWay.setText(listWayItem[value]);
				wifiDevManager.setWifiByAZ(true);
				wifiDevManager.setWifiByRssi(false);
				wifiDevManager.setWifiByChannel(false);
				break;
			case 1 :
				listShowWay.setText(listWayItem[value]);
				wifiDevManager.setWifiByAZ(false);
				wifiDevManager.setWifiByRssi(true);
				wifiDevManager.setWifiByChannel(false);
				break;
			case 2 :
				wifiDevManager.setWifiByAZ(false);
				wifiDevManager.setWifiByRssi(false);
				wifiDevManager.setWifiByChannel(true);
				listShowWay.setText(listWayItem[value]);
				break;
			}
			wifiDevManager.refreseDeviceListView();
	    };
	};
	
	/**
	 * @Description 登录面板
	 */
	private void logionFrament(String ssid,String capabilities){
		this.capabilities = capabilities;
		this.ssid = ssid;
		LoginDialogFragment dialogFragment = new LoginDialogFragment(ssid, "", "请输入Wi-Fi密码");
		dialogFragment.show(getActivity().getFragmentManager(), "login");
	}
	
	@Override
	public void OnLogin(String pwd) {
		// The saved SSID goes through Device.formatSSID before connecting. The progress shown by
		// Alert.sendTask is hidden by AddRouterBroadcastReceiver when the next state broadcast
		// arrives.
		mNetManager.wifiConnect(Device.formatSSID(ssid),pwd,capabilities);
		Alert.sendTask(getActivity(), "正在切换WiFi中...");
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mBroadCast = new AddRouterBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("net.wifistate");
		// Registered on the activity at attach time, so it outlives view recreation; it is removed
		// in onDetach.
		activity.registerReceiver(mBroadCast, filter);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if(broadCast != null){
			getActivity().unregisterReceiver(broadCast);
			broadCast = null;
		}
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		if(mBroadCast != null){
			getActivity().unregisterReceiver(mBroadCast);
			mBroadCast = null;
		}
	}
	
	
	/**
	 * @Description WIFI连接状态相应
	 */
	public class AddRouterBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Hides the progress for every broadcast, whatever state it carries.
			Alert.hideProcess();
			String action = intent.getAction();
			if (action.equals("net.wifistate")) {
				NetworkInfo.DetailedState state = (NetworkInfo.DetailedState) intent.getSerializableExtra("state");
				if (state == NetworkInfo.DetailedState.CONNECTED) {
					// Takes the searcher from the host, which must be a WifiAnalyzeActivity; a
					// null searcher means no rescan.
					SearchDeviceService mSearcher = ((WifiAnalyzeActivity) getActivity()).mSearcher;
					if (mSearcher != null) {
						mSearcher.search();
					}
				} else if (state == NetworkInfo.DetailedState.DISCONNECTED) {

				} else if (state == NetworkInfo.DetailedState.FAILED) {
					Toast.makeText(context, "验证失败,请重新连接", Toast.LENGTH_SHORT).show();
				} else if (state == NetworkInfo.DetailedState.BLOCKED) {

				} else if (state == NetworkInfo.DetailedState.IDLE) {

				}
			}
		}
	}
	
	/**
	 * @Description wifi广播接收
	 */
	public class WifiBroadcastReceiver extends BroadcastReceiver {

		public WifiBroadcastReceiver() {

		}
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("wifi.search")) {
				// Reads the count from the manager again on each broadcast rather than from the
				// intent.
				wifiConnNum.setText(wifiDevManager.getWifiDeviceSize()+"个WiFi信号");
			}
		}
	}

}
