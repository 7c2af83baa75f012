/*
 * ScrollView that reports every scroll-position change to at most one listener. The report comes
 * after the framework has handled the scroll. Calling setScrollViewListener replaces the previous
 * listener, and passing null stops the reports.
 */
package com.quaranix.android.car.maintain.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 可监听滚动位置的 ScrollView
 */
public class MyScrollView extends ScrollView {

	/**
	 * Null until set. onScrollChanged checks it on every call.
	 */
	private ScrollViewListener scrollViewListener = null;

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		// Super runs first, so the view's own scroll handling is finished before the listener sees
		// the new offsets.
		super.onScrollChanged(x, y, oldx, oldy);
		if (scrollViewListener != null) {
			scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
		}
	}

	/**
	 * 滚动位置变化的回调
	 */
	public interface ScrollViewListener {
		/**
		 * x and y are the new scroll offsets in pixels, oldx and oldy the previous ones, and
		 * scrollView is the MyScrollView itself.
		 */
		void onScrollChanged(View scrollView, int x, int y, int oldx, int oldy);
	}
}
