/*
 * Lets the user view and edit a router's Wi-Fi settings for the 2.4G band, an optional 5G band,
 * guest mode and signal-strength mode. onCreate builds the views and sends "router.get.info" with
 * context "network". handlerNetworkInfo copies the reply through RouterNetworkInfo into the
 * m-fields, and refreshView paints the screen from them. Each on/off switch keeps its state as a
 * "true"/"false" String tag; onClick flips these tags and comitToLYB reads them, so the tags, not
 * the loaded fields, decide what is saved. Saving checks the enabled bands, builds two JSON
 * objects, asks for confirmation and sends "router.set.info", and handler then reports the result.
 */
package com.youku.luyoubao.router.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.youku.assistant.R;
import com.youku.luyoubao.base.BaseActivity;
import com.youku.luyoubao.base.Configs;
import com.youku.luyoubao.common.Alert;
import com.youku.luyoubao.model.YoukuRouter;
import com.youku.luyoubao.network.NetWorkService;
import com.youku.luyoubao.network.Parameter;
import com.youku.luyoubao.router.bean.RouterNetworkInfo;
import com.youku.luyoubao.wifianalyze.ChannelListView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that is its own click listener, so one onClick switch handles every switch, channel
 * row, signal row and the save button.
 */
public class WifiSetting extends BaseActivity  implements View.OnClickListener {
	/** 2.4g switch */
	private ImageView switchWifi,switchHide;
	
	/** 5g switch */
	private ImageView switchWifi_5g, switchHide_5g;
	
	/** wifi ssid name */
	private EditText WifiName, WifiPwd;
	
	/** channel */
	private TextView WifiChanel,WifiChanel_5g;
	
	/**
	 * WifiRssi shows the label of the signal mode set by initRSSI; WifiGuest shows the guest-mode
	 * description.
	 */
	private TextView WifiRssi, WifiGuest;
	private TextView describle_5g;
	
	/** 2.4g bound */
	private View layoutToSwitchOn;
	
	/** 5g bound */
	private RelativeLayout layout5G;
	/**
	 * Holds the 5G name, password, channel and hide controls, and is shown only while the 5G
	 * switch tag is "true".
	 */
	private View layoutToSwitchOn5G;
	
	/**
	 * Shake animation built once in initView and replayed on any field that wifiNameisLegal
	 * rejects.
	 */
	private Animation animation;
	
	private ImageView switchGuest;
	private RelativeLayout intoRssi;
	/**
	 * _24gOr5gSwitchClose is shown when both band switches are off, and _24gOr5gSwitchOpen is
	 * shown otherwise.
	 */
	private TextView _24gOr5gSwitchClose;
	private LinearLayout _24gOr5gSwitchOpen;
	private EditText WifiName_5g, WifiPwd_5g;

	/*
	 * wifi base data
	 */
	private RouterNetworkInfo mNetworkInfo;
	
	/**
	 * Payloads rebuilt by each comitToLYB call and read later by setListener once the user
	 * confirms the dialog.
	 */
	private JSONObject joValue,joValue5g;
	/**
	 * Values as loaded from the router, mostly "true"/"false" strings; the band-on checks in
	 * refreshView and onClick compare against them.
	 */
	private String mWifiStatus = "", mWifiName = "", mWifiPwd = "",
			mWifiHidden = "";

	private String mWifiGuestStatus = "";

	private String mWifiStatus5g = "", mWifiName5g = "", mWifiPwd5g = "",
			mWifiHidden5g = "";

	/**
	 * Starts as "false", so until the router reply or SignalActivity sets it, saving sends only
	 * wifi_txpwr.
	 */
	private String txptimingenable = "false";
	private String txpfullmode;
	private String txptimemode;
	private String txptime;
	/**
	 * Signal mode as a decimal string that initRSSI parses: 0, 1 and 2 each map to a label.
	 */
	private String WifiRssiValue;

	/**
	 * Channel numbers for each band, where 0 means automatic and is shown as "自动".
	 */
	private int channelValuse;
	private int channelValuse5G;
	private Button saveBtn;

	/**
	 * Request code for SignalActivity, checked in onActivityResult together with result code 500.
	 */
	private static final int REQUEST_CODE = 200;
	
	/**
	 * 2.4G choices: index 0 is the automatic entry, then channels 1 to 13.
	 */
	String[] channels = new String[] { "自动", "1", "2", "3", "4", "5", "6",
			"7", "8", "9", "10", "11", "12", "13" };
	
	/**
	 * Besides the automatic entry, one item is a text note placed between 165 and 36 rather than a
	 * channel number.
	 */
	String[] channels5g = new String[] { "自动", "149", "153", "157", "161",
			"165", "以下信道可能造成部分老机型无法连接", "36", "40", "44", "48", "52",
			"56", "60", "64" };
	
	/**
	 * "0" means the router has no 5G band; any other value shows and enables the 5G section.
	 */
	private String isSupport5g = "0";

	/**
	 * Dialog body text, overwritten by comitToLYB before each confirmation dialog.
	 */
	private String toastStr = "确定修改WiFi设置吗？修改后，将会重启WiFi，10秒后网络才能恢复正常，您可能需要重新连接手机WiFi。";
	
	
	/**
	 * Handles the "router.get.info" reply. Only what == 0 is read, and status starts at 1, so a
	 * reply missing "result" leaves the screen unchanged.
	 */
	private Handler handlerNetworkInfo = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Called first on every path, matching the Alert.sendTask call made in getNetworkInfo.
			Alert.hideProcess();
			if (msg.what == 0) {
				JSONObject obj = (JSONObject) msg.obj;
				int status = 1;
				try {
					status = obj.getInt("result");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				if (status == 0) {
					try {
						JSONObject data = obj.getJSONObject("data");
						// jsonInit must run before the getters below, which read what it parsed.
						mNetworkInfo.jsonInit(data);
						mWifiStatus = mNetworkInfo.getEnable();
						mWifiName = mNetworkInfo.getWifiName();
						mWifiPwd = mNetworkInfo.getWifiPwd();
						mWifiHidden = mNetworkInfo.getWifiHidden();
						channelValuse = mNetworkInfo.getChannal();
						mWifiGuestStatus = mNetworkInfo.getGuestMode();
						WifiRssiValue = mNetworkInfo.getStrengthMode();
						txptimingenable = mNetworkInfo.getTxptimingenable();
						txpfullmode = mNetworkInfo.getTxpfullmode();
						txptimemode = mNetworkInfo.getTxptimemode();
						txptime = mNetworkInfo.getTxptime();

						isSupport5g = mNetworkInfo.getHave5G();
						mWifiStatus5g = mNetworkInfo.getEnable5g();
						mWifiName5g = mNetworkInfo.getWifiName5g();
						mWifiPwd5g = mNetworkInfo.getWifiPwd5g();
						mWifiHidden5g = mNetworkInfo.getWifiHidden5g();
						channelValuse5G = mNetworkInfo.getChannal5g();
						// Runs last because it reads every field copied above.
						refreshView();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};
	
	/**
	 * initView must run before getNetworkInfo, because the reply handler writes into the views it
	 * looks up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_setting);
		initView();
		getNetworkInfo();
	}

	/**
	 * Looks up the shared views and sets click listeners, then delegates the band-specific views
	 * to initView24G and initView5G.
	 */
	void initView() {
		mNetworkInfo = new RouterNetworkInfo();
		((TextView) findViewById(R.id.title_label)).setText("Wi-Fi设置");
		_24gOr5gSwitchOpen = (LinearLayout) findViewById(R.id._24or5gopen);
		_24gOr5gSwitchClose = (TextView) findViewById(R.id._24or5gclose);

		switchGuest = (ImageView) findViewById(R.id.guest_switch_btn);
		switchGuest.setOnClickListener(this);
		WifiRssi = (TextView) findViewById(R.id.wifi_rssi);
		WifiGuest = (TextView) findViewById(R.id.guest_text);

		intoRssi = (RelativeLayout) findViewById(R.id.torssid);
		intoRssi.setOnClickListener(this);
		// Three shake cycles; see shakeAnimation.
		animation = shakeAnimation(3);

		saveBtn = (Button) findViewById(R.id.save_btn);
		saveBtn.setOnClickListener(this);
		
		initView24G();
		initView5G();
	}

	/**
	 * Controls are looked up inside layoutToSwitchOn because the 5G layout reuses the same ids,
	 * and a plain findViewById would return the first match.
	 */
	void initView24G() {
		layoutToSwitchOn = (LinearLayout) findViewById(R.id.switch_on_layout_24g);
		switchWifi = (ImageView) findViewById(R.id.wifi_switch_btn);
		switchWifi.setOnClickListener(this);
		
		
		WifiName = (EditText) layoutToSwitchOn.findViewById(R.id.wifi_name);
		WifiPwd = (EditText) layoutToSwitchOn.findViewById(R.id.wifi_pwd);

		WifiChanel = (TextView) layoutToSwitchOn.findViewById(R.id.wifi_chanell);
		WifiChanel.setOnClickListener(this);
		
		switchHide = (ImageView) layoutToSwitchOn
				.findViewById(R.id.hide_switch_btn);
		switchHide.setOnClickListener(this);
		
	}
	
	/**
	 * Like initView24G, but scoped to layoutToSwitchOn5G so the shared ids resolve to the 5G
	 * copies.
	 */
	void initView5G() {
		layout5G = (RelativeLayout) findViewById(R.id.layout_5g);
		layoutToSwitchOn5G = (LinearLayout) findViewById(R.id.new_layout_5g);
		
		switchWifi_5g = (ImageView) findViewById(R.id.wifi_switch_btn_5g);
		switchWifi_5g.setOnClickListener(this);
		
		describle_5g = (TextView) findViewById(R.id.describle_5g);
		
		WifiName_5g = (EditText) layoutToSwitchOn5G
				.findViewById(R.id.wifi_name);
		WifiPwd_5g = (EditText) layoutToSwitchOn5G.findViewById(R.id.wifi_pwd);
		WifiChanel_5g = (TextView) layoutToSwitchOn5G
				.findViewById(R.id.wifi_chanell);
		WifiChanel_5g.setOnClickListener(this);
		
		switchHide_5g = (ImageView) layoutToSwitchOn5G
				.findViewById(R.id.hide_switch_btn);
		switchHide_5g.setOnClickListener(this);
	}
	
	/**
	 * Band refreshes run first because they set the switch tags that isVisibleRssid reads at the
	 * end.
	 */
	void refreshView() {
		refreshViewFor24g();
		refreshViewFor5g();

		// With both bands off, the settings area is hidden and the signal row stops taking clicks;
		// a null 5G status falls through to the open branch.
		if (!mWifiStatus.equals("true")&&!(mWifiStatus5g==null)&&!mWifiStatus5g.equals("true")) {
			_24gOr5gSwitchOpen.setVisibility(View.GONE);
			_24gOr5gSwitchClose.setVisibility(View.VISIBLE);
			intoRssi.setClickable(false);
		} else {
			_24gOr5gSwitchOpen.setVisibility(View.VISIBLE);
			_24gOr5gSwitchClose.setVisibility(View.GONE);
			intoRssi.setClickable(true);
		}

		// Example: "2" sets the third mode label, and a value outside 0 to 2 leaves the text as it
		// was.
		initRSSI(Integer.parseInt(WifiRssiValue));
		
		// The guest string replaces "$" with the 2.4G name plus "_Guest", so a name of "Home"
		// shows "Home_Guest".
		if (mWifiGuestStatus.equals("true")) {
			switchGuest.setImageResource(R.drawable.pic_switchon);
			switchGuest.setTag("true");
			WifiGuest
					.setText(getResources()
							.getString(R.string.wifisetting_wifi_guest_mode_de_open)
							.replace("$", mWifiName + "_Guest"));
		} else {
			switchGuest.setImageResource(R.drawable.pic_switchoff);
			switchGuest.setTag("false");
			WifiGuest.setText(getResources().getString(
					R.string.wifisetting_wifi_guest_mode_de));
		}
		// The guest switch stays unclickable while 2.4G is off, and only turning 2.4G on in
		// onClick makes it clickable again.
		if (!mWifiStatus.equals("true")) {
			switchGuest.setClickable(false);
		}

		// Recomputes the same visibility from the switch tags, which also covers a 5G tag left
		// unset.
		isVisibleRssid();
	}
	
	void refreshViewFor24g(){
		// "true".equals lets a null status count as off.
		if (!"true".equals(mWifiStatus)) {
			layoutToSwitchOn.setVisibility(View.GONE);
			switchWifi.setImageResource(R.drawable.pic_switchoff);
			switchWifi.setTag("false");
		} else {
			layoutToSwitchOn.setVisibility(View.VISIBLE);
			switchWifi.setImageResource(R.drawable.pic_switchon);
			switchWifi.setTag("true");
			initViewFor24g();
		}
	}

	/**
	 * Fills the 2.4G fields from the loaded values, and runs only when the band is shown as on.
	 */
	void initViewFor24g() {
		WifiName.setText(mWifiName);
		WifiPwd.setText(mWifiPwd);
		
		if (channelValuse == 0) {
			WifiChanel.setText("自动");
		} else {
			WifiChanel.setText("" + channelValuse);
		}

		if (mWifiHidden.equals("true")) {
			switchHide.setImageResource(R.drawable.pic_switchon);
			switchHide.setTag("true");
		} else {
			switchHide.setImageResource(R.drawable.pic_switchoff);
			switchHide.setTag("false");
		}
	}
	
	void refreshViewFor5g() {
		// Without 5G the switch is disabled and its tag is never set; the null tag then reads as
		// off in comitToLYB and isVisibleRssid.
		if (isSupport5g.equals("0")) {
			switchWifi_5g.setEnabled(false);

			describle_5g.setText(getResources().getString(
					R.string.wifisetting_nosupport5g));
		} else {
			layout5G.setVisibility(View.VISIBLE);
			if (!"true".equals(mWifiStatus5g)) {
				layoutToSwitchOn5G.setVisibility(View.GONE);
				switchWifi_5g.setImageResource(R.drawable.pic_switchoff);
				switchWifi_5g.setTag("false");
			} else {
				layoutToSwitchOn5G.setVisibility(View.VISIBLE);
				switchWifi_5g.setImageResource(R.drawable.pic_switchon);
				switchWifi_5g.setTag("true");
				initViewFor5g();
			}
		}
	}

	/**
	 * 5G counterpart of initViewFor24g, with the same 0-means-automatic rule.
	 */
	void initViewFor5g() {
		WifiName_5g.setText(mWifiName5g);
		WifiPwd_5g.setText(mWifiPwd5g);
		
		if (channelValuse5G == 0) {
			WifiChanel_5g.setText("自动");
		} else {
			WifiChanel_5g.setText("" + channelValuse5G);
		}

		if (mWifiHidden5g.equals("true")) {
			switchHide_5g.setImageResource(R.drawable.pic_switchon);
			switchHide_5g.setTag("true");
		} else {
			switchHide_5g.setImageResource(R.drawable.pic_switchoff);
			switchHide_5g.setTag("false");
		}
	}
	
	/**
	 * Maps the mode number to its label: 0, 1 and 2 are handled, and other values change nothing.
	 */
	private void initRSSI(int mode) {
		switch (mode) {
		case 0:
			WifiRssi.setText("绿色模式");
			break;
		case 1:
			WifiRssi.setText("标准模式");
			break;
		case 2:
			WifiRssi.setText("穿墙模式");
			break;

		default:
			break;
		}
	}
	
	/**
	 * Asks the router for its network info; the reply goes to handlerNetworkInfo.
	 */
	private void getNetworkInfo() {
		NetWorkService.getInstance().sendToLYB(Configs.sCurrentDevice, "router.get.info",
				handlerNetworkInfo, new Parameter("context", "network"));
		
		// Paired with the Alert.hideProcess calls in the reply handlers.
		Alert.sendTask(this);
	}
	
	public void backBtnClickHandle(View v) {
		finish();
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Turning 2.4G off also turns guest mode off and locks its switch, as the toast tells the
		// user.
		case R.id.wifi_switch_btn:
			String statusTag = (String) switchWifi.getTag();
			if ("true".equals(statusTag)) {
				switchWifi.setTag("false");
				switchWifi.setImageResource(R.drawable.pic_switchoff);
				
				layoutToSwitchOn.setVisibility(View.GONE);

				switchGuest.setImageResource(R.drawable.pic_switchoff);
				WifiGuest
						.setText(getResources()
								.getString(R.string.wifisetting_wifi_guest_mode_de));
				switchGuest.setTag("false");
				switchGuest.setClickable(false);
				
				super.showToast("关闭2.4G网络将会自动关闭WIFI访客模式");
			} else {
				switchWifi.setTag("true");
				switchWifi.setImageResource(R.drawable.pic_switchon);
				layoutToSwitchOn.setVisibility(View.VISIBLE);
				switchGuest.setClickable(true);
				// Fields are filled only if the band was loaded as off; if it was on they are
				// already filled and may hold the user's edits.
				if (!"true".equals(mWifiStatus)) {
					initViewFor24g();
				}
			}
			
			isVisibleRssid();
			break;
			
		case R.id.wifi_chanell:
			// The row's grandparent layout id picks the band, list and current channel; a
			// grandparent that matches neither id opens nothing.
			View viewGroup = (View) v.getParent().getParent();
			
			if (viewGroup.getId() == R.id.switch_on_layout_24g) {
				// The band code passed here comes back in arg1 to channelHandler, which uses 24 or
				// 5 to pick the field to update.
				ChannelListView channelView = new ChannelListView(24);
				channelView.showBottomView(v, channels, channelValuse,
						channelHandler, null, null);

			} else if (viewGroup.getId() == R.id.switch_on_layout_5g) {
				ChannelListView channelView = new ChannelListView(5);
				channelView.showBottomView(v, channels5g, channelValuse5G,
						channelHandler, null, null);
			}
			break;
			
		case R.id.hide_switch_btn:
			// The same grandparent test tells the two hide switches apart, since both share one
			// id.
			View parentView = (View) v.getParent().getParent();

			if (parentView.getId() == R.id.switch_on_layout_24g) {
				mWifiHidden = (String) switchHide.getTag();
				if ("true".equals(mWifiHidden)) {
					switchHide.setTag("false");
					switchHide.setImageResource(R.drawable.pic_switchoff);
				} else {
					switchHide.setTag("true");
					switchHide.setImageResource(R.drawable.pic_switchon);
				}
			}  else if (parentView.getId() == R.id.switch_on_layout_5g) {
				mWifiHidden5g = (String) switchHide_5g.getTag();
				if ("true".equals(mWifiHidden5g)) {
					switchHide_5g.setTag("false");
					switchHide_5g.setImageResource(R.drawable.pic_switchoff);
				} else {
					switchHide_5g.setTag("true");
					switchHide_5g.setImageResource(R.drawable.pic_switchon);
				}
			}
			
			break;
		case R.id.save_btn:
			comitToLYB();
			break;
		// Unlike the 2.4G switch, turning 5G on or off leaves guest mode alone.
		case R.id.wifi_switch_btn_5g:
			String statusTag5g = (String) switchWifi_5g.getTag();
			if ("true".equals(statusTag5g)) {
				switchWifi_5g.setTag("false");
				switchWifi_5g.setImageResource(R.drawable.pic_switchoff);
				layoutToSwitchOn5G.setVisibility(View.GONE);
			} else {
				switchWifi_5g.setTag("true");
				switchWifi_5g.setImageResource(R.drawable.pic_switchon);
				layoutToSwitchOn5G.setVisibility(View.VISIBLE);
				if (!"true".equals(mWifiStatus5g)) {
					initViewFor5g();
				}
			}
			isVisibleRssid();
			break;
		// Opens SignalActivity with the current power settings and replaces nulls with defaults.
		case R.id.torssid:
			Intent intent = new Intent(this, SignalActivity.class);
			
			intent.putExtra("txptimingenable", txptimingenable == null ? "false"
					: txptimingenable);
			// With timing off, the current mode goes out as txpfullmode; for example, timing
			// "false" and mode "1" send "1".
			intent.putExtra(
					"txpfullmode",
					(txptimingenable == null || !"true".equals(txptimingenable) ? WifiRssiValue
							: txpfullmode));
			intent.putExtra("txptimemode", txptimemode == null ? "" : txptimemode);
			intent.putExtra("txptime", txptime == null ? "" : txptime);
			startActivityForResult(intent, REQUEST_CODE);
			break;
		case R.id.guest_switch_btn:
			// Toggles guest mode and rewrites its label using the loaded 2.4G name.
			String tagguest = (String) switchGuest.getTag();
			if ("true".equals(tagguest)) {
				switchGuest.setTag("false");
				switchGuest.setImageResource(R.drawable.pic_switchoff);
				WifiGuest
						.setText(getResources()
								.getString(R.string.wifisetting_wifi_guest_mode_de));
			} else {
				switchGuest.setTag("true");
				switchGuest.setImageResource(R.drawable.pic_switchon);
				WifiGuest
						.setText(getResources()
								.getString(R.string.wifisetting_wifi_guest_mode_de_open)
								.replace("$", mWifiName + "_Guest"));
			}
			break;
		}
	}
	
	/** arg1 carries the band (5 or 24), what carries the chosen channel */
	private Handler channelHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A what of 0 is shown as the automatic label, and any other value is shown as its
			// number.
			int type = msg.arg1;
			switch (type) {
			case 5:
				channelValuse5G = msg.what;
				if (channelValuse5G == 0) {
					WifiChanel_5g.setText("自动");
				} else {
					WifiChanel_5g.setText(channelValuse5G + "");
				}
				break;
			case 24:
				channelValuse = msg.what;
				if (channelValuse == 0) {
					WifiChanel.setText("自动");
				} else {
					WifiChanel.setText(channelValuse + "");
				}
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Each failed check returns at once and no dialog appears; 5G is checked before 2.4G, so a 5G
	 * error is shown first.
	 */
	private void comitToLYB() {
		joValue = new JSONObject();
		joValue5g = new JSONObject();
		try {
			// "true".equals lets a tag that was never set count as off, as it does when 5G is
			// unsupported.
			if ("true".equals(switchWifi_5g.getTag())) {
				if (!wifiNameisLegal(WifiName_5g, "name")) {
					return;
				}
				if (!wifiNameisLegal(WifiPwd_5g, "pwd")) {
					return;
				}
				String name5g = WifiName_5g.getText().toString();
				String pwd5g = WifiPwd_5g.getText().toString();
				joValue5g.put("wifi_ssid", name5g);
				joValue5g.put("wifi_pwd", pwd5g);
				// The channel goes out as a string, with "0" for automatic.
				joValue5g.put("wifi_channal", "" + channelValuse5G);
				joValue5g.put("wifi_enable", "1");

				String tag5 = (String) switchHide_5g.getTag();
				if (tag5.equals("true")) {
					joValue5g.put("wifi_hidden", "1");
				} else {
					joValue5g.put("wifi_hidden", "0");
				}
			} else {
				joValue5g.put("wifi_enable", "0");
			}

			// 2.4g inner jsonObject
			if (((String) switchWifi.getTag()).equals("true")) {
				if (!wifiNameisLegal(WifiName,"name")) {
					return;
				}
				if (!wifiNameisLegal(WifiPwd,"pwd")) {
					return;
				}
				
				String name = WifiName.getText().toString();
				String pwd = WifiPwd.getText().toString();
				joValue.put("wifi_ssid", name);
				joValue.put("wifi_pwd", pwd);
				joValue.put("wifi_channal", "" + channelValuse);
				joValue.put("wifi_enable", "1");

				String tag = (String) switchHide.getTag();
				if (tag.equals("true")) {
					joValue.put("wifi_hidden", "1");
				} else {
					joValue.put("wifi_hidden", "0");
				}
			} else {
				joValue.put("wifi_enable", "0");
			}

			/* guest mode */
			String tagguest = (String) switchGuest.getTag();
			// Guest mode is sent inside the 2.4G object.
			if (tagguest.equals("true")) {
				joValue.put("wifi_guest", "1");
			} else {
				joValue.put("wifi_guest", "0");
			}
			
			// With timing on, all four timing fields are sent; otherwise only the mode goes out as
			// wifi_txpwr.
			if (txptimingenable.equals("true")) {
				joValue.put("txptimingenable", txptimingenable);
				joValue.put("txpfullmode", txpfullmode);
				joValue.put("txptimemode", txptimemode);
				joValue.put("txptime", txptime);
			} else {
				joValue.put("wifi_txpwr", WifiRssiValue);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// If any band stays on, the text warns of a Wi-Fi restart; with both off, it warns that
		// wireless devices lose internet access through the router.
		if ("true".equals(switchWifi_5g.getTag()) || ((String) switchWifi.getTag()).equals("true")) {
			toastStr = "修改后，将会重启WiFi，10秒后网络才能恢复正常，您可能需要重新连接手机WiFi。";
		} else {
			toastStr = "关闭后，您的手机及其他无线设备将无法通过路由宝上网。";
		}
		Alert.show(this, "确定修改WiFi设置吗？", toastStr,
				"取消", null, "确定", setListener);
	}

	/**
	 * Runs on confirm and sends both prebuilt objects, under "wifi" and "wifi_5G", in one
	 * "router.set.info" request.
	 */
	private DialogInterface.OnClickListener setListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			Alert.sendTask(WifiSetting.this);
			NetWorkService.getInstance().sendToLYB(Configs.sCurrentDevice, "router.set.info",
					handler, new Parameter("wifi", joValue),new Parameter("wifi_5G", joValue5g));
		}
	};
	
	/**
	 * Handles the save result and returns to the router list.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// status starts at 1, so a reply missing "result" counts as a failure.
			Alert.hideProcess();
			if (msg.what == 0) {
				JSONObject obj = (JSONObject) msg.obj;
				int status = 1;
				try {
					status = obj.getInt("result");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				if (status == 0) {
					// Updates the cached device's SSID from the 2.4G name field, whatever the 2.4G
					// switch state.
					if(Configs.sCurrentDevice instanceof YoukuRouter){
						YoukuRouter r = (YoukuRouter) Configs.sCurrentDevice;
						r.setSsid(WifiName.getText().toString());
					}
					Toast.makeText(WifiSetting.this, "设置成功",
							Toast.LENGTH_SHORT).show();
					mNetworkInfo.setWifiHidden(mWifiHidden);
					startActivity(new Intent(WifiSetting.this,
							MyRouterListActivity.class));
					finish();
				} else {
					Toast.makeText(WifiSetting.this, "设置失败",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				// A non-zero what takes the same path as a successful save.
				Toast.makeText(WifiSetting.this, "设置成功",
						Toast.LENGTH_SHORT).show();
				mNetworkInfo.setWifiHidden(mWifiHidden);
				startActivity(new Intent(WifiSetting.this,
						MyRouterListActivity.class));
				finish();
			}
		}
	};
	
	
	
	/**
	 * Only result code 500 from SignalActivity is applied; in both branches the mode value comes
	 * from the txpfullmode extra.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE && resultCode == 500) {
			txptimingenable = data.getStringExtra("txptimingenable");
			if (txptimingenable.equals("true")) {
				WifiRssiValue = data.getStringExtra("txpfullmode");
				txptimemode = data.getStringExtra("txptimemode");
				txptime = data.getStringExtra("txptime");
				txpfullmode = data.getStringExtra("txpfullmode");
			} else {
				WifiRssiValue = data.getStringExtra("txpfullmode");
			}
			initRSSI(Integer.parseInt(WifiRssiValue));
		}
	}
	
	/**
	 * Checks a field by tag: a name must be 1 to 30 characters, a password 8 to 32, and any other
	 * tag passes. A 6-character password like "abc123" is rejected, shakes and takes focus.
	 */
	private boolean wifiNameisLegal(EditText edittext, String tag) {
		String content = edittext.getText().toString();
		if (tag.equals("name")) {
			if (TextUtils.isEmpty(content)) {
				Toast.makeText(WifiSetting.this, "WiFi名字不能为空!",
				Toast.LENGTH_SHORT).show();
				edittext.startAnimation(animation);
				edittext.requestFocus();
				return false;
			}
			if (content.length() > 30) {
				Toast.makeText(WifiSetting.this, "WiFi名字最多只能为30位!",
				Toast.LENGTH_SHORT).show();
				edittext.startAnimation(animation);
				edittext.requestFocus();
				return false;
			}
		} else if (tag.equals("pwd")) {
			if (content.length() < 8 || content.length() > 32) {
				Toast.makeText(WifiSetting.this,
						getResources().getString(R.string.router_password_empty),
				Toast.LENGTH_SHORT).show();
				edittext.startAnimation(animation);
				edittext.requestFocus();
				return false;
			}
		}
		return true;
	}

	/**
	 * Reads the switch tags, not the loaded status, so it follows the user's unsaved toggles.
	 */
	void isVisibleRssid() {
		String tag5 = (String) switchWifi_5g.getTag();
		String tag = (String) switchWifi.getTag();

		if (!"true".equals(tag5) && !"true".equals(tag)) {
			_24gOr5gSwitchOpen.setVisibility(View.GONE);
			_24gOr5gSwitchClose.setVisibility(View.VISIBLE);
			intoRssi.setClickable(false);
		} else {
			_24gOr5gSwitchOpen.setVisibility(View.VISIBLE);
			_24gOr5gSwitchClose.setVisibility(View.GONE);
			intoRssi.setClickable(true);
		}
	}

	/**
	 * Moves the view 0 to 10 pixels along x, and CycleInterpolator(counts) repeats that counts
	 * times within 500 ms, so 3 gives three shakes.
	 */
	public Animation shakeAnimation(int counts) {
		Animation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
		translateAnimation.setInterpolator(new CycleInterpolator(counts));
		translateAnimation.setDuration(500);
		return translateAnimation;
	}
	
}
