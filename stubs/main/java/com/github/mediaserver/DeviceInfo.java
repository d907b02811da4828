// Stands in for the media server's DeviceInfo: what the shared server is (root folder, name, uuid, running).
package com.github.mediaserver;

public class DeviceInfo {
	public String rootDir = "";
	public String dev_name = "";
	public String uuid = "";
	public boolean status = false;
}
