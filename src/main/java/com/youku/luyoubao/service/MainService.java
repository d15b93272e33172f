/*
 * Bound service that sends requests to remote servers and relays the results to one activity
 * Handler. onCreate sends an upgrade check, and getRomoteDevices and getServerInfo send requests
 * whose replies come back on three private Handlers. Upgrade replies become forced or recommended
 * upgrade messages, device list replies fill DeviceListManager and send MSG_WHAT_DEVICES, and
 * server-host replies set the cloud host and port on SystemManager. Clients bind, call getService
 * through the Binder, then setHandler before the replies they need arrive.
 */
package com.youku.luyoubao.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.youku.luyoubao.manager.ConfigManager;
import com.youku.luyoubao.manager.DeviceListManager;
import com.youku.luyoubao.manager.SystemManager;
import com.youku.luyoubao.model.MiningDevice;
import com.youku.luyoubao.model.YoukuRouter;
import com.youku.luyoubao.network.INetWorkService;
import com.youku.luyoubao.network.NetWorkService;
import com.youku.luyoubao.network.Parameter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainService extends Service {
	public static final int MSG_WHAT_DEVICES = 1;
	public static final int MSG_WHAT_FORCED_UPGRADE=2;
	public static final int MSG_WHAT_RECOMMEND_UPGRADE=3;
	
	private INetWorkService netWorkService = NetWorkService.getInstance();
	private SystemManager systemManager = SystemManager.getInstance();
	
	/**
	 * Set only by setHandler; until then checkResultHandler drops upgrade replies.
	 */
	private Handler activityHandler;
    
	@Override
	public IBinder onBind(Intent intent) {
		// Each bind returns a new Binder, but every one of them hands back this same service
		// instance.
		return new Binder();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Sent as soon as the service is created, which can be before any activity has called
		// setHandler; in that case checkResultHandler discards the reply.
		netWorkService.send(ConfigManager.getInstance().getString("api_pcdn_check_upgrade", null), "1",checkResultHandler, new Parameter("version_code", systemManager.app_version_code));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after its process is killed.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	public void setHandler(Handler h){
		this.activityHandler = h;
	}
	
	
	/**
	 * 向远程服务器获取设备列表
	 */
	
	public void getRomoteDevices(String token){
		// The reply arrives on romotedevicesHandler; the token, the platform name and the app
		// version name go as request parameters.
		netWorkService.send(ConfigManager.getInstance().getString("hy_get_device", null), "1",romotedevicesHandler, new Parameter("token", token),new Parameter("from", "android"),new Parameter("version", systemManager.app_version_name));
	}
	
	/**
	 * 向远程服务器获取云端服务器地址
     */
	
	public void getServerInfo(){
		// The reply arrives on portalHandler, which sets the cloud host and port that
		// romotedevicesHandler copies into remote routers.
		netWorkService.send(ConfigManager.getInstance().getString("api_p_get_server_host", null),"1", portalHandler,new Parameter("pid",systemManager.peer),new Parameter("v",systemManager.app_version_code));
	}
	
	private Handler checkResultHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.obj != null) {
				try {
					JSONObject jo = new JSONObject(msg.obj.toString());
					// code 0 means success, and the reply is ignored while no activity handler is
					// set. Example: type 1 with version_code 12 against an installed 10 sends
					// MSG_WHAT_FORCED_UPGRADE, type 0 in the same case sends
					// MSG_WHAT_RECOMMEND_UPGRADE, and version_code 10 sends nothing.
					if (jo != null && activityHandler != null && jo.getInt("code") == 0) {
						jo = jo.getJSONObject("data");
						int upgradeType=jo.getInt("type");//0-推荐升级 1-强制升级
						int versionCode=jo.getInt("version_code");
						if(upgradeType==1 && versionCode>systemManager.app_version_code){
							activityHandler.sendEmptyMessage(MSG_WHAT_FORCED_UPGRADE);
						}else if(upgradeType==0 && versionCode>systemManager.app_version_code){
							activityHandler.sendEmptyMessage(MSG_WHAT_RECOMMEND_UPGRADE);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	private Handler romotedevicesHandler = new Handler() {
		public void handleMessage(Message msg) {
			// what 0 means the request succeeded; any other value skips parsing and is passed on
			// unchanged in arg1.
			int result = msg.what;
			if (msg.what == 0) {
				JSONObject jodata,jod;
				JSONArray jodevices;
				try {
					if(msg.obj != null){
						jodata = new JSONObject(msg.obj.toString());
						// Without a data key nothing is cleared or added, yet the MSG_WHAT_DEVICES
						// message below still goes out with arg1 0.
						if(jodata.has("data")){//有节点信息
							jodevices = jodata.getJSONArray("data");
							if(jodevices != null){
								ArrayList<YoukuRouter> devices = new ArrayList<YoukuRouter>();
								//先清空
								DeviceListManager.getInstance().cleanMiningDevice();
								// Mining devices are cleared before the loop and added one by one,
								// while routers are collected and handed over in one call after
								// it. If a required key is missing, getInt or getString throws,
								// the loop stops and arg1 becomes -1; mining devices added so far
								// stay in place and no routers are handed over.
								for(int i = 0; i < jodevices.length(); i++){
									jod = jodevices.getJSONObject(i);
									int type = jod.getInt("nodeType");
									// nodeType 200 becomes a MiningDevice, 100 becomes a
									// YoukuRouter, and any other type is skipped.
									if(type == 200){//矿机
										MiningDevice miningDevice = new MiningDevice();
										miningDevice.setName(jod.getString("nickName"));
										miningDevice.setPeerid(jod.getString("pid"));
										miningDevice.setRunStatus(jod.getInt("runStatus"));
										miningDevice.setRunStatusText(jod.getString("runStatusText"));
										miningDevice.setProbationState(jod.getInt("probationState"));
										miningDevice.setProbationStateDesc(jod.getString("probationStateDesc"));
										miningDevice.setAssessState(jod.getInt("assessState"));
										miningDevice.setAssessStateDesc(jod.getString("assessStateDesc"));
										DeviceListManager.getInstance().addMiningDevice(miningDevice);
									}else if(type == 100){//路由宝
										// Each remote router takes systemManager.yunHost and
										// yunPort as they are when this reply is parsed, so the
										// server-host reply needs to have arrived first for the
										// fetched values to appear.
										YoukuRouter device = new YoukuRouter();
										device.setHost(systemManager.yunHost);
										device.setPort(systemManager.yunPort);
										device.setInfo("远程在线");
										device.setDevType(3);
										device.setName(jod.getString("nickName"));
										device.setPeerid(jod.getString("pid"));
										device.setSource(1);
										device.setConnectionProtocal((byte)1);
										// incomeMode and incomeText are optional: when a key is
										// absent, the mode is -1 and the description is empty
										// instead of a JSONException being thrown.
										device.setMode(jod.has("incomeMode")?jod.getInt("incomeMode"):-1);
										device.setModeDesc(jod.has("incomeText")?jod.getString("incomeText"):"");
										//runStatus 80 离线
										if(jod.getInt("runStatus") == 80)
											device.setState(5);
										else 
											device.setState(0);
										// Routers without a wifi_mac key get "--" as BSSID rather
										// than null.
										String bssid = "--";
										if(jod.has("wifi_mac")){
											bssid = jod.getString("wifi_mac");
										}
										device.setBssid(bssid);
										devices.add(device);
									}
								}
								DeviceListManager.getInstance().addMyReomoteDevices(devices);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					result = -1;
				}
			}
			// Always sent, even on failure or a parse error. arg1 carries the original what, or -1
			// after a parse error, so the receiver can tell success (0) from failure.
			Message tempMsg = new Message();
			tempMsg.what = MSG_WHAT_DEVICES;
			tempMsg.arg1 = result;
			activityHandler.sendMessage(tempMsg);
		}
	};
	
	/**
	 * Only a reply with what 0, code 200 and an addr.ys object changes the host. Host and port are
	 * both written before setMyDeviceYunHost runs, so that call sees the new pair.
	 */
	private Handler portalHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(msg.what == 0){
				JSONObject jodata;
				JSONObject jo;
				try {
					if(msg.obj != null){
						jodata = new JSONObject(msg.obj.toString());
						if(jodata.has("code") && jodata.getInt("code") == 200 && jodata.has("addr")){
							jodata = jodata.getJSONObject("addr");
							if(jodata.has("ys")){
								jo = jodata.getJSONObject("ys");
								systemManager.yunHost = jo.getString("host");
								systemManager.yunPort = jo.getString("port");
								DeviceListManager.getInstance().setMyDeviceYunHost();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs after every what-0 reply, parsed or not: if no host has been set yet, it
				// falls back to the fixed default host on port 80. A reply with a non-zero what
				// leaves the host untouched.
				if(TextUtils.isEmpty(systemManager.yunHost)){//默认
					systemManager.yunHost = "portal.example";
					systemManager.yunPort = "80";
				}
			}
		};
	};
	
	/**
	 * Local binder: clients in the same process cast it and call getService to reach the service
	 * directly.
	 */
	public class Binder extends android.os.Binder {
		public MainService getService() {
			return MainService.this;
		}
	}

}
