/*
 * Turns connectivity, Wi-Fi network-state and supplicant-state broadcasts into a Wi-Fi
 * DetailedState stored on the SystemManager singleton. The first two actions pass on the state the
 * system reports. A CONNECTED Wi-Fi state also makes the WifiManager save its configuration.
 * Supplicant changes become BLOCKED when Wi-Fi is disabled, or FAILED, after removing the current
 * network, on an authentication error; other supplicant errors change nothing.
 */
package com.youku.assistant.BroadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.youku.assistant.manager.SystemManager;

public class NetReciver extends BroadcastReceiver
{
    @Override
    public void onReceive( Context context, Intent intent )
    {
        if ( intent.getAction().equals(
                ConnectivityManager.CONNECTIVITY_ACTION ) )
        {
            ConnectivityManager manager = (ConnectivityManager) context
                    .getSystemService( Context.CONNECTIVITY_SERVICE );
            if ( manager != null )
            {
                // On a general connectivity change the Wi-Fi network's detailed state is
                // reported. Nothing happens if the device has no Wi-Fi network, since
                // getNetworkInfo then returns null.
                NetworkInfo info = manager
                        .getNetworkInfo( ConnectivityManager.TYPE_WIFI );
                if ( info != null )
                {
                    Log.d( "WiFi", info.getDetailedState().toString() );
                    SystemManager.getInstance().setWifiState(
                            info.getDetailedState() );
                }
            }
        }
        else if ( intent.getAction().equals(
                WifiManager.NETWORK_STATE_CHANGED_ACTION ) )
        {
            // This broadcast carries the Wi-Fi NetworkInfo as an extra, so no ConnectivityManager
            // query is needed; a missing extra leaves the stored state untouched.
            NetworkInfo info = intent
                    .getParcelableExtra( WifiManager.EXTRA_NETWORK_INFO );
            if ( info != null )
            {
                Log.d( "WiFi", info.getDetailedState().toString() );
                SystemManager.getInstance().setWifiState(
                        info.getDetailedState() );
                // Only a fully connected state saves the WifiManager configuration; intermediate
                // states such as CONNECTING only update SystemManager.
                if ( info.getDetailedState() == DetailedState.CONNECTED )
                {
                    WifiManager wifi = (WifiManager) context
                            .getSystemService( Context.WIFI_SERVICE );
                    wifi.saveConfiguration();
                }
            }
        }
        else if ( intent.getAction().equals(
                WifiManager.SUPPLICANT_STATE_CHANGED_ACTION ) )
        {
            WifiManager wifi = (WifiManager) context
                    .getSystemService( Context.WIFI_SERVICE );
            WifiInfo info = wifi.getConnectionInfo();
            info.getSupplicantState();
            // Defaults to -1 when the broadcast has no error extra, which never equals
            // ERROR_AUTHENTICATING below.
            int errorCode = intent
                    .getIntExtra( WifiManager.EXTRA_SUPPLICANT_ERROR, -1 );
            // A disabled radio is reported as BLOCKED whatever the error code, which is only
            // logged.
            if ( !wifi.isWifiEnabled() )
            {
                Log.d( "WiFi", "WIFI关闭:" + errorCode );
                SystemManager.getInstance().setWifiState(
                        DetailedState.BLOCKED );
            }
            else
            {
                // On an authentication failure the network named by the current connection info is
                // removed, so the rejected configuration is dropped, and FAILED is reported.
                if ( errorCode == WifiManager.ERROR_AUTHENTICATING )
                {
                    wifi.removeNetwork( info.getNetworkId() );
                    Log.d( "WiFi", "WIFI验证失败！ErrorCode:" + errorCode );
                    SystemManager.getInstance().setWifiState(
                            DetailedState.FAILED );

                }
            }
        }
    }
}
