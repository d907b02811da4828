/*
 * Process-wide registry of UPnP devices keyed by uuid, with insertion order kept by a
 * LinkedHashMap. A ReentrantLock guards add, remove, clear, count and the snapshot in
 * getAllDevices. Callers can also hold the lock across several calls through lock() and unlock().
 * Because the lock is reentrant, calling these methods while holding it on the same thread does
 * not block. getMediaRenderByuuid does not use this map: it searches BaseApplication.mDeviceList
 * directly.
 */
package com.util;

import android.util.Log;

import com.bean.DeviceItemInfo;
import com.main.BaseApplication;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.teleal.cling.model.meta.RemoteDevice;

public class WAUpnpDeviceManager {

    private static WAUpnpDeviceManager me = new WAUpnpDeviceManager();
    private LinkedHashMap<String, DeviceItemInfo> upnpDevices = new LinkedHashMap<String, DeviceItemInfo>();
    private ReentrantLock lock = new ReentrantLock();

    private WAUpnpDeviceManager() {}
    /**
     * Returns the single eagerly created instance.
     */
    public static WAUpnpDeviceManager me() {
        return me;
    }

    public void lock() {
        lock.lock();
    }

    public void unlock() {
        lock.unlock();
    }

    public RemoteDevice getMediaRenderByuuid(String uuid){
    	RemoteDevice dev = null;
		for(int i=0;i<BaseApplication.mDeviceList.size();i++){
			RemoteDevice d = BaseApplication.mDeviceList.get(i);
			String und=d.getDetails().getUuid();
			String uuidString = d.getIdentity().getUdn().toString();
			// Matches either the details UUID or the identity UDN string. A device whose details
			// UUID is null is skipped, and null is returned when nothing matches.
			if(und!=null && (und.equals(uuid)||uuidString.equals(uuid)) ){
				dev =d;
				break;
			}
		}
		return dev;
    }

    public void addDeviceItemByuuid(String devuuid, DeviceItemInfo item) {
        lock.lock();
        try {
            // A second add with the same uuid replaces the item but keeps its original position.
            upnpDevices.put(devuuid, item);
            Log.d("slaveConfig"," isChecking ...add to  upnplist ok, "+item.ssidName+",uuid==>"+item.uuid);
            Log.e("upnpsearch","updateSlave  子设备上线#2==>"+item.ssidName+", 总容量： "+upnpDevices.size());
        } finally {
            lock.unlock();
        }
    }

    public void removeDeviceItemByuuid(String devuuid) {
        lock.lock();
        try {
            upnpDevices.remove(devuuid);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Reads the map without taking the lock; wrap in lock()/unlock() when writers may run
     * concurrently.
     */
    public boolean hasDeviceItem(DeviceItemInfo deviceItem) {
        return upnpDevices.containsKey(deviceItem.uuid);
    }

    public DeviceItemInfo getDeviceItemByuuid(String devuuid) {
        return upnpDevices.get(devuuid);
    }

    public List<DeviceItemInfo> getAllDevices() {
        lock.lock();
        List<DeviceItemInfo> devices =new  ArrayList<DeviceItemInfo>();
        Collection<DeviceItemInfo> tmpVal= upnpDevices.values();

        // Returns a new list, so callers can iterate it while the map changes.
        devices.addAll(tmpVal);
        lock.unlock();
        return devices;
    }

    public int getCount() {
        lock.lock();
        try {
            return upnpDevices.size();
        } finally {
            lock.unlock();
        }
    }

    public boolean hasDevices() {
        return getAllDevices().size() > 0;
    }

    public void clear() {
        lock.lock();
        try {
            upnpDevices.clear();
        } finally {
            lock.unlock();
        }
    }
}
