/*
 * Connects the phone to a chosen router's WiFi and then opens that router's login page.
 * showEditAlert asks for the WiFi password, moves mChangerDevice into mLoginDevice and starts the
 * connection. netWiFiChanged is fed network-state intents. It logs in to mLoginDevice once
 * connected to its SSID and re-prompts on failure. On disconnect or block it marks devices offline
 * or clears found routers, then tells the DataRefreshListener. loginRouter uses the DHCP gateway
 * as the router host and picks the first-login or normal login page by device type.
 */
package com.youku.luyoubao.router;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.youku.assistant.R;
import com.youku.luyoubao.base.Configs;
import com.youku.luyoubao.common.Alert;
import com.youku.luyoubao.manager.DeviceListManager;
import com.youku.luyoubao.manager.NetManager;
import com.youku.luyoubao.model.Device;
import com.youku.luyoubao.model.YoukuRouter;
import com.youku.luyoubao.router.activity.AddRouterActivity;
import com.youku.luyoubao.router.activity.MyRouterListActivity;
import com.youku.luyoubao.router.activity.RouterFirstLogin;
import com.youku.luyoubao.router.activity.RouterLoginActivity;

public class RouterListUtil {

	public static final String MY_ROUTER_LIST_CLASS_NAME = MyRouterListActivity.class.getSimpleName();
	public static final String ADD_ROUTER_CLASS_NAME = AddRouterActivity.class.getSimpleName();
	
	public static final int WIFI_STATE_DISABLED = 0x01;
	
	private static RouterListUtil _instance;
	private Context mContext;
	private NetManager mNetManager;
	private DataRefreshListener mDataRefreshListener;
	/**
	 * The router picked for switching, set from outside; cancelling the password dialog clears it.
	 */
	public YoukuRouter mChangerDevice;
	/**
	 * The router waiting for its WiFi connection to finish; netWiFiChanged clears it once
	 * loginRouter has run for it.
	 */
	public YoukuRouter mLoginDevice;
	
	public RouterListUtil(Context context) {
		mNetManager = new NetManager(context.getApplicationContext());
		this.mContext = context;
	}
	
	/**
	 * Returns the DHCP gateway address, which loginRouter stores as the router's host.
	 */
	public String getWifiIP(Context context){
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		DhcpInfo di = wm.getDhcpInfo();
		return long2ip(di.gateway);
		
	}
	
	private String long2ip(long ip){
		
		StringBuffer sb = new StringBuffer();
		sb.append(String.valueOf((int)(ip&0xff)));
		sb.append('.');

		sb.append(String.valueOf((int)((ip>>8)&0xff)));
		sb.append('.');

		sb.append(String.valueOf((int)((ip>>16)&0xff)));
		sb.append('.');

		sb.append(String.valueOf((int)((ip>>24)&0xff)));
		return sb.toString();
	}
	
	public void showEditAlert(final String ssid,String msg,final String capabilities){
		try {
			View toastView = View.inflate(mContext, R.layout.dialog_edit_lay, null);
			TextView titleMsg = (TextView) toastView.findViewById(R.id.title_msg);
			TextView message = (TextView) toastView.findViewById(R.id.dialog_msg);
			final EditText mDialogEdit = (EditText) toastView.findViewById(R.id.dialog_edit);
			titleMsg.setText("提示");
			// Caps input at 32 characters, the same upper bound checked on confirm.
			mDialogEdit.setFilters(new InputFilter[] { 
			   new InputFilter.LengthFilter(32) 
			}); 
			message.setText(msg);
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setView(toastView)
			.setNeutralButton("确定",  new DialogInterface.OnClickListener() {  
                public void onClick(DialogInterface dialog, int which) {  
                	String wifiPassword = mDialogEdit.getText().toString();
               // Passwords whose trimmed length is under 8 or over 32 only raise a toast, and the
               // dialog closes anyway. Accepted passwords go to wifiConnect untrimmed.
               if (TextUtils.isEmpty(wifiPassword)||wifiPassword.trim().length()<8||wifiPassword.trim().length()>32) {
				Toast.makeText(mContext, mContext.getResources().getString(R.string.router_password_empty), 0).show();
               }else {
            	   String ssidName = ssid;
                   String cap = capabilities;
                   // mLoginDevice must be set before wifiConnect, so netWiFiChanged can find the
                   // router when the CONNECTED state arrives.
                   mLoginDevice = mChangerDevice;
                   mNetManager.wifiConnect(Device.formatSSID(ssidName),wifiPassword,cap);
                   mLoginDevice.setWifiPassword(wifiPassword);
                   Alert.sendTask((Activity)mContext, "正在切换WiFi中...");
			}               
                
                	
                }}).setNegativeButton("取消",  new DialogInterface.OnClickListener() { 
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mLoginDevice = null;
					mChangerDevice = null;
				}
			});
			builder.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 各种网络状态
	 * */
	public void netWiFiChanged(Intent intent){
		// 获取连接状态
        NetworkInfo.DetailedState state = (NetworkInfo.DetailedState)intent.getSerializableExtra("state");
        // Login runs only when a router is waiting, has no key and the current WiFi matches its
        // SSID. The waiting router is then cleared, so a later CONNECTED state does not log in
        // again.
        if (state == NetworkInfo.DetailedState.CONNECTED) {
        	Alert.hideProcess();
        	if(mLoginDevice!=null&&mLoginDevice.getKey()==null&&mNetManager.isCurrentWiFi(mLoginDevice.getSsid())){
        		loginRouter(mLoginDevice);
        		mLoginDevice = null;
        	}
        } else if (state == NetworkInfo.DetailedState.DISCONNECTED){
        	// Offline marking applies only when the context is MyRouterListActivity and it has
        	// devices; listener code 2 reports it.
        	if (DeviceListManager.getInstance().getMyDeviceSize()>0 
					&& MyRouterListActivity.class.getSimpleName().equals(mContext.getClass().getSimpleName())) {
        		for (Device item : DeviceListManager.getInstance().getMyDevicelist() ) {
					item.setInfo("离线");
					item.setState(0);
				}
        		if (mDataRefreshListener!=null) {
        			mDataRefreshListener.onRefresh(2);
				}
			}
        	// If WiFi itself is off, found routers are dropped and the listener gets code 1.
        	if(mNetManager.checkState() == WIFI_STATE_DISABLED){
				DeviceListManager.getInstance().removeFindAllRouter();
				if (mDataRefreshListener!=null) {
        			mDataRefreshListener.onRefresh(1);
				}
        	}
        } else if(state == NetworkInfo.DetailedState.FAILED){
        	Alert.hideProcess();
        	Toast.makeText(mContext, "WiFi连接失败", 0).show();
        	// On failure, the password prompt reopens for the waiting router so the user can try
        	// again.
        	if(mLoginDevice!=null)
        	showEditAlert(mLoginDevice.getSsid(),"请输入WiFi密码！",mLoginDevice.getCapabilities());
        	
        }
        else if(state == NetworkInfo.DetailedState.BLOCKED){
        	DeviceListManager.getInstance().removeFindAllRouter();
			if (mDataRefreshListener!=null) {
    			mDataRefreshListener.onRefresh(1);
			}
        }
	}
	
	public void loginRouter(YoukuRouter device){
		String ip = getWifiIP(mContext);
    	device.setHost(ip);
    	// The global current device is set to the picked router, not necessarily the one passed
    	// in.
    	Configs.sCurrentDevice = mChangerDevice;
    	Intent intentLogin = new Intent();
    	// Device type 2 goes to the first-login setup page; any other type goes to the normal
    	// login page.
    	if(2 == device.getDevType()){
    		Toast.makeText(mContext, "WiFi连接成功，进入快速配置页面", 0).show();
    		intentLogin.setClass(mContext, RouterFirstLogin.class);
    	}else{
    		intentLogin.setClass(mContext, RouterLoginActivity.class);
    	}
		// From MyRouterListActivity the login page is started for a result with request code 1;
		// other contexts start it plainly.
		if (MyRouterListActivity.class.getSimpleName().equals(mContext.getClass().getSimpleName())) {
			((MyRouterListActivity) mContext).startActivityForResult(intentLogin,1);
		} else {
			mContext.startActivity(intentLogin);
		}
	}
	
	public NetManager getNetManager(){
		return mNetManager;
	}
	
	public void setDataRefreshListener(DataRefreshListener lsn){
		mDataRefreshListener = lsn;
	}
	public interface DataRefreshListener{
		/**
		 * <p>
		 * param1:<br>
		 * 1、刷新界面<br>
		 * 2、修改路由器在线状态
		 * */
		public void onRefresh(int param1);
	}
}
