/*
 * Keeps three in-memory device lists on one shared instance: the user's own devices, routers found
 * by discovery, and mining devices. Devices are matched by peer id, and routers in the found list
 * also by BSSID. Changes to the own list are persisted through AppDataManager by addMyDevice, by
 * removeMyDevice for source-0 devices, or by an explicit saveLocalData call. Remote merges borrow
 * stored passwords from AppDataManager. The list getters return the live lists, so changes made by
 * callers affect this state directly.
 */
package com.youku.luyoubao.manager;

import com.youku.luyoubao.model.Device;
import com.youku.luyoubao.model.YoukuRouter;

import java.util.ArrayList;
import java.util.Iterator;

public class DeviceListManager {
    /**
     * Filled by addMiningDevice, which skips devices without a peer id, and emptied by
     * cleanMiningDevice.
     */
    private ArrayList<Device> miningDevList = null;
    /**
     * Newest entries from addMyDevice go to index 0, while remote devices that are not yet known
     * are appended at the end.
     */
    private  ArrayList<Device> mMyDevList = null;

    /**
     * Found routers, replaced as a whole by each addFindDeviceList call.
     */
    private  ArrayList<Device> mNewDevList = null;

    private static DeviceListManager instance = null;

    public static DeviceListManager getInstance() {
        if (null == instance) {
            instance = new DeviceListManager();
        }
        return instance;
    }

    private DeviceListManager() {
        mMyDevList = new ArrayList<>();
        mNewDevList = new ArrayList<Device>();
        miningDevList = new ArrayList<>();
    }

    public ArrayList<Device> getMiningDevicelist()
    {
        return miningDevList;
    }
    public ArrayList<Device> getMyDevicelist() {
        return mMyDevList;
    }
    public ArrayList<Device> getNewDevicelist()
    {
        return mNewDevList;
    }

    public boolean addMiningDevice(Device dev)
    {
        if (dev.getPeerid() == null) return false;
            miningDevList.add(dev);
        return true;
    }
    public  void cleanMiningDevice()
    {
        miningDevList.clear();
    }

    public Device getMyDeviceByPeerid(String peerid) {
        Device ret = null;
        if (null == peerid) return null;
        Iterator<Device> iterator = mMyDevList.iterator();
        while (iterator.hasNext()) {
            Device dev = iterator.next();
            if (peerid.equals(dev.getPeerid())) {
                ret = dev;
                break;
            }
        }
        return ret;
    }

    public YoukuRouter getMyRouterByBssid(String bssid) {
        YoukuRouter ret = null;
        if (null == bssid) return null;
        Iterator<Device> iterator = mMyDevList.iterator();
        while (iterator.hasNext()) {
            Device dev = iterator.next();
            if (dev instanceof YoukuRouter) {
                YoukuRouter router = (YoukuRouter) dev;
                if (bssid.equals(router.getBssid())) {
                    ret = router;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Rejects devices without a peer id. An existing entry with the same peer id is replaced and
     * the new one moves to the front, so duplicates never build up. If the incoming state is 3,
     * the old name is carried over, the same rule addMyReomoteDevices applies. Every successful
     * call persists the list.
     */
    public boolean addMyDevice(Device dev) {
        if (dev.getPeerid() == null) return false;
        Device old = getMyDeviceByPeerid(dev.getPeerid());
        if (old != null) {
            if (dev.getState() == 3) // 状态3时保留原有名称
            {
                dev.setName(old.getName());
                dev.setState(3);
            }

            mMyDevList.remove(old);
            mMyDevList.add(0, dev);
        } else {
            mMyDevList.add(0, dev);
        }
        saveLocalData();

        return true;
    }

    /**
     * Merges a server list into the own list. A known device always takes the remote name, but the
     * other fields are refreshed only when its local state is not 3. For example, a local state-3
     * router keeps its host and port. Unknown devices are appended. Nothing is persisted here.
     */
    public boolean addMyReomoteDevices(ArrayList<YoukuRouter> devlist) {
        for (YoukuRouter dev : devlist)
        {
            YoukuRouter old = (YoukuRouter)getMyDeviceByPeerid(dev.getPeerid());
            checkRometoRouterFromLocla(dev); //混合本地数据

            if (old != null) {
                old.setName(dev.getName());
                if (old.getState() != 3) {
                    old.setState(dev.getState());
                    old.setHost(dev.getHost());
                    old.setPort(dev.getPort());
                    old.setInfo(dev.getInfo());
                    old.setMode(dev.getMode());
                    old.setModeDesc(dev.getModeDesc());
                }
            } else {
                mMyDevList.add(dev);
            }
        }

        return true;
    }

    /**
     * Replaces the own list without persisting it; a null or empty argument just leaves the list
     * empty.
     */
    public boolean initMyDevice(ArrayList<Device> devlist) //初始化设备列表
    {
        mMyDevList.clear();
        if (null != devlist && devlist.size()>0)
        {
            mMyDevList.addAll(devlist);
        }
        return  true;
    }

    /**
     * Stops right after the removal, because advancing the iterator after removing through the
     * list would throw ConcurrentModificationException. Persists only when the removed entry's
     * source is 0.
     */
    public void removeMyDevice(Device dev) {
        if (dev.getPeerid() == null) return;
        Iterator<Device> iterator = mMyDevList.iterator();
        while (iterator.hasNext()) {
            Device sub = iterator.next();
            if (sub.getPeerid().equals(dev.getPeerid())) {
                mMyDevList.remove(sub);
                if (sub.getSource() == 0)
                  saveLocalData();
                break;
            }
        }
    }

    public void removeMyMining(Device dev)
    {
        if (dev.getPeerid() == null) return;
        Iterator<Device> iterator = miningDevList.iterator();
        while (iterator.hasNext()) {
            Device sub = iterator.next();
            if (sub.getPeerid().equals(dev.getPeerid())) {
                miningDevList.remove(sub);
                break;
            }
        }
    }

    public YoukuRouter getFindRouterByBssid(String bssid)
    {
        YoukuRouter ret = null;
        if (null == bssid) return null;
        Iterator<Device> iterator = mNewDevList.iterator();
        while (iterator.hasNext()) {
            Device dev = iterator.next();
            if (dev instanceof YoukuRouter) {
                YoukuRouter router = (YoukuRouter) dev;
                if (bssid.equals(router.getBssid())) {
                    ret = router;
                    break;
                }
            }
        }
        return ret;
    }
    public boolean addFindDeviceList(ArrayList<Device> devlist)
    {
        mNewDevList.clear();
        mNewDevList.addAll(devlist);
        return  true;
    }

    /**
     * Removes at most the first router whose BSSID matches; the break after removal likewise keeps
     * the for-each iterator from running on a changed list.
     */
    public void removeFindRouter(String bssid)
    {
        for (Device device : mNewDevList)
        {
            if (!(device instanceof YoukuRouter)) continue;
            if (((YoukuRouter)device).getBssid().equals(bssid))
            {
                mNewDevList.remove(device);
                break;
            }
        }
    }

    public void removeFindRouter(YoukuRouter router)
    {
        for (Device device : mNewDevList)
        {
            if (!(device instanceof YoukuRouter)) continue;
            if (((YoukuRouter) device).getBssid().equals(router.getBssid()))
            {
                mNewDevList.remove(device);
                break;
            }
        }
    }


    public void removeFindAllRouter()
    {
        mNewDevList.clear();
    }
    public int getMyDeviceSize() {
        return mMyDevList.size();
    }

    public int getNewDeviceSize() {
        return mNewDevList.size();
    }

    /**
     * Points every state-5 device at the host and port currently held by SystemManager, so it
     * should run after those values are set.
     */
    public void setMyDeviceYunHost() {
        for (Device dev : mMyDevList) {
            if (dev.getState() == 5) {
                dev.setHost(SystemManager.getInstance().yunHost);
                dev.setPort(SystemManager.getInstance().yunPort);
            }
        }
    }

    /**
     * Hands AppDataManager a fresh list holding the same Device objects, so later adds or removes
     * on the own list do not change what was handed over.
     */
    public void saveLocalData()
    {
        ArrayList<Device> newDevList = new ArrayList<>();

        for (Device dev : mMyDevList) {
            newDevList.add(dev);
        }
        AppDataManager.getInstance().setDevices(newDevList);
    }

    /**
     * Copies the password from the first stored remote device with the same peer id that has a
     * non-empty password. With no stored list, or no match, the device is left as it is.
     */
    public void checkRometoRouterFromLocla(YoukuRouter dev)
    {
        if (dev == null) return;
        ArrayList<Device> list =  AppDataManager.getInstance().getRomoteDevices();
        if (list == null || list.size() <1) return;
        for (Device device:list)
        {
            if (dev.getPeerid().equals(device.getPeerid()))
            {
                if (device.getPassword() != null && !device.getPassword().equals(""))
                {
                    dev.setPassword(device.getPassword());
                    break;
                }
            }
        }
    }
}
