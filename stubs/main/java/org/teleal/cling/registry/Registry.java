// Stands in for Cling's Registry: the devices a UPnP stack knows.
package org.teleal.cling.registry;

public interface Registry {
	/** Forgets the devices this app hosts itself. */
	void removeAllLocalDevices();

	/** Forgets every device found on the network; each one found again is reported as added. */
	void removeAllRemoteDevices();
}
