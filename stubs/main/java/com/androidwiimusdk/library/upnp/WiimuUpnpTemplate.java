// Stands in for the toy SDK's UPnP search template: media renderers found by the process's SSDP stack
// (ControlPoint.shared()) are registered as Cling RemoteDevices and reported to the app's browse listener.
package com.androidwiimusdk.library.upnp;

import android.util.Log;

import com.androidwiimusdk.library.app.WiimuUpnpApplication;
import com.androidwiimusdk.library.upnp.impl.WiimuUpnpActionCaller;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import org.cybergarage.upnp.ControlPoint;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.device.DeviceChangeListener;
import org.teleal.cling.model.meta.DeviceDetails;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.meta.RemoteDeviceIdentity;
import org.teleal.cling.registry.Registry;

public class WiimuUpnpTemplate implements Registry, DeviceChangeListener {
	/** One application, so one template, per process: a newer one replaces the older. */
	private static WiimuUpnpTemplate current;
	private final WiimuUpnpApplication app;
	private final ControlPoint cp = ControlPoint.shared();
	private final Map<String, Device> devices = new LinkedHashMap<String, Device>();
	private final Map<String, RemoteDevice> registry = new LinkedHashMap<String, RemoteDevice>();
	private WiimuUpnpBrowseListener listener;

	public WiimuUpnpTemplate(WiimuUpnpApplication app) {
		this.app = app;
		synchronized (WiimuUpnpTemplate.class) {
			if (current != null) {
				cp.removeDeviceChangeListener(current);
			}
			current = this;
		}
	}

	/** The UPnP device behind a registered RemoteDevice, null when it is gone. */
	public static Device getDevice(RemoteDevice device) {
		WiimuUpnpTemplate t = current;
		if (t == null) {
			return null;
		}
		synchronized (t.registry) {
			return t.devices.get(device.getIdentity().getUdn());
		}
	}

	public void initUpnpSearch() {
		if (listener != null || !app.enableSearchDevice()) {
			return;
		}
		listener = app.newWiimuUpnpBrowseListener();
		cp.setExpiry(app.getRegisterItemMaintainMaxAgeSeconds());
		cp.addDeviceChangeListener(this);
		cp.start();
	}

	public void executeUpnpSearch() {
		cp.search();
	}

	public Registry getRegistryListener() {
		return this;
	}

	@Override
	public void removeAllLocalDevices() {
		// this app hosts no device through the template
	}

	@Override
	public void removeAllRemoteDevices() {
		cp.removeAllDevices();
	}

	@Override
	public void deviceAdded(Device d) {
		if (!d.getDeviceType().contains(":device:MediaRenderer:")) {
			return;
		}
		RemoteDevice rd;
		try {
			rd = new RemoteDevice(new RemoteDeviceIdentity(d.getUDN(), new URL(d.getLocation())), d.getDeviceType(),
					new DeviceDetails(d.getFriendlyName(), d.getUDN()));
		} catch (MalformedURLException e) {
			return;
		}
		synchronized (registry) {
			devices.put(d.getUDN(), d);
			registry.put(d.getUDN(), rd);
		}
		if (app.enableWiimuLogger()) {
			Log.i("WiimuUpnp", "added " + rd.getDisplayString());
		}
		listener.remoteDeviceAdded(this, rd);
	}

	@Override
	public void deviceRemoved(Device d) {
		RemoteDevice rd;
		synchronized (registry) {
			devices.remove(d.getUDN());
			rd = registry.remove(d.getUDN());
		}
		if (rd != null) {
			if (app.enableWiimuLogger()) {
				Log.i("WiimuUpnp", "removed " + rd.getDisplayString());
			}
			WiimuUpnpActionCaller.deviceRemoved(rd);
			listener.remoteDeviceRemoved(this, rd);
		}
	}
}
