/*
 * Wipes every key in the app-private "share_data" preferences file.
 */
package com.quaranix.android.helper;

import android.content.Context;

/**
 * SharedPreferences 本地存储
 */
public class SPUtils {

	// 保存的文件名
	public static final String FILE_NAME = "share_data";

	/**
	 * 清除所有保存的数据
	 */
	public static void clear(Context context) {
		// commit writes synchronously and blocks the caller until the file is stored.
		context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().clear().commit();
	}
}
