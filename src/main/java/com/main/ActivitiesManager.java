/*
 * Keeps the application Context in a static field. init must run before WifiUtils is used, because
 * every WifiUtils call reads this field.
 */
package com.main;

import android.content.Context;

/** 保存应用的 Context，供无 Context 的工具类（如 WifiUtils）取系统服务 */
public class ActivitiesManager {

	public static Context context;

	public static void init(Context c) {
		context = c.getApplicationContext();
	}
}
