/*
 * Formats the current time in the default time zone: a 14-digit stamp for file names and an HH:mm
 * stamp for display. Each call builds a new formatter.
 */
package com.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

	/** 当前时间，用作文件名，如 20240101120000 */
	public static String getNowtime() {
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
	}

	/** 当前时刻，通知栏显示，如 12:00 */
	public static String getNowtime1() {
		return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
	}
}
