/*
 * Binds a list of scanned networks to ListView rows. Each row shows the SSID, BSSID, security,
 * channel, signal strength with a colored bar and label, frequency and band, plus a marker on the
 * network the phone is connected to. Every item is cast to YoukuRouter in getView, so the list may
 * hold only that subtype or null. Rows are reused through a GridHolder stored as the view's tag.
 * refreshList swaps the backing list and scrolls the ListView to its last row.
 */
package com.youku.luyoubao.wifianalyze;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.youku.assistant.R;
import com.youku.luyoubao.manager.NetManager;
import com.youku.luyoubao.model.Device;
import com.youku.luyoubao.model.YoukuRouter;

import java.util.ArrayList;
import java.util.List;

public class WifiListAdapter extends BaseAdapter {

    private Context context;
    private List<Device> items;
    private LayoutInflater mInflater;
    private ListView adapterList;
    private NetManager netManager;

    /**
     * The field is still null at this point, so the given list is always stored, and the adapter
     * keeps the caller's list rather than a copy.
     */
    public WifiListAdapter(Context c, ArrayList<Device> items, ListView lis) {
        context = c;
        this.adapterList = lis;
        if (this.items == null) {
            this.items = items;
        }
        netManager = new NetManager(context);
        // 获取LayoutInflater对象
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Only the reference is replaced; setSelection then moves to the last row, so an empty list
     * passes -1.
     */
    public void refreshList(List<Device> success) {
        this.items = success;
        adapterList.setSelection(success.size() - 1);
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
        // Ids are just positions, so they are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GridHolder holder;
        // Views are looked up only when a row is first inflated; recycled rows reuse the
        // references cached in the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.wifi_dev_list_item, null);
            holder = new GridHolder();
            holder.wifiName = (TextView) convertView
                    .findViewById(R.id.ssid_name);
            holder.wifiType = (TextView) convertView.findViewById(R.id.wifi_type);
            holder.macInfo = (TextView) convertView
                    .findViewById(R.id.mac_address);
            holder.lockType = (TextView) convertView.findViewById(R.id.lock_type);
            holder.wifiChannel = (TextView) convertView
                    .findViewById(R.id.wifi_channel);
            holder.wifiRssi = (TextView) convertView.findViewById(R.id.wifi_rssi);
            holder.wifiHz = (TextView) convertView.findViewById(R.id.wifi_hz);
            holder.wifiRssiName = (TextView) convertView
                    .findViewById(R.id.wifi_rssi_name);
            holder.processBar = (ProgressBar) convertView
                    .findViewById(R.id.progress_bar);
            holder.wifiConnImg = (ImageView) convertView
                    .findViewById(R.id.star_select_img);
            holder.wifiRssiImg = (ImageView) convertView
                    .findViewById(R.id.rssi_icon);
            convertView.setTag(holder);
        } else {
            holder = (GridHolder) convertView.getTag();
        }
        // A null entry skips all binding, so a recycled row keeps whatever it showed before.
        YoukuRouter info = (YoukuRouter) items.get(position);
        if (info != null) {
            // INVISIBLE rather than GONE keeps the row layout the same whether or not the marker
            // is shown.
            if (netManager.getWifiBSSID() != null
                    && netManager.getWifiBSSID().equals(info.getBssid())) {
                holder.wifiConnImg.setVisibility(View.VISIBLE);
            } else {
                holder.wifiConnImg.setVisibility(View.INVISIBLE);
            }
            if (info.getSsid().equals("Youku_User")) {
                holder.wifiName.setText(info.getSsid());
            }
            holder.wifiName.setText(info.getSsid());
            holder.macInfo.setText("MAC：" + info.getBssid());
            // A device type of 2 is shown as open with the unlocked icon; any other type is
            // treated as encrypted.
            if (info.getDevType() == 2) {
                holder.wifiRssiImg.setImageDrawable(context.getResources()
                        .getDrawable(R.drawable.icon_listitem_wifi_nolock));
                holder.lockType.setText("开放");
            } else {
                holder.wifiRssiImg.setImageDrawable(context.getResources()
                        .getDrawable(R.drawable.icon_listitem_wifilocked));
                // Defaults to WPA2 and reads the capabilities text: "WPA-" alone gives WPA and
                // both "WPA-" and "WPA2-" give WPA/WPA2, e.g. "[WPA-PSK-CCMP][WPA2-PSK-CCMP]"
                // becomes WPA/WPA2. A string with neither, such as "[WEP]", keeps the WPA2
                // default.
                String lockType = "WPA2";
                if (info.getCapabilities().indexOf("WPA-") != -1) {
                    lockType = "WPA";
                }
                if (info.getCapabilities().indexOf("WPA2-") != -1) {
                    lockType = "WPA2";
                }
                if (info.getCapabilities().indexOf("WPA-") != -1
                        && info.getCapabilities().indexOf("WPA2-") != -1) {
                    lockType = "WPA/WPA2";
                }
                holder.lockType.setText("加密：" + lockType);
            }
            // Shifts dBm into a positive progress value, e.g. -60 dBm gives 70 and -40 dBm gives
            // 90.
            int rssi = 130 + info.getWifiRssi();
            holder.processBar.setProgress(rssi);
            holder.wifiChannel.setText("信道：" + info.getWifiChannel());
            holder.wifiRssi.setText(info.getWifiRssi() + " dBm");
            holder.wifiHz.setText(info.getWifiHz() + "MHz");
            // The three ranges cover every integer: -40 dBm or stronger is green, -41 to -79 is
            // orange and -80 or weaker is red; e.g. -55 dBm is orange.
            if (info.getWifiRssi() >= -40) {
                holder.wifiRssiName.setText("很好");
                holder.processBar.setProgressDrawable(context.getResources()
                        .getDrawable(R.drawable.progress_green_img));
            } else if (info.getWifiRssi() < -40 && info.getWifiRssi() > -80) {
                holder.wifiRssiName.setText("一般");
                holder.processBar.setProgressDrawable(context.getResources()
                        .getDrawable(R.drawable.progress_orange_img));
            } else if (info.getWifiRssi() <= -80) {
                holder.processBar.setProgressDrawable(context.getResources()
                        .getDrawable(R.drawable.progress_red_img));
                holder.wifiRssiName.setText("较差");
            }

            // Frequencies below 2473 MHz are labelled 2.4G and all others 5G, e.g. 2437 MHz gives
            // 2.4G and 5180 MHz gives 5G.
            if (info.getWifiHz() < 2473) {
                holder.wifiType.setText("2.4G");
            } else {
                holder.wifiType.setText("5G");
            }
        }

        return convertView;
    }

    /**
     * Holds the row's child views so getView does not repeat findViewById for recycled rows.
     */
    private class GridHolder {
        TextView wifiName;
        TextView wifiType;
        TextView macInfo;
        TextView lockType;
        TextView wifiChannel;
        TextView wifiRssi;
        TextView wifiHz;
        TextView wifiRssiName;
        ImageView wifiConnImg;
        ProgressBar processBar;
        ImageView wifiRssiImg;
    }
}
