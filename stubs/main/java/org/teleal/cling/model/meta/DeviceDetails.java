// Stands in for Cling's DeviceDetails: the friendly name, and the uuid (the UDN without "uuid:").
package org.teleal.cling.model.meta;

public class DeviceDetails {
	private final String friendlyName, uuid;

	public DeviceDetails(String friendlyName, String udn) {
		this.friendlyName = friendlyName;
		uuid = udn.startsWith("uuid:") ? udn.substring(5) : udn;
	}

	public String getFriendlyName() {
		return friendlyName;
	}

	public String getUuid() {
		return uuid;
	}
}
