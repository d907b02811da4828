// Stands in for Cling's RemoteDevice: a device found on the network.
package org.teleal.cling.model.meta;

public class RemoteDevice extends Device {

	public RemoteDevice(RemoteDeviceIdentity identity, String type, DeviceDetails details) {
		super(identity, type, details);
	}
}
