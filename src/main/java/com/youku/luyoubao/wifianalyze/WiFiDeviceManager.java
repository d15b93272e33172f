/*
 * Keeps the Wi-Fi scan results for the analyzer screens in a single lazily created instance. Each
 * scan passes through addWifiDeviceList. It replaces the current list, merges it into a history of
 * every network seen, and notifies the listener. It then re-sorts the list, recounts networks per
 * 2.4 GHz and 5 GHz channel from the history, refreshes the three adapters and broadcasts
 * "wifi.search". Filter and sort choices are stored through APPLocalConfigManager. So init must
 * run before any preference access or scan, and all three adapters must be set before the first
 * scan.
 */
package com.youku.luyoubao.wifianalyze;

import android.content.Context;
import android.content.Intent;

import com.youku.luyoubao.manager.APPLocalConfigManager;
import com.youku.luyoubao.model.Device;
import com.youku.luyoubao.model.YoukuRouter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class WiFiDeviceManager {
	
	private static WiFiDeviceManager instance = null;
	/**
	 * Holds the latest scan only; addWifiDeviceList replaces it wholesale and the sort methods
	 * reorder it in place.
	 */
	private ArrayList<Device> mWifiDevList = new ArrayList<Device>();
	/**
	 * Every network seen since this instance was created, matched by BSSID. Entries are never
	 * removed, so channel counts and hasDevice include networks that have gone out of range.
	 */
	private ArrayList<Device> mWifiOldDevList = new ArrayList<Device>();
	/**
	 * Reused result buffers for the arc getters; each call clears and refills them.
	 */
	private ArrayList<Device> mWifiArcList = new ArrayList<Device>();
	private ArrayList<Device> mWifiArcList5g = new ArrayList<Device>();
	private IWifiSearchListener mWifiUpdateListener;
	private Context context;
	private WifiListAdapter wifiAnalyzeAdapter;
	private WifiStarsAdapter wifiStarsAdapter;
	private WifiStarsAdapter wifiStarsAdapter5g;
	APPLocalConfigManager preference;
	/**
	 * These flags mirror the stored preferences only after their getter or setter has run. Until
	 * then they are false, so refreseDeviceListView applies no sort.
	 */
	private Boolean wifiRssiSwitch = false;
	private Boolean wifiRssiSwitch5g = false;
	private Boolean wifiByAZ = false;
	private Boolean wifiByRssi = false;
	private Boolean wifiByChannel = false;
	private int[] channels = null; // 每个信道的设备数量
	private int[] channels5g = null; // 每个信道的设备数量

	private WiFiDeviceManager() {

	}

	public static WiFiDeviceManager getInstance() {
		if (instance == null) {
			instance = new WiFiDeviceManager();
		}
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		preference = APPLocalConfigManager.getInstance();

	}

	public ArrayList<Device> getWifiArclist() {
		mWifiArcList.clear();
		// With the filter on, keeps networks at −50 dBm or stronger on channels below 15. With it
		// off, returns every current network of both bands. Callers get the same list object each
		// time, so an earlier result changes on the next call.
		if (wifiRssiSwitch) {
			for (Device wifi : mWifiDevList) {
				if (((YoukuRouter) wifi).getWifiRssi() >= -50 && ((YoukuRouter) wifi).getWifiChannel() < 15) {
					mWifiArcList.add(wifi);
				}
			}
		} else {
			mWifiArcList.addAll(mWifiDevList);
		}
		return mWifiArcList;
	}

	public ArrayList<Device> getWifiArclist5g() {
		mWifiArcList5g.clear();
		if (wifiRssiSwitch5g) {
			for (Device wifi : mWifiDevList) {
				// The 5 GHz filter is looser: −70 dBm or stronger, on channels above 13.
				if (((YoukuRouter) wifi).getWifiRssi() >= -70 && ((YoukuRouter) wifi).getWifiChannel() > 13) {
					mWifiArcList5g.add(wifi);
				}
			}
		} else {
			mWifiArcList5g.addAll(mWifiDevList);
		}
		return mWifiArcList5g;
	}

	public ArrayList<Device> getWifiDevicelist() {
		return mWifiDevList;
	}

	public int[] getWifiChannelList() {
		return channels;
	}

	public int[] getWifiChannelList5g() {
		return channels5g;
	}

	public void setWifiDevAdapter(WifiListAdapter wifiAdapter) {
		this.wifiAnalyzeAdapter = wifiAdapter;
	}

	public void setWifiStarsAdapter(WifiStarsAdapter WifiStarsAdapter) {
		this.wifiStarsAdapter = WifiStarsAdapter;
	}

	public void setWifiStarsAdapter5g(WifiStarsAdapter WifiStarsAdapter5g) {
		this.wifiStarsAdapter5g = WifiStarsAdapter5g;
	}

	public void setWifiSearchListener(IWifiSearchListener listener) {
		mWifiUpdateListener = listener;
	}

	public void notifyUpload() {
		// The radar registers its listener once its surface exists, which may be after a scan.
		if (mWifiUpdateListener != null) {
			mWifiUpdateListener.onUpdate();
		}

	}

	public void refreseDeviceListView() {
		// Only the first true flag applies, in the order name, signal, channel. The adapter is
		// notified even when no flag is set, and it must be non-null.
		if (wifiByAZ) {
			getListByAZ();
		} else if (wifiByRssi) {
			getListByRssi();
		} else if (wifiByChannel) {
			getListByChannel();
		}
		wifiAnalyzeAdapter.notifyDataSetChanged();
	}

	public void refreseStarsListView() {
		// Passes the shared count arrays, which are still null if the history was empty at every
		// count so far.
		wifiStarsAdapter.refreshList(channels);
		wifiStarsAdapter5g.refreshList(channels5g);
		wifiStarsAdapter.notifyDataSetChanged();
		wifiStarsAdapter5g.notifyDataSetChanged();
	}

	/**
	 * 按字母顺排序
	 */
	public int getListByAZ() {
		Collections.sort(mWifiDevList, new Comparator<Device>() {
			@Override
			public int compare(Device lhs, Device rhs) {
				int ret = 0;
				ret = ((YoukuRouter) lhs).getSsid().compareTo(((YoukuRouter) rhs).getSsid());
				if (ret == 0) {
					// Ties break on channel compared as text, so channel 11 sorts before channel
					// 6.
					ret = (((YoukuRouter) lhs).getWifiChannel() + "").compareTo("" + ((YoukuRouter) rhs).getWifiChannel());
				}
				return ret;

			}
		});
		return 0;
	}

	/**
	 * 按信道排序，默认从小到大
	 */
	public int getListByChannel() {
		Collections.sort(mWifiDevList, new Comparator<Device>() {
			@Override
			public int compare(Device lhs, Device rhs) {
				int lhsChannel = ((YoukuRouter) lhs).getWifiChannel();
				int rhsChannel = ((YoukuRouter) rhs).getWifiChannel();
				int ret = 0;
				ret = lhsChannel - rhsChannel;
				// Sorts by channel in ascending order; channel numbers are small, so the
				// subtraction cannot overflow.
				return ret < 0 ? -1 : (ret > 0 ? 1 : 0);
			}
		});
		return 0;
	}

	/**
	 * 按信号强度排序，默认从大到小
	 */
	public int getListByRssi() {
		Collections.sort(mWifiDevList, new Comparator<Device>() {
			@Override
			public int compare(Device lhs, Device rhs) {
				int lhsRssi = ((YoukuRouter) lhs).getWifiRssi();
				int rhsRssi = ((YoukuRouter) rhs).getWifiRssi();
				int ret = 0;
				ret = lhsRssi - rhsRssi;
				// The sign is reversed so the strongest comes first: −40 sorts before −70.
				return ret > 0 ? -1 : (ret < 0 ? 1 : 0);
			}
		});
		return 0;
	}

	public boolean addWifiDeviceList(ArrayList<Device> tmpDevs) {
		this.mWifiDevList.clear();
		this.mWifiDevList.addAll(tmpDevs);
		// The history merge must come before the counts below, because they read the history
		// rather than the current list.
		addWifiAllDevice(tmpDevs);
		notifyUpload();
		refreseDeviceListView();
		getChannelValuse();
		getChannelValuse5g();
		refreseStarsListView();
		Intent intent = new Intent("wifi.search");
		// Needs the context stored by init.
		context.sendBroadcast(intent);
		return true;
	}

	private void addWifiAllDevice(ArrayList<Device> tmpDevs) {
		// The first scan seeds the history as it is. Later, a network whose BSSID is already
		// present updates that entry's channel; otherwise it is appended, so the history never
		// shrinks.
		if (this.mWifiOldDevList.size() == 0) {
			this.mWifiOldDevList.addAll(tmpDevs);
		} else {
			for (Device t : tmpDevs) {
				Device exit = null;

				for (Device o:mWifiOldDevList) {
					if (((YoukuRouter) t).getBssid().equals(((YoukuRouter) o).getBssid())) {
							// Marks a match; only whether it is null matters.
							exit = t;
							((YoukuRouter) o).setWifiChannel((((YoukuRouter) t).getWifiChannel()));
					}
				}

				if (exit == null) {
					this.mWifiOldDevList.add(t);
				}
			}
		}
	}

	public Device getRouterByBssid(String bssid) {
		// Returns the first current network with this BSSID, or null when bssid is null or nothing
		// matches.
		if (bssid == null)
			return null;
		Device router = null;
		for (Device dev : mWifiDevList) {
			if (dev instanceof YoukuRouter) {
				if (((YoukuRouter) dev).getBssid().equals(bssid)) {
					router = dev;
					break;
				}
			}
		}
		return router;
	}

	public void removeFindRouter(String bssid) {
		// Removes only the first match, and only from the current list; the history stays and no
		// adapter is notified.
		Device router = null;
		for (Device dev : mWifiDevList) {
			if (dev instanceof YoukuRouter) {
				if (((YoukuRouter) dev).getBssid().equals(bssid)) {
					router = dev;
					break;
				}
			}
		}
		if (router != null) {
			mWifiDevList.remove(router);
		}
	}

	public void removeFindAllRouter() {
		// Clears only the current list; the history and channel counts are kept.
		mWifiDevList.clear();
		refreseDeviceListView();
	}

	public int getWifiDeviceSize() {
		return mWifiDevList.size();
	}

	public int[] getChannelValuse() {

		int size = mWifiOldDevList.size();
		// With an empty history, this returns null and leaves the earlier counts in channels, or
		// null if no count has run yet.
		if (size < 1) {
			return null;
		}
		// The array is created once and zeroed on each call, so anyone holding it from
		// getWifiChannelList sees the new counts.
		if (channels == null) {
			channels = new int[13];
		}

		for (int i = 0; i < channels.length; i++) {
			channels[i] = 0;
		}

		for (Device device : mWifiOldDevList) {
			if (device instanceof YoukuRouter) {
				YoukuRouter router = (YoukuRouter) device;
				// Channel n adds to index n−1; channels outside 1–13 are not counted.
				switch (router.getWifiChannel()) {
				case 1:
					channels[0] = channels[0] + 1;
					break;
				case 2:
					channels[1] = channels[1] + 1;
					break;
				case 3:
					channels[2] = channels[2] + 1;
					break;
				case 4:
					channels[3] = channels[3] + 1;
					break;
				case 5:
					channels[4] = channels[4] + 1;
					break;
				case 6:
					channels[5] = channels[5] + 1;
					break;
				case 7:
					channels[6] = channels[6] + 1;
					break;
				case 8:
					channels[7] = channels[7] + 1;
					break;
				case 9:
					channels[8] = channels[8] + 1;
					break;
				case 10:
					channels[9] = channels[9] + 1;
					break;
				case 11:
					channels[10] = channels[10] + 1;
					break;
				case 12:
					channels[11] = channels[11] + 1;
					break;
				case 13:
					channels[12] = channels[12] + 1;
					break;
				case 14:
					// Channel 14 is not counted: the list holds channels 1 to 13.
					break;
				}
			}
		}
		return channels;
	}

	/**
	 * 36,40,44,48,52,56,60,64 ; 149,153,157，161，165
	 */
	public int[] getChannelValuse5g() {

		int size = mWifiOldDevList.size();
		if (size < 1) {
			return null;
		}
		if (channels5g == null) {
			// Thirteen slots: 36–64 in steps of 4 fill indices 0–7, and 149–165 fill indices 8–12,
			// so 157 goes to index 10. Other 5 GHz channels, such as 100, are not counted.
			channels5g = new int[13];
		}

		for (int i = 0; i < channels5g.length; i++) {
			channels5g[i] = 0;
		}

		for (Device device : mWifiOldDevList) {
			if (device instanceof YoukuRouter) {
				YoukuRouter router = (YoukuRouter) device;
				switch (router.getWifiChannel()) {
				case 36:
					channels5g[0] = channels5g[0] + 1;
					break;
				case 40:
					channels5g[1] = channels5g[1] + 1;
					break;
				case 44:
					channels5g[2] = channels5g[2] + 1;
					break;
				case 48:
					channels5g[3] = channels5g[3] + 1;
					break;
				case 52:
					channels5g[4] = channels5g[4] + 1;
					break;
				case 56:
					channels5g[5] = channels5g[5] + 1;
					break;
				case 60:
					channels5g[6] = channels5g[6] + 1;
					break;
				case 64:
					channels5g[7] = channels5g[7] + 1;
					break;
				case 149:
					channels5g[8] = channels5g[8] + 1;
					break;
				case 153:
					channels5g[9] = channels5g[9] + 1;
					break;
				case 157:
					channels5g[10] = channels5g[10] + 1;
					break;
				case 161:
					channels5g[11] = channels5g[11] + 1;
					break;
				case 165:
					channels5g[12] = channels5g[12] + 1;
					break;

				}
			}
		}
		return channels5g;
	}

	public void setWifiRssiSwitch(Boolean wifiRssiSwitch) {
		this.wifiRssiSwitch = wifiRssiSwitch;
		// Setters persist at once. The getters reread the stored value, defaulting to false (or
		// true for name order), and overwrite the field.
		preference.setConfig("rssiswitch", wifiRssiSwitch);
	}

	public Boolean getWifiRssiSwitch() {
		wifiRssiSwitch = preference.getBoolean("rssiswitch", false);
		return this.wifiRssiSwitch;
	}

	public void setWifiRssiSwitch5g(Boolean wifiRssiSwitch5g) {
		this.wifiRssiSwitch5g = wifiRssiSwitch5g;
		preference.setConfig("rssiswitch5g", wifiRssiSwitch5g);
	}

	public Boolean getWifiRssiSwitch5g() {
		wifiRssiSwitch5g = preference.getBoolean("rssiswitch5g", false);
		return this.wifiRssiSwitch5g;
	}

	public Boolean getWifiByAZ() {
		wifiByAZ = preference.getBoolean("wifiaz", true);
		return this.wifiByAZ;
	}

	public Boolean getWifiByRssi() {
		wifiByRssi = preference.getBoolean("wifirssi", false);
		return this.wifiByRssi;
	}

	public Boolean getWifiByChannel() {
		wifiByChannel = preference.getBoolean("wifichannel", false);
		return this.wifiByChannel;
	}

	public void setWifiByAZ(Boolean wifiByAZ) {
		this.wifiByAZ = wifiByAZ;
		preference.setConfig("wifiaz", wifiByAZ);
	}

	public void setWifiByRssi(Boolean wifiByRssi) {
		this.wifiByRssi = wifiByRssi;
		preference.setConfig("wifirssi", wifiByRssi);
	}

	public void setWifiByChannel(Boolean wifiByChannel) {
		this.wifiByChannel = wifiByChannel;
		preference.setConfig("wifichannel", wifiByChannel);
	}

	public boolean hasDevice(int type) {
		int size = mWifiOldDevList.size();
		if (size < 1) {
			return false;
		} else {
			for (Device device : mWifiOldDevList) {
				// Type 5 asks for any remembered network above channel 14; any other type asks for
				// one below 15. Every history entry is cast to YoukuRouter here.
				if (type == 5) {
					if (((YoukuRouter) device).getWifiChannel() > 14) {
						return true;
					}
				} else {
					if (((YoukuRouter) device).getWifiChannel() < 15) {
						return true;
					}
				}
			}
		}
		return false;
	}

}
