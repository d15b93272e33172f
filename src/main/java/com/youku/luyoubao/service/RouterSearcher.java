/*
 * Finds routers through Wi-Fi scans. search starts a scan, and the registered WifiScanReceiver
 * calls getScanResult when the system broadcasts that results are ready. Each scan result becomes
 * a YoukuRouter: every network when isAllDevice is true, otherwise only those whose BSSID starts
 * with a configured MAC prefix. The list goes to the caller's Handler with what 100.
 * registerReceiver must come before search for results to arrive, and a flag keeps registration
 * and unregistration from repeating.
 */
package com.youku.luyoubao.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

import com.youku.luyoubao.manager.ConfigManager;
import com.youku.luyoubao.model.YoukuRouter;

import java.util.ArrayList;
import java.util.List;

public class RouterSearcher {

	private Context context;
	private WifiManager wifiManager;
	private Handler handler;
	private boolean isRegisterReceiver;
	private WifiScanReceiver mReceiver;
	private String[] macHeaders = {};

	/**
	 * Boxed Boolean that getScanResult unboxes in its loop, so passing null there throws once the
	 * scan results include at least one network.
	 */
	private Boolean isAllDevice;

	public RouterSearcher(Context context, Handler handler, Boolean isAllDevice) {
		this.context = context;
		this.handler = handler;
		this.isAllDevice = isAllDevice;
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// The default holds a single prefix; a setting such as "aa:bb:cc,dd:ee:ff" splits into two
		// headers. Nothing is trimmed, so a space after a comma stays part of the next prefix.
		String macConfig = ConfigManager.getInstance().getString("router_mac", "54:36:9b");
		macHeaders = macConfig.split(",");
		this.mReceiver = new WifiScanReceiver();
	}

	//开始搜索
	public void search() {
		// Only requests a scan; results arrive later through the broadcast, and only if the
		// receiver is registered.
		wifiManager.startScan();
	}

	/**
	 * Called from onReceive; an empty scan list still sends a message carrying an empty list.
	 */
	private void getScanResult() {
		List<ScanResult> wifiList = wifiManager.getScanResults();
		ArrayList<YoukuRouter> devices = new ArrayList<YoukuRouter>();
		for (ScanResult i : wifiList) {
				if(isAllDevice){
					YoukuRouter device = new YoukuRouter();
					device.setConnectionProtocal((byte) 1);
					device.setCapabilities(i.capabilities);
					// Capabilities of exactly [ESS] or [WPS][ESS] list no security scheme and are
					// treated as unconfigured (devType 2); any other string counts as configured
					// (devType 1).
					if(i.capabilities.equals("[ESS]") || i.capabilities.equals("[WPS][ESS]")){
						device.setDevType(2);
						device.setInfo("尚未配置");
					}else{
						device.setDevType(1);
						device.setInfo("路由宝");
					}
					device.setSsid(i.SSID);
					// A null SSID gives an empty name here, while the filtered branch below uses a
					// fixed router name instead.
					device.setName(i.SSID==null?"":i.SSID);
					device.setBssid(i.BSSID);
					device.setPort("80");
					device.setWifiPassword("");
					device.setState(3);
					device.setSource(0);
					device.setWifiRssi(i.level);
					device.setWifiHz(i.frequency);
					device.setWifiChannel(getChannel(i.frequency));
					devices.add(device);
				}else if(isYouKuRouter(i.BSSID)){
					YoukuRouter device = new YoukuRouter();
					device.setConnectionProtocal((byte) 1);
					device.setCapabilities(i.capabilities);
					if(i.capabilities.equals("[ESS]") || i.capabilities.equals("[WPS][ESS]")){
						device.setDevType(2);
						device.setInfo("未配置的路由宝");
					}else{
						device.setDevType(1);
						device.setInfo("路由宝");
					}
					device.setSsid(i.SSID);
					device.setName(i.SSID==null?"优酷土豆路由宝":i.SSID);
					device.setBssid(i.BSSID);
					device.setPort("80");
					device.setWifiPassword("");
					device.setState(3);
					device.setSource(0);
					device.setWifiRssi(i.level);
					device.setWifiChannel(getChannel(i.frequency));
					devices.add(device);
				}
		}
		
		// what 100 equals SearchDeviceService.MSG_WHAT_FOR_SEARCH_DEVICES_SERVICE; obj is the
		// ArrayList of YoukuRouter.
		Message msg = new Message();
		msg.what = 100;
		msg.obj = devices;
		handler.sendMessage(msg);
	}

	/**
	 * Maps a centre frequency in MHz to its Wi-Fi channel by exact match: 2437 gives 6 and 5180
	 * gives 36. The 2.4 GHz channels step 5 MHz from 2412, with 14 at 2484. Any frequency not
	 * listed returns 0.
	 */
	private int getChannel(int f) {
		int wifiChannel = 0;
		switch (f) {
		case 2412:
			wifiChannel = 1;
			break;
		case 2417:
			wifiChannel = 2;
			break;
		case 2422:
			wifiChannel = 3;
			break;
		case 2427:
			wifiChannel = 4;
			break;
		case 2432:
			wifiChannel = 5;
			break;
		case 2437:
			wifiChannel = 6;
			break;
		case 2442:
			wifiChannel = 7;
			break;
		case 2447:
			wifiChannel = 8;
			break;
		case 2452:
			wifiChannel = 9;
			break;
		case 2457:
			wifiChannel = 10;
			break;
		case 2462:
			wifiChannel = 11;
			break;
		case 2467:
			wifiChannel = 12;
			break;
		case 2472:
			wifiChannel = 13;
			break;
		case 2484:
			wifiChannel = 14;
			break;
		case 5180:
			wifiChannel = 36;
			break;
		case 5200:
			wifiChannel = 40;
			break;
		case 5220:
			wifiChannel = 44;
			break;
		case 5240:
			wifiChannel = 48;
			break;
		case 5260:
			wifiChannel = 52;
			break;
		case 5280:
			wifiChannel = 56;
			break;
		case 5300:
			wifiChannel = 60;
			break;
		case 5320:
			wifiChannel = 64;
			break;
		case 5745:
			wifiChannel = 149;
			break;
		case 5765:
			wifiChannel = 153;
			break;
		case 5785:
			wifiChannel = 157;
			break;
		case 5805:
			wifiChannel = 161;
			break;
		case 5825:
			wifiChannel = 165;
			break;
		}

		return wifiChannel;
	}

	/**
	 * Matches when the lowercased BSSID starts with any header. Example: with header 54:36:9b,
	 * 54:36:9B:01:02:03 lowercases to a match. The headers themselves are compared as configured,
	 * and a null BSSID throws at toLowerCase.
	 */
	private boolean isYouKuRouter(String mac) {
		String macString = mac.toLowerCase();
		boolean rs = false;
		for (int i = 0; i < macHeaders.length; i++) {
			if (macString.indexOf(macHeaders[i]) == 0) {
				rs = true;
				break;
			}
		}
		return rs;
	}

	/**
	 * The flag stops double registration, and unRegisterReceiver checks it too, since
	 * unregistering a receiver that is not registered throws IllegalArgumentException.
	 */
	public void registerReceiver() {
		if (!isRegisterReceiver) {
			context.registerReceiver(mReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
			isRegisterReceiver = true;
		}
	}

	public void unRegisterReceiver() {
		if (isRegisterReceiver) {
			context.unregisterReceiver(mReceiver);
			isRegisterReceiver = false;
		}
	}

	class WifiScanReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context c, Intent intent) {
			// The IntentFilter already limits the action; this check only matters if onReceive is
			// reached with a different intent.
			if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
				getScanResult();
			}
		}
	}

}
