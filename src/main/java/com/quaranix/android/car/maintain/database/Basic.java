/*
 * Static helpers shared by the whole app: the last server reply code and message, the saved login,
 * today's date and a network check. All state is static, so it is global to the process.
 */
package com.quaranix.android.car.maintain.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 公共状态与工具：最近一次服务器返回的 response_id 与提示信息、登录信息
 */
public class Basic {

	// 最近一次请求的返回码（"1" 成功，"2" 登录超时）
	public static String response_id = "";
	// 最近一次请求的返回提示
	public static String msg = "";

	/**
	 * 登录时保存的用户信息（LoginActivity 写入 "USERINFO"）
	 */
	public static SharedPreferences getUserInfo(Context context) {
		return context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
	}

	/**
	 * 是否已登录：保存了非空的 token
	 */
	public static boolean IsLogin(Context context) {
		// A missing key reads as "", so a fresh install counts as logged out.
		return !getUserInfo(context).getString("token", "").equals("");
	}

	/**
	 * 当前日期 yyyy-MM-dd
	 */
	public static String date() {
		// A new formatter is built on each call, so no instance is shared between threads.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
	}

	/**
	 * 检查网络是否连接
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service and no active network both count as disconnected.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
