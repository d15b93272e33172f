/*
 * Adapts a list of ControlDevice entries for the access-control screen's ListView. Each row shows
 * the MAC, the name, a head icon that PhoneMatchUtil picks from the first eight MAC characters and
 * the name, and a remove button. The owning Context must be a RouterAccessControl, because the
 * constructor casts it and each remove click calls that activity's removeList with the row
 * position. setList swaps the backing list without notifying, so callers decide when to refresh.
 * The mode set through setBlackwhitemode and the MAC given at construction together decide which
 * row is marked current.
 */
package com.youku.luyoubao.router;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.youku.assistant.R;
import com.youku.luyoubao.router.activity.RouterAccessControl;
import com.youku.luyoubao.router.model.ControlDevice;
import com.youku.luyoubao.util.PhoneMatchUtil;

import java.util.ArrayList;

public class ControlAdapter extends BaseAdapter{
	private ArrayList<ControlDevice> list;
	private LayoutInflater inflater;
	private Context context;
	private String currentMac;
	private int blackwhitemode;
	private PhoneMatchUtil matchUtil;
	private RouterAccessControl activity;
	/**
	 * Starts with an empty list, so getCount returns 0 until setList is called.
	 */
	public ControlAdapter(Context c,String currentMac){
		this.context = c;
		activity = (RouterAccessControl)context;
		inflater = LayoutInflater.from(context);
		list = new ArrayList<ControlDevice>();
		this.currentMac=currentMac;
		matchUtil = new PhoneMatchUtil(context);
	}
	/**
	 * The mode the screen shows: only mode 1 makes getView mark the current device's row and hide
	 * its remove button.
	 */
	public void setBlackwhitemode(int blackwhitemode){
		this.blackwhitemode=blackwhitemode;
		
	}

	public void setList(ArrayList<ControlDevice> list){
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Caches a row's child views in the convertView tag, so recycled rows skip the findViewById
	 * lookups.
	 */
	public class ViewHolder{
		TextView mac,name;
		ImageView head,remove;
		TextView iscurrent;
		View line;
		View bottomLine;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(null == convertView){
			convertView = inflater.inflate(R.layout.control_list_item, null);
			holder = new ViewHolder();
			holder.mac = (TextView)convertView.findViewById(R.id.device_mac);
			holder.name = (TextView)convertView.findViewById(R.id.device_name);
			holder.head = (ImageView)convertView.findViewById(R.id.head);
			holder.remove = (ImageView)convertView.findViewById(R.id.remove);
			holder.iscurrent = (TextView)convertView.findViewById(R.id.iscurrent);
			holder.line=convertView.findViewById(R.id.line);
			holder.bottomLine=convertView.findViewById(R.id.bottom_line);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		ControlDevice device = list.get(position);
		final String mac = device.getMac();
		String name = device.getName();
		holder.mac.setText("MAC: "+mac);
		holder.name.setText(name);
		int drawableId ;
		// A MAC shorter than eight characters has no prefix to match, so the unknown icon is used;
		// for longer ones, e.g. "AA:BB:CC:DD:EE:FF", the prefix "AA:BB:CC" is matched.
		if (mac.length()<8) {
			holder.head.setImageResource(R.drawable.unknow);
		}else {
			drawableId = matchUtil.getDrawablel(matchUtil.GetPhone(mac.substring(0, 8), name));
			holder.head.setImageResource(drawableId);
		}
		
		// Only the last row shows the bottom line instead of the divider; both are set on every
		// bind because a recycled view keeps its old visibility.
		if (position==list.size()-1) {
			holder.line.setVisibility(View.GONE);
			holder.bottomLine.setVisibility(View.VISIBLE);
		}else {
			holder.line.setVisibility(View.VISIBLE);
			holder.bottomLine.setVisibility(View.GONE);
		}
		
		// The listener is replaced on each bind, so a recycled view removes the position it now
		// shows, not the one it was created for.
		holder.remove.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activity.removeList(position);
			}
		});
		
		// In mode 1 (white list) the device with the current MAC is tagged as current and cannot be
		// removed; in the black list it can.
		if (blackwhitemode == 1 && mac.equals(currentMac)) {
			holder.iscurrent.setVisibility(View.VISIBLE);
			holder.remove.setVisibility(View.GONE);
		}else {
			holder.iscurrent.setVisibility(View.GONE);
			holder.remove.setVisibility(View.VISIBLE);
			
		}
		return convertView;
	}

}
