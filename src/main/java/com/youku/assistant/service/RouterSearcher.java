/*
 * Finds nearby routers by Wi-Fi scan. search starts a scan, and on the first scan-results
 * broadcast the receiver unregisters itself. It then builds YoukuRouter entries from access points
 * whose BSSID starts with a fixed prefix and posts the list to the caller's handler. Because the
 * receiver unregisters each time, search registers it again before every later scan.
 */
package com.youku.assistant.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

import com.youku.assistant.model.YoukuRouter;

import java.util.ArrayList;
import java.util.List;

public class RouterSearcher {
	
	private static final String LUYOUBAO_MAC = "54:36:9b";
	
	private WifiManager wifiManager;
	private Context context;
	private Handler handler;
	private WifiScanReceiver receiver = new WifiScanReceiver();
	private boolean registered;
	
	/**
	 * Registering here means a scan that finishes before the first search call is still delivered.
	 */
	public RouterSearcher(Context context, Handler handler){
		this.context = context;
		this.handler = handler;
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		context.registerReceiver(receiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		registered = true;
	}

	public void search(){
		if(!registered){
			context.registerReceiver(receiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
			registered = true;
		}
		wifiManager.startScan();
	}
	
	private void getScanResult(){
		List<ScanResult> wifiList = wifiManager.getScanResults();
		List<YoukuRouter> devices = new ArrayList<YoukuRouter>();
		for(ScanResult scanResult : wifiList){
			
			// Lowercasing lets an upper-case BSSID such as 54:36:9B:01:02:03 match the prefix at
			// index 0.
			if(scanResult.BSSID.toLowerCase().indexOf(LUYOUBAO_MAC) == 0){
				YoukuRouter device = new YoukuRouter();
				device.setConnectionProtocal((byte)1);
				device.setCapabilities(scanResult.capabilities);
				
				// Capabilities of just [ESS], optionally with [WPS], list no encryption, so such
				// routers get type 2 and the unconfigured label; any other capabilities get type
				// 1.
				if (scanResult.capabilities.equals("[ESS]") || scanResult.capabilities.equals("[WPS][ESS]") ){
					device.setDevType(2);
					device.setInfo("未配置的路由宝");
				}else{
					device.setDevType(1);
					device.setInfo("路由宝");
				}
				
				device.setSsid(scanResult.SSID);
				device.setName("优酷土豆路由宝");
				device.setBssid(scanResult.BSSID);
				device.setPort("80");
				device.setWifiPassword("");
				device.setState(0);
				devices.add(device);
			}
			
		}
		// The list is sent as msg.obj with what 0, even when no access point matched.
		Message msg = new Message();
		msg.obj = devices;
		handler.sendMessage(msg);
	}
	
	class WifiScanReceiver extends BroadcastReceiver {
	    @Override
	    public void onReceive(Context c, Intent intent) {
	        if(registered){
	            context.unregisterReceiver(this);
	            registered = false;
	        }
	        getScanResult();
	    }
	}
}
