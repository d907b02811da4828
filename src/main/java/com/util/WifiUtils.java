/*
 * Static queries about the phone's Wi-Fi and hotspot state. Every call reads
 * ActivitiesManager.context, so ActivitiesManager.init must have run first.
 */
package com.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.main.ActivitiesManager;

/** 手机的 Wi-Fi 状态，经系统的 Wi-Fi 服务查询 */
public class WifiUtils {

	private static WifiManager wifi() {
		return (WifiManager) ActivitiesManager.context.getSystemService(Context.WIFI_SERVICE);
	}

	public static boolean isWifiConnect() {
		ConnectivityManager cm = (ConnectivityManager) ActivitiesManager.context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// A null NetworkInfo counts as not connected.
		return info != null && info.isConnected();
	}

	/** 热点开关是隐藏接口，取不到时当作关闭 */
	public static boolean isWifiApEnabled() {
		try {
			// Any reflection failure, including a result that is not a Boolean, ends in the catch
			// and returns false.
			return (Boolean) WifiManager.class.getMethod("isWifiApEnabled").invoke(wifi());
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isWifiEnabled() {
		return wifi().isWifiEnabled();
	}

	/** 已连接网络的 SSID，去掉引号 */
	public static String getSSID() {
		// For example, a reported SSID of "Home" with its quotes comes back as Home.
		return wifi().getConnectionInfo().getSSID().replace("\"", "");
	}

	public static String getApSSID() {
		try {
			// Any failure returns an empty string, including a null configuration, whose field
			// access throws inside the try.
			return ((WifiConfiguration) WifiManager.class.getMethod("getWifiApConfiguration").invoke(wifi())).SSID;
		} catch (Exception e) {
			return "";
		}
	}
}
