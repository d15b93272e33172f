/*
 * Feeds a ListView with RouterDevice rows that show name, MAC and an icon PhoneMatchUtil picks
 * from the MAC's first eight characters and the name. refreshList swaps the list, notifies the
 * view and scrolls the ListView passed at construction to the last item.
 */
package com.youku.luyoubao.router;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youku.assistant.R;
import com.youku.luyoubao.router.model.RouterDevice;
import com.youku.luyoubao.util.PhoneMatchUtil;

import java.util.List;

public class RouterListAdapter extends BaseAdapter {

	private Context context;
	private List<RouterDevice> items;
	private LayoutInflater mInflater;
	private ListView adapterList;
	private PhoneMatchUtil matchUtil;
	public RouterListAdapter(Context c,List<RouterDevice> items,ListView adapterList) {
		this.context = c;
		this.matchUtil = new PhoneMatchUtil(c);
		this.adapterList = adapterList;
		// The field is still null at this point, so the passed list is always stored.
		if (this.items == null) this.items = items;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void refreshList(List<RouterDevice> items){
		this.items = items;
		this.notifyDataSetChanged();
		// Scrolling runs after the notify call so the new last index exists; for an empty list
		// this passes -1.
		adapterList.setSelection(items.size() - 1);
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int index) {
		return items.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}


	@Override
	public View getView(int index, View v, ViewGroup parent) {
		GridHolder holder = null; 
		if(v == null){
			
			v = mInflater.inflate(R.layout.dev_manger_list_item, null);
			holder = new GridHolder();
			holder.appName = (TextView) v.findViewById(R.id.item_name);
			holder.appNameType = (TextView) v.findViewById(R.id.item_name_light);
			holder.appInfo = (TextView) v.findViewById(R.id.item_info);
			holder.appImage = (ImageView) v.findViewById(R.id.dev_icon);
			holder.line = v.findViewById(R.id.line);
			v.setTag(holder);
		}else{
			holder = (GridHolder) v.getTag();
		}
		RelativeLayout devItem = (RelativeLayout) v.findViewById(R.id.dev_item);
		RouterDevice info = items.get(index);
		// For a null entry, nothing in the row is rebound, so a recycled row keeps its previous
		// contents.
		if(info!=null){
			int llId = matchUtil.getDrawablel(matchUtil.GetPhone(info.getMac().substring(0, 8), info.getName()));
			holder.appImage.setImageResource(llId);
			holder.appName.setText(info.getName());
			holder.appInfo.setText(info.getMac());
			// Every row but the last shows the divider; with 3 items, indices 0 and 1 show it and
			// index 2 hides it.
			if (index<items.size()-1) {
				holder.line.setVisibility(View.VISIBLE);
			}else {
				holder.line.setVisibility(View.GONE);
			}
		}

		return v;
	}
	/**
	 * Caches a row's views in the view tag, so recycled rows skip the findViewById lookups.
	 */
	private class GridHolder{
		ImageView appImage;
		TextView appName;
		TextView appNameType;
		TextView appInfo;
		View line;
	}
}
