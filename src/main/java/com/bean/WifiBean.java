/*
 * Describes one network from the toy's scan. Every field except password is fixed at construction;
 * the password is added later, when the user connects.
 */
package com.bean;

/** 玩具扫描到的 Wi-Fi：ssid、信道、信号、认证、加密，连接时填入密码 */
public class WifiBean {
	private String ssid, channel, auth, encry, password;
	private int rssi;

	public WifiBean(String ssid, String channel, int rssi, String auth, String encry) {
		this.ssid = ssid;
		this.channel = channel;
		this.rssi = rssi;
		this.auth = auth;
		this.encry = encry;
	}

	public String getSsid() { return ssid; }
	public String getChannel() { return channel; }
	public int getRssi() { return rssi; }
	public String getAuth() { return auth; }
	public String getEncry() { return encry; }
	public String getPassword() { return password; }
	public void setPassword(String password) { this.password = password; }

	@Override
	public String toString() {
		// Leaves out the password, so a logged bean never shows it.
		return "WifiBean [ssid=" + ssid + ", channel=" + channel + ", rssi=" + rssi + ", auth=" + auth + ", encry=" + encry + "]";
	}
}
