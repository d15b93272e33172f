/*
 * Logs in to a router in the background and keeps the shared device list in step with the result.
 * Each start intent carries a peer id, a password extra keyed by that id, and an origin code. For
 * each intent, onHandleIntent either refreshes speed data for a device that is already online or
 * sends a login request. The reply reaches loginHandler on the looper the service was built on. On
 * success it stores the session cookie and path, updates DeviceListManager, saves the password and
 * broadcasts the outcome. The lock guards the request fields, which both the worker thread and
 * that looper use.
 */
package com.youku.assistant.router.service;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.youku.assistant.HomeActivity;
import com.youku.assistant.base.Configs;
import com.youku.assistant.manager.DeviceListManager;
import com.youku.assistant.model.Device;
import com.youku.assistant.network.NetWorkService;
import com.youku.assistant.network.Parameter;
import com.youku.assistant.router.RouterHttpConfig;
import com.youku.assistant.router.activity.RouterLoginActivity;
import com.youku.assistant.router.bean.CreditsInfo;
import com.youku.assistant.router.bean.SpeedInfo;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class RouterService extends IntentService {
	
	private Device mDevice;
	private String mPeerid = null;
	private String mPassword = null;
	private int mFramLogin  = -1;
	
	/**
	 * Reentrant, because the login callback already holds it when loginHandler locks it again
	 * around the device-list update.
	 */
	private Lock lock = new ReentrantLock();
	private int mConnIncomeCount = 0;
	
	
	public RouterService()
	{
		super("service");
	}
	
	

	/**
	 * 登陆回调
	 */
	private Handler loginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	// Only a what of 0 is handled; within it, a null header extra means the login failed.
        	if (msg.what == 0)
        	{
        		 // 登陆成功后http请求头（sysauth）
        		 String header = msg.getData().getString("header");
        		 Log.e("youku", "service handler");
        		 Intent intentResult = new Intent("router.login.finish"); 
        		 
        		 if (header != null)
        		 {
	        		// For a header shaped like sysauth=T; path=P=Q, splitting on = gives [sysauth,
	        		// T; path, P, Q], so the cookie is T and the path is P=Q; the header needs at
	        		// least three = signs.
	        		String []value = header.split("=");
	     			String []cook = value[1].split(";");
	     			String path = value[2] + "=" + value[3];
	     			RouterHttpConfig.getInstance().setCooks("sysauth="+ cook[0]);
	     			RouterHttpConfig.getInstance().setPath(path);
	     			// onHandleIntent set the URL to null before sending this login, and the
	     			// session path is appended to whatever getHttpURL now returns.
	     			mDevice.setHttpUrl(mDevice.getHttpURL() + path);
	     			HomeActivity.mRouterLoginState.put(mPeerid, true);
	     			
	     			mDevice.setState(1);
	     			mDevice.setInfo("在线");
	     			mDevice.setDevType(3);
	     			
	     			lock.lock();
	     			// HOME_HAND_LOGIN and HOME_AUTO_LOGIN only re-upload the existing entry.
	     			// LOGIN_TO_SERVICE moves the device from the new-device list into my devices
	     			// and clears RouterLoginActivity's pending device.
	     			if (mFramLogin == Configs.HOME_HAND_LOGIN || mFramLogin == Configs.HOME_AUTO_LOGIN )
	     			{
	     				DeviceListManager.getInstance().upLoadMyDevice(mDevice);
	     			}
	     			else if(mFramLogin == Configs.LOGIN_TO_SERVICE) //从newdevice中移除到我的设备列表
	     			{
	     				DeviceListManager.getInstance().addMyDevice(mDevice);
	     				DeviceListManager.getInstance().removeNewDevice(mDevice);
	     				RouterLoginActivity.mNewDevice = null; 
	     			}
	     			lock.unlock();
		 			
	     			//保存gate密码，用于自动登陆
	     			SharedPreferences preference = getSharedPreferences("youku", 0);
	     			SharedPreferences.Editor editor = preference.edit();
	     			editor.putString(mPeerid, mPassword);
	     			editor.commit();
	     			
		 			//获取路由器数据
					uploadRouterData();  
					
	     			intentResult.putExtra("login_state", true);
	     			sendBroadcast(intentResult);  
        		 }
        		 else
        		 {
        			 // A failure sets state 0 and uploads the device if the my-device list is
        			 // non-empty. An automatic login then sets state 4 and uploads again, while
        			 // the two manual origins broadcast the failure instead.
        			 mDevice.setState(0);
        			if (DeviceListManager.getInstance().getMyDeviceSize() > 0){
        				DeviceListManager.getInstance().upLoadMyDevice(mDevice); 
        			}
        			if (mFramLogin == Configs.HOME_AUTO_LOGIN) // 自动登陆
        			{
        				mDevice.setState(4);
        				HomeActivity.mRouterLoginState.put(mDevice.getPeerid(), false);
        				DeviceListManager.getInstance().upLoadMyDevice(mDevice);  
        			}
        			else
        			{
        				if (mFramLogin == Configs.LOGIN_TO_SERVICE || mFramLogin == Configs.HOME_HAND_LOGIN)
	        			{
        					intentResult.putExtra("login_state", false);
	        				sendBroadcast(intentResult);
	        			}
	        			Log.e("youku", "service login return");
        			}
        		 } 
        		  
        	}
        		
	    }
	};


	
	private Handler handlerIncome = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	if (msg.what == 0)
        	{
	            Log.e("youku", "service handlerIncome" + msg.obj.toString());
	            String body = msg.obj.toString();
	    		CreditsInfo.getInstance().jsonInit(body);
        	}else{
        		
        		mConnIncomeCount++;
				if (mConnIncomeCount < 2)//只请求2次，否则出现死循环
					NetWorkService.getInstance().send(mDevice, "router.income", handlerIncome);
        	}
        }
    };
    
    
    private Handler handlerSpeed = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	
        	if (msg.what == 0)
        	{
        		if (msg.what == 0)
            	{
        			if (msg.obj != null)
        			{
        				String body = msg.obj.toString();
    	    			SpeedInfo.getInstance().jsonInit(body);
        			}	
            	}
        	} 
        }
    };

	/**
	 * Runs on the IntentService worker thread, one intent at a time, and holds the lock throughout
	 * so the login callback cannot change the fields midway.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		lock.lock();
		try {
		
		mPeerid = intent.getStringExtra("pid");
		mPassword = intent.getStringExtra(mPeerid);
		mFramLogin = intent.getIntExtra("from_to", 0);
		
		// A LOGIN_TO_SERVICE request uses the device left in RouterLoginActivity.mNewDevice and
		// marks it state 2; every other origin looks the device up in the my-device list by peer
		// id.
		if (mFramLogin == Configs.LOGIN_TO_SERVICE)
		{
			mDevice = RouterLoginActivity.mNewDevice;
			mDevice.setState(2);
		}else
		{
			mDevice = DeviceListManager.getInstance().getMyDeviceByPeerid(mPeerid);
		}
			
		// The login is skipped only for a device already at state 1 that comes from an automatic
		// refresh.
		if (mDevice.getState() == 1 && mFramLogin == Configs.HOME_AUTO_REFRESH)  // 已经登陆过,刷新登陆状态
		{
			 //获取路由器网速
			uploadRouterData();    
		}
		else
		{
			mDevice.setHttpUrl(null);
			// The request fields are captured here because the reply arrives later, when another
			// intent may have replaced them; the callback restores them under the lock before
			// delegating to loginHandler.
			final Device device = mDevice;
			final String peerid = mPeerid;
			final String password = mPassword;
			final int fromLogin = mFramLogin;
			NetWorkService.getInstance().send(mDevice, "router.login", new Handler(loginHandler.getLooper()) {
						@Override
						public void handleMessage(Message msg) {
							lock.lock();
							try {
								mDevice = device;
								mPeerid = peerid;
								mPassword = password;
								mFramLogin = fromLogin;
								loginHandler.handleMessage(msg);
							} finally {
								lock.unlock();
							}
						}
					},
					new Parameter("username", "admin"),
					new Parameter("password", mPassword),
					new Parameter("type", "0"));  
		}
		} finally {
			lock.unlock();
		}
		
	}

	/**
	 * 获取路由器网速
	 */
	private void uploadRouterData()
	{
		// A successful reply with a body is parsed into the SpeedInfo singleton by handlerSpeed;
		// other replies are ignored.
		NetWorkService.getInstance().send(mDevice, "router.speed", handlerSpeed, new Parameter("cache", 1));
		
	}
	
	@Override
	public void onCreate(){
		super.onCreate();
	}
	@Override  
	public void onDestroy() { 
		Log.e("youku", "service destroy"); 
	   super.onDestroy(); 
	  }



	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
}
