// Stands in for CyberLink's Device: a root device read from its description over HTTP (type, name, UDN, services).
package org.cybergarage.upnp;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class Device {
	private final String location, deviceType, friendlyName, udn;
	private final List<Service> services = new ArrayList<Service>();

	/** Reads the description at location; relative URLs resolve against URLBase, else the location. */
	public Device(URL location) throws IOException {
		this.location = location.toString();
		Element root = UPnP.get(location);
		String urlBase = UPnP.text(root, "URLBase");
		URL base = urlBase == null || urlBase.isEmpty() ? location : new URL(urlBase);
		Element device = UPnP.child(root, "device");
		deviceType = UPnP.text(device, "deviceType");
		friendlyName = UPnP.text(device, "friendlyName");
		udn = UPnP.text(device, "UDN");
		if (deviceType == null || udn == null) {
			throw new IOException("no device in " + location);
		}
		for (Element s : UPnP.children(UPnP.child(device, "serviceList"), "service")) {
			services.add(new Service(base, s));
		}
	}

	public String getLocation() {
		return location;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public String getFriendlyName() {
		return friendlyName;
	}

	/** "uuid:…", as the description gives it. */
	public String getUDN() {
		return udn;
	}

	/**
	 * Only this root device's own services are searched, whereas CyberLink also looks through
	 * embedded devices.
	 */
	public Service getService(String serviceType) {
		for (Service s : services) {
			if (s.getServiceType().equals(serviceType)) {
				return s;
			}
		}
		return null;
	}
}
