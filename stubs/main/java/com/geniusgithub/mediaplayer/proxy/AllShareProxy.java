// Stands in for the DLNA controller library's AllShareProxy: the media renderers and media servers that the process's
// SSDP stack (ControlPoint.shared()) finds, the one chosen of each, and a broadcast when the devices change.
package com.geniusgithub.mediaplayer.proxy;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.cybergarage.upnp.ControlPoint;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.device.DeviceChangeListener;

public class AllShareProxy implements DeviceChangeListener {
	/** Broadcast when a device is found or lost; EXTRA_SEL_CHANGE (boolean): the selected media server was lost. */
	public static final String ACTION_DEVICE_CHANGE = "com.geniusgithub.mediaplayer.device_change",
			EXTRA_SEL_CHANGE = "isSelDeviceChange";
	private static AllShareProxy instance;
	private final Context context;
	private final ControlPoint cp = ControlPoint.shared();
	private boolean listening;
	private volatile Device playDevice, selectedDevice;

	private AllShareProxy(Context context) {
		this.context = context;
	}

	public static synchronized AllShareProxy getInstance(Context context) {
		if (instance == null) {
			instance = new AllShareProxy(context.getApplicationContext());
		}
		return instance;
	}

	public synchronized void startSearch() {
		if (!listening) {
			listening = true;
			cp.addDeviceChangeListener(this);
		}
		cp.start();
	}

	/** Searches again; the devices known stay until they stop answering. */
	public void resetSearch() {
		cp.search();
	}

	/** The media renderers (the toys). */
	public List<Device> getDMSPlayDeviceList() {
		return ofType("MediaRenderer");
	}

	public List<Device> getDMSDeviceList() {
		return ofType("MediaServer");
	}

	private List<Device> ofType(String type) {
		List<Device> list = new ArrayList<Device>();
		for (Device d : cp.getDeviceList()) {
			if (d.getDeviceType().contains(":device:" + type + ":")) {
				list.add(d);
			}
		}
		return list;
	}

	public void setDMSPlayDevice(Device device) {
		playDevice = device;
	}

	public Device getDMSPlayDevice() {
		return playDevice;
	}

	public void setDMSSelectedDevice(Device device) {
		selectedDevice = device;
	}

	public Device getDMSSelectedDevice() {
		return selectedDevice;
	}

	@Override
	public void deviceAdded(Device dev) {
		context.sendBroadcast(new Intent(ACTION_DEVICE_CHANGE).putExtra(EXTRA_SEL_CHANGE, false));
	}

	@Override
	public void deviceRemoved(Device dev) {
		Device play = playDevice, selected = selectedDevice;
		if (play != null && play.getUDN().equals(dev.getUDN())) {
			playDevice = null;
		}
		boolean sel = selected != null && selected.getUDN().equals(dev.getUDN());
		if (sel) {
			selectedDevice = null;
		}
		context.sendBroadcast(new Intent(ACTION_DEVICE_CHANGE).putExtra(EXTRA_SEL_CHANGE, sel));
	}
}
