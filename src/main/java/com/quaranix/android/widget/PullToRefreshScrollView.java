/*
 * Tells the enclosing pull layout whether it is at its top or bottom edge. Two volatile flags,
 * stored only by the setters, can switch each direction off.
 */
package com.quaranix.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 可下拉刷新、上拉加载的 ScrollView，放在 PullToRefreshRelativeLayout 里使用
 */
public class PullToRefreshScrollView extends ScrollView {
	// 只设置标记，不操作控件，可在子线程中调用
	private volatile boolean loadMore = true;	// 是否可以上拉加载更多
	private volatile boolean refreshTop = true;	// 是否可以下拉刷新

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 是否可以上拉加载更多（没有更多数据时设为 false）
	 */
	public void setLoadMore(boolean loadMore) {
		this.loadMore = loadMore;
	}

	/**
	 * 是否可以下拉刷新
	 */
	public void setRefreshTop(boolean refreshTop) {
		this.refreshTop = refreshTop;
	}

	/**
	 * 滚动到顶部时可以下拉
	 */
	boolean canPullDown() {
		return refreshTop && getScrollY() <= 0;
	}

	/**
	 * 滚动到底部时可以上拉
	 */
	boolean canPullUp() {
		if (!loadMore) {
			return false;
		}
		View child = getChildAt(0);
		// With no child there is nothing to scroll, so an up pull is allowed; with a 1500-pixel
		// child in a 600-pixel view, the bottom is reached at scroll 900.
		return child == null || getScrollY() >= child.getHeight() - getHeight();
	}
}
