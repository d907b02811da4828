/*
 * Parses server timestamps of the form yyyy-MM-dd HH:mm:ss into a Calendar, using the default
 * locale and time zone.
 */
package com.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateTime {

	/** "yyyy-MM-dd HH:mm:ss" 转为 Calendar；格式不对时返回当前时间 */
	public static Calendar pars2Calender(String time) {
		Calendar c = Calendar.getInstance();
		try {
			c.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(time));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return c;
	}
}
