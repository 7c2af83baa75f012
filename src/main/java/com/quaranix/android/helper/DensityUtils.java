package com.quaranix.android.helper;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * 按屏幕宽度设置控件尺寸
 */
public class DensityUtils {

	/**
	 * 宽度铺满屏幕，高度 = 屏幕宽度 / 宽高比
	 * 
	 * @param view    控件
	 * @param wm      WindowManager
	 * @param ratio   宽高比（宽 / 高）
	 */
	public static void SetViewHight(View view, WindowManager wm, double ratio) {
		int width = getScreenWidth(wm);
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.height = (int) (width / ratio);
		view.setLayoutParams(params);
	}

	/**
	 * 圆形头像宽高 = 屏幕宽度 * 比例
	 * 
	 * @param view    控件
	 * @param wm      WindowManager
	 * @param scale   占屏幕宽度的比例
	 */
	public static void SetRoundedViewWH(View view, WindowManager wm, double scale) {
		int size = (int) (getScreenWidth(wm) * scale);
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.width = size;
		params.height = size;
		view.setLayoutParams(params);
	}

	private static int getScreenWidth(WindowManager wm) {
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		return metrics.widthPixels;
	}
}
