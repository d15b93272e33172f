/*
 * The first router setup screen, where the user picks how the router reaches the internet: PPPoE
 * dial-up with an account and password, or DHCP. onCreate asks the router for its WAN protocol and
 * WiFi name with router.get.wifissid, and handlerGetConnType maps that reply to a spinner index
 * and rebuilds the form. Next sends router.set.wanforguide. For DHCP a successful reply goes
 * straight to step three. For PPPoE, handler waits 11 seconds, then sendHandler queries the dial
 * status, and checkStatueHandler moves on only when status is 2. The WiFi name learned at start is
 * passed on as the ssid_name extra.
 */
package com.youku.assistant.router.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.youku.assistant.R;
import com.youku.assistant.base.BaseActivity;
import com.youku.assistant.base.Configs;
import com.youku.assistant.common.Alert;
import com.youku.assistant.network.NetWorkService;
import com.youku.assistant.network.Parameter;
import com.youku.assistant.router.bean.RouterInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class RouterConfigStepOne extends BaseActivity{

	/**
	 * Spinner labels: index 0 is broadband dial-up (PPPoE) and index 1 is dynamic IP (DHCP).
	 * mCuryid, conntype and init's position all use these same indexes.
	 */
	private String[] mCurs = { "宽带拨号", "动态IP" };
	private LinearLayout mKuanDaiLay, mJinTaiIP;
	private EditText mAccountText;
	private EditText mPwdText;
	private EditText mIpAddress;
	private EditText mSubNetMask;
	private EditText mGateway;
	private TextView mConnType;
	/**
	 * The current spinner index, set by the item listener; both the next button and handler branch
	 * on it.
	 */
	private int mCuryid;
	/**
	 * The WiFi name from the router.get.wifissid reply. It stays null until that reply arrives, so
	 * an early skip passes no name to step three.
	 */
	private String mWifiSSIDName;
	/**
	 * The index derived from the router's proto; it stays 0 unless a reply says dhcp.
	 */
	int conntype = 0;
	private Handler handlerGetConnType = new Handler(){
		public void handleMessage(android.os.Message msg) {
			
			if(msg.what == 0)
			{
				String ConnType = null;
				String body = msg.obj.toString();
				try {
					JSONObject bodyJson = new JSONObject(body);
					ConnType = bodyJson.getString("proto");
					mWifiSSIDName = bodyJson.getString("name");
					String PwdText = bodyJson.getString("pwd");
				 
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Example: proto dhcp gives 1 and pppoe gives 0. Any other value, or a failed
				// parse that leaves ConnType null, keeps the previous conntype.
				if("dhcp".equals(ConnType))
				{
					conntype = 1;
				}else if("pppoe".equals(ConnType))
				{
					conntype = 0;
				}
				
			}
			// This also runs when what != 0, so the form is rebuilt with the earlier conntype and
			// the spinner is reselected.
			init(conntype);
		};
	};
	
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what == 0)
			{
				// mCuryid is read when the reply arrives, not when the request was sent.
				if(mCuryid == 0)
				{
					// The status check is posted 11000 ms (1000*11) later, so for PPPoE the call
					// to Alert.hideProcess is left to checkStatueHandler.
					handler.postDelayed(sendHandler, 1000*11); 
					 
				}else {
					Alert.hideProcess();
					Intent intent = new Intent();
					intent.putExtra("ssid_name", mWifiSSIDName);
					intent.setClass(RouterConfigStepOne.this, RouterConfigStepThree.class);
					RouterConfigStepOne.this.startActivity(intent);
				}
			
			}else {
				Alert.hideProcess();
				showToast("连接不到服务器，请重试！");
			}
		};
	};
	
	private Runnable sendHandler = new Runnable() {//获取拨号是否成功
		
		@Override
		public void run() {
			NetWorkService.getInstance().send(Configs.sCurrentDevice, "router.get.start.pppoestatus", checkStatueHandler);
		}
	};
	private Handler checkStatueHandler = new Handler(){
		public void handleMessage(Message msg) {
			Alert.hideProcess();
			if (msg.what == 0) {
				// status defaults to 1, so a body with no readable status counts as a failure;
				// only 2 moves on to step three.
				int status = 1;
				try {
					JSONObject o = new JSONObject(msg.obj.toString());
					status = o.getInt("status");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(status == 2){
					Intent intent = new Intent();
					intent.putExtra("ssid_name", mWifiSSIDName);
					intent.setClass(RouterConfigStepOne.this, RouterConfigStepThree.class);
					RouterConfigStepOne.this.startActivity(intent);
				}
				else {
					showToast("连接不到服务器，请重试！");
				}
			}else {
				showToast("连接不到服务器，请重试！");
			}
		};
	};

	
	private Handler handlerRouterInfo = new Handler(){
		public void handleMessage(Message msg) {
			
			Alert.hideProcess();
			if(msg.what == 0)
			{
				String body = msg.obj.toString();
				// Fills the shared RouterInfo singleton from the reply body; the bind screen reads
				// its bound user name from there.
				RouterInfo.getInstance().jsonInit(body);
			}
			
		};
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.router_config_step_one);
		TextView view = (TextView) this.findViewById(R.id.r_config_title);
		view.setText(R.string.router_deploy_title);
		// Configs.sCurrentDevice must be set before this screen opens. Without it no request is
		// sent and the form keeps the PPPoE default.
		if(Configs.sCurrentDevice!=null){
			NetWorkService.getInstance().send(Configs.sCurrentDevice, "router.get.wifissid", handlerGetConnType);
		}else{
			showToast("路由宝信息为空");
		}
		
		// Builds the form at once with default index 0; the reply handler calls init again with
		// the detected index.
		init(conntype);
	}
	
	private void init(int position) {
		mKuanDaiLay = (LinearLayout) this.findViewById(R.id.kuan_dai_lay);
		mJinTaiIP = (LinearLayout) this.findViewById(R.id.jingtai_ip_lay);
		mConnType = (TextView) this.findViewById(R.id.conn_type_text);
		
		mConnType.setVisibility(View.GONE);
		mAccountText = (EditText) this.findViewById(R.id.router_account_edit);
		mPwdText = (EditText) this.findViewById(R.id.router_pwd_edit);
		mIpAddress = (EditText) this.findViewById(R.id.ip_address_edit);
		mSubNetMask = (EditText) this.findViewById(R.id.wang_ma_edit);
		mGateway = (EditText) this.findViewById(R.id.wang_guan_edit);
		// The static IP fields are looked up, but their layout is always hidden; only the PPPoE
		// fields toggle with the spinner.
		mJinTaiIP.setVisibility(View.GONE);
		switch (position) {
		case 0:
			mConnType.setText("检测到您的网络适合用宽带连接");
			break;
		case 1:
			mConnType.setText("检测到您的网络适合用动态连接");
			break;
		default:
			break;
		}
		
		TextView skipSettings = (TextView) this.findViewById(R.id.skip_step_one);
		skipSettings.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("ssid_name", mWifiSSIDName);
				intent.setClass(RouterConfigStepOne.this, RouterConfigStepThree.class);
				RouterConfigStepOne.this.startActivity(intent);
			}
		});
		
		ImageButton backBtn = (ImageButton) this.findViewById(R.id.router_config_back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RouterConfigStepOne.this.finish();
			}
		});
		
		LinearLayout nextBtn = (LinearLayout) this.findViewById(R.id.router_next_one);
		nextBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (mCuryid) {
				case 0:
					String account = mAccountText.getText().toString();
					String password = mPwdText.getText().toString();
					// An empty account or password returns before anything is sent, which also
					// skips Alert.sendTask below.
					if (TextUtils.isEmpty(account)) {
						Toast.makeText(RouterConfigStepOne.this, RouterConfigStepOne.this.getResources().getString(R.string.router_account_empty), Toast.LENGTH_SHORT).show();
						
						return;
					} else if (TextUtils.isEmpty(password)) {
						Toast.makeText(RouterConfigStepOne.this, RouterConfigStepOne.this.getResources().getString(R.string.router_password_format), Toast.LENGTH_SHORT).show();
						
						return;
					}
					NetWorkService.getInstance().send(Configs.sCurrentDevice, "router.set.wanforguide", handler,new Parameter("proto", "pppoe"	),
							new Parameter("username", account	),new Parameter("password", password	));
					break;
				case 1:
					// DHCP needs no credentials, so only proto is sent.
					NetWorkService.getInstance().send(Configs.sCurrentDevice, "router.set.wanforguide", handler, new Parameter("proto", "dhcp"	));
					break;
				default:
					break;
				}
				// Runs after the request is queued. Every reply path through handler or
				// checkStatueHandler ends in Alert.hideProcess.
				Alert.sendTask(RouterConfigStepOne.this);
				
			}
		});
		
		setCursListener(mCurs, position, true);
	}
	
	private void setCursListener(String[] curs, int select, boolean monitor) {
		Spinner spinner = (Spinner)this.findViewById(R.id.router_conn_type);
		// 将可选内容与ArrayAdapter连接起来
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, curs);

		// 设置下拉列表的风格
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// 将adapter 添加到spinner中
		spinner.setAdapter(adapter);
		spinner.setSelection(select);
		
		// 添加事件Spinner事件监听
		if (monitor) {
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view, int select, long id) {

					// Stores the chosen index for the next button, and shows the PPPoE account
					// fields only for index 0.
					mCuryid = select;
					switch (select) {
					case 0:
						mKuanDaiLay.setVisibility(View.VISIBLE);
						break;
					case 1:
						mKuanDaiLay.setVisibility(View.GONE);
						break;
					default:
						break;
					}
				
				}

				public void onNothingSelected(AdapterView<?> parent) {

				}
			});
		}
	}
	
	@Override
	protected void finishSelf() {
		// Logs this activity's local class name at error level, then finishes it.
		Log.e("BroadcastReceiver", getLocalClassName());
		this.finish();
	}
}
