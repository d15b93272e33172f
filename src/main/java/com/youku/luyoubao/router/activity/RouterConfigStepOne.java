/*
 * Runs the first step of router setup. It reads the router's current WAN settings and lets the
 * user pick PPPoE dial-up, DHCP or a static address, with optional MAC cloning and custom DNS. It
 * checks the input and passes the settings to RouterConfigStepThree as a JSON string. The router
 * query sent in onCreate is answered in handlerGetConnType, which fills the fields, picks the
 * connection type and switch states, then calls initBaseData to redraw. Choices from the bottom
 * lists come back as Handler messages whose what is the chosen index. A separate chain (handler,
 * sendHandler, checkStatueHandler) polls the PPPoE dial state with a bounded number of retries.
 */
package com.youku.luyoubao.router.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youku.assistant.R;
import com.youku.luyoubao.base.BaseActivity;
import com.youku.luyoubao.base.Configs;
import com.youku.luyoubao.common.Alert;
import com.youku.luyoubao.common.BottomListView;
import com.youku.luyoubao.model.YoukuRouter;
import com.youku.luyoubao.network.NetWorkService;
import com.youku.luyoubao.network.Parameter;
import com.youku.luyoubao.router.bean.RouterNetworkInfo;

import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All Handlers here are created with the no-argument constructor during field initialisation on
 * the main thread, so their callbacks and the click listeners all change the shared fields on that
 * one thread.
 */
public class RouterConfigStepOne extends BaseActivity {

	private LinearLayout mKuanDaiLay, mJinTaiIP;
	private TextView mConnType;
	private TextView mConnTypeText;
	private View mShowLine;
	private BottomListView bottom;
	private EditText mAccountText, mPwdText;
	private EditText mIpAddress;
	private EditText mSubNetMask;
	private EditText mGateway;
	private EditText mEditCurrentMac;
	// dns设置
	private ImageView mDnsSwtitch;
	private EditText mEditFirstDns;
	private EditText mEditBackupDns;
	// 克隆mac开关
	private ImageView mHeightSwtitch;

	private LinearLayout mHeightSetting;// mac开关点击现实的布局
	private LinearLayout dnsSetting;
	private RelativeLayout mMacMode;
	private TextView mMacText;

	/**
	 * Rebuilt from scratch on every Next tap, so keys from an earlier rejected attempt never carry
	 * over.
	 */
	private JSONObject joValue;
	/**
	 * Position in this array is the connection type index: 0 sends wan_proto pppoe, 1 sends dhcp,
	 * 2 sends static. mCuryid keeps 0 if the router reply is missing or reports another proto.
	 */
	private String[] mCurs = new String[] { "宽带拨号", "动态IP", "静态IP" };
	private int mCuryid = 0;

	/**
	 * Labels for the MAC mode list. Index 0 or 1 reads the matching slot of mMacItem, and index 2
	 * means the user types the address.
	 */
	private String[] mContextItem = new String[] { "不克隆MAC地址",
			"使用路由出厂MAC地址", "手动输入MAC地址" };

	/**
	 * Slot 0 is overwritten with the router's local MAC and slot 1 with its factory MAC once
	 * network info arrives. Before that, picking a mode fills the MAC field with these placeholder
	 * labels.
	 */
	private String[] mMacItem = new String[] { "不克隆", "出厂" };

	private int mMacCuryid = 0;
	/**
	 * Clone-MAC toggle. addMoreInfo also reads DNS settings only while this is true.
	 */
	private Boolean mMacOnSwitch = false;

	private Boolean mDnsOnSwitchs = false;
	private RouterNetworkInfo mNetworkInfo;

	/**
	 * Counts PPPoE state queries. It is set to 1 before the first poll and raised once per query,
	 * and polling stops once it exceeds 4.
	 */
	private int connCount;

	private String mSubmitMacValue;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.router_config_step_one);
		((TextView) findViewById(R.id.title_label))
				.setText(R.string.router_deploy_title);
		// Created before the request so that the Next button and the response handler always have
		// an object to read.
		mNetworkInfo = new RouterNetworkInfo();
		// With no current device, no request is sent, handlerGetConnType never runs and
		// initBaseData is not called, so the layout stays as init leaves it.
		if (Configs.sCurrentDevice != null) {
			Alert.sendTask(this);
			NetWorkService.getInstance().sendToLYB(Configs.sCurrentDevice,
					"router.get.info", handlerGetConnType,
					new Parameter("context", "network"));
		} else {
			showToast("路由宝信息为空");
		}
		// Views are bound here after the request has been sent, and the response handler writes
		// into them.
		init();
	}

	private void init() {
		mKuanDaiLay = (LinearLayout) findViewById(R.id.kuan_dai_lay);
		mJinTaiIP = (LinearLayout) findViewById(R.id.jingtai_ip_lay);

		mConnType = (TextView) findViewById(R.id.conn_type_text);
		mAccountText = (EditText) findViewById(R.id.router_account_edit);
		mPwdText = (EditText) findViewById(R.id.router_pwd_edit);
		mPwdText.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);

		mConnTypeText = (TextView) findViewById(R.id.router_conn_type_text);
		mShowLine = (View) findViewById(R.id.show_line);
		// Placeholder status text until the router's WAN state replaces it.
		mConnType.setText("检测到您的网络适合用宽带连接");
		bottom = new BottomListView();// 连接类型

		RelativeLayout connType = (RelativeLayout) findViewById(R.id.router_conn_type);
		connType.setOnClickListener(clickListener);

		mIpAddress = (EditText) findViewById(R.id.ip_address_edit);
		mSubNetMask = (EditText) findViewById(R.id.wang_ma_edit);
		mGateway = (EditText) findViewById(R.id.wang_guan_edit);

		mHeightSetting = (LinearLayout) findViewById(R.id.height_setting_lay);
		dnsSetting = (LinearLayout) findViewById(R.id.first_lay);
		// Both optional sections start hidden; a switch tap, the router reply or choosing static
		// shows them.
		mHeightSetting.setVisibility(View.GONE);
		dnsSetting.setVisibility(View.GONE);

		mMacMode = (RelativeLayout) findViewById(R.id.mac_mode_lay);
		mMacMode.setOnClickListener(clickListener);
		mMacText = (TextView) findViewById(R.id.mac_mode_text);
		mEditCurrentMac = (EditText) findViewById(R.id.edit_current_mac);

		mDnsSwtitch = (ImageView) findViewById(R.id.dns_swtitch);
		mDnsSwtitch.setOnClickListener(clickListener);
		mHeightSwtitch = (ImageView) findViewById(R.id.height_switch);
		mHeightSwtitch.setOnClickListener(clickListener);

		mEditFirstDns = (EditText) findViewById(R.id.edit_first_dns);
		mEditBackupDns = (EditText) findViewById(R.id.edit_backup_dns);

		ImageButton backBtn = (ImageButton) findViewById(R.id.title_left);
		backBtn.setOnClickListener(clickListener);

		RelativeLayout skipSettings = (RelativeLayout) findViewById(R.id.skip_step_one);
		// Skipping opens step three with no extras, so no WAN settings are passed on.
		skipSettings.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(RouterConfigStepOne.this,
						RouterConfigStepThree.class);
				startActivity(intent);
			}
		});

		LinearLayout nextBtn = (LinearLayout) findViewById(R.id.router_next_one);
		nextBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				joValue = new JSONObject();
				switch (mCuryid) {

				// PPPoE needs both account and password; a missing one shows a toast and returns
				// without leaving the screen.
				case 0:
					String account = mAccountText.getText().toString();
					String password = mPwdText.getText().toString();
					if (TextUtils.isEmpty(account)) {
						showToast(getResources().getString(
								R.string.router_account_empty));
						return;
					}
					if (TextUtils.isEmpty(password)) {
						showToast(getResources().getString(
								R.string.router_password_format));
						return;
					}
					try {
						joValue.put("wan_proto", "pppoe");
						joValue.put("wan_username", account);
						joValue.put("wan_password", password);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case 1:
					try {
						joValue.put("wan_proto", "dhcp");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				// Static mode needs address, mask and gateway, each passing checkIP, before
				// anything is put into the JSON.
				case 2:
					String ipAddress = mIpAddress.getText().toString();
					String subNetMask = mSubNetMask.getText().toString();
					String gateway = mGateway.getText().toString();
					if (!checkIP(ipAddress)) {
						showToast("IP地址不合法");
						return;
					}
					if (!checkIP(subNetMask)) {
						showToast("子网掩码不合法");
						return;
					}
					if (!checkIP(gateway)) {
						showToast("网关地址不合法");
						return;
					}
					if (TextUtils.isEmpty(ipAddress)) {
						showToast(getResources().getString(
								R.string.router_ip_empty));
						return;
					}
					if (TextUtils.isEmpty(subNetMask)) {
						showToast(getResources().getString(
								R.string.router_netmask_empty));
						return;
					}
					if (TextUtils.isEmpty(gateway)) {
						showToast(getResources().getString(
								R.string.router_gateway_empty));
						return;
					}
					try {
						joValue.put("wan_proto", "static");
						joValue.put("wan_ipaddr", ipAddress);
						joValue.put("wan_netmask", subNetMask);
						joValue.put("wan_gateway", gateway);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;

				}
				// addMoreInfo appends MAC and DNS keys and returns false after showing its own
				// toast. Example for DHCP with cloning off: {"wan_proto":"dhcp","dns_switch":"0"}.
				// hava5G is true only when the router reported have5G as "1".
				if (addMoreInfo(joValue)) {
					Intent intent = new Intent();
					intent.putExtra("wan_jo", joValue.toString());

					if ("1".equals(mNetworkInfo.getHave5G())) {
						intent.putExtra("hava5G", true);
					} else {
						intent.putExtra("hava5G", false);
					}
					intent.setClass(RouterConfigStepOne.this,
							RouterConfigStepThree.class);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Adds keys to the caller's object in place. With the MAC switch off, dns_switch is "0" even
	 * if the DNS toggle is on. The backup DNS is sent as typed without checking, even when empty.
	 * A JSON error also returns false.
	 */
	private Boolean addMoreInfo(JSONObject joValue) {
		String currentMac = mEditCurrentMac.getText().toString();
		String firstDns = mEditFirstDns.getText().toString();
		try {
			if (mMacOnSwitch) {
				// 如果选择克隆mac地址，需要判断mac地址是否合法
				if (TextUtils.isEmpty(currentMac)) {
					showToast("MAC地址不能为空");
					return false;
				}
				if (!checkMacData(currentMac)) {
					showToast("MAC地址格式不正确");
					return false;
				}
				joValue.put("wan_mac", currentMac);
				if (mDnsOnSwitchs) {
					if (TextUtils.isEmpty(firstDns)) {
						showToast("DNS不能为空");
						return false;
					}
					if (!checkIP(firstDns)) {
						showToast("DNS不合法");
						return false;
					}
					joValue.put("dns_switch", "1");
					joValue.put("dns1", firstDns);
					joValue.put("dns2", mEditBackupDns.getText().toString());
				} else {
					joValue.put("dns_switch", "0");
				}
			} else {
				joValue.put("dns_switch", "0");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	private Boolean checkMacData(String mac) {
		// Requires six two-digit hex pairs joined by colons, in any letter case.
		// "aa:BB:01:23:45:67" matches; dashes or single digits fail.
		String reg = "^[A-Fa-f0-9]{2}(:)[A-Fa-f0-9]{2}(:)[A-Fa-f0-9]{2}(:)[A-Fa-f0-9]{2}(:)[A-Fa-f0-9]{2}(:)[A-Fa-f0-9]{2}$";
		Pattern pattern = Pattern.compile(reg);
		Matcher matcher = pattern.matcher(mac);
		boolean ismac = matcher.matches();
		if (!ismac) {
			return false;
		} else {
			return true;
		}

	}

	private boolean checkIP(String ip) {
		if (ip == null || ip.equals("")) {
			return false;
		}
		int i = 0, count = 0;
		char[] chars = ip.toCharArray();
		for (i = 0; i < chars.length; i++) {
			char ch = chars[i];
			if (!Character.isDigit(ch) && ch != '.') {
				return false;
			} else if (ch == '.') {
				count++;
			}
		}
		// Exactly three dots, none at either end. "1..2.3" still has three dots, but
		// StringTokenizer skips the empty piece and yields 3 tokens, so the next check rejects it.
		if (count != 3 || ip.startsWith(".") || ip.endsWith(".")) {
			return false;
		}
		StringTokenizer st = new StringTokenizer(ip, ".");
		if (st.countTokens() != 4) {
			return false;
		}
		try {
			int dig1 = Integer.parseInt(st.nextToken().trim());
			int dig2 = Integer.parseInt(st.nextToken().trim());
			int dig3 = Integer.parseInt(st.nextToken().trim());
			int dig4 = Integer.parseInt(st.nextToken().trim());

			return (dig1 > 0 && dig1 != 127 && dig1 <= 255) && (dig2 >= 0
					&& dig2 <= 255) && (dig3 >= 0 && dig3 <= 255)
					&& (dig4 >= 0 && dig4 <= 255);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Redraws the form from mCuryid and the two switch flags. It is called after the router reply
	 * and after each connection type choice.
	 */
	private void initBaseData() {
		mConnTypeText.setText(mCurs[mCuryid]);

		switch (mCuryid) {
		case 0:
			mKuanDaiLay.setVisibility(View.VISIBLE);
			mJinTaiIP.setVisibility(View.GONE);
			mShowLine.setVisibility(View.GONE);

			mHeightSwtitch.setClickable(true);
			mDnsSwtitch.setClickable(true);

			if (mMacOnSwitch) {
				mHeightSwtitch.setBackgroundResource(R.drawable.pic_switchon);
			} else {
				mHeightSwtitch.setBackgroundResource(R.drawable.pic_switchoff);
			}
			if (mDnsOnSwitchs) {
				mDnsSwtitch.setBackgroundResource(R.drawable.pic_switchon);
			} else {
				mDnsSwtitch.setBackgroundResource(R.drawable.pic_switchoff);
			}
			break;
		case 1:

			mShowLine.setVisibility(View.VISIBLE);

			mKuanDaiLay.setVisibility(View.GONE);
			mJinTaiIP.setVisibility(View.GONE);

			mHeightSwtitch.setClickable(true);
			mDnsSwtitch.setClickable(true);

			if (mMacOnSwitch) {
				mHeightSwtitch.setBackgroundResource(R.drawable.pic_switchon);
			} else {
				mHeightSwtitch.setBackgroundResource(R.drawable.pic_switchoff);
			}
			if (mDnsOnSwitchs) {
				mDnsSwtitch.setBackgroundResource(R.drawable.pic_switchon);
			} else {
				mDnsSwtitch.setBackgroundResource(R.drawable.pic_switchoff);
			}

			break;
		case 2:

			// Static forces both flags on, shows both sections and locks the switches. Picking
			// another type later only makes the switches clickable again and redraws their icons
			// from the flags, which stay true; section visibility is left as it was.
			mMacOnSwitch = true;
			mKuanDaiLay.setVisibility(View.GONE);
			mJinTaiIP.setVisibility(View.VISIBLE);
			mShowLine.setVisibility(View.GONE);

			// 静态IP时候不能编辑
			mDnsOnSwitchs = true;
			mHeightSetting.setVisibility(View.VISIBLE);
			dnsSetting.setVisibility(View.VISIBLE);

			mHeightSwtitch.setBackgroundResource(R.drawable.pic_switch_disable);
			mDnsSwtitch.setBackgroundResource(R.drawable.pic_switch_disable);

			mHeightSwtitch.setClickable(false);
			mDnsSwtitch.setClickable(false);
			break;
		}
	}

	/**
	 * One listener shared by several views, dispatching on the view id.
	 */
	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_left:
				finish();
				break;
			case R.id.router_conn_type: {
				// Opens the type list with the current selection; the choice comes back to
				// BottomHandler as msg.what.
				bottom.showBottomView(v, mCurs, mCuryid, BottomHandler, null,
						null);
			}
				break;

			case R.id.height_switch:
				// Flag, icon and section visibility change together, since addMoreInfo reads only
				// the flag while the user sees the icon.
				if (mMacOnSwitch) {
					mHeightSwtitch.setBackgroundResource(R.drawable.pic_switchoff);
					mHeightSetting.setVisibility(View.GONE);
					mMacOnSwitch = false;
				} else {
					mHeightSwtitch.setBackgroundResource(R.drawable.pic_switchon);
					mMacOnSwitch = true;
					mHeightSetting.setVisibility(View.VISIBLE);
				}
				break;

			case R.id.mac_mode_lay: {
				bottom.showBottomView(v, mContextItem, mMacCuryid,
						macBottomHandler, null, null);
			}
				break;
			case R.id.dns_swtitch:
				if (mDnsOnSwitchs) {
					mDnsOnSwitchs = false;
					mDnsSwtitch.setBackgroundResource(R.drawable.pic_switchoff);
					dnsSetting.setVisibility(View.GONE);
				} else {
					mDnsSwtitch.setBackgroundResource(R.drawable.pic_switchon);
					mDnsOnSwitchs = true;
					dnsSetting.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	};

	private Handler handlerGetConnType = new Handler() {

		public void handleMessage(Message msg) {
			Alert.hideProcess();

			// A what of 0 means the network layer delivered a JSON body in obj. result starts at
			// 1, so a body without result skips parsing.
			if (msg.what == 0) {
				int result = 1;
				JSONObject jsonBody = (JSONObject) msg.obj;
				try {
					result = jsonBody.getInt("result");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				if (result == 0) {
					JSONObject data;
					try {
						data = jsonBody.getJSONObject("data");
						// The cast assumes the current device is a YoukuRouter; the reported Wi-Fi
						// name is stored on it as its SSID.
						mNetworkInfo.jsonInit(data);
						((YoukuRouter) Configs.sCurrentDevice)
								.setSsid(mNetworkInfo.getWifiName());

						// A proto other than these three leaves mCuryid unchanged.
						String proto = mNetworkInfo.getProto();
						if (proto.equals("dhcp")) {
							mCuryid = 1;
						} else if (proto.equals("pppoe")) {
							mCuryid = 0;
						} else if (proto.equals("static")) {
							mCuryid = 2;
						}
						mIpAddress.setText(mNetworkInfo.getIpaddr());
						mSubNetMask.setText(mNetworkInfo.getNetmask());
						mGateway.setText(mNetworkInfo.getStaticGateway());

						String mWanState = mNetworkInfo.getWanState();

						// WAN state codes "0" to "3" choose the status text; any other value keeps
						// the earlier text.
						if (mWanState.equals("0")) {
							mConnType.setText("未连网,WAN口未插入网线");
						} else if (mWanState.equals("1")) {
							mConnType.setText("未连网,WAN口已插入网线");
						} else if (mWanState.equals("2")) {
							mConnType.setText("已连接互联网（动态IP）");
						} else if (mWanState.equals("3")) {
							mConnType.setText("已连接互联网（宽带拨号）");
						}

						// Replacing the placeholders makes MAC list indices 0 and 1 yield the real
						// local and factory addresses, and the field is prefilled with the local
						// one.
						mMacItem[0] = mNetworkInfo.getLoclMac();// 本地的mac
																// （其他发来的）
						mMacItem[1] = mNetworkInfo.getInitMac();// 出厂的mac
						mEditCurrentMac.setText(mMacItem[0]);

						// A stored DNS setting turns both flags on, because addMoreInfo sends DNS
						// only while MAC cloning is on.
						if (mNetworkInfo.getDnsSwitch() != null
								&& mNetworkInfo.getDnsSwitch().equals("1")) { // 表示已经成功克隆了dns
							mDnsOnSwitchs = true;
							mMacOnSwitch = true;
							mEditFirstDns.setText(mNetworkInfo.getDns1());
							if (mNetworkInfo.getDns2()!=null) {
								mEditBackupDns.setText(mNetworkInfo.getDns2());

							}
							mHeightSetting.setVisibility(View.VISIBLE);
							dnsSetting.setVisibility(View.VISIBLE);
							mHeightSwtitch
									.setBackgroundResource(R.drawable.pic_switchon);
							mDnsSwtitch
							.setBackgroundResource(R.drawable.pic_switchon);
						} else {
							mDnsSwtitch
									.setBackgroundResource(R.drawable.pic_switchoff);
							mHeightSwtitch
									.setBackgroundResource(R.drawable.pic_switchoff);
							mHeightSetting.setVisibility(View.GONE);
							dnsSetting.setVisibility(View.GONE);
							mDnsOnSwitchs = false;
							mMacOnSwitch = false;
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else {
				// A failed request falls back to the DHCP index.
				mCuryid = 1;
				mConnType.setText("未连网,WAN口已插入网线");
			}
			// Runs on every path, including a failed parse, so the form always reflects whatever
			// mCuryid holds.
			initBaseData();
		}
	};

	private Handler BottomHandler = new Handler() {

		public void handleMessage(Message msg) {
			// msg.what is the chosen index into mCurs.
			mCuryid = msg.what;
			initBaseData();
		}

	};

	private Handler macBottomHandler = new Handler() {

		public void handleMessage(Message msg) {
			mMacCuryid = msg.what;
			mMacText.setText(mContextItem[mMacCuryid]);

			// mac的值
			if (mMacCuryid != 2) {
				mEditCurrentMac.setText(mMacItem[mMacCuryid]);
				mSubmitMacValue = mMacItem[mMacCuryid];
			} else {
				mEditCurrentMac.setText("");
				mSubmitMacValue = "";
			}
		}
	};

	// 检查是否联网成功
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// After a successful reply, PPPoE waits 7 seconds before polling the dial state, while
			// other types go straight to step three and close this screen.
			if (msg.what == 0) {
				int result = 1;
				JSONObject obj = (JSONObject) msg.obj;
				try {
					result = obj.getInt("result");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (result == 0) {
					// 如果动态IP的话则不用查询pppoe拨号状态
					if (mCuryid == 0) {
						connCount = 1;
						handler.postDelayed(sendHandler, 7000);
					} else {
						Alert.hideProcess();
						Intent intent = new Intent();
						intent.setClass(RouterConfigStepOne.this,
								RouterConfigStepThree.class);
						startActivity(intent);
						finish();
					}

				}
			} else {
				Alert.hideProcess();
				showToast("连接不到服务器，请重试！");
			}
		};
	};

	private Runnable sendHandler = new Runnable() {

		@Override
		public void run() {
			// Raised before each query so checkStatueHandler can bound the retries.
			connCount += 1;

			NetWorkService.getInstance().sendToLYB(Configs.sCurrentDevice,
					"router.get.info", checkStatueHandler,
					new Parameter("context", "pppoestate"));
		}
	};

	// 查询pppoe拨号状态，未成功时重试
	private Handler checkStatueHandler = new Handler() {
		public void handleMessage(Message msg) {
			Alert.hideProcess();
			int result = 1;
			if (msg.what == 0) {
				JSONObject jsonBody = (JSONObject) msg.obj;

				int pppoestate = 0;

				try {
					result = jsonBody.getInt("result");

					if (jsonBody.has("data")) {
						JSONObject pppoe = (jsonBody.getJSONObject("data"));
						pppoestate = pppoe.getInt("pppoestate");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Success needs result 0 and pppoestate 2. Without a data object pppoestate stays
				// 0, which counts as not yet dialled.
				if (result == 0 && pppoestate == 2) {// 拨号成功
					Intent intent = new Intent();
					intent.setClass(RouterConfigStepOne.this,
							RouterConfigStepThree.class);
					startActivity(intent);
				} else {
					// Trace: connCount goes 1→2 on the first query, and failures repost at 2, 3
					// and 4. After the query at 5 a failure shows the toast, so at most four
					// queries are made, two seconds apart after the first.
					if (connCount > 4) {
						showToast("连接不到服务器，请重试！");
					} else {
						handler.postDelayed(sendHandler, 2000);
					}
				}
			} else {
				showToast("连接不到服务器，请重试！");
			}
		}
	};

	@Override
	protected void finishSelf() {
		// Logs the class name at error level under the tag BroadcastReceiver before closing this
		// screen.
		Log.e("BroadcastReceiver", getLocalClassName());
		finish();
	}

}
