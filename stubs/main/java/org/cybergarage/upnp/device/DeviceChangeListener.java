// Stands in for CyberLink's DeviceChangeListener: told when a ControlPoint finds or loses a root device.
package org.cybergarage.upnp.device;

import org.cybergarage.upnp.Device;

public interface DeviceChangeListener {
	void deviceAdded(Device dev);

	void deviceRemoved(Device dev);
}
