/*
 * Lists the accepted devices connected to the router and opens a detail screen for a tapped
 * device. onCreateView reads the RouterDeviceManager singleton once. It writes the total device
 * count into the header and copies only devices whose accept value is "yes" into mRouterData,
 * which backs the adapter. A tap reports the position to the host activity through
 * OnDevSelectedListener, then starts RouterInfoActivity with that device's MAC.
 */
package com.youku.assistant.router.activity;

import android.app.Activity;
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

public class RouterMangerFragment extends BaseFragment {
	private TextView mRouterCount;
	private TextView mDownSpeed;
	private TextView mUpSpeed;
	private ListView mRouterLists;
	private RouterListAdapter adapter;
	private ArrayList<RouterDevice> mRouterData;

	/**
	 * Set in onAttach; the item click listener calls it without a null check.
	 */
	OnDevSelectedListener mCallback;

	// Container Activity must implement this interface
	public interface OnDevSelectedListener {
		public void onArticleSelected(int position);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that does not implement the interface fails here at attach time, with a
			// message naming the interface, rather than on the first tap.
			mCallback = (OnDevSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnDevSelectedListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.router_manger_fragment, null, false);
		mRouterCount = (TextView) view.findViewById(R.id.router_count);
		mRouterLists = (ListView) view.findViewById(R.id.dev_list);
		mRouterData = new ArrayList<RouterDevice>();
		// The header counts every device, while the list holds only accepted ones. For example,
		// with 3 devices of which 2 are "yes", the header says 3 and the list shows 2 rows.
		mRouterCount.setText("有" + RouterDeviceManager.getInstance().getRouterDeviceSize() + "台设备连接路由宝");
		if (RouterDeviceManager.getInstance().getRouterDeviceSize() > 0) {
		    for (RouterDevice device : RouterDeviceManager.getInstance().getRouterDevicelist()) {
		        // An exact, case-sensitive match on "yes"; any other value keeps the device off
		        // the list.
		        if (device.getAccept().equals("yes")) {
		            mRouterData.add(device);
		        }
		    }
		}
		adapter = new RouterListAdapter(getActivity(), mRouterData, mRouterLists);
		mRouterLists.setAdapter(adapter);
		mRouterLists.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});
		mRouterLists.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes the filtered mRouterData, the same list the adapter was built
				// from, so row 1 is the second accepted device and not the second device overall.
				RouterDevice device = (RouterDevice)mRouterData.get(position);
				mCallback.onArticleSelected(position);
				Intent intent =  new Intent();
				// The detail screen gets the source tag "manger" and the device MAC under
				// manger_pid.
				intent.putExtra("from_to","manger");
				intent.putExtra("manger_pid",device.getMac());
				intent.setClass(getActivity(), RouterInfoActivity.class);
				startActivity(intent);
			}
		});
		return view;
	}

}
