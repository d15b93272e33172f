/*
 * Edits the router's Wi-Fi access control: no control, whitelist only, or blacklist. onCreate
 * builds the views and sends "router.get.info" with context "devices"; handlerRouterDevice parses
 * the reply into blackwhitemode, whiteList and blackList, puts this phone's entry first and
 * refreshes the list. The mode picker and the add menu report their choices through
 * seletedhandler. The add menu opens device-picking screens whose results are merged by MAC in
 * onActivityResult. The save button sends "router.set.info" with the mode and, for modes 1 and 2,
 * the matching list, and handler shows a success or failure toast.
 */
package com.youku.luyoubao.router.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.youku.assistant.R;
import com.youku.luyoubao.base.Configs;
import com.youku.luyoubao.base.WindowActivity;
import com.youku.luyoubao.common.Alert;
import com.youku.luyoubao.network.NetUtil;
import com.youku.luyoubao.network.NetWorkService;
import com.youku.luyoubao.network.Parameter;
import com.youku.luyoubao.router.ControlAdapter;
import com.youku.luyoubao.router.model.ControlDevice;
import com.youku.luyoubao.view.BottomNoSelectView;
import com.youku.luyoubao.view.BottomView;
import com.youku.luyoubao.view.ControlListView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RouterAccessControl extends WindowActivity implements
		View.OnClickListener {
	/**
	 * seletedhandler treats a message whose arg1 equals this value as an add-menu choice and any
	 * other arg1 as a mode choice.
	 */
	public static final int BOTTOM_SELECT = 18;
	private TextView title;
	private LinearLayout controlLayout;
	private Button BtnSave;
	private TextView controlArrowText;
	private RelativeLayout typeLayout; // 控制方式
	private RelativeLayout AddLayout; // ADD
	private TextView controlType;
	private TextView controlAdd;
	private BottomView bttonView;
	private BottomNoSelectView bttomNoselectView;
	private ControlAdapter adapter;
	private ScrollView scrollView;
	private ControlListView listView;
	/**
	 * Mode values used throughout: 0 no control, 1 whitelist, 2 blacklist. They are set from the
	 * server reply or from the picker index minus one.
	 */
	private int blackwhitemode; // 0：不控制
	private ArrayList<ControlDevice> whiteList = new ArrayList<ControlDevice>();
	private ArrayList<ControlDevice> blackList = new ArrayList<ControlDevice>();
	/**
	 * Entries follow mode order 0..2, and seletedhandler maps the reported index to index minus
	 * one.
	 */
	private String[] timeMakeMoneyItem = { "不控制",
			"白名单（只允许白名单中的设备接入Wi-Fi）", "黑名单（不允许黑名单中的设备接入Wi-Fi）" };
	/**
	 * seletedhandler reacts only to indices 1 and 3, which open the connected-device picker and
	 * the manual-add screen.
	 */
	private String[] ModeItems = { "从已连接设备中选择", "", "手动添加" };
	/**
	 * This phone's MAC as read at start. It may be null, and it is used to pin the phone's own
	 * entry at the top of the lists.
	 */
	private String curenrMac ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.router_control);
		initView();
		getNetworkInfo();
	}

	private void initView() {
		// 获取当前设备mac地址
		curenrMac = NetUtil.getLocalMacAddress(this);
		bttonView = new BottomView();
		bttomNoselectView =new BottomNoSelectView();
		title = (TextView) findViewById(R.id.title_label);
		title.setText(getResources().getString(R.string.access_control_title));
		controlLayout = (LinearLayout) findViewById(R.id.control_layout);
		controlType = (TextView) findViewById(R.id.white_black);
		controlAdd = (TextView) findViewById(R.id.control_describle);
		controlArrowText = (TextView) findViewById(R.id.mode_arrows_text);
		typeLayout = (RelativeLayout) findViewById(R.id.control_type);
		AddLayout = (RelativeLayout) findViewById(R.id.add_type);
		BtnSave = (Button) findViewById(R.id.save_btn);
		typeLayout.setOnClickListener(this);
		AddLayout.setOnClickListener(this);
		BtnSave.setOnClickListener(this);
		
		listView = (ControlListView) findViewById(R.id.control_list);
		// The adapter gets "" instead of null when no MAC could be read.
		adapter = new ControlAdapter(this,curenrMac==null?"":curenrMac);
		listView.setAdapter(adapter);
	}
	/**
	 * @param obj
	 * @throws JSONException
	 * @throws UnsupportedEncodingException
	 */
	private void analysisData(JSONObject obj) throws JSONException,
			UnsupportedEncodingException {
		// Entries are appended to the existing field lists, which this method never clears. The
		// local arrays shadow the fields, hence the explicit "this.", and names are URL-decoded as
		// UTF-8.
		if (obj != null) {
			blackwhitemode = obj.getInt("blackwhitemode");
			JSONArray whiteList = obj.getJSONArray("whitelist");
			JSONArray blackList = obj.getJSONArray("blacklist");
			if ((whiteList != null && whiteList.length() > 0)) {
				for (int i = 0; i < whiteList.length(); i++) {
					 JSONObject whiteObj = whiteList.getJSONObject(i);
					 ControlDevice controlDevice = new ControlDevice();
					 controlDevice.setMac(whiteObj.getString("mac")); 
					 controlDevice.setName(URLDecoder.decode(whiteObj.getString("name"), "utf-8")); 
					 this.whiteList.add(controlDevice); }
			}
			if (blackList != null && blackList.length() > 0) {
				for (int i = 0; i < blackList.length(); i++) {
					 JSONObject blackeObj = blackList.getJSONObject(i);
					 ControlDevice controlDevice = new ControlDevice();
					 controlDevice.setMac(blackeObj.getString("mac")); 
					 controlDevice.setName(URLDecoder.decode(blackeObj.getString("name"), "utf-8"));
					this.blackList.add(controlDevice); }
			}
		}
	}

	private void refreshView() {
		// Mode 0 hides the list section. Modes 1 and 2 show it, relabel the texts and hand over
		// the matching list after dataOrder has moved this phone's entry to the front.
		if (blackwhitemode == 0) {
			controlArrowText.setText("不控制");
			controlLayout.setVisibility(View.GONE);
		} else {
			controlLayout.setVisibility(View.VISIBLE);
			adapter.setBlackwhitemode(blackwhitemode);
			if (blackwhitemode == 1) {
				controlArrowText.setText("白名单");
				controlAdd.setText("添加设备至白名单");
				controlType.setText("白名单");
				dataOrder();
				adapter.setList(whiteList);
			} else {
				controlArrowText.setText("黑名单");
				controlAdd.setText("添加设备至黑名单");
				controlType.setText("黑名单");
				dataOrder();
				adapter.setList(blackList);
			}
			adapter.notifyDataSetChanged();
		}
	}

	Handler handlerRouterDevice = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Alert.hideProcess();
			if (msg.what == 0) {
				// msg.obj is cast straight to JSONObject. result starts at 1, so a reply without a
				// readable "result" is treated as failure and nothing is shown.
				JSONObject jsonBody = (JSONObject) msg.obj;
				int result = 1;
				try {
					result = jsonBody.getInt("result");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (result == 0) {
					try {
						JSONObject object = jsonBody.getJSONObject("data");
						analysisData(object);
						// refreshView calls dataOrder again for modes 1 and 2; by then the phone's
						// entry is already at index 0, so the second pass leaves the order
						// unchanged.
						dataOrder();
						refreshView();
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

				}
			}
		}
	};

	/**
	 * Removes the entry at position from the list of the current mode; in mode 0 nothing is
	 * removed but the adapter is still notified.
	 */
	public void removeList(int position) {
		if (blackwhitemode == 1) {
			whiteList.remove(position);
		} else if (blackwhitemode == 2) {
			blackList.remove(position);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * The progress dialog opened here is closed by handlerRouterDevice whatever the reply.
	 */
	private void getNetworkInfo() {
		NetWorkService.getInstance().sendToLYB(Configs.sCurrentDevice,
				"router.get.info", handlerRouterDevice,
				new Parameter[] { new Parameter("context", "devices") });
		Alert.sendTask(this, "数据获取中...");
	}

	private void setNetWorkInfo() throws JSONException {
		// Mode 0 and mode 2 send at once behind a progress dialog. Mode 1 first asks for
		// confirmation, and saveWhiteControl opens its own dialog only after the user confirms.
		if (blackwhitemode == 0) {
			Alert.sendTask(this);
			saveNotControl();
		} else if (blackwhitemode == 1) {
			Alert.show(this, "白名单控制方式",
					"只允许白名单中的设备接入Wi-Fi", "取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}, "确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								saveWhiteControl();
								dialog.dismiss();
							} catch (JSONException e) {
								e.printStackTrace();
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}
					});
		} else if (blackwhitemode == 2) {
			Alert.sendTask(this);
			
			try {
				saveBlackControl();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shared reply handler for all three save requests: it closes the progress dialog, then shows
	 * a success toast for what 0 and a failure toast otherwise.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Alert.hideProcess();
			if (msg.what == 0) {
				showToast("设置成功");
			} else {
				showToast("设置异常");
			}
		}
	};

	/**
	 * 保存不控制
	 */
	private void saveNotControl() {
		NetWorkService.getInstance().sendToLYB(Configs.sCurrentDevice,
				"router.set.info", handler,
				new Parameter("blackwhitemode", "0"));
	}

	/**
	 * 保存白名单
	 * 
	 * @throws JSONException
	 * @throws UnsupportedEncodingException
	 */
	private void saveWhiteControl() throws JSONException,
			UnsupportedEncodingException {
		Alert.sendTask(this);
		// Each device becomes {mac, name} with the name URL-encoded as UTF-8, mirroring the
		// decoding in analysisData. An empty list sends an empty array, and the list includes the
		// phone's entry that dataOrder may have inserted.
		JSONArray array = new JSONArray();
		int size = whiteList.size();
		if (size > 0) {
			ControlDevice device;
			JSONObject objdevice;
			for (int i = 0; i < size; i++) {
				device = whiteList.get(i);
				objdevice = new JSONObject();
				objdevice.put("mac", device.getMac());
				objdevice.put("name",
						URLEncoder.encode(device.getName(), "utf-8"));
				array.put(objdevice);
			}
		}
		NetWorkService.getInstance().sendToLYB(Configs.sCurrentDevice,
				"router.set.info", handler,
				new Parameter("whitedevlist", array),
				new Parameter("blackwhitemode", "1"));
	}

	/**
	 * 保存黑名单
	 * 
	 * @throws JSONException
	 * @throws UnsupportedEncodingException
	 */
	private void saveBlackControl() throws JSONException,
			UnsupportedEncodingException {
		// Builds the same shape as the whitelist payload but opens no dialog, because
		// setNetWorkInfo already shows one before calling this.
		JSONArray array = new JSONArray();
		int size = blackList.size();
		if (size > 0) {
			ControlDevice device;
			JSONObject objdevice;
			for (int i = 0; i < size; i++) {
				device = blackList.get(i);
				objdevice = new JSONObject();
				objdevice.put("mac", device.getMac());
				objdevice.put("name",
						URLEncoder.encode(device.getName(), "utf-8"));
				array.put(objdevice);
			}
		}
		NetWorkService.getInstance().sendToLYB(Configs.sCurrentDevice,
				"router.set.info", handler,
				new Parameter("blackdevlist", array),
				new Parameter("blackwhitemode", "2"));
	}

	/**
	 * 数据排序
	 */
	private void dataOrder() {
		// In whitelist mode the phone's own entry must be present and first. An empty list gets a
		// new entry built from curenrMac and Build.MODEL; otherwise a matching entry is moved to
		// the front, or one is inserted if none matches. For example [A, Me, B] becomes [Me, A,
		// B]. Blacklist mode only moves a match to the front and never adds one.
		if (blackwhitemode == 1) {
			if (whiteList.size() < 1) {
				ControlDevice controlDevice =new ControlDevice();
				controlDevice.setMac(curenrMac);
				controlDevice.setName(Build.MODEL);
				whiteList.add(0, controlDevice);
			} else {
				ArrayList<ControlDevice> temp = new ArrayList<ControlDevice>();
				temp.addAll(whiteList);
				boolean isMydevice = false;
				ControlDevice device;
				for (int i = 0; i < whiteList.size(); i++) {
					device = whiteList.get(i);
					// Null-aware comparison: when the phone's MAC is null, an entry whose MAC is
					// also null counts as a match.
					if (curenrMac == null ? device.getMac() == null : curenrMac.equals(device.getMac()))
					{
						isMydevice = true;
						whiteList.remove(i);
						whiteList.add(0, device);
					}
				}
				if (!isMydevice)
				{
					ControlDevice controlDevice =new ControlDevice();
					controlDevice.setMac(curenrMac);
					controlDevice.setName(Build.MODEL);
					whiteList.add(0, controlDevice);
				}
			}
		} else if (blackwhitemode == 2) {
			ArrayList<ControlDevice> temp = new ArrayList<ControlDevice>();
			temp.addAll(blackList);
			ControlDevice device;
			for (int i = 0; i < blackList.size(); i++) {
				device = blackList.get(i);
				if (device.getMac().equals(curenrMac))
				{
					blackList.remove(i);
					blackList.add(0, device);
				}
			}
		}
	}

	Handler seletedhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// arg1 tells which menu reported the choice, and what carries the chosen index.
			int seleteMode = msg.arg1;
			int selectIndex = msg.what;
			if (seleteMode == BOTTOM_SELECT) {
				if (selectIndex == 1) {
					// Both screens use request code 200; onActivityResult tells them apart by
					// result code, 500 for a list and 400 for a single device.
					startActivityForResult(new Intent(
							RouterAccessControl.this, SelectConnectDevice.class),
							200);
				} else if (selectIndex == 3) {
					startActivityForResult(new Intent(
							RouterAccessControl.this, ManualAddControl.class),
							200);
				}
			} else {
				// For example, choosing the whitelist entry at index 2 gives mode 1. The change
				// stays local until the save button is pressed.
				blackwhitemode = selectIndex - 1;
				refreshView();
			}
		}
	};

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.save_btn:
			try {
				setNetWorkInfo();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case R.id.control_type:
			bttonView.showBottomView(v, timeMakeMoneyItem, blackwhitemode,
					seletedhandler, null, "-1");
			break;
		case R.id.add_type:
			bttomNoselectView.showBottomView(v, ModeItems,
					seletedhandler);
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result 500 carries a device list in "data". Entries whose MAC is already in the current
		// list are dropped and the rest are appended. i-- keeps the index on the element that
		// moved into the removed slot; for example, picking [X, Y] when Y is already listed
		// appends only X.
		if (resultCode == 500 && requestCode == 200) {
			ArrayList<ControlDevice> result = (ArrayList<ControlDevice>) data
					.getSerializableExtra("data");
			if (blackwhitemode == 1) {
				ControlDevice devicetemp1;
				ControlDevice devicetemp2;
				for (int i = 0; i < result.size(); i++) {
					devicetemp1 = result.get(i);
					for (int j = 0; j < whiteList.size(); j++) {
						devicetemp2 = whiteList.get(j);
						if (devicetemp1.getMac().equals(devicetemp2.getMac())) {
							result.remove(i);
							i--;
							break;
						}
					}
				}
				if (result.size() > 0)
					whiteList.addAll(result);
			} else if (blackwhitemode == 2) {
				ControlDevice devicetemp1;
				ControlDevice devicetemp2;
				for (int i = 0; i < result.size(); i++) {
					devicetemp1 = result.get(i);
					for (int j = 0; j < blackList.size(); j++) {
						devicetemp2 = blackList.get(j);
						if (devicetemp1.getMac().equals(devicetemp2.getMac())) {
							result.remove(i);
							i--;
							break;
						}
					}
				}
				if (result.size() > 0)
					blackList.addAll(result);
			}
			adapter.notifyDataSetChanged();

		} else if (resultCode == 400 && requestCode == 200) {
			ControlDevice devicetemp = (ControlDevice) data
					.getSerializableExtra("data");
			ControlDevice devicetemp2;
			if (blackwhitemode == 1) {
				for (int j = 0; j < whiteList.size(); j++) {
					devicetemp2 = whiteList.get(j);
					if (devicetemp.getMac().equals(devicetemp2.getMac())) {
						whiteList.remove(j);
					}
				}
				whiteList.add(devicetemp);
			} else if (blackwhitemode == 2) {
				for (int j = 0; j < blackList.size(); j++) {
					devicetemp2 = blackList.get(j);
					if (devicetemp.getMac().equals(devicetemp2.getMac())) {
						blackList.remove(j);
					}
				}
				blackList.add(devicetemp);
			}
			adapter.notifyDataSetChanged();
		}
	}
}
