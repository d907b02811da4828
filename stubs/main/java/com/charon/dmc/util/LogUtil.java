// Stand-in for the DMC controller library's log helper (LogUtil.e), written from its callers.
package com.charon.dmc.util;

import android.util.Log;

public class LogUtil {

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
