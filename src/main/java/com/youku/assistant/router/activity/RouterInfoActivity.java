/*
 * Shows one device attached to the router (MAC, IP, name, connection type, icon and two-decimal
 * speeds) and lets the user put it on or take it off a block list with a switch. The device is
 * taken from RouterDeviceManager by the MAC in the "manger_pid" extra, and the "from_to" extra
 * sets both the switch's starting state and which NetWorkService request a toggle sends. Replies
 * arrive on the shared handler: what 0 reopens RouterManageCache to reload the list, and anything
 * else shows a failure toast. The title-bar drop-down opens a popup whose delete entry leads to a
 * confirmation dialog.
 */
package com.youku.assistant.router.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import com.youku.assistant.HomeActivity;
import com.youku.assistant.R;
import com.youku.assistant.base.BaseActivity;
import com.youku.assistant.base.Configs;
import com.youku.assistant.network.NetWorkService;
import com.youku.assistant.network.Parameter;
import com.youku.assistant.router.RouterDeviceManager;
import com.youku.assistant.router.model.RouterDevice;

public class RouterInfoActivity extends BaseActivity {
	private PopupWindow popupWindow;
	private RouterDevice mRouterDevice;
	
	/**
	 * A reply with what 0 counts as success: RouterManageCache is started with set_result "result"
	 * so it shows a success toast after reloading, a "finish.router.manger" broadcast goes out for
	 * any registered listener, and this screen closes.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				Intent intent = new Intent();
				intent.putExtra("set_result", "result");
				intent.setClass(RouterInfoActivity.this, RouterManageCache.class);
				startActivity(intent);
				
				Intent intentBroad = new Intent();
				intentBroad.setAction("finish.router.manger");
				sendBroadcast(intentBroad);
				finish();
			}else {
				showToast("设置失败");
			}
		}
	};
	/**
	 * Overwritten in onCreate by the "from_to" extra, so the "manger" default holds only until
	 * then; "black" means the device is already blocked.
	 */
	private String mFromPager = "manger";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.router_info_activity);
		
		TextView titleView = (TextView)findViewById(R.id.r_title_label);
		titleView.setText(R.string.router_info_name);
		mFromPager = getIntent().getStringExtra("from_to");
		// The lookup goes by MAC using the "manger_pid" extra, and init dereferences the result at
		// once, so the caller must pass the MAC of a device already held by the manager.
		mRouterDevice = RouterDeviceManager.getInstance().getRouterDeviceByMac(getIntent().getStringExtra("manger_pid"));
		init();
	}
	@SuppressLint("NewApi")
	private void init() {
		ImageButton backBtn = (ImageButton)findViewById(R.id.router_title_back);
		backBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ImageButton homeBtn = (ImageButton)findViewById(R.id.router_title_right);
		homeBtn.setBackground(getResources().getDrawable(R.drawable.house_slide));
		
		homeBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(RouterInfoActivity.this, HomeActivity.class);
				startActivity(intent);
				finish();
			}
		});
		// Mac地址
		TextView deviceMac = (TextView)findViewById(R.id.device_mac);
		deviceMac.setText(mRouterDevice.getMac());
		// Ip地址
		TextView deviceIp = (TextView)findViewById(R.id.device_ip);
		deviceIp.setText(mRouterDevice.getHost());
		// 设备名称
		TextView deviceName = (TextView)findViewById(R.id.name_info);
		deviceName.setText(mRouterDevice.getName());
		// 连接类型
		TextView deviceConnType = (TextView)findViewById(R.id.conn_type_text);
		
		// A connection type other than "lan" or "wifi" leaves the label with its layout text.
		if (mRouterDevice.getConType().equals("lan")) {
			deviceConnType.setText("有线连接");
		}else if (mRouterDevice.getConType().equals("wifi")) {
			deviceConnType.setText("WiFi连接");
		}
		// icon
		ImageView iconImage = (ImageView)findViewById(R.id.router_info_icon);
		
		String pcType = "PC";
		String winType = "WIN";
		String androidType = "android";
		String iosType = "iPhone";

		// Exact, case-sensitive matches against the types RouterManageCache assigns; its "none"
		// type and any other value fall through to the generic icon.
		if (mRouterDevice.getDeviceType().equals(pcType) || mRouterDevice.getDeviceType().equals(winType)) {
			iconImage.setImageDrawable(getResources().getDrawable(R.drawable.device_icon_pc));
		}else if (mRouterDevice.getDeviceType().equals(androidType)) {
			iconImage.setImageDrawable(getResources().getDrawable(R.drawable.device_icon_android));
		}else if (mRouterDevice.getDeviceType().equals(iosType)) {
			iconImage.setImageDrawable(getResources().getDrawable(R.drawable.device_icon_ios));
		}else {
			iconImage.setImageDrawable(getResources().getDrawable(R.drawable.device_icon_none));
		}
		
		// 下行速度
		TextView deviceDownSpedd = (TextView)findViewById(R.id.dev_down_speed);
		
		// The speed strings are parsed as floats and shown with two decimals, e.g. "12.3456"
		// becomes "12.35"; a non-numeric string throws NumberFormatException here.
		String downSpeed = String.format("%.2f", Float.parseFloat(mRouterDevice.getDownSpeed()));
		deviceDownSpedd.setText(downSpeed);
		// 上行速度
		TextView deviceUpSpeed = (TextView)findViewById(R.id.dev_up_speed);
		String upSpeed = String.format("%.2f", Float.parseFloat(mRouterDevice.getUpSpeed()));
		deviceUpSpeed.setText(upSpeed);

		ImageButton popViewBtn = (ImageButton)findViewById(R.id.router_title_dowm);
		
		popViewBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Each click builds a new PopupWindow and replaces the field, so dismiss handlers
				// always act on the latest one.
				initPopuptWindow(R.style.AnimationFade);
				// getDimension returns pixels as a float, truncated here, and the popup is placed
				// that far below the top of the window.
				int top =  (int)getResources().getDimension(R.dimen.pop_height);
				popupWindow.showAtLocation(v, Gravity.TOP, 0, top);
				
			}
		});
		
		Switch deviceSwitch = (Switch)findViewById(R.id.switch_device_statue);
		
		// Checked means blocked. The state is set before the listener is attached, so this initial
		// setChecked sends no request.
		if(mFromPager.equals("black")){
			deviceSwitch.setChecked(true);
		}else {
			deviceSwitch.setChecked(false);
		}
		deviceSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// A request goes out only when the switch leaves its starting state: on from a
				// "manger" page sends forbid with mac, name and ip, and off from a "black" page
				// sends allow with the mac alone. Switching back to the start state sends nothing.
				if (isChecked && mFromPager.equals("manger")) {
					NetWorkService.getInstance().send(Configs.sCurrentDevice, "router.devices.forbid", handler, 
							new Parameter("mac", mRouterDevice.getMac()),
							new Parameter("name", mRouterDevice.getName()),
							new Parameter("ip", mRouterDevice.getHost()));
					
				}else if (!isChecked && mFromPager.equals("black")) {
					NetWorkService.getInstance().send(Configs.sCurrentDevice, "router.devices.allow", handler, 
							new Parameter("mac", mRouterDevice.getMac()));
					
				}
				
			}
		});
	}

	

	/**
	 * The popup is focusable and gets an empty BitmapDrawable background, which PopupWindow needs
	 * on older Android versions before outside touches and the back key will dismiss it.
	 */
	private void initPopuptWindow(int anim) {
		View popupWindow_view = getLayoutInflater().inflate(R.layout.pop_view_del_dev, null, false);
	
		popupWindow = new PopupWindow(popupWindow_view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		popupWindow.setAnimationStyle(anim);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());  
		LinearLayout delDev = (LinearLayout)popupWindow_view.findViewById(R.id.del_lay);
		delDev.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The popup is dismissed and the field cleared before the dialog opens, so the
				// popup does not stay over it.
				if (popupWindow != null && popupWindow.isShowing()) {				
					popupWindow.dismiss();
					popupWindow  = null;
				}
				
				showAlert("删除设备", "删除后您将不可以管理您的路由器，是否继续删除？");
			}
		});
		// Any touch that reaches the popup's root view dismisses it. Returning false leaves the
		// event unconsumed.
		popupWindow_view.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupWindow != null && popupWindow.isShowing()) {				
					popupWindow.dismiss();
					popupWindow  = null;
				}
				return false;
			}
		});
	}
	
	
	/**
	 * Inflates dialog_lay and fills in the title and message. "确定" (OK) only finishes this
	 * activity, and "取消" (Cancel) just closes the dialog. Exceptions while building the dialog are
	 * printed, not rethrown.
	 */
	@Override
	public void showAlert(final String title, String text) {
		try {
			View toastView = View.inflate(this, R.layout.dialog_lay,
					null);
			TextView titleMsg = (TextView) toastView
					.findViewById(R.id.title_msg);
			TextView message = (TextView) toastView
					.findViewById(R.id.dialog_msg);
			// 添加值到对话框
			titleMsg.setText(title);
			message.setText(text);

			new AlertDialog.Builder(this)
					.setView(toastView)
					.setNeutralButton("确定",
							new android.content.DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
									
								}
							})
					.setNegativeButton("取消",
							new android.content.DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
