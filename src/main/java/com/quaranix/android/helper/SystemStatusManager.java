/*
 * Colors the status-bar area by adding a plain View, as tall as the system status_bar_height
 * dimension, at the top of the activity's decor view. setStatusBarTintEnabled(true) must run
 * before setStatusBarTintResource, which does nothing while that view does not exist.
 */
package com.quaranix.android.helper;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

/**
 * 透明状态栏着色：在状态栏的位置放一块有颜色的视图
 */
public class SystemStatusManager {

	private final Activity activity;
	private View mStatusBarTintView;

	public SystemStatusManager(Activity activity) {
		this.activity = activity;
	}

	public void setStatusBarTintEnabled(boolean enabled) {
		// The view is created only once. Later calls only toggle its visibility.
		if (enabled && mStatusBarTintView == null) {
			Window window = activity.getWindow();
			ViewGroup decorView = (ViewGroup) window.getDecorView();
			mStatusBarTintView = new View(activity);
			int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
			// If the system dimension is not found, the height is 0 and the view takes no space.
			int height = resId > 0 ? activity.getResources().getDimensionPixelSize(resId) : 0;
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, height);
			params.gravity = android.view.Gravity.TOP;
			decorView.addView(mStatusBarTintView, params);
		}
		if (mStatusBarTintView != null) {
			// Disabling uses GONE but keeps the view, so enabling again reuses it and its
			// background.
			mStatusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
		}
	}

	public void setStatusBarTintResource(int res) {
		if (mStatusBarTintView != null) {
			mStatusBarTintView.setBackgroundResource(res);
		}
	}
}
