/*
 * Holds three in-memory device lists in one shared instance: a general list created on first use,
 * the user's own devices, and newly discovered devices. Own devices are matched by peer id. The
 * methods that search the new list by BSSID cast every entry to YoukuRouter. Each change to the
 * own-device list goes through saveLocalData to youkuDevList.txt, and adding to the general list
 * also triggers that write. The new-device list is never written to file by this code.
 */
package com.youku.assistant.manager;

import com.youku.assistant.HomeActivity;
import com.youku.assistant.model.Device;
import com.youku.assistant.model.YoukuRouter;
import com.youku.assistant.util.ReadWriteUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * 设备列表管理器
 */
public class DeviceListManager {
	private static DeviceListManager instance = null;
	/**
	 * Starts null until addDevice creates it; the size and lookup methods treat null as empty.
	 */
	private ArrayList<Device> devicelist;
	private ArrayList<Device> mMyDevList = new ArrayList<Device>();// 我的设备
	private ArrayList<Device> mNewDevList = new ArrayList<Device>();// 新发现的设备

	private DeviceListManager() {

	}

	public static DeviceListManager getInstance() {
		if (instance == null)
			instance = new DeviceListManager();
		return instance;
	}

	public ArrayList<Device> getDevicelist() {
		return devicelist;
	}
	
	public ArrayList<Device> getMyDevicelist(){
		return mMyDevList;
	}
	
	public ArrayList<Device> getNewDevicelist(){
		return mNewDevList;
	}

	public void setDevicelist(ArrayList<Device> devicelist) {
		this.devicelist = devicelist;
	}
	
	/**
	 * Stores the caller's list object itself, so later changes here also show in the caller's
	 * list; nothing is saved to file.
	 */
	public void setToMyDevicelist(ArrayList<Device> devicelist){
		if(mMyDevList == null){
			mMyDevList = new ArrayList<Device>();
		}
		mMyDevList = devicelist;
	}

	/**
	 * 增加一个设备
	 * @param device
	 * @return 
	 * true : 添加成功
	 * false : 添加失败
	 */
	public boolean addDevice(Device device) {
		// A device without a peer id is rejected before any list is touched.
		if(device.getPeerid() == null){
			return  false;
		}
		if (devicelist == null) {
			devicelist = new ArrayList<Device>();
		}
		Boolean isHave =true;
		for(Device d :devicelist){
			if(d.equals(device.getPeerid())){
				isHave = false;
			}
		}
		if(isHave){
			devicelist.add(device);
			saveLocalData();
		}
		// Returns true for any device with a peer id, whether or not it was appended.
		return true;
	}
	
	/**
	 * 增加一个是我的设备
	 * @param device
	 * @return 
	 * true : 添加成功
	 * false : 添加失败
	 */
	public boolean addMyDevice(Device device){
		if(device.getPeerid() == null){
			return  false;
		}
		Device select = null;
		// Any entry with the same peer id is removed first so the new object takes its place;
		// every entry must have a non-null peer id, or getPeerid().equals throws
		// NullPointerException.
		for(Device d : mMyDevList){
			if(d.getPeerid().equals(device.getPeerid())){
				select = d;
			}
		}
		if(select != null){
			mMyDevList.remove(select);
		}
		if(mMyDevList == null){
			mMyDevList = new ArrayList<Device>();
		}
		// Inserting at index 0 puts the newest own device first, unlike upLoadMyDevice, which
		// appends at the end.
		mMyDevList.add(0,device);
		saveLocalData();
		return true;
	}
	
	public boolean isHaveMyDevice(Device device){
		if(device.getPeerid() == null){
			return  false;
		}
		for(Device d : mMyDevList){
			if(d.equals(device.getPeerid())){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Replaces a same-peer-id entry like addMyDevice does, but appends, so an updated device moves
	 * to the tail of the list.
	 */
	public boolean upLoadMyDevice(Device device){
		if(device.getPeerid() == null){
			return  false;
		}
		Device select = null;
		for(Device d : mMyDevList){
			if(d.getPeerid().equals(device.getPeerid())){
				select = d;
			}
		}
		if(select != null){
			mMyDevList.remove(select);
		}
		if(mMyDevList == null){
			mMyDevList = new ArrayList<Device>();
		}
		mMyDevList.add(device);
		saveLocalData();
		return true;
	}
	
	/**
	 * 增加一个新发现的设备
	 * @param device
	 * @return 
	 * true : 添加成功
	 * false : 添加失败
	 */
	public boolean addNewDevice(Device device) {
		if(device.getPeerid() == null){
			return  false;
		}
		Boolean isHave =true;
		for(Device d : mNewDevList){
			if(d.equals(device.getPeerid())){
				isHave = false;
			}
		}
		if(isHave){
			if (mNewDevList == null) {
				mNewDevList = new ArrayList<Device>();
			}
			mNewDevList.add(device);
		}
		return true;
	}
	
	/**
	 * 增加新发现的设备
	 * @param deviceList
	 * @return 
	 * true : 添加成功
	 * false : 添加失败
	 */
	public boolean addAllNewDevice(List<Device> deviceList){
		if(deviceList.size() < 0){
			return false;
		}
		if(mNewDevList != null){
			// Empties the list in place, so the object returned by getNewDevicelist stays the same
			// and then holds the new contents.
			mNewDevList.removeAll(mNewDevList);
		}
		if(mNewDevList == null){
			mNewDevList = new ArrayList<Device>();
		}
		mNewDevList.addAll(deviceList);
		return true;
	}
	
	/**
	 * 更新一个新发现的设备
	 * @param device
	 * @return 
	 * true : 更新成功
	 * false : 更新失败
	 */
	public boolean upLoadNewDevice(YoukuRouter device){
		// Every current entry is cast to YoukuRouter and must have a non-null BSSID; the match is
		// removed and the new object goes to the end of the list.
		if(device.getBssid() == null){
			return  false;
		}
		Device select = null;
		for(Device d : mNewDevList){
			if(((YoukuRouter) d).getBssid().equals(device.getBssid())){
				select = d;
			}
		}
		if(select != null){
			mNewDevList.remove(select);
		}
		if(mNewDevList == null){
			mNewDevList = new ArrayList<Device>();
		}
		mNewDevList.add(device);
		return true;
	}

	/**
	 * Adds without duplicate checks or saving; ArrayList.addAll returns true only when the
	 * collection was non-empty.
	 */
	public boolean addDevice(Collection<Device> devices) {
		if (devicelist == null) {
			devicelist = new ArrayList<Device>();
		}
		
		return devicelist.addAll(devices);
	}
	
	/**
	 * 移除一个我的设备
	 * @param device
	 */
	public void removeMyDevice(Device device) {
		if(device.getPeerid() == null){
			return ;
		}
		for(Device d : mMyDevList) {
			if(d.equals(device.getPeerid())){
				// Breaking right after remove ends the for-each loop before it touches the changed
				// list, avoiding ConcurrentModificationException; the file is saved even when
				// nothing matched.
				mMyDevList.remove(d);
				break;
			}
		}
		saveLocalData();
	}
	
	public void  removeAllMyDevice(ArrayList<Device> list){
		if(list.size() > 0){
			// An empty argument skips both the removal and the file write.
			mMyDevList.removeAll(list);
			saveLocalData();
		}
	}
	
	public void removeNewDevice(Device device){
		if(((YoukuRouter)device).getBssid() == null){
			return ;
		}
		for(Device d : mNewDevList){
			if(((YoukuRouter)d).getBssid().equals(((YoukuRouter)device).getBssid())){
				// Stops at the first BSSID match for the same reason as removeMyDevice; nothing is
				// written to file.
				mNewDevList.remove(d);
				break;
			}
		}
	}
	
	public void removeNewAllDevice(){
		if(mNewDevList != null){
			mNewDevList.removeAll(mNewDevList);
		}
	}
	
	public int getDeviceSize(){
		return (devicelist==null)?0:devicelist.size();
	}
	
	public int getMyDeviceSize(){
		return (mMyDevList == null)?0 :mMyDevList.size();
	}
	
	public int getNewDeviceSize(){
		return (mNewDevList == null)?0 :mNewDevList.size();
	}
	
	/**
	 * Returns the first entry for which equals(pid) holds, or null when pid is null, the list was
	 * never created, or nothing matches.
	 */
	public Device getDeviceByPeerid(String pid){
		Device device = null;
		if(pid != null && devicelist != null){
			for(Device d: devicelist){
				if(d.equals(pid)){
					device = d;
					break;
				}
			}
			return device;
		}
		return device;
	}
	
	public Device getMyDeviceByPeerid(String pid){
		Device device = null;
		if(pid != null){
			for(Device d: mMyDevList){
				if(d.equals(pid)){
					device = d;
					break;
				}
			}
			return device;
		}
		return device;
	}
	
	public Device getNewDeviceByPeerid(String pid){
		Device device = null;
		if(pid != null){
			for(Device d :mNewDevList){
				// Compares peer ids directly and skips entries whose peer id is null.
				if(d.getPeerid() != null && d.getPeerid().equals(pid)){
					device = d;
					break;
				}
			}
			return device;
		}
		return device;
	}
	
	public Device getNewDeviceByBssid(String bssid){
		Device device = null;
		if(bssid != null){
			for(Device d : mNewDevList){
				if(((YoukuRouter)d).getBssid() != null && ((YoukuRouter)d).equals(bssid)){
					device = d;
					break;
				}
			}
			return device;
		}
		return device;
	}
	
	/**
	 * Always writes the own-device list, whichever list changed, using the home activity's
	 * instance as the context.
	 */
	private void saveLocalData(){
		ReadWriteUtils.getInstance(HomeActivity.getInstance()).writeTDevArrayListToFile("youkuDevList.txt", 
				DeviceListManager.getInstance().getMyDevicelist());
	}
	
}
