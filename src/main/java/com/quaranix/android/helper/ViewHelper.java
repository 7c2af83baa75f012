/*
 * Reads a view's solid background color as an int.
 */
package com.quaranix.android.helper;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

public class ViewHelper {

	/**
	 * 获取 View 的颜色
	 * 
	 * @param view
	 */
	@SuppressLint("NewApi")
	public static int getViewColor(View view) {
		// The background must be a ColorDrawable; another drawable type throws ClassCastException,
		// and a null background fails at getColor.
		ColorDrawable cd = (ColorDrawable) view.getBackground();
		int color = cd.getColor();

		return color;
	}
	
}
