/*
 * Shows the router's connected Wi-Fi clients so the user can multi-select some of them and return
 * them to the caller. A pull-to-refresh sends a "router.get.info" request for devices. The reply
 * Handler parses it into mRouterData, moves the phone's own MAC to the top and redraws the list.
 * Taps toggle adapter indexes in temp, and the adapter re-checks rows from temp. Save turns those
 * indexes into ControlDevice entries returned with result code 500. Because temp holds positions,
 * it is cleared on every successful reload.
 */
package com.youku.luyoubao.router.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.youku.assistant.R;
import com.youku.luyoubao.base.Configs;
import com.youku.luyoubao.base.WindowActivity;
import com.youku.luyoubao.model.Device;
import com.youku.luyoubao.network.NetUtil;
import com.youku.luyoubao.network.NetWorkService;
import com.youku.luyoubao.network.Parameter;
import com.youku.luyoubao.router.model.ControlDevice;
import com.youku.luyoubao.router.model.RouterDevice;
import com.youku.luyoubao.util.PhoneMatchUtil;
import com.youku.luyoubao.view.pullrefresh.PullRefreshView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *   已连接设备选择页面 
 */
public class SelectConnectDevice extends WindowActivity implements
		View.OnClickListener {

	private PullRefreshView mListView;
	/**
	 * Adapter backing data, holding only entries whose contype is "wifi".
	 */
	private ArrayList<RouterDevice> mRouterData = new ArrayList<RouterDevice>();
	private PhoneMatchUtil matchUtil;
	private LayoutInflater inflater;
	private MyAdapter adapter;

	private TextView title;
	private ImageButton back;
	private Button save;

	private static final int MSG_WHAT_FOR_HIDE_REFRESH_BAR = 10;
	/**
	 * This phone's MAC address, used to mark its own row and to keep that row from being selected.
	 */
	private String curenrMac;
	private ArrayList<ControlDevice> whiteOrBlackList = new ArrayList<ControlDevice>();
	
	private Device netDevice;

	/**
	 * Selected adapter indexes, in tap order. These are indexes into mRouterData, so they are only
	 * valid until the next successful reload.
	 */
	private ArrayList<Integer> temp = new ArrayList<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_device);
		intView();
	}

	void intView() {
		
		try {
			// For state 5 a clone of the current device is used for requests, otherwise the shared
			// instance itself. If cloning throws, netDevice stays null.
			if(Configs.sCurrentDevice.getState() == 5){
				netDevice = (Device) Configs.sCurrentDevice.clone();
			}else{
				netDevice =  Configs.sCurrentDevice;
			}
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}

		matchUtil = new PhoneMatchUtil(this);
		curenrMac = NetUtil.getLocalMacAddress(this);
		inflater = LayoutInflater.from(this);
		back = (ImageButton) findViewById(R.id.title_left);
		back.setOnClickListener(this);
		title = (TextView) findViewById(R.id.title_label);
		title.setText("已连接设备");
		save = (Button) findViewById(R.id.save_btn);
		save.setOnClickListener(this);
		mListView = (PullRefreshView) findViewById(R.id.my_router_listview);
		mListView.setOnItemClickListener(myDeviceListItemClickListener);
		adapter = new MyAdapter();
		mListView.setAdapter(adapter);
		initPullListView();
		// The refresh listener must be set before this call, since it triggers the first load.
		mListView.showRefreshingState();
	}

	private void analysisData(JSONObject jsonBody) {
		try {

			// A missing "data", "devices" or any per-device field throws. If that happens after
			// the clear, the list is left holding only the entries parsed so far.
			JSONArray deviceList = jsonBody.getJSONObject("data").getJSONArray(
					"devices");
			// An empty devices array skips the clear, so the previous rows stay on screen.
			if (deviceList.length() > 0) {
				mRouterData.clear();
				for (int i = 0; i < deviceList.length(); i++) {
					RouterDevice device = new RouterDevice();
					JSONObject jo = deviceList.getJSONObject(i);

					String mac = jo.getString("mac");
					String contype = jo.getString("contype");
					String name = jo.getString("name");
					String accept = jo.getString("accept");
					String down_rate = jo.getString("down_rate");
					String up_rate = jo.getString("up_rate");
					String ip = jo.getString("ip");
				
					
					device.setName(name);
					device.setDeviceType(jo.getString("devicetype"));
					// Devices whose type is "none" are shown under their MAC instead of their
					// reported name.
					if (jo.getString("devicetype").equals("none")) {
						device.setName(mac);
					}
					
					device.setMac(mac);
					device.setAccept(accept);
					device.setConType(contype);
					device.setDownSpeed(down_rate);
					device.setHost(ip);
					device.setUpSpeed(up_rate);

					// 只有无线的进行显示
					if ("wifi".equals(contype)) {
						mRouterData.add(device);
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void getNetworkInfo(){
		
		NetWorkService.getInstance().sendToLYB(netDevice, "router.get.info", handlerRouterDevice, new Parameter("context", "devices"));
		
	}

	private Handler handlerRouterDevice = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				JSONObject jsonBody = (JSONObject) msg.obj;
				// Starts as 1 so that an unreadable "result" counts as a failure.
				int result = 1;
				try {
					result = jsonBody.getInt("result");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (result == 0) {

					/**
					 * 解析数据
					 */
					analysisData(jsonBody);
					// 对数据进行排序
					OrderData();
					mListView.refreshComplete(true);

					// 稍后再隐藏刷新条以便查看刷新结果
					handlerRouterDevice.sendEmptyMessageDelayed(
							MSG_WHAT_FOR_HIDE_REFRESH_BAR, 600);
					// Old selections are dropped because their indexes may point at different
					// devices in the new list.
					temp.clear();
					adapter.notifyDataSetChanged();
				} else {
					mListView.refreshComplete(false);
					handlerRouterDevice.sendEmptyMessageDelayed(
							MSG_WHAT_FOR_HIDE_REFRESH_BAR, 600);
				}
				break;
			case MSG_WHAT_FOR_HIDE_REFRESH_BAR:
				mListView.hideRefreshingState();
				break;
			default:
				// Any other message code is treated as a failed refresh.
				mListView.refreshComplete(false);
				handlerRouterDevice.sendEmptyMessageDelayed(
						MSG_WHAT_FOR_HIDE_REFRESH_BAR, 600);
			}
		}
	};

	private AdapterView.OnItemClickListener myDeviceListItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// List positions are one ahead of adapter indexes; tapping position 3 toggles
			// mRouterData index 2. The Integer object makes temp.remove remove by value, not by
			// index.
			Integer that = position - 1;
			if(!(curenrMac.equals(mRouterData.get(position-1).getMac())))
			{  
				ImageView selected = (ImageView)view.findViewById(R.id.selected); 
		          int tag = 0;
		          // The row tag holds the checked state; a null tag, as on freshly inflated
		          // unchecked rows, counts as unchecked (0).
		          if(view.getTag()!=null)
				  {
				  tag=(Integer)view.getTag();
				  }
		           if(tag==0)
		           {
		        	   view.setTag(1);
		        	   selected.setImageResource(R.drawable.pic_checked_green); 
		        	   temp.add(that);
		           }else
		           {
		        	   view.setTag(0);
		        	   selected.setImageResource(R.drawable.pic_unchecked_gray); 
		        	   temp.remove(that);
		           }
			}
		}
	};

	private void initPullListView() {
		mListView.setOnRefreshListener(new PullRefreshView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getNetworkInfo();
			}
		});
	}

	/**
	 * 将当前连接的设备显示在列表第一位
	 */
	private void OrderData() {
		// Each row with this phone's MAC is moved to index 0. For [A,B,C] with B matching, i=1
		// gives [B,A,C]. The loop then continues at i=2, which is C.
		if(mRouterData.size()>=1)
		{
			ArrayList<RouterDevice> temp = new ArrayList<RouterDevice>();
			temp.addAll(mRouterData);
			for(int i=0;i<mRouterData.size();i++)
			{
				RouterDevice device = mRouterData.get(i);
				if(device.getMac().equals(curenrMac))
				{
					mRouterData.remove(i);
					mRouterData.add(0, device);
				}
			}
		
		}
		
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.title_left:
			finish();
			break;
		case R.id.save_btn:
			// With nothing selected the screen closes without setting a result.
			if(temp.size()<1)
			{
				finish();
			}else
			{
				for(int i=0;i<temp.size();i++)
				{
					ControlDevice device = new ControlDevice();
					// Entries follow tap order, not list order, and are appended to
					// whiteOrBlackList.
					RouterDevice router = mRouterData.get(temp.get(i));
					device.setMac(router.getMac());
					device.setName(router.getName());
					whiteOrBlackList.add(device);
				}
				Intent intent = new Intent();
				intent.putExtra("data", whiteOrBlackList);
				// Result code 500, with the selected devices under the "data" extra.
				setResult(500, intent);
				finish();
			}
			break;


		default:
			break;
		}
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mRouterData.size();
		}

		@Override
		public Object getItem(int position) {
			return mRouterData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
				// Every row is inflated fresh, ignoring convertView; rows whose index is in temp
				// are restored as tagged and checked below.
				convertView = inflater.inflate(R.layout.select_device_list_item, null);
			ImageView head = (ImageView) convertView.findViewById(R.id.head);
			TextView name = (TextView) convertView.findViewById(R.id.device_name);
			TextView mac = (TextView) convertView.findViewById(R.id.device_mac);
			TextView ip = (TextView) convertView.findViewById(R.id.device_ip);
			TextView iscurrent = (TextView) convertView
					.findViewById(R.id.iscurrent);
			ImageView selected=(ImageView)convertView.findViewById(R.id.selected); 
			RouterDevice device = mRouterData.get(position);
			name.setText(device.getName());
			mac.setText("MAC: " + device.getMac());
			ip.setText(device.getHost());
			// The first eight characters of the MAC, together with the name, pick the head icon
			// through matchUtil. This expects a MAC of at least eight characters.
			int drawable = matchUtil.getDrawablel(matchUtil.GetPhone(device
					.getMac().substring(0, 8), device.getName()));
			head.setImageResource(drawable);
			// The phone's own row shows the current-device label and hides the checkbox, matching
			// the click handler, which ignores that row.
			if (curenrMac.equals(device.getMac())) {
				iscurrent.setVisibility(View.VISIBLE);
				selected.setVisibility(View.GONE);
			} else {
				iscurrent.setVisibility(View.GONE);
				selected.setVisibility(View.VISIBLE);
				if (temp.contains(position)) {
					convertView.setTag(1);
					selected.setImageResource(R.drawable.pic_checked_green);
				}
			}
			return convertView;
		}

	}

}
