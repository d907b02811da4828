/*
 * Groups a network name, uuid and IP as public fields that start as empty strings.
 */
package com.bean;

public class DeviceItemInfo {
	public String ssidName = "";
	public String uuid = "";
	public String IP = "";

}
