// Stands in for the toy SDK's device address helper: host[:port] of the device's description URL.
package com.androidwiimusdk.library.utils;

import java.net.URL;

import org.teleal.cling.model.meta.RemoteDevice;

public class WiimuDeviceIPUtils {

	/** Null when there is no device. */
	public static String getDeviceIP(RemoteDevice device) {
		if (device == null) {
			return null;
		}
		URL u = device.getIdentity().getDescriptorURL();
		return u.getPort() < 0 ? u.getHost() : u.getHost() + ":" + u.getPort();
	}
}
