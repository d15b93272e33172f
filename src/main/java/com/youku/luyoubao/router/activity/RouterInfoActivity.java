/*
 * Shows one device attached to the router, taken from the "manger_device" extra, and lets the user
 * rename it, bind or unbind its MAC and flip its switch through "router.set.info" requests to
 * Configs.sCurrentDevice. Each request's reply comes back to a Handler: a Message whose what is 0
 * carries a JSONObject, and a "result" of 0 in it counts as success. Any other what, or any other
 * result, is reported as a failure. While the activity is started, initDataRunnable re-posts
 * itself every 10 seconds and sends "router.get.info", and handlerUploadDevice refreshes the speed
 * labels from the reply. init must run before any click listener, because the listeners use the
 * views and device it sets up.
 */
package com.youku.luyoubao.router.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.youku.assistant.R;
import com.youku.luyoubao.base.BaseActivity;
import com.youku.luyoubao.base.Configs;
import com.youku.luyoubao.common.Alert;
import com.youku.luyoubao.network.NetWorkService;
import com.youku.luyoubao.network.Parameter;
import com.youku.luyoubao.router.model.RouterDevice;
import com.youku.luyoubao.util.PhoneMatchUtil;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RouterInfoActivity extends BaseActivity implements
		android.view.View.OnClickListener {

	/**
	 * Device being shown. Rename, bind and unbind update it in place, so later requests send its
	 * current name and host.
	 */
	private RouterDevice mRouterDevice;
	private TextView deviceIp, deviceConnType, deviceDownSpedd, deviceUpSpeed, MacBind;
	private ImageView deviceSwitch, SetTitle;
	TextView titleName;
	private PopupWindow popupWindow;
	private PhoneMatchUtil matchUtil;
	/**
	 * Reply handler for the switch requests. On success it broadcasts "com.cn.luyoubao.refresh"
	 * and closes the screen. initDataRunnable is also posted on this handler, which is why onStop
	 * removes it from here.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// 取消菊花
			Alert.hideProcess();

			if (msg.what == 0) {
				JSONObject obj = (JSONObject) msg.obj;
				// Starts at 1 so a reply with no readable "result" counts as a failure.
				int result = 1;
				try {
					result = obj.getInt("result");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (result == 0) {
					sendBroadcast(new Intent("com.cn.luyoubao.refresh"));
					RouterInfoActivity.this.finish();
				} else {
					showToast("设置失败");
				}

			} else {
				showToast("设置失败");
			}
		}

	};
	
	/**
	 * Reply handler for the unbind request. On success it sets the device's flag to "none", so the
	 * next tap on MacBind opens the bind screen instead of the unbind prompt.
	 */
	private Handler Unbind = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// 取消菊花
			Alert.hideProcess();

			if (msg.what == 0) {
				JSONObject obj = (JSONObject) msg.obj;
				int result = 1;
				try {
					result = obj.getInt("result");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (result == 0) {
					mRouterDevice.setIsbinded("none");
					MacBind.setText("绑定");
					showToast("解除成功");
				} else {
					showToast("解除失败");
				}

			}else {
				showToast("解除失败");
			}
		}

	};

	/**
	 * Reply handler for the periodic poll. Failures are ignored, so the labels keep their last
	 * values until a successful reply arrives.
	 */
	private Handler handlerUploadDevice = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				int result = 1;
				JSONObject jsonBody = (JSONObject) msg.obj;

				try {
					result = jsonBody.getInt("result");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (result == 0) {
					try {
						JSONObject jo;
						JSONArray deviceList = null;
						deviceList = jsonBody.getJSONObject("data")
								.getJSONArray("devices");
						if (deviceList.length() > 0) {
							for (int i = 0; i < deviceList.length(); i++) {
								jo = deviceList.getJSONObject(i);
								// Entries without a "mac" are skipped. The match is an exact
								// string comparison with the device's MAC.
								if (jo.has("mac")) {
									if (jo.getString("mac").equals(
											mRouterDevice.getMac())) {
										// The rate is parsed as a float and widened to double, so
										// it goes through the same 1024 scaling as in init.
										double downSpeed = Float
												.parseFloat(jo
														.getString("down_rate"));
										// Rates above 1024 KB/s are shown in M/s. For example, 1536
										// is shown as "1.5M/s", while 1000 stays "1000.0KB/s".
										if (downSpeed > 1024) {
											downSpeed = downSpeed / 1024;
											deviceDownSpedd
													.setText(doubleFormat(downSpeed) + "M/s");
										} else {
											deviceDownSpedd
													.setText(doubleFormat(downSpeed) + "KB/s");
										}

										double upSpeed = Float.parseFloat(jo
												.getString("up_rate"));
										if (upSpeed > 1024) {
											upSpeed = upSpeed / 1024;
											deviceUpSpeed
													.setText(doubleFormat(upSpeed) + "M/s");
										} else {
											deviceUpSpeed
													.setText(doubleFormat(upSpeed) + "KB/s");
										}

									}
								}

							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}

	};
	/**
	 * Overwritten in onCreate by the "from_to" extra. init calls equals on it, so that extra must
	 * be present.
	 */
	private String mFromPager = "manger";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.router_info_activity);
		matchUtil = new PhoneMatchUtil(this);
		mFromPager = getIntent().getStringExtra("from_to");
		mRouterDevice = (RouterDevice) getIntent().getSerializableExtra(
				"manger_device");
		// Without a device no view is bound and no listener is set. Only the poll keeps running,
		// and its handler never matches a MAC.
		if (mRouterDevice != null) {
			init();
		}
		
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The first poll runs 10 seconds after start. Until then the speeds come from the device
		// passed in.
		handler.postDelayed(initDataRunnable, 10000);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// run re-posts itself every time, so removing the pending callback is what ends the loop.
		handler.removeCallbacks(initDataRunnable);
	}

	@SuppressLint("NewApi")
	private void init() {
		titleName = (TextView) findViewById(R.id.r_title_label);
		titleName.setText(mRouterDevice.getName());
		SetTitle = (ImageView) findViewById(R.id.router_title_dowm);
		SetTitle.setOnClickListener(this);
		TextView deviceMac = (TextView) findViewById(R.id.device_mac);
		deviceMac.setText(mRouterDevice.getMac());
		deviceIp = (TextView) findViewById(R.id.device_ip);
		deviceIp.setText(mRouterDevice.getHost());
		deviceConnType = (TextView) findViewById(R.id.conn_type_text);

		// Connection types other than "lan" and "wifi" leave the label with its layout text.
		if (mRouterDevice.getConType().equals("lan")) {
			deviceConnType.setText("有线连接");
		} else if (mRouterDevice.getConType().equals("wifi")) {
			deviceConnType.setText("WiFi连接");
		}
		
		MacBind = (TextView) findViewById(R.id.mac_bind);
		// The "yes" check here decides both this label and which branch the MacBind click takes.
		MacBind.setText(mRouterDevice.getIsbinded().equals("yes")?"已绑定":"未绑定");
		MacBind.setOnClickListener(this);
		
		ImageView iconImage = (ImageView) findViewById(R.id.router_info_icon);
		String pcType = "PC";
		String winType = "WIN";
		String androidType = "android";
		String iosType = "iPhone";
		// Type matching is exact and case-sensitive. "PC" and "WIN" share an icon, and any other
		// type gets the generic icon.
		if (mRouterDevice.getDeviceType().equals(pcType)
				|| mRouterDevice.getDeviceType().equals(winType)) {
			iconImage.setImageDrawable(getResources().getDrawable(
					R.drawable.device_icon_pc));
		} else if (mRouterDevice.getDeviceType().equals(androidType)) {
			iconImage.setImageDrawable(getResources().getDrawable(
					R.drawable.device_icon_android));
		} else if (mRouterDevice.getDeviceType().equals(iosType)) {
			iconImage.setImageDrawable(getResources().getDrawable(
					R.drawable.device_icon_ios));
		} else {
			iconImage.setImageDrawable(getResources().getDrawable(
					R.drawable.device_icon_none));
		}

		deviceDownSpedd = (TextView) findViewById(R.id.dev_down_speed);
		deviceUpSpeed = (TextView) findViewById(R.id.dev_up_speed);
		// The device's speed strings must parse as numbers. The 1024 scaling matches the poll
		// handler, e.g. 2048 is shown as "2.0M/s".
		double downSpeed = Float.parseFloat(mRouterDevice.getDownSpeed());
		if (downSpeed > 1024) {
			downSpeed = downSpeed / 1024;
			deviceDownSpedd.setText(doubleFormat(downSpeed) + "M/s");
		} else {
			deviceDownSpedd.setText(doubleFormat(downSpeed) + "KB/s");
		}

		double upSpeed = Float.parseFloat(mRouterDevice.getUpSpeed());
		if (upSpeed > 1024) {
			upSpeed = upSpeed / 1024;
			deviceUpSpeed.setText(doubleFormat(upSpeed) + "M/s");
		} else {
			deviceUpSpeed.setText(doubleFormat(upSpeed) + "KB/s");
		}

		ImageView backBtn = (ImageView) findViewById(R.id.router_title_back);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RouterInfoActivity.this.finish();
			}
		});
		deviceSwitch = (ImageView) findViewById(R.id.switch_device_statue);
		// The switch starts on only when opened with "black". The click handler reads mFromPager,
		// not this tag, to choose the request.
		if (mFromPager.equals("black")) {
			deviceSwitch.setTag("true");
			deviceSwitch.setImageResource(R.drawable.pic_switchon);
		} else {
			deviceSwitch.setTag("false");
			deviceSwitch.setImageResource(R.drawable.pic_switchoff);
		}

		deviceSwitch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mFromPager.equals("black")) {

					deviceSwitch.setImageResource(R.drawable.pic_switchoff);

					// From "black" the request uses device_op "3", otherwise "4". Both replies go
					// to handler, which closes the screen on success.
					JSONArray jsonArray = new JSONArray();
					try {
						JSONObject body = new JSONObject();
						body.put("device_op", "3");
						body.put("device_mac", mRouterDevice.getMac());
						body.put("device_name", mRouterDevice.getName());
						body.put("device_ip", mRouterDevice.getHost());
						jsonArray.put(body);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					NetWorkService.getInstance().sendToLYB(
							Configs.sCurrentDevice, "router.set.info",
							handler, new Parameter("devices", jsonArray));

				} else {
					JSONArray jsonArray = new JSONArray();
					try {
						JSONObject body = new JSONObject();
						body.put("device_mac", mRouterDevice.getMac());
						body.put("device_name", mRouterDevice.getName());
						body.put("device_ip", mRouterDevice.getHost());
						body.put("device_op",
								"4");
						jsonArray.put(body);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					NetWorkService.getInstance().sendToLYB(
							Configs.sCurrentDevice, "router.set.info",
							handler, new Parameter("devices", jsonArray));
				}

				// Runs after the request is queued. Each reply handler calls Alert.hideProcess
				// when the answer arrives.
				Alert.sendTask(RouterInfoActivity.this);
			}
		});
	}

	/**
	 * Formats with one decimal place. For example, 1.5 gives "1.5" and 1000 gives "1000.0".
	 * DecimalFormat rounds half-even, so 0.25 gives "0.2".
	 */
	private String doubleFormat(double valuse) {
		DecimalFormat df = new DecimalFormat("0.0");
		double x = valuse;
		return df.format(x);
	}

	/**
	 * Builds a new popup on each call. onClick shows it straight after this returns, so the
	 * popupWindow field must be set here.
	 */
	private void initPopuptWindow(int anim) {
		View popupWindow_view = getLayoutInflater().inflate(
				R.layout.pop_view_del_dev, null, false);
		popupWindow = new PopupWindow(popupWindow_view,
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		/* popupWindow动画效果 */
		popupWindow.setAnimationStyle(anim);
		/* 控制popupWindow点击屏幕其他地方消失 */
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// The entry opens the rename dialog filled in with the current name. The popup is
		// dismissed and cleared first so it is not left over the dialog.
		LinearLayout delDev = (LinearLayout) popupWindow_view
				.findViewById(R.id.del_lay);
		delDev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
					popupWindow = null;
				}
				showEditAlert(
						"设置备注名",
						"",
						mRouterDevice.getName());

			}
		});
		// A touch anywhere on the popup's view dismisses it. Returning false leaves the event
		// unconsumed.
		popupWindow_view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
					popupWindow = null;
				}
				return false;
			}
		});
	}

	/**
	 * Sends device_op "5" with the entered name, keeping the device's MAC and host. An empty name
	 * only shows a toast and sends nothing, and the dialog still closes because the button
	 * dismisses it.
	 */
	public void showEditAlert(String title, String text, String name) {
		try {
			View toastView = View.inflate(this, R.layout.dialog_edit_lay, null);
			TextView titleMsg = (TextView) toastView
					.findViewById(R.id.title_msg);
			TextView message = (TextView) toastView
					.findViewById(R.id.dialog_msg);
			message.setVisibility(View.GONE);
			final EditText mDialogEdit = (EditText) toastView.findViewById(R.id.dialog_edit);
			titleMsg.setText(title);
			message.setText(text);
			mDialogEdit.setText(name);
			new AlertDialog.Builder(this).setView(toastView)
					.setNeutralButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							final String newName = mDialogEdit.getText().toString();
							if (TextUtils.isEmpty(newName)) {
								Toast.makeText(RouterInfoActivity.this, "名称不能为空！", Toast.LENGTH_SHORT).show();
							}else{
								JSONArray jsonArray = new JSONArray();
								try {
									JSONObject body = new JSONObject();
									body.put("device_mac", mRouterDevice.getMac());
									body.put("device_name",newName);
									body.put("device_ip", mRouterDevice.getHost());
									body.put("device_op","5");
									jsonArray.put(body);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// The title and model are renamed only after the router accepts
								// the request (device_op "5"). A failed rename is reported.
								NetWorkService.getInstance().sendToLYB(
										Configs.sCurrentDevice, "router.set.info",
										new Handler() {
											@Override
											public void handleMessage(Message msg) {
												// Any what other than 0, or a missing result, leaves
												// this at 1 and reports the rename as failed.
												int result = 1;
												if (msg.what == 0) {
													try {
														result = ((JSONObject) msg.obj).getInt("result");
													} catch (JSONException e) {
														e.printStackTrace();
													}
												}
												if (result == 0) {
													titleName.setText(newName);
													mRouterDevice.setName(newName);
												} else {
													showToast("设置失败");
												}
											}
										}, new Parameter("devices", jsonArray));
							}
						}

					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}

					}).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Overrides the base dialog so that confirming closes this screen. Cancel only dismisses the
	 * dialog.
	 */
	@Override
	public void showAlert(String title, String text) {
		try {
			View toastView = View.inflate(this, R.layout.dialog_lay, null);
			TextView titleMsg = (TextView) toastView.findViewById(R.id.title_msg);
			TextView message = (TextView) toastView.findViewById(R.id.dialog_msg);
			titleMsg.setText(title);
			message.setText(text);
			new AlertDialog.Builder(this).setView(toastView)
					.setNeutralButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							RouterInfoActivity.this.finish();

						}

					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}

					}).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// Opens the name menu at the top of the screen, shifted down by the pop_height dimension.
		case R.id.router_title_dowm:
			initPopuptWindow(R.style.AnimationFade);
			int statusBarHeight = (int) getResources().getDimension(
					R.dimen.pop_height);
			popupWindow.showAtLocation(v, Gravity.TOP, 0, statusBarHeight);
			break;
		case R.id.mac_bind:
			// A bound device asks for confirmation and then sends device_op "1", with its reply
			// going to Unbind. An unbound device opens BindMacActivity with request code 200.
			if (mRouterDevice.getIsbinded().equals("yes")) {
				Alert.show(RouterInfoActivity.this, "解除绑定",
						"确定解除MAC地址绑定吗？", "取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}, "确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								JSONArray jsonArray = new JSONArray();
								try {
									JSONObject body = new JSONObject();
									body.put("device_mac", mRouterDevice.getMac());
									body.put("device_name",mRouterDevice.getName());
									body.put("device_ip", mRouterDevice.getHost());
									body.put("device_op","1");
									jsonArray.put(body);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								NetWorkService.getInstance().sendToLYB(
										Configs.sCurrentDevice, "router.set.info",
										Unbind, new Parameter("devices", jsonArray));
								Alert.sendTask(RouterInfoActivity.this);
							}
						});
			}else{
				Intent intent = new Intent(RouterInfoActivity.this,BindMacActivity.class);
				intent.putExtra("name", mRouterDevice.getName());
				intent.putExtra("ip", mRouterDevice.getHost());
				intent.putExtra("mac", mRouterDevice.getMac());
				startActivityForResult(intent, 200);
			}
			
			break;
		default:
			break;
		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 500 for request 200 is applied. That result must carry an "ip" extra,
		// which becomes the shown address and the device's host, and the device is marked bound.
		if (requestCode == 200 && resultCode == 500) {
			String ip = data.getStringExtra("ip");
			deviceIp.setText(ip);
			MacBind.setText("解绑");
			mRouterDevice.setHost(ip);
			mRouterDevice.setIsbinded("yes");
		}
	  }
	// Polls the router for this device's speeds every 10 seconds
	private Runnable initDataRunnable = new Runnable() {
		@Override
        public void run() {
			// The next run is scheduled before the request is sent, so polls stay 10 seconds apart
			// whether or not the router replies.
			handler.postDelayed(initDataRunnable, 10000);
            NetWorkService.getInstance().sendToLYB(Configs.sCurrentDevice, "router.get.info", handlerUploadDevice,new Parameter("context", "devices"));
        }
    };
}
