/*
 * ListView adapter for an array of strings in the bottom_list_item layout, with one index, fixed
 * at construction, marked as current. getView picks a top, middle or bottom background selector by
 * position, hides the divider on the last row and shows the marker image only on the current row.
 * Recycled rows are reused through a view holder.
 */
package com.youku.luyoubao.common;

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

/**
 * @name BottomListAdapter
 */
public class BottomListAdapter extends BaseAdapter {

    private Context context;
    private ListView adapterList;
    private String[] channels;
    private int current;
    private LayoutInflater mInflater;
    public BottomListAdapter(Context ctx, String[] channels, ListView adapterList ,int currentItem) {
		context = ctx;
		this.adapterList=adapterList;
		this.current=currentItem;
        // channels is still null during construction, so the array passed in is always kept as
        // given.
        if (this.channels == null) this.channels = channels;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void refreshList(String[] channels) {
    	this.channels = channels;
		notifyDataSetChanged();
		// The list scrolls to the last row after the data change. current is not updated, so the
		// marker stays on the same index.
		adapterList.setSelection(channels.length-1);
    }
    public int getCount() {
        return channels.length;
    }

    public Object getItem(int index) {
        return channels[index];
    }

    public long getItemId(int index) {
        return index;
    }


    public View getView(int index, View view, ViewGroup group) {
        GridHolder holder ;
        if(view == null) {
            view = mInflater.inflate(R.layout.bottom_list_item, null);
            holder=new GridHolder();
            holder.bgLay=(LinearLayout)view.findViewById(R.id.new_bg_lay);
            holder.channelNum=(TextView)view.findViewById(R.id.bottom_item);
            holder.currentImg=(ImageView)view.findViewById(R.id.bottom_img);
            holder.lineImg = view.findViewById(R.id.line_img);
            view.setTag(holder);
        }else{
            holder=(GridHolder)view.getTag();
        }
        // Visibility is set in both branches because a recycled row keeps the previous row's
        // state. For example, with 5 channels only index 4 hides its divider.
        if((index+1) == channels.length){
        	holder.lineImg.setVisibility(View.INVISIBLE);
        }else{
        	holder.lineImg.setVisibility(View.VISIBLE);
        }
        if(current == index){
        	holder.currentImg.setVisibility(View.VISIBLE);
        }else{
        	holder.currentImg.setVisibility(View.INVISIBLE);
        }
        // Index 0 is tested first, so a one-item list gets the top selector even though that item
        // is also the last row. With three items, indexes 0, 1 and 2 get top, middle and bottom.
        if(index == 0){
        	holder.bgLay.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bottom_up_item_selector));
        }else if(index == channels.length-1){
        	holder.bgLay.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bottom_down_item_selector));
        }else{
        	holder.bgLay.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bottom_middle_item_selector));
        }
        String channelValuse=channels[index];
        holder.channelNum.setText(channelValuse);

        return view;
    }

    private class GridHolder {
        LinearLayout bgLay;
        View lineImg;
        TextView channelNum;
        ImageView currentImg;
    }

}
