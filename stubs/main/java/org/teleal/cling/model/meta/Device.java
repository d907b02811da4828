// Stands in for Cling's Device: a device's identity (UDN, description URL), details and type.
package org.teleal.cling.model.meta;

public class Device {
	private final RemoteDeviceIdentity identity;
	private final DeviceDetails details;
	private final String type;

	public Device(RemoteDeviceIdentity identity, String type, DeviceDetails details) {
		this.identity = identity;
		this.type = type;
		this.details = details;
	}

	public RemoteDeviceIdentity getIdentity() {
		return identity;
	}

	public DeviceDetails getDetails() {
		return details;
	}

	/**
	 * Cling's getType returns a DeviceType, not a string as here.
	 */
	public String getType() {
		return type;
	}

	public String getDisplayString() {
		return details.getFriendlyName() + " (" + type + ", " + identity.getUdn() + ")";
	}
}
