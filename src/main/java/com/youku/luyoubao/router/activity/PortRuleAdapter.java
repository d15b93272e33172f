/*
 * Adapts a list of RouterPort rules for a list view, showing each rule's name after URL-decoding
 * it as UTF-8. Rows are reused through a holder stored in the view tag.
 */
package com.youku.luyoubao.router.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.youku.assistant.R;
import com.youku.luyoubao.router.model.RouterPort;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

public class PortRuleAdapter extends BaseAdapter {

    private LayoutInflater mInflater;

    private ArrayList<RouterPort> mPortRuleList;

    private Context context;

    /**
     * The list is kept by reference, so changes to it show after notifyDataSetChanged.
     */
    public PortRuleAdapter(Context context, ArrayList<RouterPort> list) {
        this.context = context;
        mPortRuleList = list;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return mPortRuleList.size();
    }

    public Object getItem(int position) {
        return mPortRuleList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    private class GridHolder {
        ImageView portImg;
        TextView portName;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        GridHolder holder = null;
        // Inflates and binds the holder only for a new row. Recycled rows reuse the holder found
        // in their tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.port_rule_item, null);
            holder = new GridHolder();
            holder.portName = (TextView) convertView.findViewById(R.id.port_name);
            convertView.setTag(holder);
        } else {
            holder = (GridHolder) convertView.getTag();
        }
        String temp = mPortRuleList.get(position).getName();
        try {
            // URL decoding turns "+" into spaces and "%XX" into characters. UTF-8 must be
            // supported on every Java platform, so this catch does not run.
            holder.portName.setText(URLDecoder.decode(temp, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return convertView;
    }

}
