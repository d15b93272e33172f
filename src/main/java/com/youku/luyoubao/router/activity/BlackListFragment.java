/*
 * Lists the router's devices whose accept value is none in a pull-to-refresh view and keeps the
 * count in the host's tab label. A router.get.info request with context devices is sent once the
 * activity is created and again on every pull, and its reply goes to handlerBlackRouterDevice.
 * That handler rebuilds the list, ends the refresh as success or failure, and after 600 ms posts
 * itself message 10 to hide the refresh bar. Tapping a row opens RouterInfoActivity with the
 * chosen device.
 */
package com.youku.luyoubao.router.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.youku.assistant.R;
import com.youku.luyoubao.base.Configs;
import com.youku.luyoubao.network.NetWorkService;
import com.youku.luyoubao.network.Parameter;
import com.youku.luyoubao.router.RouterListAdapter;
import com.youku.luyoubao.router.model.RouterDevice;
import com.youku.luyoubao.view.BaseFragment;
import com.youku.luyoubao.view.pullrefresh.PullRefreshView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlackListFragment extends BaseFragment {
	private PullRefreshView mBlackLists;
	/**
	 * Set in onAttach; the cast there requires the host to be a RouterManageActivity.
	 */
	private RouterManageActivity activity;
	private RouterListAdapter adapter;
	private ArrayList<RouterDevice> mRouterBlackData = new ArrayList<RouterDevice>();
	/**
	 * Distinct from 0, the reply code, so the delayed hide message can share the same handler.
	 */
	private static final int MSG_WHAT_FOR_HIDE_REFRESH_BAR = 10;
	private Handler handlerBlackRouterDevice = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: {
				JSONObject jsonBody = (JSONObject) msg.obj;
				// Starts at 1 so a reply without a readable result takes the failure path.
				int result = 1;
				try {
					result = jsonBody.getInt("result");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (result == 0) {
					try {
						JSONObject object = jsonBody.getJSONObject("data");
						JSONArray deviceList = object.getJSONArray("devices");
						// An empty array clears the list, the tab count and the
						// pull-refresh state like any other reply.
						// A fresh list replaces the old one and is passed to the adapter. Item
						// clicks read mRouterBlackData, so both must stay the same list.
						mRouterBlackData = new ArrayList<RouterDevice>();
						for (int i = 0; i < deviceList.length(); i++) {
							RouterDevice device = new RouterDevice();
							JSONObject deviceObject = deviceList
									.getJSONObject(i);
							String host = deviceObject.getString("mac");
							String contype = deviceObject
									.getString("contype");
							String name = deviceObject.getString("name");
							String aspect = deviceObject.getString("accept");
							String downSpeed = deviceObject.getString("down_rate");
							String upSpeed = deviceObject.getString("up_rate");
							String ipAddress = deviceObject.getString("ip");
							// isbinded may be absent and then reads none, but every other key is
							// required: a missing one throws, and the whole reply counts as failed
							// without refreshing the adapter.
							device.setIsbinded(deviceObject.optString("isbinded", "none"));
							device.setName(name);
							device.setDeviceType(deviceObject.getString("devicetype"));
							// Devices with devicetype none are shown by their MAC instead of a
							// name.
							if(deviceObject.getString("devicetype").equals("none")){
								device.setName(host);
							}
							// Only devices whose accept is none are kept, and the rest are parsed
							// and dropped. The device is added before its setters run, which still
							// works because the list holds the same object.
							if(aspect.equals("none")){
								mRouterBlackData.add(device);
							}
							device.setMac(host);
							device.setAccept(aspect);
							device.setConType(contype);
							device.setDownSpeed(downSpeed);
							device.setHost(ipAddress);
							device.setUpSpeed(upSpeed);
						}
						mBlackLists.refreshComplete(true);
						// The bar is hidden 600 ms later through message 10 on this same handler,
						// however the reply ended.
						handlerBlackRouterDevice.sendEmptyMessageDelayed(
								MSG_WHAT_FOR_HIDE_REFRESH_BAR, 600);
						adapter.refreshList(mRouterBlackData);
						// Tab 1 shows the count; for example, three kept devices give 禁止联网（3）.
						activity.refreshTabView(1,"禁止联网（"+ mRouterBlackData.size()+ "）");
					} catch (JSONException e) {
						e.printStackTrace();
						mBlackLists.refreshComplete(false);
						handlerBlackRouterDevice.sendEmptyMessageDelayed(MSG_WHAT_FOR_HIDE_REFRESH_BAR, 600);
					}
				}else{
					mBlackLists.refreshComplete(false);
					handlerBlackRouterDevice.sendEmptyMessageDelayed(MSG_WHAT_FOR_HIDE_REFRESH_BAR, 600);
				}
				break;
			}
			case MSG_WHAT_FOR_HIDE_REFRESH_BAR:
				mBlackLists.hideRefreshingState();
				break;
			// Any other msg.what is treated as a failed request.
			default: {
				mBlackLists.refreshComplete(false);
				handlerBlackRouterDevice.sendEmptyMessageDelayed(MSG_WHAT_FOR_HIDE_REFRESH_BAR, 600);
			}
			}
		}
	};

	public void getNetworkInfo() {
		NetWorkService.getInstance().sendToLYB(Configs.sCurrentDevice, "router.get.info", handlerBlackRouterDevice, new Parameter("context","devices"));
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (RouterManageActivity) activity;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// First load; onCreateView has already created mBlackLists and adapter, which the reply
		// handler uses.
		getNetworkInfo();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.black_list_fragment, null, false);
		mBlackLists = (PullRefreshView) view.findViewById(R.id.black_dev_list);
		adapter = new RouterListAdapter(getActivity(), mRouterBlackData,
				mBlackLists);
		mBlackLists.setAdapter(adapter);
		// Shown before the first request, so the initial load looks like a pull refresh.
		mBlackLists.showRefreshingState();
		mBlackLists.setOnRefreshListener(new PullRefreshView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				getNetworkInfo();
			}
		});
		mBlackLists.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions run one ahead of mRouterBlackData, so the first device is at
				// position 1.
				RouterDevice device = mRouterBlackData.get(position - 1);
				Intent mIntent = new Intent();
				mIntent.putExtra("from_to", "black");
				mIntent.putExtra("manger_device", device);
				mIntent.setClass(getActivity(), RouterInfoActivity.class);
				startActivity(mIntent);
			}
		});
		return view;
	}
}
