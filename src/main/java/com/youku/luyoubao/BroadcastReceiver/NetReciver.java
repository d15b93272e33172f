/*
 * Turns connectivity, Wi-Fi network-state and supplicant-state broadcasts into one Wi-Fi
 * DetailedState stored through SystemManager.setWifiState, so each later broadcast overwrites the
 * earlier value. A CONNECTED state also saves the Wi-Fi configuration. A disabled Wi-Fi radio is
 * stored as BLOCKED. An authentication error removes the current network and is stored as FAILED.
 */
package com.youku.luyoubao.BroadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Parcelable;
import android.util.Log;

import com.youku.luyoubao.manager.SystemManager;

public class NetReciver extends BroadcastReceiver
{

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Only the three checked actions are handled; any other action leaves the stored state
		// unchanged.
		if (intent.getAction().equals(
				ConnectivityManager.CONNECTIVITY_ACTION))
		{

			// 获得网络连接服务
			ConnectivityManager connManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connManager != null)
			{
				// The Wi-Fi network's state is read whichever network caused the connectivity
				// change.
				NetworkInfo wifiInfo = connManager
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if (wifiInfo != null)
				{
					Log.d("WiFi", wifiInfo.getDetailedState().toString());
					SystemManager.getInstance().setWifiState(
							wifiInfo.getDetailedState());
				}

			}
		}
		else if(intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION))
		{
			Parcelable parcelableExtra = intent
					.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

			if (parcelableExtra != null)
			{
				NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
				Log.d("WiFi", networkInfo.getDetailedState().toString());
				
				SystemManager.getInstance().setWifiState(
						networkInfo.getDetailedState());
				//wifi连接成功，保存配置
				if(networkInfo.getDetailedState()==DetailedState.CONNECTED)
				{
					WifiManager wifiManager=(WifiManager) context.getSystemService(Context.WIFI_SERVICE);
					wifiManager.saveConfiguration();
				}
			}
		}
		else if(intent.getAction().equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION))
		{
			WifiManager wifiManager=(WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo=wifiManager.getConnectionInfo();
			wifiInfo.getSupplicantState();
			//验证错误码
			int errorCode = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
			// The disabled check comes first, so an authentication error while Wi-Fi is off is
			// stored as BLOCKED, not FAILED.
			if(!wifiManager.isWifiEnabled())
			{
				//wifi已关闭
				Log.d("WiFi", "WIFI关闭:"+errorCode);
				SystemManager.getInstance().setWifiState(
						DetailedState.BLOCKED);
				
			}
			else if(errorCode==WifiManager.ERROR_AUTHENTICATING)
			{
				//首先删除当前失败的配置
				wifiManager.removeNetwork(wifiInfo.getNetworkId());
				Log.d("WiFi", "WIFI验证失败！"+"ErrorCode:"+errorCode);
				// The failed network's saved configuration was removed just above, so its stored
				// credentials are gone before FAILED is reported.
				SystemManager.getInstance().setWifiState(
						DetailedState.FAILED);
			}
		}
	}
}
