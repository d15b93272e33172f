/*
 * Shows and changes a router's WAN connection: PPPoE dial-up, DHCP or static IP, plus optional MAC
 * cloning and custom DNS. onCreate asks the router for its current network info, and
 * handlerNetworkInfo fills the form from it before calling initBaseData, which shows the section
 * that matches mCuryid. The save button checks the fields for the chosen mode, lets addMoreInfo
 * append MAC and DNS settings, and sends router.set.info to handler. For PPPoE, handler then polls
 * the dial-up state through sendHandler and checkStatueHandler. Those callbacks and the click
 * listeners all share mCuryid, mMacOnSwitch, mDnsOnSwitchs and wanclone.
 */
package com.youku.luyoubao.router.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youku.assistant.R;
import com.youku.luyoubao.NewHomeActivity;
import com.youku.luyoubao.base.BaseActivity;
import com.youku.luyoubao.base.Configs;
import com.youku.luyoubao.common.Alert;
import com.youku.luyoubao.common.BottomListView;
import com.youku.luyoubao.network.NetWorkService;
import com.youku.luyoubao.network.Parameter;
import com.youku.luyoubao.router.bean.RouterNetworkInfo;

import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RouterConnetType extends BaseActivity {

	private TextView mConnType;
	private EditText mAccountText;
	private EditText mPwdText;
	private TextView mConnTypeText;
	private View mShowLine;

	private LinearLayout mKuanDaiLay;
	private LinearLayout mJinTaiIP;
	private RelativeLayout mMacMode;
	private TextView mMacText;

	private ImageView mDnsSwtitch;
	private ImageView mHeightSwtitch;
	private EditText mEditFirstDns;
	private EditText mEditBackupDns;
	private LinearLayout mHeightSetting;
	private LinearLayout dnsSetting;
	private EditText mEditCurrentMac;
	private TextView dnsHint;
	private BottomListView bottom;

	private EditText mIpAddress;

	private EditText mSubNetMask;

	private EditText mGateway;

	/**
	 * Counts PPPoE status polls. handler sets it to 1 and each sendHandler run adds one, so the
	 * first query runs at 2 and the second at 3. checkStatueHandler stops retrying once it is
	 * above 2, which allows two status queries in total.
	 */
	private int connCount;

	/**
	 * Labels indexed by mCuryid: 0 is PPPoE, 1 is DHCP and 2 is static. The save switch and
	 * initBaseData use the same numbering.
	 */
	private String[] mCurs = { "宽带拨号", "动态IP", "静态IP" };
	private int mCuryid = 0;

	/**
	 * Picker labels indexed by mMacCuryid. macBottomHandler maps index 0, 1, 2 to wanclone 1, 3,
	 * 4.
	 */
	private String[] mContextItem = { "使用当前MAC地址", "使用出厂MAC地址", "手动输入MAC地址" };
	/**
	 * Placeholder text that handlerNetworkInfo replaces with the router's current and factory MAC.
	 * Picker choices 0 and 1 copy the matching entry into the MAC field.
	 */
	private String[] mMacItem = { "不克隆", "出厂" };
	private int mMacCuryid = 0;
	private Boolean mMacOnSwitch = false;
	private Boolean mDnsOnSwitchs = false;
	/**
	 * Router clone mode code. Only 4 (manual entry) makes the MAC field editable, through
	 * setMacEditText.
	 */
	private int wanclone = 1;
	private String[] wancloneItem = { "使用当前MAC地址", "使用出厂MAC地址", "手动输入MAC地址" };
	private RouterNetworkInfo mNetworkInfo;
	private String mSubmitMacValue;
	/**
	 * The caller's "from" extra. The value "DetectionDetailsActivity" makes the loaded form open
	 * both advanced sections through openDNS.
	 */
	private String fromActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.router_connet_type);
		TextView mTitleLabel = (TextView) findViewById(R.id.title_label);
		mTitleLabel.setText("连网方式");
		// Shows the progress indicator. handlerNetworkInfo hides it when the info reply arrives.
		Alert.sendTask(this);
		mNetworkInfo = new RouterNetworkInfo();
		NetWorkService.getInstance().sendToLYB(Configs.sCurrentDevice,
				"router.get.info", handlerNetworkInfo,
				new Parameter("context", "network"));// 获取路由器详情
		Intent mIntent = getIntent();
		fromActivity = mIntent.getStringExtra("from");
		// Binds the views that handlerNetworkInfo and initBaseData write to.
		init();
	}

	private Handler handlerNetworkInfo = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Alert.hideProcess();
			// what 0 means a reply arrived. Any other value is treated as an unreachable router.
			if (msg.what == 0) {
				// Starts at 1, so a reply without a readable "result" counts as a failure and the
				// form is left unfilled.
				int result = 1;
				JSONObject jsonBody = (JSONObject) msg.obj;
				try {
					result = jsonBody.getInt("result");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				if (result == 0) {
					try {
						JSONObject mDetailInfo = jsonBody
								.getJSONObject("data");
						mNetworkInfo.jsonInit(mDetailInfo);
						String proto = mNetworkInfo.getProto();
						// An unrecognised protocol keeps the previous mCuryid, which is 0 (PPPoE)
						// on first load.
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

						// Codes 0 to 3 replace the default status text set in init. Any other code
						// leaves that text unchanged.
						String wanState = mNetworkInfo.getWanState();
						if (wanState.equals("0")) {
							mConnType.setText("未连网,WAN口未插入网线");
						} else if (wanState.equals("1")) {
							mConnType.setText("未连网,WAN口已插入网线");
						} else if (wanState.equals("2")) {
							mConnType.setText("已连接互联网（动态IP）");
						} else if (wanState.equals("3")) {
							mConnType.setText("已连接互联网（宽带拨号）");
						}
						if (mNetworkInfo.getPppoeUserName() != null)
							mAccountText.setText(mNetworkInfo.getPppoeUserName());
						if (mNetworkInfo.getPppoePassword() != null)
							mPwdText.setText(mNetworkInfo.getPppoePassword());

						// Overwrites the placeholder labels, so later MAC picks fill in real
						// addresses.
						mMacItem[0] = mNetworkInfo.getLoclMac();
						mMacItem[1] = mNetworkInfo.getInitMac();
						mEditCurrentMac.setText(mMacItem[0]);
						wanclone = mNetworkInfo.getWanclone();
						// Maps the router's clone code to a label index. Codes 1 and 2 use code
						// minus 1, and codes 3 and 4 use code minus 2. For example, 3 gives index
						// 1 (factory MAC), 4 gives index 2 (manual entry), and 1 gives index 0.
						mMacText.setText(((wanclone != 4 && wanclone != 3) ? wancloneItem[wanclone - 1]
								: wancloneItem[wanclone - 2]));
						mMacCuryid = (wanclone != 4 && wanclone != 3) ? wanclone - 1
								: wanclone - 2;
						setMacEditText(wanclone);
						// A DNS switch of "1" turns on and reveals both the advanced MAC section
						// and the DNS section. Any other value turns both off and hides them.
						if (mNetworkInfo.getDnsSwitch() != null
								&& mNetworkInfo.getDnsSwitch().equals("1")) {
							mDnsOnSwitchs = true;
							mMacOnSwitch = true;
							mEditFirstDns.setText(mNetworkInfo.getDns1());
							if (mNetworkInfo.getDns2() != null)
								mEditBackupDns
										.setText(mNetworkInfo.getDns2());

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
						if (fromActivity != null
								&& fromActivity
										.equals("DetectionDetailsActivity")) {
							openDNS();
						}
					} catch (JSONException e) {

						e.printStackTrace();
					}

				}

			} else {
				// With no reply, the form falls back to DHCP and a "cable plugged in" status.
				mCuryid = 1;
				mConnType.setText("未连网,WAN口已插入网线");
			}
			// Runs on every path, including a reply with a non-zero result, so the visible section
			// always matches mCuryid.
			initBaseData();
		}
	};

	/**
	 * Forces both toggles on and shows both sections, whatever the router reported.
	 */
	private void openDNS() {
		mHeightSwtitch.setBackgroundResource(R.drawable.pic_switchon);
		mMacOnSwitch = true;
		mHeightSetting.setVisibility(View.VISIBLE);

		mDnsSwtitch.setBackgroundResource(R.drawable.pic_switchon);
		mDnsOnSwitchs = true;
		dnsSetting.setVisibility(View.VISIBLE);
	}

	private void init() {
		mKuanDaiLay = (LinearLayout) this.findViewById(R.id.kuan_dai_lay);
		mJinTaiIP = (LinearLayout) this.findViewById(R.id.jingtai_ip_lay);
		mConnType = (TextView) this.findViewById(R.id.conn_type_text);
		mAccountText = (EditText) this.findViewById(R.id.router_account_edit);
		mPwdText = (EditText) this.findViewById(R.id.router_pwd_edit);
		// Masks the PPPoE password field.
		mPwdText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
		mConnTypeText = (TextView) this
				.findViewById(R.id.router_conn_type_text);
		mShowLine = (View) this.findViewById(R.id.show_line);
		// Default status text, replaced when the router reports a known WAN state.
		mConnType.setText("检测到您的网络适合用宽带连接");
		bottom = new BottomListView();
		RelativeLayout connType = (RelativeLayout) this
				.findViewById(R.id.router_conn_type);
		connType.setOnClickListener(clickListener);

		mIpAddress = (EditText) this.findViewById(R.id.ip_address_edit);
		mSubNetMask = (EditText) this.findViewById(R.id.wang_ma_edit);
		mGateway = (EditText) this.findViewById(R.id.wang_guan_edit);

		mHeightSetting = (LinearLayout) this
				.findViewById(R.id.height_setting_lay);
		dnsSetting = (LinearLayout) this.findViewById(R.id.first_lay);
		// Both advanced sections start hidden until router data or a toggle reveals them.
		mHeightSetting.setVisibility(View.GONE);
		dnsSetting.setVisibility(View.GONE);

		mMacMode = (RelativeLayout) this.findViewById(R.id.mac_mode_lay);
		mMacMode.setOnClickListener(clickListener);
		mMacText = (TextView) this.findViewById(R.id.mac_mode_text);

		mEditCurrentMac = (EditText) this.findViewById(R.id.edit_current_mac);

		mDnsSwtitch = (ImageView) this.findViewById(R.id.dns_swtitch);
		mDnsSwtitch.setOnClickListener(clickListener);
		mHeightSwtitch = (ImageView) this.findViewById(R.id.height_switch);
		mHeightSwtitch.setOnClickListener(clickListener);
		mEditFirstDns = (EditText) this.findViewById(R.id.edit_first_dns);
		mEditBackupDns = (EditText) this.findViewById(R.id.edit_backup_dns);

		dnsHint = (TextView) this.findViewById(R.id.switch_hide);
		// The DNS hint is shown only in static mode; initBaseData switches it on.
		dnsHint.setVisibility(View.GONE);
		LinearLayout saveBtn = (LinearLayout) this
				.findViewById(R.id.router_next_one);
		saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JSONObject joValue = new JSONObject();
				String account;
				String password;
				String ipAddress;
				String subNetMask;
				String gateway;
				// Builds the "wan" object for the selected mode. A failed check shows a toast and
				// returns before anything is sent.
				switch (mCuryid) {
				case 0:
					account = mAccountText.getText().toString();
					password = mPwdText.getText().toString();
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
				case 2:
					ipAddress = mIpAddress.getText().toString();
					subNetMask = mSubNetMask.getText().toString();
					gateway = mGateway.getText().toString();

					// checkIP also rejects empty input, so a blank field stops here with the
					// "invalid" message.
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

				default:
					break;
				}
				// The request is sent only if the MAC and DNS checks pass. Its reply goes to
				// handler, which hides the progress indicator shown next.
				if (addMoreInfo(joValue)) {
					NetWorkService.getInstance().sendToLYB(Configs.sCurrentDevice,
							"router.set.info", handler,
							new Parameter("wan", joValue));
					Alert.sendTask(RouterConnetType.this);
				}
			}
		});
	}

	/**
	 * Adds the MAC clone and DNS fields to joValue and returns false after a toast if a check
	 * fails. When the advanced switch is off, only dns_switch "0" is added and the MAC is not
	 * sent. DNS is considered only while the advanced switch is on. The backup DNS is sent as
	 * typed, even if empty.
	 */
	private Boolean addMoreInfo(JSONObject joValue) {
		String currentMac = mEditCurrentMac.getText().toString();
		String firstDns = mEditFirstDns.getText().toString();
		try {
			if (mMacOnSwitch) {
				if (TextUtils.isEmpty(currentMac)) {
					showToast("MAC地址不能为空");
					return false;
				}
				if (!checkMacData(currentMac)) {
					showToast("MAC地址格式不正确");
					return false;
				}
				joValue.put("wan_mac", currentMac);
				joValue.put("wanclone", wanclone + "");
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

	/**
	 * Accepts exactly six two-digit hex pairs joined by colons, in either letter case. For
	 * example, "aa:BB:01:23:45:67" passes, while "AA-BB-01-23-45-67" and "AABB01234567" fail.
	 */
	private Boolean checkMacData(String mac) {
		String reg = "^[A-Fa-f0-9]{2}(:)[A-Fa-f0-9]{2}(:)[A-Fa-f0-9]{2}(:)[A-Fa-f0-9]{2}(:)[A-Fa-f0-9]{2}(:)[A-Fa-f0-9]{2}$";
		Pattern pattern = Pattern.compile(reg);
		Matcher matcher = pattern.matcher(mac);
		boolean ismac = matcher.matches();
		if (!ismac) {
			return false;
		}
		return true;
	}

	private boolean checkIP(String ip) {
		if (ip != null && !ip.equals("")) {
			int dotSize = 0;
			char[] chars = ip.toCharArray();
			for (int i = 0; i < chars.length; ++i) {
				char _char = chars[i];
				// 46 is the character code of '.'.
				if (!Character.isDigit(_char) && _char != 46) {
					return false;
				}

				if (_char == 46) {
					++dotSize;
				}
			}

			if (dotSize != 3) {
				return false;
			} else {
				if (ip.startsWith(".")) {
					return false;
				} else if (ip.endsWith(".")) {
					return false;
				} else {
					// StringTokenizer skips empty tokens, so "1..2.3" has three dots but only
					// three tokens and is rejected here.
					StringTokenizer st = new StringTokenizer(ip, ".");
					if (st.countTokens() != 4) {
						return false;
					} else {
						// Digit runs too large for an int make parseInt throw, and the catch turns
						// that into false.
						try {
							int dig1 = Integer.parseInt(st.nextToken().trim());
							int dig2 = Integer.parseInt(st.nextToken().trim());
							int dig3 = Integer.parseInt(st.nextToken().trim());
							int dig4 = Integer.parseInt(st.nextToken().trim());
							return dig1 > 0 && dig1 != 127 && dig1 <= 255
									&& dig2 >= 0 && dig2 <= 255 && dig3 >= 0
									&& dig3 <= 255 && dig4 >= 0 && dig4 <= 255;
						} catch (Exception e) {
							return false;
						}
					}
				}
			}
		} else {
			return false;
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				int result = 1;
				JSONObject jsonBody = (JSONObject) msg.obj;
				// The "mode" value decides whether to warn that WiFi is restarting. It stays null
				// if "data" is missing.
				String mode = null;
				try {
					result = jsonBody.getInt("result");
					JSONObject data = jsonBody.getJSONObject("data");
					mode = data.getString("mode");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (result == 0) {

					// For PPPoE, the progress indicator stays up and the dial-up state is checked
					// after 3 seconds, because success depends on the dial completing.
					if (mCuryid == 0) {
						connCount = 1;
						handler.postDelayed(sendHandler, 3000);
					} else {
						Alert.hideProcess();
						// Mode "1" shows a dialog whose button leads to the router list. Otherwise
						// the screen closes right away.
						if ("1".equals(mode)) {
							showAlert(
									"设置成功",
									"WiFi正在重启，10秒后网络才能恢复正常，您可能需要重新连接手机WiFi");
						} else {
							showToast("设置成功");
							finish();
						}
					}
				} else {
					Alert.hideProcess();
					try {
						// If "data" or "desc" is missing, the exception is caught and no failure
						// message is shown.
						String desc = jsonBody.getJSONObject("data").getString(
								"desc");
						if (desc != null)
							showToast("设置失败," + desc);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			} else {
				Alert.hideProcess();
				showToast("连接不到服务器，请重试！");
			}
		}
	};

	private Runnable sendHandler = new Runnable() {
		@Override
		public void run() {
			// Counts the query before sending it; checkStatueHandler reads this count to decide
			// whether to retry.
			connCount++;
			NetWorkService.getInstance().sendToLYB(Configs.sCurrentDevice,
					"router.get.info", checkStatueHandler,
					new Parameter("context", "pppoestate"));// pppoestate拨号状态
		}
	};

	/**
	 * Shows a custom dialog. Its only button opens MyRouterListActivity and finishes this screen.
	 */
	@Override
	public void showAlert(String title, String text) {
		try {
			View toastView = LayoutInflater.from(this).inflate(
					R.layout.dialog_lay, null);

			TextView titleMsg = (TextView) toastView
					.findViewById(R.id.title_msg);
			TextView message = (TextView) toastView
					.findViewById(R.id.dialog_msg);
			titleMsg.setText(title);
			LinearLayout layout = (LinearLayout) toastView
					.findViewById(R.id.dialog_title);
			message.setText(text);

			AlertDialog.Builder builder = new AlertDialog.Builder(RouterConnetType.this).setView(
					toastView).setNeutralButton("我知道了",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent();
							intent.setClass(RouterConnetType.this,
									MyRouterListActivity.class);
							startActivity(intent);
							finish();
						}
					});
			builder.show();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Handler checkStatueHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Alert.hideProcess();
			if (msg.what == 0) {
				int result = 1;
				// Stays 0 if the reply has no "data", which counts as not connected.
				int state = 0;
				String message = null;
				JSONObject jsonBody = (JSONObject) msg.obj;
				try {
					result = jsonBody.getInt("result");
					if (jsonBody.has("data")) {
						JSONObject data = jsonBody.getJSONObject("data");
						state = data.getInt("pppoestate");
						message = data.getString("pppoeerrmsg");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// State 2 is the only state treated as a successful dial. The caller gets
				// RESULT_OK.
				if (result == 0 && state == 2) {
					showToast("设置成功");
					setResult(RESULT_OK);
					finish();
				} else {
					// Retries once, 1 second later. The second failure shows the router's error
					// message, or a generic one if there is none.
					if (connCount > 2) {
						showToast(message == null ? "连接不到服务器，请重试！" : message);
					} else {
						handler.postDelayed(sendHandler, 1000);
					}
				}
			} else {
				// A transport failure shows an error without retrying.
				showToast("连接不到服务器，请稍后重试！");
			}
		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_left:
				finish();
				break;
			case R.id.router_conn_type:
				hideInput(v);
				// Opens the mode picker at the current index. The choice arrives in BottomHandler
				// as msg.what.
				bottom.showBottomView(v, mCurs, mCuryid, BottomHandler, null,
						null);
				break;
			case R.id.height_switch:
				// Flips the advanced MAC section. Its DNS values are sent only while this switch
				// is on, whatever the DNS toggle shows.
				if (mMacOnSwitch) {
					mHeightSwtitch
							.setBackgroundResource(R.drawable.pic_switchoff);
					mHeightSetting.setVisibility(View.GONE);
					mMacOnSwitch = false;
				} else {
					mHeightSwtitch
							.setBackgroundResource(R.drawable.pic_switchon);
					mMacOnSwitch = true;
					mHeightSetting.setVisibility(View.VISIBLE);
				}

				break;
			case R.id.mac_mode_lay:
				hideInput(v);
				bottom.showBottomView(v, mContextItem, mMacCuryid,
						macBottomHandler, null, null);
				break;
			// Flips only the DNS section. initBaseData hides this toggle and makes it unclickable
			// in static mode.
			case R.id.dns_swtitch:
				if (mDnsOnSwitchs) {
					mDnsOnSwitchs = false;
					mDnsSwtitch
							.setBackgroundResource(R.drawable.pic_switchoff);
					dnsSetting.setVisibility(View.GONE);
				} else {
					mDnsSwtitch.setBackgroundResource(R.drawable.pic_switchon);
					mDnsOnSwitchs = true;
					dnsSetting.setVisibility(View.VISIBLE);
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * msg.what is the picked index from mCurs. The section is redrawn for it.
	 */
	private Handler BottomHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mCuryid = msg.what;
			initBaseData();
		}
	};

	/**
	 * Maps the picked MAC option to the router's clone code, updates the label and fills the MAC
	 * field. Manual entry clears the field and makes it editable.
	 */
	private Handler macBottomHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mMacCuryid = msg.what;
			if (mMacCuryid == 0) {
				wanclone = 1;
			} else if (mMacCuryid == 1) {
				wanclone = 3;
			} else if (mMacCuryid == 2) {
				wanclone = 4;
			}
			setMacEditText(wanclone);
			mMacText.setText(mContextItem[mMacCuryid]);
			if (mMacCuryid != 2) {
				// Choices 0 and 1 copy the current or factory MAC that handlerNetworkInfo loaded.
				// Without loaded data, this copies the placeholder label instead.
				mEditCurrentMac.setText(mMacItem[mMacCuryid]);
				mSubmitMacValue = mMacItem[mMacCuryid];
			} else {
				mEditCurrentMac.setText("");
				mSubmitMacValue = "";
			}
		}
	};

	private void initBaseData() {
		// mCuryid must be 0 to 2 to index mCurs.
		mConnTypeText.setText(mCurs[mCuryid]);
		dnsHint.setVisibility(View.GONE);
		mDnsSwtitch.setVisibility(View.VISIBLE);
		switch (mCuryid) {
		case 0:// 宽带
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
		case 1:// 动态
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
		case 2:// 静态
			// Static mode forces both switches on, shows both sections and locks the toggles. The
			// flags stay true after switching to another mode, so MAC and DNS remain enabled
			// there.
			mMacOnSwitch = true;
			mKuanDaiLay.setVisibility(View.GONE);
			mJinTaiIP.setVisibility(View.VISIBLE);
			mShowLine.setVisibility(View.GONE);
			mDnsOnSwitchs = true;

			mHeightSetting.setVisibility(View.VISIBLE);
			dnsSetting.setVisibility(View.VISIBLE);
			mHeightSwtitch.setBackgroundResource(R.drawable.pic_switchon);
			dnsHint.setVisibility(View.VISIBLE);
			mDnsSwtitch.setVisibility(View.GONE);

			mHeightSwtitch.setClickable(false);
			mDnsSwtitch.setClickable(false);

			break;

		default:
			break;
		}
	}

	public void backBtnClickHandle(View source) {
		finish();
	}

	/**
	 * Opens the home screen without finishing this one.
	 */
	public void homeBtnClickHandle(View source) {
		Intent intent = new Intent();
		intent.setClass(this, NewHomeActivity.class);
		startActivity(intent);
	}

	/**
	 * Hook from BaseActivity. It logs the class name and closes the screen.
	 */
	@Override
	protected void finishSelf() {
		Log.e("BroadcastReceiver", this.getLocalClassName());
		this.finish();
	}

	/**
	 * Hides the soft keyboard before the bottom picker opens.
	 */
	private void hideInput(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Only code 4 (manual entry) enables the MAC field. Every other code makes it read-only.
	 */
	private void setMacEditText(int mode) {
		switch (mode) {
		case 4:
			mEditCurrentMac.setEnabled(true);
			break;
		default:
			mEditCurrentMac.setEnabled(false);
			break;
		}
	}
}
