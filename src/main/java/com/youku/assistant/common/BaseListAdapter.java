/*
 * Feeds Device objects into list rows, reusing row views through a holder stored in each view's
 * tag. getView picks the icon, labels and status indicator from the device type and state: types 4
 * and 5 as computers, 3 as a connected router, and 1 and 2 as new routers. refreshList swaps in a
 * new list, redraws and scrolls the ListView to the last row.
 */
package com.youku.assistant.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.youku.assistant.R;
import com.youku.assistant.base.Configs;
import com.youku.assistant.model.Device;

import java.util.ArrayList;
import java.util.List;

public class BaseListAdapter extends BaseAdapter {
	private Context context;

	private List<Device> items;
	private ListView adapterList;

	private LayoutInflater mInflater;

	public BaseListAdapter(Context c, ArrayList<Device> arrayList,
			ListView list) {
		context = c;
		this.adapterList = list;
		// items is always null here, so the given list is taken by reference and later changes to
		// it show after the next notify.
		if (items == null) {
			items = arrayList;
		}
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void refreshList(List<Device> roomList) {
		this.items = roomList;
		notifyDataSetChanged();
		// Jumps to the last row after each refresh; an empty list passes -1.
		adapterList.setSelection(roomList.size() - 1);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they change when the list is replaced.
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		GridHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.dev_list_item, null);
			holder = new GridHolder();
			holder.appName = (TextView) convertView.findViewById(R.id.item_name);
			holder.appNameType = (TextView) convertView.findViewById(R.id.item_name_light);
			holder.appInfo = (TextView) convertView.findViewById(R.id.item_info);
			holder.appImage = (ImageView) convertView.findViewById(R.id.dev_icon);
			holder.appStatue = (ImageView) convertView.findViewById(R.id.statue_icon);
			
			// The type label is hidden once per new row and getView never shows it again, so the
			// type texts set below stay invisible.
			holder.appNameType.setVisibility(View.GONE);
			
			convertView.setTag(holder);
			
		} else {
			holder = (GridHolder) convertView.getTag();
		}
		
		Device sl = items.get(position);
		// A null entry, or a type outside 1 to 5, leaves the row as it was, so a recycled row
		// keeps the earlier device's contents.
		if(sl != null){
			String ssid = Device.unformatSSID(sl.getSsid());
			// device types 4 and 5 are computers
			if(4 == sl.getDevType() || 5 == sl.getDevType()){
				holder.appNameType.setText("(电脑)");
				holder.appName.setText(sl.getName());
				holder.appInfo.setText(sl.getInfo());
				holder.appInfo.setVisibility(View.VISIBLE);
				holder.appStatue.setVisibility(View.GONE);
				// Only state 1 shows the computer icon; every other state shows the offline one.
				if(sl.getState() == Configs.DEVICE_STATE_ACTION){
					holder.appImage.setImageDrawable(context.getResources().getDrawable(R.drawable.cumputer_icon));
				}else{
					holder.appImage.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_pc_offline));
				}
			}else if(Configs.CONN_ROUTE_DEV_TYPE == sl.getDevType()) {
				holder.appNameType.setText("(路由)");
				holder.appName.setText(sl.getName());
				holder.appInfo.setText("WiFi: " + ssid);
				holder.appInfo.setVisibility(View.VISIBLE);
				
				// States 1, 2 and 3 count as online, and the status icon shows only for 1; for
				// example, state 4 or 0 shows the offline router icon with no status icon.
				if(sl.getState() == Configs.DEVICE_STATE_CONN
						|| sl.getState() == Configs.DEVICE_STATE_ACTION 
						|| sl.getState() == Configs.DEVICE_STATE_ONLINE){
					holder.appImage.setImageDrawable(context.getResources().getDrawable(R.drawable.route_icon));
					if(sl.getState() == Configs.DEVICE_STATE_ACTION){
						holder.appStatue.setVisibility(View.VISIBLE);
					}else{
						holder.appStatue.setVisibility(View.GONE);
					}
				}else{
					holder.appStatue.setVisibility(View.GONE);
					holder.appImage.setImageDrawable(context.getResources().getDrawable(R.drawable.listitem_icon_routeroffline));
					
				}

			}else if(Configs.NEW_ROUTEDEV_TYPE == sl.getDevType() || Configs.NEW_FIRST_ROUTEDEV_TYPE == sl.getDevType()) {
				holder.appImage.setImageDrawable(context.getResources().getDrawable(R.drawable.route_icon));
				holder.appStatue.setImageDrawable(context.getResources().getDrawable(R.drawable.listitem_icon_lock));
				// Type 2 shows its info text and hides the lock; type 1 shows the lock and hides
				// the info. Both use the SSID as the row name.
				if(Configs.NEW_FIRST_ROUTEDEV_TYPE == sl.getDevType()){
					holder.appInfo.setText(sl.getInfo());
					holder.appInfo.setVisibility(View.VISIBLE);
					holder.appStatue.setVisibility(View.GONE);
				}else{
					
					holder.appStatue.setVisibility(View.VISIBLE);
					holder.appInfo.setVisibility(View.GONE);
				}
				holder.appNameType.setText("(路由)");
				holder.appName.setText(ssid);
			}
		}
		return convertView;
	}

	/**
	 * Row views are cached per convertView, so findViewById runs only when a row is inflated.
	 */
	private class GridHolder {
		ImageView appImage;
		TextView appNameType;
		TextView appName;
		TextView appInfo;
		ImageView appStatue;
	}
}
