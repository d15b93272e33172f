/*
 * Shows one row per channel with a star rating and a congestion label derived from that channel's
 * value in channels. Each row's channel number comes from its position and chanelType. Each row
 * also reads the current BSSID through NetManager, finds that router in WiFiDeviceManager, and
 * shows a marker on the row that matches its channel. refreshList swaps in a new array and scrolls
 * to the last row.
 */
package com.youku.luyoubao.wifianalyze;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.youku.assistant.R;
import com.youku.luyoubao.manager.NetManager;
import com.youku.luyoubao.model.YoukuRouter;

/**
 * @Description 信号评分表格列表显示
 */
public class WifiStarsAdapter extends BaseAdapter{

	private Context context;
	private ListView adapterList;
	private int[] channels ;
	private NetManager netManager;
	private LayoutInflater mInflater;
	/**
	 * A value of 5 selects 5 GHz channel numbering; any other value numbers the rows 1, 2, 3 and
	 * so on.
	 */
	private int chanelType; 
	
	private YoukuRouter youkuRouter;
	
	
	public WifiStarsAdapter(Context c , int[] channels,ListView adapterList, int chanelType) {
		this.context = c;
		this.chanelType =  chanelType;
		this.adapterList = adapterList;
		if(this.channels==null){
			this.channels = channels;
		}
		this.netManager = new NetManager(context);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void refreshList(int[] channels){
		this.channels = channels;
		adapterList.setSelection(channels.length-1);
	}
	
	public int getCount() {
		// A null array yields zero rows, so getView is never asked for an index.
		return channels == null ? 0 : channels.length ;
	}

	public Object getItem(int position) {
		return channels[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		GridHolder holder ;
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.wifi_star_item, null);
			holder = new GridHolder();
			holder.ratingBar = (RatingBar) convertView.findViewById(R.id.rating_bar);
			holder.starState = (TextView) convertView.findViewById(R.id.star_state);
			holder.channelNum = (TextView) convertView.findViewById(R.id.channel_num);
			holder.channelImg = (ImageView) convertView.findViewById(R.id.star_select_img);
			convertView.setTag(holder);
		}else{
			holder = (GridHolder) convertView.getTag();
		}
		
		//查找自己的路由，是否有频道匹配
		youkuRouter = (YoukuRouter) WiFiDeviceManager.getInstance().getRouterByBssid(netManager.getWifiBSSID());
		// Reset on each call because a recycled row may still carry the green colour from a
		// previous row.
		holder.starState.setTextColor(context.getResources().getColor(R.color.text_9B9B9B));
		//5G
		if(chanelType == 5){
			// Positions 0 to 7 map to channels 36 to 64 in steps of 4, so position 3 gives 3*4+36
			// = 48. From position 8 on, numbering restarts at 149, so position 9 gives (9-8)*4+149
			// = 153.
			if(-1 < position && position < 8){
				holder.channelNum.setText((position*4+36)+"  ");
				if(youkuRouter!=null && youkuRouter.getWifiChannel() == (position*4+36)){
					holder.channelImg.setVisibility(View.VISIBLE);
				}else{
					holder.channelImg.setVisibility(View.INVISIBLE);
				}
			}else if(position > 7){
				holder.channelNum.setText(""+((position-8)*4+149));
				if(youkuRouter!=null && youkuRouter.getWifiChannel() == ((position-8)*4+149)){
					holder.channelImg.setVisibility(View.VISIBLE);
				}else{
					holder.channelImg.setVisibility(View.INVISIBLE);
				}
			}
		}else{
			// Positions below 9 show channels 1 to 9 with padding (position 8 gives "9  "); later
			// positions show the number alone (position 10 gives "11").
			if(position < 9){
				holder.channelNum.setText((position+1)+"  ");
			}else{
				holder.channelNum.setText(""+(position+1));
			}
			
			if(youkuRouter!=null && youkuRouter.getWifiChannel() == (position+1)){
				holder.channelImg.setVisibility(View.VISIBLE);
			}else{
				holder.channelImg.setVisibility(View.INVISIBLE);
			}
		}
		
		/** 以下是评等级*/
		int channelValuse = channels[position];
		if(channelValuse > -1){
			if(channelValuse >5){//拥堵
				holder.ratingBar.setRating(0);
				holder.starState.setText("拥堵");
			}else if(channelValuse == 5){ //拥堵
				holder.ratingBar.setRating(1);
				holder.starState.setText("拥堵");
			}else if(channelValuse == 4){ //拥堵
				holder.starState.setText("拥堵");
				holder.ratingBar.setRating(3);
			}else if(channelValuse == 3){ //一般
				holder.starState.setText("一般");
				holder.ratingBar.setRating(5);
			}else if(channelValuse == 2){//一般
				holder.starState.setText("一般");
				holder.ratingBar.setRating(7);
			}else if(channelValuse == 1){//良好
				holder.starState.setText("良好");
				holder.starState.setTextColor(context.getResources().getColor(R.color.green));
				holder.ratingBar.setRating(10);
			}else if(channelValuse == 0){//良好
				holder.starState.setText("良好");
				holder.starState.setTextColor(context.getResources().getColor(R.color.green));
				holder.ratingBar.setRating(12);
			}
		}
		return convertView;
	}
	
	/**
	 * Caches the row's views in the view's tag so recycled rows skip the findViewById lookups.
	 */
	private class GridHolder{
		RatingBar ratingBar;
		TextView channelNum;
		TextView starState;
		ImageView channelImg;
	}
	
	
}
