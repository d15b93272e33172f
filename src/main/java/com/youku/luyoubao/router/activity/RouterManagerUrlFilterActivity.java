/*
 * Shows and edits the router's URL filter. On start it requests "router.get.info" with context
 * "network", and the reply sets the on/off switch and fills the list of filter entries. Toggling
 * the switch sends "router.set.info" with the new urlfilterenable value. Deleting asks for
 * confirmation, keeps the entry in tempObj and sends it as a one-element list with urlfilteroptype
 * 3, removing it locally only on a zero result. Adding passes the current list as a JSON string to
 * RouterManagerUrlFilterAddActivity and appends the returned entry when result code 500 comes
 * back.
 */
package com.youku.luyoubao.router.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.youku.assistant.R;
import com.youku.luyoubao.base.Configs;
import com.youku.luyoubao.base.WindowActivity;
import com.youku.luyoubao.common.Alert;
import com.youku.luyoubao.network.Parameter;
import com.youku.luyoubao.router.RouterUrlFilterListAdapter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RouterManagerUrlFilterActivity extends WindowActivity implements
		RouterUrlFilterListAdapter.DeleteListener {

	private ImageView muUrlfilterSwitch;
	private LinearLayout mUrlfilterLayout;
	private ListView mUrlfilterList;

	private RouterUrlFilterListAdapter urllistAdapter;
	/**
	 * Backs the adapter directly, so every change here must be followed by notifyDataSetChanged;
	 * entries added from the add screen carry domainname and domainref.
	 */
	private ArrayList<JSONObject> datalist = new ArrayList<JSONObject>();
	/**
	 * Read from the router's urlfilterenable. The display treats any nonzero value as on, but the
	 * click handler treats only 1 as on, and it writes back only 0 or 1.
	 */
	private int filterSwitch = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.router_manager_urlfilter);
		backButton = (ImageButton) findViewById(R.id.title_left);
		titleText = (TextView) findViewById(R.id.title_label);
		titleText.setText("网址过滤");

		muUrlfilterSwitch = (ImageView) findViewById(R.id.router_urlfilter_switch);
		mUrlfilterLayout = (LinearLayout) findViewById(R.id.router_urlfilter_layout);
		mUrlfilterList = (ListView) findViewById(R.id.router_urlfilter_list);
		urllistAdapter = new RouterUrlFilterListAdapter(this, datalist);
		mUrlfilterList.setAdapter(urllistAdapter);

		// Both handlers are created on the main thread before init() sends the first request, so
		// replies have a target and run on the UI thread.
		initHandler = new Handler() {
			public void handleMessage(Message msg) {
				initDataHandle(msg.obj);
			}
		};

		setUrlFilterEnableResultHandler = new Handler() {
			public void handleMessage(Message msg) {
				setUrlFilterEnableResult(msg.obj);
			}
		};

		init();
	}

	private Handler initHandler;
	private Handler setUrlFilterEnableResultHandler;

	/**
	 * The progress indicator shown here is hidden in initDataHandle, whatever the reply.
	 */
	private void init() {
		Alert.sendTask(RouterManagerUrlFilterActivity.this);
		netWorkService
				.sendToLYB(Configs.sCurrentDevice, "router.get.info",
						initHandler,
						new Parameter("context", "network"));
	}

	private void initDataHandle(Object obj) {
		Alert.hideProcess();
		if (obj != null) {
			try {
				JSONObject jo = (JSONObject) obj;
				// A missing or nonzero result is ignored without a toast; the switch and list keep
				// their current state.
				if (jo.has("result") && jo.getInt("result") == 0) {
					jo = jo.getJSONObject("data");
					filterSwitch = jo.getInt("urlfilterenable");
					if (filterSwitch == 0) {
						clickSwitch(false);
					} else {
						clickSwitch(true);
					}
					JSONArray urlList = jo.getJSONArray("urlfilterlist");
					// getJSONArray throws when the key is absent, so that case lands in the catch.
					// An empty array leaves datalist as it was instead of clearing it.
					if (urlList != null && urlList.length() > 0) {
						datalist.clear();
						for (int i = 0; i < urlList.length(); i++) {
							JSONObject objs = urlList.getJSONObject(i);
							datalist.add(objs);
						}
						urllistAdapter.notifyDataSetChanged();
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
				showToast("获取信息失败");
			}
		} else {
			showToast("获取信息失败");
		}
	}

	/**
	 * The local flag and view change before the request is sent, and a failure reply only shows a
	 * toast, so the switch is not reverted.
	 */
	public void urlfilterSwitchOnClick(View view) {
		if (filterSwitch == 1) { // on
			filterSwitch = 0;
			clickSwitch(false);
			setUrlFilterEnable(0);
		} else { // off
			clickSwitch(true);
			filterSwitch = 1;
			setUrlFilterEnable(1);
		}
	}

	private JSONObject tempObj;

	// 0 and 1 switch the filter; any other value deletes tempObj from the list
	private void setUrlFilterEnable(int isSwitch) {
		Alert.sendTask(RouterManagerUrlFilterActivity.this);
		if (isSwitch == 0
				|| isSwitch == 1) {
			// Sends the filterSwitch field, not isSwitch; urlfilterSwitchOnClick sets the field
			// first, so both hold the same 0 or 1.
			netWorkService.sendToLYB(Configs.sCurrentDevice,
					"router.set.info", setUrlFilterEnableResultHandler,
					new Parameter("urlfilterenable", "" + filterSwitch));
		} else {
			if (tempObj != null) {
				JSONArray array = new JSONArray();
				array.put(tempObj);
				// Delete request: urlfilteroptype 3 with the single entry, and urlfilterenable
				// sent as 1. The reply goes to the delete handler, not the switch handler.
				netWorkService.sendToLYB(Configs.sCurrentDevice,
						"router.set.info", delete, new Parameter(
								"urlfilterenable", "1"), new Parameter(
								"urlfilteroptype", "3"), new Parameter(
								"urlfilterlist", array));
			}
		}
	}

	/**
	 * Drops tempObj from datalist only when the router returns result 0. Any other outcome leaves
	 * the list unchanged.
	 */
	private Handler delete = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Alert.hideProcess();
			if (msg.obj != null) {

				try {
					JSONObject jo = (JSONObject) msg.obj;
					if (jo.has("result") && jo.getInt("result") == 0) {
						showToast("删除成功");
						if (tempObj != null) {
							datalist.remove(tempObj);
							urllistAdapter.notifyDataSetChanged();
						}
					} else {
						showToast("删除失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showToast("删除失败");
				}
			} else {
				showToast("删除失败");
			}
		}
	};

	/**
	 * Reports the outcome of an on/off change only. The switch and filterSwitch were already
	 * updated and stay as they are on failure.
	 */
	private void setUrlFilterEnableResult(Object obj) {
		Alert.hideProcess();
		if (obj != null) {
			try {
				JSONObject jo = (JSONObject) obj;
				if (jo.has("result") && jo.getInt("result") == 0) {
					showToast("设置成功");
				} else {
					showToast("网址过滤设置失败");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				showToast("网址过滤设置失败");
			}
		} else {
			showToast("网址过滤设置失败");
		}
	}

	/**
	 * Changes only the view: the switch image and whether the list section is shown. It sends
	 * nothing and leaves filterSwitch alone.
	 */
	private void clickSwitch(boolean isOn) {
		if (isOn) { // on
			muUrlfilterSwitch.setImageResource(R.drawable.pic_switchon);
			mUrlfilterLayout.setVisibility(View.VISIBLE);
		} else { // off
			muUrlfilterSwitch.setImageResource(R.drawable.pic_switchoff);
			mUrlfilterLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * The current entries go to the add screen for its duplicate check. No entries are sent as an
	 * empty string, which the add screen turns into an empty JSONArray.
	 */
	public void AddUrlOnClick(View view) {
		Intent intent = new Intent(RouterManagerUrlFilterActivity.this,
				RouterManagerUrlFilterAddActivity.class);
		JSONArray array = new JSONArray();
		for (int i = 0; i < datalist.size(); i++) {
			JSONObject obj = datalist.get(i);
			array.put(obj);
		}
		intent.putExtra("list", array.length() > 0 ? array.toString() : "");
		startActivityForResult(intent, 200);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 500 is the code the add screen sets only after the router accepted the entry, so the
		// entry is added locally here and not sent again.
		if (requestCode == 200 && resultCode == 500) {
			JSONObject obj = new JSONObject();
			try {
				obj.put("domainname", data.getStringExtra("domainname"));
				// The add screen returns the raw reference text, so it is encoded here the same
				// way it was encoded for the router; for example "a b" becomes "a+b".
				obj.put("domainref",
						URLEncoder
								.encode(data.getStringExtra("domainref"),
										"utf-8"));
				datalist.add(obj);
				urllistAdapter.notifyDataSetChanged();
				// Scrolls to the new entry, which was appended as the last row.
				mUrlfilterList.setSelection(datalist.size() - 1);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void OnDelete(final JSONObject obj) {
		Alert.show(RouterManagerUrlFilterActivity.this, "确定删除", "确定删除该网址吗？",
				"取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}, "确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						tempObj = obj;
						setUrlFilterEnable(-1);
					}
				});
	}

}
