/*
 * Wraps android.util.Log behind one static switch that turns error and debug output on or off for
 * the whole app.
 */
package com.util;

import android.util.Log;

/**
 * 日志工具类：setLogStatus(false) 关闭输出
 */
public class LogUtils {
	private static boolean isPrint = true;

	public static void setLogStatus(boolean status) {
		isPrint = status;
	}

	public static void e(String tag, String msg) {
		if (isPrint) {
			// String.valueOf turns a null message into the text "null" before it reaches Log.
			Log.e(tag, String.valueOf(msg));
		}
	}

	public static void d(String tag, String msg) {
		if (isPrint) {
			Log.d(tag, String.valueOf(msg));
		}
	}
}
