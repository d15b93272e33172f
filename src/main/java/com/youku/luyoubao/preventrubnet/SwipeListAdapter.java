/*
 * Feeds a ListView of devices in which each row is a SwipeLayout whose hidden actions rename the
 * device or put it on the blacklist. The context passed in must be a PreventActivity. That
 * activity launches RenameDeviceActivity for the remark action with request code 200, and it
 * receives OnBlack with the row index for the blacklist action. setCurrentMac and setList must be
 * called before the list is drawn, since getView reads both.
 */
package com.youku.luyoubao.preventrubnet;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.youku.assistant.R;
import com.youku.luyoubao.util.PhoneMatchUtil;
import com.youku.luyoubao.view.SwipeLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.WeakHashMap;

public class SwipeListAdapter extends BaseAdapter {

	private LayoutInflater infalter;
	private ArrayList<PreventDevice> devices=new ArrayList<PreventDevice>();
	private Context context;
	private PhoneMatchUtil matchUtil;
	private PreventActivity pac;
	private String currentMac;
	/**
	 * Weakly keyed, so layouts that are no longer referenced elsewhere drop out of the set and are
	 * not closed later.
	 */
	private Set<SwipeLayout> mShownLayouts = Collections.newSetFromMap(new WeakHashMap<SwipeLayout, Boolean>());

	public SwipeListAdapter(Context context) {
		this.context = context;
		this.infalter = LayoutInflater.from(context);
		matchUtil=new PhoneMatchUtil(context);
		// Throws ClassCastException if the context is any other kind of activity.
		pac=(PreventActivity)context;
	}

	public void setCurrentMac(String currentMac) {
		this.currentMac = currentMac;
	}

	public void setList(ArrayList<PreventDevice> devices) {
		// Stores the caller's list itself; later changes to it need notifyDataSetChanged to show.
		this.devices = devices;
	}

	@Override
	public int getCount() {
		return devices.size();
	}

	@Override
	public Object getItem(int index) {
		return devices.get(index);
	}

	@Override
	public long getItemId(int index) {
		// The position doubles as the id, so ids do not stay with a device when the list changes.
		return index;
	}

	@Override
	public View getView(final int i, View convertView, ViewGroup parent) {
		
		View view = infalter.inflate(R.layout.swipeitem, null);
		SwipeLayout swipelayout = (SwipeLayout) view.findViewById(R.id.swipe);
		if (swipelayout.getTag() == null) {
			swipelayout.setTag(swipelayout);
			mShownLayouts.add(swipelayout);
		}
		swipelayout.setLister(new SwipeLayout.MyLister() {

			@Override
			public void openitem() {
				// Opening any row closes every created layout that is still in use.
				for (SwipeLayout s : mShownLayouts) {
					s.close();
				}
			}
		});
		ImageView head =(ImageView) view.findViewById(R.id.head);
		TextView name =(TextView) view.findViewById(R.id.device_name);
		TextView mac =(TextView) view.findViewById(R.id.device_mac);
		TextView ip =(TextView) view.findViewById(R.id.device_ip);
		TextView iscurrent=(TextView) view.findViewById(R.id.iscurrent);
		View line =view.findViewById(R.id.line);
		
		final PreventDevice device= devices.get(i);
		name.setText(device.getName());
		mac.setText("MAC: "+device.getMac());
		ip.setText(device.getIp());
		
		// Requires a MAC of at least eight characters; the first eight form the vendor prefix that
		// is matched with the name to pick an icon.
		int drawable=matchUtil.getDrawablel(matchUtil.GetPhone(device.getMac().substring(0, 8),device.getName()));
		head.setImageResource(drawable);
		
		// currentMac must be non-null here. The row for that MAC is labelled and set up with
		// setDefultOpen(false); every other row gets true.
		if (currentMac.equals(device.getMac())) {
			iscurrent.setVisibility(View.VISIBLE);
			swipelayout.setDefultOpen(false);
		}else{
			iscurrent.setVisibility(View.GONE);
			swipelayout.setDefultOpen(true);
		}
		if (i==devices.size()-1) {
			line.setVisibility(View.GONE);
		}else {
			line.setVisibility(View.VISIBLE);
		}
		
		TextView remark=(TextView) view.findViewById(R.id.remark);
		TextView makeBlack=(TextView) view.findViewById(R.id.makeblack);
		remark.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context,RenameDeviceActivity.class);
				intent.putExtra("name", device.getName());
				intent.putExtra("mac", device.getMac());
				intent.putExtra("ip", device.getIp());
				// The index comes back in the result so the activity can tell which row was
				// renamed.
				intent.putExtra("index", i);
				pac.startActivityForResult(intent, 200);
			}
		});
		makeBlack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This assignment compiles only because PreventActivity implements
				// OnClickBlackLisenter.
				OnClickBlackLisenter lis=pac;
				lis.OnBlack(i);
				
			}
		});
		
		return view;

	}

	/**
	 * Implemented by the hosting activity; index is the row's position in the current list.
	 */
	interface OnClickBlackLisenter {
		public void OnBlack(int index);
	}
}
