/*
 * Reports network connectivity by delegating to Basic.isNetworkConnected.
 */
package com.quaranix.android.car.maintain.database;

import android.content.Context;

/**
 * 网络状态
 */
public class GetIpUtils {

	/**
	 * 网络是否可用
	 */
	public static boolean isNetworkAvailable(Context context) {
		return Basic.isNetworkConnected(context);
	}
}
