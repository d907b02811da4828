// Stands in for the media server's DeviceUpdateBrocastFactory: the "server state changed" broadcast.
package com.github.mediaserver;

import android.content.Context;
import android.content.Intent;

public class DeviceUpdateBrocastFactory {

	public static final String PARAM_DEV_UPDATE = "com.github.mediaserver.PARAM_DEV_UPDATE";

	public static interface IDevUpdateListener {
		public void onUpdate();
	}

	public static void sendDevUpdateBrocast(Context context) {
		context.sendBroadcast(new Intent(PARAM_DEV_UPDATE));
	}
}
