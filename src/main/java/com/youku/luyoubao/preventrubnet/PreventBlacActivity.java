/*
 * Shows the router's blacklist for the device passed in the intent and lets the user prune and
 * resubmit it. onCreate reads the device, builds the RecyclerView, then sends a router.get.info
 * request. The reply reaches handlerRouterDevice, which parses the blacklist array into the shared
 * blackList field and switches between the list layout and the empty layout. Row delete buttons
 * only remove entries locally; saveBlack sends the whole remaining list with router.set.info, and
 * handler reports the outcome.
 */
package com.youku.luyoubao.preventrubnet;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youku.assistant.R;
import com.youku.luyoubao.base.WindowActivity;
import com.youku.luyoubao.common.Alert;
import com.youku.luyoubao.model.Device;
import com.youku.luyoubao.network.NetWorkService;
import com.youku.luyoubao.network.Parameter;
import com.youku.luyoubao.router.model.ControlDevice;
import com.youku.luyoubao.util.PhoneMatchUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreventBlacActivity extends WindowActivity{

	private TextView title;
	private PhoneMatchUtil matchUtil;
	private Device device;
	private LinearLayoutManager linearLayoutManager;
	private RecyclerView recycleView;
	private MyAdapter listAdapter;
	/**
	 * Single source of rows for the adapter: analysisData fills it, MyAdapter.remove shrinks it,
	 * and saveBlack serialises it.
	 */
	private ArrayList<ControlDevice>  blackList=new ArrayList<ControlDevice>();
	private RelativeLayout hasDeviceLayout;//有黑名单时显示
	private LinearLayout NotDeviceLayout;//没有黑名单时显示
	
	
	
	/**
	 * The order matters: the device must be read before the request that targets it, and the views
	 * must exist before the reply handler changes their visibility.
	 */
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prevent_black);
		getIntentData();
		initView();
		getNetworkInfo();
	}
	
	void initView(){
		matchUtil=new PhoneMatchUtil(PreventBlacActivity.this);
		title=(TextView) findViewById(R.id.title_label);
		title.setText("黑名单");
		hasDeviceLayout = (RelativeLayout) findViewById(R.id.has_device);
		NotDeviceLayout = (LinearLayout) findViewById(R.id.not_device);
		recycleView = (RecyclerView) findViewById(R.id.my_recycler_view);
		linearLayoutManager = new LinearLayoutManager(PreventBlacActivity.this);
		recycleView.setLayoutManager(linearLayoutManager);
		recycleView.setItemAnimator(new DefaultItemAnimator());
		listAdapter=new MyAdapter();
		recycleView.setAdapter(listAdapter);
	}
	
	void getIntentData(){
		Intent intent=getIntent();
		// Null if the launching intent carried no "device" extra; both router requests are sent
		// with whatever this field holds.
		this.device=(Device) intent.getSerializableExtra("device");
	}
	
	@Override
	public void backBtnClickHandle(View v) {
		finish();
	}

	class MyViewHolder extends RecyclerView.ViewHolder {
		public ImageView head, delete;
		public TextView deviceName, deviceMac;
		public View line;

		public MyViewHolder(View itemView) {
			super(itemView);
			head = (ImageView) itemView.findViewById(R.id.head);
			deviceName = (TextView) itemView.findViewById(R.id.device_name);
			deviceMac = (TextView) itemView.findViewById(R.id.device_mac);
			delete = (ImageView) itemView.findViewById(R.id.remove);
			line = itemView.findViewById(R.id.line);
		}

	}

	/**
	 * Positions index straight into the blackList field, so every change to that list must be
	 * followed by a notify call on this adapter.
	 */
	class MyAdapter extends RecyclerView.Adapter<MyViewHolder> {

		@Override
		public int getItemCount() {
			return blackList.size();
		}

		@Override
		public void onBindViewHolder(MyViewHolder viewHolder, int position) {
			final ControlDevice controlDevice=blackList.get(position);
			String mac = controlDevice.getMac();
			String name = controlDevice.getName();
			viewHolder.deviceMac.setText("MAC: " + mac);
			viewHolder.deviceName.setText(name);
			// The first eight characters of a colon-separated MAC are its vendor prefix, e.g.
			// "AA:BB:CC:DD:EE:FF" gives "AA:BB:CC", which is matched together with the name to
			// pick an icon; shorter MACs get the unknown icon instead of throwing on substring.
			if (mac.length() < 8) {
				viewHolder.head.setImageResource(R.drawable.unknow);
			} else {
				int drawable=matchUtil.getDrawablel(matchUtil.GetPhone(mac.substring(0, 8),name));
				viewHolder.head.setImageResource(drawable);
			}
			// Hides the divider under the last row only.
			if (position==blackList.size()-1) {
				viewHolder.line.setVisibility(View.GONE);
			} else {
				viewHolder.line.setVisibility(View.VISIBLE);
			}
			// The listener captures the device object rather than the position, so it still
			// removes the right entry after rows above it were deleted.
			viewHolder.delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					remove(controlDevice);
				}
			});
		}

		@Override
		public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
			View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.prevent_black_item, viewGroup,false);
			MyViewHolder vh = new MyViewHolder(view);
			return vh;
		}
		
		/**
		 * A device that is no longer in the list yields -1 from indexOf and nothing happens; the
		 * removal stays local until saveBlack submits the list.
		 */
		public void remove(ControlDevice controlDevice){
			int index=blackList.indexOf(controlDevice);
			if (index<0) {
				return;
			}
			blackList.remove(index);
			listAdapter.notifyItemRemoved(index);
		}

	}
	/**
	 * A what of 0 with result 0 means the save succeeded; anything else means it failed. The
	 * progress dialog is hidden in both cases.
	 */
	Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			Alert.hideProcess();
			// optInt falls back to 1, so a reply without a result key counts as a failure; the
			// cast runs only when what is 0.
			if (msg.what==0 && ((JSONObject) msg.obj).optInt("result", 1) == 0) {
				showToast("设置成功");
			}else {
				showToast("设置异常");
			}
		};
	};
	
	Handler handlerRouterDevice = new Handler() {
		public void handleMessage(Message msg) {
			Alert.hideProcess();
			if (msg.what == 0) {
				// Starts at 1 so that a reply whose result cannot be read takes the empty-layout
				// branch.
				int result = 1;
				JSONObject jsonBody = (JSONObject) msg.obj;
				try {
					result = jsonBody.getInt("result");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (result == 0) {
					try {
						JSONObject object = jsonBody.getJSONObject("data");
						// analysisData appends to blackList, so the adapter is notified only after
						// parsing finishes; if parsing throws, the layouts keep their current
						// visibility.
						analysisData(object);
						listAdapter.notifyDataSetChanged();
						if (blackList.size() > 0) {
							hasDeviceLayout.setVisibility(View.VISIBLE);
							NotDeviceLayout.setVisibility(View.GONE);
						} else {
							hasDeviceLayout.setVisibility(View.GONE);
							NotDeviceLayout.setVisibility(View.VISIBLE);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				} else {
					hasDeviceLayout.setVisibility(View.GONE);
					NotDeviceLayout.setVisibility(View.VISIBLE);
				}
			} else {
				hasDeviceLayout.setVisibility(View.GONE);
				NotDeviceLayout.setVisibility(View.VISIBLE);
			}
		};
	};

	/**
	 * 
	 * @Title: getNetworkInfo
	 * @Description: 得到网络数据
	 * @return void
	 */
	private void getNetworkInfo() {
		// The reply arrives on handlerRouterDevice, which also hides the progress dialog shown on
		// the next line.
		NetWorkService.getInstance().sendToLYB(device, "router.get.info",handlerRouterDevice,new Parameter("context","devices"));
		Alert.sendTask(this, "数据获取中...");
	}
	
	/**
	 * The local array shadows the field, hence this.blackList for appending. Names arrive
	 * URL-encoded and are decoded as UTF-8, and saveBlack re-encodes them the same way. A missing
	 * "blacklist" key makes getJSONArray throw, and the reply handler catches that.
	 */
	private void analysisData(JSONObject object) throws JSONException, UnsupportedEncodingException {
		if (object != null) {
			JSONArray blackList = object.getJSONArray("blacklist");
			if (blackList != null && blackList.length() > 0) {
				for (int i = 0; i < blackList.length(); i++) {
					JSONObject blackeObj=blackList.getJSONObject(i);
					ControlDevice controlDevice=new ControlDevice();
					controlDevice.setMac(blackeObj.getString("mac"));
					controlDevice.setName(URLDecoder.decode(blackeObj.getString("name"), "utf-8"));
					this.blackList.add(controlDevice);
				}
			}
		}
	}
	
	/**
	 * Serialises every remaining entry as {mac, name}, with the name URL-encoded as UTF-8 (a space
	 * becomes "+"). An empty list is sent as an empty array. If a field fails to encode, it is
	 * left out of its object, but the object is still added.
	 */
	public void saveBlack(View view){
		JSONArray array=new JSONArray();
		int size=blackList.size();
		if (size>0) {
			for (int i = 0; i < size; i++) {
				ControlDevice device=blackList.get(i);
				JSONObject objdevice=new JSONObject();
				try {
					objdevice.put("mac", device.getMac());
					objdevice.put("name", URLEncoder.encode(device.getName(), "utf-8"));
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				array.put(objdevice);
			}
		}
		// handler hides this progress dialog when the router replies.
		Alert.sendTask(PreventBlacActivity.this, "正在提交.....");
		NetWorkService.getInstance().sendToLYB(device, "router.set.info", handler, new Parameter("blackdevlist",array),new Parameter("blackwhitemode","2"));
	}
}
