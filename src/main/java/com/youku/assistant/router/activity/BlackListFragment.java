/*
 * Shows the router's blacklisted devices. When the view is created, it copies every device from
 * RouterDeviceManager whose accept value is "none" into its own list and shows the count. The list
 * is built once per view, so later changes in the manager appear only when the view is recreated.
 * Tapping a row opens RouterInfoActivity for that device.
 */
package com.youku.assistant.router.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.youku.assistant.R;
import com.youku.assistant.router.RouterDeviceManager;
import com.youku.assistant.router.RouterListAdapter;
import com.youku.assistant.router.model.RouterDevice;
import com.youku.assistant.view.BaseFragment;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 设备管理/路由器界面/黑名单列表
 */
public class BlackListFragment extends BaseFragment{

	private ArrayList<RouterDevice> mRouterBlackData;
	private RouterListAdapter adapter;
	private ListView mBlackLists;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.black_list_fragment, null,false);
		
		mBlackLists=(ListView) view.findViewById(R.id.black_dev_list);
        TextView blackDevice = (TextView) view.findViewById(R.id.black_device_count);
        // The label stays at zero when nothing matches; otherwise it is rewritten after each match
        // and ends at the final count.
        blackDevice.setText("0台设备");

		mRouterBlackData= new ArrayList<RouterDevice>();

		if(RouterDeviceManager.getInstance().getRouterDeviceSize() > 0){
			Iterator<RouterDevice> it = RouterDeviceManager.getInstance()
					.getRouterDevicelist().iterator();
			while (it.hasNext()) {
				RouterDevice dev = it.next();
				// 若黑白名单状态是黑名单
				if (dev.getAccept().equals("none")) {
					mRouterBlackData.add(dev);
			        blackDevice.setText(mRouterBlackData.size() + "台设备");
				}
			}	
		}
		adapter=new RouterListAdapter(getActivity(), mRouterBlackData, mBlackLists);
		mBlackLists.setAdapter(adapter);
		
		/*列表item点击事件*/
		mBlackLists.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter holds this same list, so the clicked position indexes the row's
				// device directly. The extras pass the origin "black" and the device MAC.
				RouterDevice device = mRouterBlackData.get(position);
				Intent intent = new Intent();
				intent.putExtra("from_to", "black");
				//设备的mac地址
				intent.putExtra("manger_pid", device.getMac());
				intent.setClass(getActivity(), RouterInfoActivity.class);
				startActivity(intent);
			}
		});
		
		return view;
	}
	
}
