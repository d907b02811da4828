// Stands in for the DLNA controller library's device-change listener.
package com.geniusgithub.mediaplayer.proxy;

public interface IDeviceChangeListener {
	/** isSelDeviceChange: the selected media server is the device that went away. */
	void onDeviceChange(boolean isSelDeviceChange);
}
