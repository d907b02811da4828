// Stands in for Cling's RemoteDeviceIdentity: the UDN ("uuid:…") and the URL of the device description.
package org.teleal.cling.model.meta;

import java.net.URL;

public class RemoteDeviceIdentity {
	private final String udn;
	private final URL descriptorURL;

	public RemoteDeviceIdentity(String udn, URL descriptorURL) {
		this.udn = udn;
		this.descriptorURL = descriptorURL;
	}

	/**
	 * Cling's getUdn returns a UDN object, not a string as here.
	 */
	public String getUdn() {
		return udn;
	}

	public URL getDescriptorURL() {
		return descriptorURL;
	}
}
