/*
 * ListView adapter that renders Device items with the dev_list_item row layout, choosing icon,
 * name, info text and status icon from each item's device type and state. getView reuses recycled
 * rows through a view holder and casts every item to YoukuRouter, so the list may hold only that
 * subclass. refreshList swaps in a new list, redraws it and selects the last row.
 */
package com.youku.luyoubao.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.youku.assistant.R;
import com.youku.luyoubao.base.Configs;
import com.youku.luyoubao.manager.NetManager;
import com.youku.luyoubao.model.Device;
import com.youku.luyoubao.model.YoukuRouter;

import java.util.ArrayList;
import java.util.List;

/**
 * @name BaseListAdapter
 */
public class BaseListAdapter extends BaseAdapter {

    private Context context;
    private ListView adapterList;
    private List<Device> items;
    private LayoutInflater mInflater;
    public BaseListAdapter(Context ctx, ArrayList<Device> devices, ListView adapterList) {
		context = ctx;
		this.adapterList=adapterList;
        // items is still null during construction, so the caller's list is always stored as given
        // rather than copied.
        if (items == null) this.items = devices;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void refreshList(List<Device> items) {
    	this.items = items;
		notifyDataSetChanged();
		// Called after notifyDataSetChanged so that the selection sees the new count; selecting
		// the last row scrolls the list to it.
		adapterList.setSelection(items.size()-1);
    }
    public int getCount() {
        return items.size();
    }

    public Object getItem(int index) {
        return items.get(index);
    }

    public long getItemId(int index) {
        return index;
    }



    public View getView(int index, View view, ViewGroup group) {
        GridHolder holder ;
        if(view == null) {
            view = mInflater.inflate(R.layout.dev_list_item, null);
            holder=new GridHolder();
			holder.appName=(TextView)view.findViewById(R.id.item_name);
			holder.appNameType=(TextView)view.findViewById(R.id.item_name_light);
			holder.appInfo=(TextView)view.findViewById(R.id.item_info);
            holder.appImage=(ImageView)view.findViewById(R.id.dev_icon);
            holder.appStatue=(ImageView)view.findViewById(R.id.statue_icon);
            // Caches the layout's original status drawable. A recycled row that last showed the
            // lock icon can then restore it for the current-WiFi marker.
            holder.statueIcon=holder.appStatue.getDrawable();
            // The type label is written for some rows but stays hidden for the life of each row.
            holder.appNameType.setVisibility(View.GONE);
            view.setTag(holder);
        }else{
            holder=(GridHolder)view.getTag();
        }
        YoukuRouter info=(YoukuRouter)items.get(index);
        if(info != null){
        	// Hidden first, so a recycled row shows the status icon only when a branch below turns
        	// it back on.
        	holder.appStatue.setVisibility(View.GONE);
			// Types 4 and 5 show as computers, type 3 is a connected router, and types 1 and 2 are
			// new routers. Any other type keeps whatever text and icons the recycled row held
			// before.
			if(4 == info.getDevType() || 5 == info.getDevType()){
				holder.appNameType.setText("(电脑)");
				holder.appName.setText(info.getName());
				holder.appInfo.setText(info.getInfo());
				holder.appInfo.setVisibility(View.VISIBLE);
				holder.appImage.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_pc_offline));
			}else if(Configs.CONN_ROUTE_DEV_TYPE == info.getDevType()){
				holder.appNameType.setText("(路由)");
				holder.appName.setText(info.getName());
				holder.appInfo.setVisibility(View.VISIBLE);
				if(info.getState() == Configs.DEVICE_STATE_ONLINE){
					holder.appImage.setImageDrawable(context.getResources().getDrawable(R.drawable.route_icon));
					holder.appInfo.setText("WiFi:" + info.getSsid());
					NetManager nm = new NetManager(context);
					// The marker appears only when the phone's current WiFi matches the router's
					// SSID. A new NetManager is created each time such a row is bound.
					if(nm.isCurrentWiFi(info.getSsid())){
					 holder.appStatue.setImageDrawable(holder.statueIcon);
					 holder.appStatue.setVisibility(View.VISIBLE);
					}
				}else if(info.getState() == Configs.DEVICE_STATE_REMOTE_ONLINE){
					holder.appImage.setImageDrawable(context.getResources().getDrawable(R.drawable.route_icon));
					holder.appInfo.setText("远程在线");
					WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    holder.appStatue.setVisibility(View.GONE);
				}else{
					holder.appImage.setImageDrawable(context.getResources().getDrawable(R.drawable.listitem_icon_routeroffline));
					holder.appInfo.setText("离线");
				}
			}else if(Configs.NEW_ROUTEDEV_TYPE == info.getDevType() || Configs.NEW_FIRST_ROUTEDEV_TYPE == info.getDevType()){
				holder.appImage.setImageDrawable(context.getResources().getDrawable(R.drawable.route_icon));
                holder.appStatue.setImageDrawable(context.getResources().getDrawable(R.drawable.listitem_icon_lock));
				holder.appNameType.setText("(路由)");
				holder.appName.setText(info.getSsid());//路由器的SSID
				// Type 2 shows its info text and hides the lock icon, while type 1 shows the lock
				// icon and hides the info line.
				if(Configs.NEW_FIRST_ROUTEDEV_TYPE == info.getDevType()){
					holder.appInfo.setText(info.getInfo());
					holder.appInfo.setVisibility(View.VISIBLE);
					holder.appStatue.setVisibility(View.GONE);
				} else {
                    holder.appStatue.setVisibility(View.VISIBLE);
                    holder.appInfo.setVisibility(View.GONE);
                }
			}
        }
        return view;
    }

    private class GridHolder {
    	TextView appName;
    	TextView appNameType;
    	TextView appInfo;
        ImageView appImage;
        ImageView appStatue;
        Drawable statueIcon;
    }

}
