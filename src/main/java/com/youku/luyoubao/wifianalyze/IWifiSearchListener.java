/*
 * Callback run by the device manager each time a new scan list is stored.
 */
package com.youku.luyoubao.wifianalyze;

public interface IWifiSearchListener {
	void onUpdate();
}
