/*
 * Feeds a ListView with channel labels from a string array, marking the row that matches the
 * current channel and hiding the divider under the last row. refreshList swaps in a new array,
 * notifies the list and moves the selection to the last row.
 */
package com.youku.luyoubao.wifianalyze;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.youku.assistant.R;

public class ChannelListAdapter extends BaseAdapter {
    private Context context;
    private String[] channels;
    private LayoutInflater mInflater;
    private int current;
    private ListView adapterList;

    public ChannelListAdapter(Context c,String[] list,ListView listView ,int currentChannal) {
        this.context = c;
        this.adapterList = listView;
        this.current = currentChannal;
        // channels is always null in a new instance, so the passed array is always used.
        if(channels == null){
            channels = list;
        }
        mInflater = (LayoutInflater) context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void refreshList(String[] list) {
        this.channels = list;
        notifyDataSetChanged();
        adapterList.setSelection(list.length -1); //item 选择到底部item
    }

    @Override
    public int getCount() {
        return channels.length;
    }

    @Override
    public Object getItem(int index) {
        return channels[index];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows keep their child views in a GridHolder tag, so findViewById runs only when
        // a row is first inflated.
        final GridHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.channel_list_item, null);
            holder = new GridHolder();
            holder.bgLay = (LinearLayout) convertView.findViewById(R.id.bg_lay);
            holder.channelNum = (TextView) convertView.findViewById(R.id.bottom_item);
            holder.currentImg = (ImageView) convertView.findViewById(R.id.bottom_img);
            holder.lineImg = convertView.findViewById(R.id.line_img);
            convertView.setTag(holder);
        } else {
            holder = (GridHolder)convertView.getTag();
        }
        if(position + 1 == channels.length){
            holder.lineImg.setVisibility(View.INVISIBLE);
        }else {
            holder.lineImg.setVisibility(View.VISIBLE);
        }
        // Values up to 14 are compared with the 0-based position directly, so channel 6 marks row
        // 6. Larger values must equal 36 + 4(position - 7) or 149 + 4(position - 1); e.g. 36 marks
        // row 7, 64 marks row 14 and 149 marks row 1.
        if(current <=14){
            if(current == position){
                holder.currentImg.setVisibility(View.VISIBLE);
            }else {
                holder.currentImg.setVisibility(View.INVISIBLE);
            }
        }else {
            if( current == 4*(position - 7)+36 ||  current == 4*(position - 1)+149){
                holder.currentImg.setVisibility(View.VISIBLE);
            }else {
                holder.currentImg.setVisibility(View.INVISIBLE);
            }
        }
        String channelValuse = channels[position];
        holder.channelNum.setText(channelValuse);
        return convertView;
    }
    private class GridHolder {
        public LinearLayout bgLay;
        public TextView channelNum;
        public ImageView currentImg;
        public View lineImg;
    }
}
