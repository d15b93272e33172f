/*
 * Keeps one shared, in-memory list of the devices seen under a router. The manager is created on
 * the first getInstance call and reused after that. Callers add, replace, remove and look up
 * entries by MAC. getRouterDevicelist hands out the live list itself, so any code iterating it
 * sees later changes.
 */
package com.youku.assistant.router;

import com.youku.luyoubao.router.model.RouterDevice;

import java.util.ArrayList;
import java.util.Iterator;

public class RouterDeviceManager {

	/*初始化路由器设备管理数据*/
	private static  RouterDeviceManager instance=null;
	/**
	 * Duplicate entries are allowed, because addRouterDevice appends without checking whether a
	 * device with the same MAC is already stored.
	 */
	private ArrayList<RouterDevice> mRouterMangerData = new ArrayList<RouterDevice>();
	
	/*构造函数*/
	private RouterDeviceManager() {
		super();
	}

	/*获取数据资源source*/
	public static  RouterDeviceManager getInstance(){
		if(instance == null){
			instance=new RouterDeviceManager();
			
		}
		return instance;
	}
	
	//获取路由器下设备列表
	public ArrayList<RouterDevice> getRouterDevicelist(){
		// Returns the same list object the manager changes, not a copy.
		return mRouterMangerData;
	}
	
	/*添加一台设备数据*/
	public boolean addRouterDevice(RouterDevice routerDevice){
		
		// A device whose MAC is null is rejected and nothing is stored.
		if(routerDevice.getMac() == null){
			return false;
		}
		
		if(mRouterMangerData == null){
			mRouterMangerData = new ArrayList<RouterDevice>();
		}
		
		mRouterMangerData.add(routerDevice);
		
		return true;
	}
	
	/*清空路由器下的设备列表*/
	public void removeDevice(){
		
		if(mRouterMangerData != null ){
			// Removing the list's own elements from itself empties it but keeps the same list
			// object, which earlier callers of getRouterDevicelist may still hold.
			mRouterMangerData.removeAll(mRouterMangerData);
		}
		
	}
	
	/*******************************************************************************
	 * Function : 更新一台设备数据（先删除匹配的旧数据，再添加）
	 * @param routerDevice
	 * @return
	 *******************************************************************************/
	public boolean upLoadMyDevice(RouterDevice routerDevice){
		if(routerDevice.getMac() == null){
			return false;
		}
		

		// Drops every entry whose equals returns true against the incoming MAC string, then
		// appends the new device. Any matched entry is therefore replaced by one at the end of the
		// list.
		Iterator<RouterDevice> it = mRouterMangerData.iterator();
		while (it.hasNext()) {
			RouterDevice _dev = it.next();
			if (_dev.equals(routerDevice.getMac()) ) {
				// 删除
				it.remove();
			} 
		}
		
		
		if(mRouterMangerData == null){
			mRouterMangerData = new ArrayList<RouterDevice>();
		}

		
		mRouterMangerData.add(routerDevice);
		
		return true;
	}
	
	/***************************************************************************
	 * Function : removeRouterDevice 删除一台设备数据
	 * @param routerDevice
	 ***************************************************************************/
	public void removeRouterDevice(RouterDevice routerDevice){
		if(routerDevice.getMac() == null){
			return;
		}
		
		Iterator<RouterDevice> it = mRouterMangerData.iterator();
		while (it.hasNext()) {
			RouterDevice _dev = it.next();
			if (_dev.equals(routerDevice.getMac()) ) {
				// 删除
				mRouterMangerData.remove(routerDevice);
				// The removal goes through the list, not the iterator, so the loop stops here.
				// Calling next() again on the changed list would throw
				// ConcurrentModificationException.
				break;
			} 
		}
	}
	/*******************************************************************************
	 * @return 返回设备数量
	 *******************************************************************************/
	public int getRouterDeviceSize(){
		int count=0;
		if(mRouterMangerData == null){
			return count;
		}
		
		count=mRouterMangerData.size();
		return count;
	}
	
	/***************************************************************************
	 * Function : 根据mac地址获取指定的对象
	 * @param mac_address
	 * mac_address :mac 地址
	 * Return: 根据mac 地址查询设备对象
	 ***************************************************************************/
	public RouterDevice getRouterDeviceByMac(String mac_address){
		if(mac_address == null){
			return null;
		}
	
		RouterDevice device = null;
		Iterator<RouterDevice> it = mRouterMangerData.iterator();
		while (it.hasNext()) {
			RouterDevice _dev = it.next();
			// Returns the first entry whose equals matches the given string. Returns null when
			// nothing matches or the list is empty.
			if (_dev.equals(mac_address) ) {
				device = _dev;
				break;
			} 
		}
		
		return device;
	}
}
