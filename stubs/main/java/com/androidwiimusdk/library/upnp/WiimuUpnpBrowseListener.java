// Stands in for the toy SDK's browse listener: told of media renderers found and lost.
package com.androidwiimusdk.library.upnp;

import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.registry.Registry;

public class WiimuUpnpBrowseListener {

	public void remoteDeviceAdded(Registry registry, RemoteDevice device) {
	}

	public void remoteDeviceRemoved(Registry registry, RemoteDevice device) {
	}
}
