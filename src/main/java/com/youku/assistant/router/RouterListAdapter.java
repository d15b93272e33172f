/*
 * Binds a list of router devices to list rows. Each row shows an icon chosen from the device type,
 * the device name and its MAC. The adapter reads straight from the list it was given, and
 * refreshList swaps in a new list, redraws and scrolls to the last row.
 */
package com.youku.assistant.router;

import android.annotation.SuppressLint;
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
import com.youku.assistant.router.model.RouterDevice;

import java.util.List;

/**
 * 设备管理/路由器/路由器下设备管理界面/
 */

public class RouterListAdapter extends BaseAdapter {

    private Context context;
    private List<RouterDevice> items;

    private LayoutInflater mInflater;
    private ListView adapterList;

    public RouterListAdapter(Context c, List<RouterDevice> items, ListView list) {
        super();
        context = c;
        adapterList = list;

        // The field is always null while the constructor runs, so the caller's list is always
        // stored. It is kept by reference, so later changes by the caller appear on the next
        // redraw.
        if (this.items == null) {
            this.items = items;
        }
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void refreshList(List<RouterDevice> list) {
        // The new list is also used by reference. Selecting list.size() - 1 scrolls to the last
        // row; an empty list passes -1.
        items = list;
        notifyDataSetChanged();
        // 设置滚动到最后一行
        adapterList.setSelection(list.size() - 1);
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
        // Row ids are just positions, so a given id can point to a different device after the list
        // changes.
        return position;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        final GridHolder holder;
        // Rows are recycled. A new row is inflated and its child views cached in a GridHolder tag
        // only when there is no view to reuse; otherwise the cached holder is read back from the
        // tag.
        if (convertView == null) {
            view = mInflater.inflate(R.layout.dev_manger_list_item, null);
            holder = new GridHolder();

            holder.appName = (TextView) view.findViewById(R.id.item_name);
            holder.appNameType = (TextView) view.findViewById(R.id.item_name_light);
            holder.appInfo = (TextView) view.findViewById(R.id.item_info);
            holder.appImage = (ImageView) view.findViewById(R.id.dev_icon);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (GridHolder) view.getTag();
        }

        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.dev_item);
        RouterDevice info = items.get(position);
        if (info != null) {
            String pcType = "PC";
            String winType = "WIN";
            String androidType = "android";
            String iosType = "iPhone";
            // Types are matched exactly and case-sensitively. "PC" and "WIN" share the PC icon,
            // and "android" and "iPhone" each get their own. Anything else, such as "pc" or
            // "Android", gets the unknown icon.
            if (info.getDeviceType().equals(pcType) || info.getDeviceType().equals(winType)) {
                holder.appImage.setImageDrawable(context.getResources().getDrawable(
                    R.drawable.device_manage__pc));
            } else if (info.getDeviceType().equals(androidType)) {
                holder.appImage.setImageDrawable(context.getResources().getDrawable(
                    R.drawable.device_manage_android));
            } else if (info.getDeviceType().equals(iosType)) {
                holder.appImage.setImageDrawable(context.getResources().getDrawable(
                    R.drawable.device_manage_ios));
            } else {
                holder.appImage.setImageDrawable(context.getResources().getDrawable(
                    R.drawable.device_manage_unknown));
            }
            holder.appName.setText(info.getName());
            holder.appInfo.setText(info.getMac());
        }
        return view;
    }

    private class GridHolder {
        TextView appName;
        TextView appNameType;
        TextView appInfo;
        ImageView appImage;
    }

}
