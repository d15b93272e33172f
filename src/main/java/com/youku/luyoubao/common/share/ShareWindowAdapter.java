/*
 * Binds a list of ShareAppInfo entries to list rows, one row per entry, with the position as the
 * row id. Recycled rows reuse the views cached in a ViewHolder tag, so each bind only sets the
 * icon and name.
 */
package com.youku.luyoubao.common.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.youku.assistant.R;

import java.util.List;

/**
 * Rows of the share window: icon and name of each app. getItem returns the ShareAppInfo.
 */
public class ShareWindowAdapter extends BaseAdapter {

	private List<ShareAppInfo> apps;
	private LayoutInflater mInflater;

	public ShareWindowAdapter(Context context, List<ShareAppInfo> apps) {
		// The list is held, not copied; changes to it show after notifyDataSetChanged.
		this.apps = apps;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return apps.size();
	}

	@Override
	public Object getItem(int index) {
		return apps.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int index, View view, ViewGroup group) {
		ViewHolder holder;
		// A new row is inflated and its child views looked up once; recycled rows already carry
		// the holder in their tag.
		if (view == null) {
			view = mInflater.inflate(R.layout.share_window_item, group, false);
			holder = new ViewHolder();
			holder.icon = (ImageView) view.findViewById(R.id.share_item_icon);
			holder.name = (TextView) view.findViewById(R.id.share_item_name);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		ShareAppInfo info = apps.get(index);
		holder.icon.setImageDrawable(info.getAppIcon());
		holder.name.setText(info.getAppName());
		return view;
	}

	private static class ViewHolder {
		ImageView icon;
		TextView name;
	}
}
