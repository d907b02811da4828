// Stands in for the media player's DMSDeviceBrocastFactory: tells a listener of AllShareProxy's device-change broadcast.
package com.geniusgithub.mediaplayer.upnp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.geniusgithub.mediaplayer.proxy.AllShareProxy;
import com.geniusgithub.mediaplayer.proxy.IDeviceChangeListener;

public class DMSDeviceBrocastFactory {

	private final Context mContext;
	private IDeviceChangeListener mListener;

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (mListener != null) {
				mListener.onDeviceChange(intent.getBooleanExtra(AllShareProxy.EXTRA_SEL_CHANGE, false));
			}
		}
	};

	public DMSDeviceBrocastFactory(Context context) {
		mContext = context;
	}

	public void registerListener(IDeviceChangeListener listener) {
		if (mListener == null) {
			mContext.registerReceiver(mReceiver, new IntentFilter(AllShareProxy.ACTION_DEVICE_CHANGE), Context.RECEIVER_NOT_EXPORTED);
		}
		mListener = listener;
	}

	public void unRegisterListener() {
		if (mListener != null) {
			mContext.unregisterReceiver(mReceiver);
			mListener = null;
		}
	}
}
