// Stands in for the media server's CommonLog: android.util.Log under one tag.
package com.github.mediaserver.util;

import android.util.Log;

public class CommonLog {
	private static final String TAG = "mediaserver";

	public void d(Object msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public void e(Object msg) {
		Log.e(TAG, String.valueOf(msg));
	}
}
