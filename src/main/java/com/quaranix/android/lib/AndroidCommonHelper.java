/*
 * Static helpers for the SDK level, the screen width in pixels and the number of days in a given
 * month.
 */
package com.quaranix.android.lib;

import android.content.Context;
import android.os.Build;

import java.util.Calendar;

/**
 * 常用工具
 */
public class AndroidCommonHelper {

	/**
	 * 系统 SDK 版本
	 */
	public static int getSDKVersion() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * 屏幕宽度（像素）
	 */
	public static int getScreenWidthPixels(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 某年某月的天数
	 */
	public static int getDaysByYearAndMonth(int year, int month) {
		Calendar calendar = Calendar.getInstance();
		// clear drops today's date, so a current day such as the 31st cannot roll the month
		// forward when the month is changed.
		calendar.clear();
		calendar.set(Calendar.YEAR, year);
		// Callers pass months 1 to 12, while Calendar counts from 0. Month 2 becomes index 1,
		// giving 28 or 29 depending on the year.
		calendar.set(Calendar.MONTH, month - 1);
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}
}
