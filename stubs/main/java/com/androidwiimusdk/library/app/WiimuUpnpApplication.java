// Stands in for the toy SDK's application base: owns the UPnP search template and offers the hooks an app overrides.
package com.androidwiimusdk.library.app;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.androidwiimusdk.library.upnp.WiimuUpnpBrowseListener;
import com.androidwiimusdk.library.upnp.WiimuUpnpTemplate;

public class WiimuUpnpApplication extends Application {
	private WiimuUpnpTemplate template;

	@Override
	public void onCreate() {
		super.onCreate();
		template = new WiimuUpnpTemplate(this);
		// Wi-Fi back after a loss: the devices seen before are forgotten and searched for again.
		registerReceiver(new BroadcastReceiver() {
			private boolean lost;

			@Override
			public void onReceive(Context context, Intent intent) {
				NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				if (info != null && !info.isConnected()) {
					lost = true;
				} else if (info != null && lost) {
					lost = false;
					template.getRegistryListener().removeAllRemoteDevices();
					onWifiReconnected();
					template.executeUpnpSearch();
				}
			}
		}, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
	}

	public WiimuUpnpTemplate getWiimuUpnpTemplate() {
		return template;
	}

	/** Seconds a found device stays registered without answering a search. */
	public int getRegisterItemMaintainMaxAgeSeconds() {
		return 30;
	}

	public boolean enableWiimuLogger() {
		return false;
	}

	public boolean enableSearchDevice() {
		return true;
	}

	public void onWifiReconnected() {
	}

	public WiimuUpnpBrowseListener newWiimuUpnpBrowseListener() {
		return new WiimuUpnpBrowseListener();
	}
}
