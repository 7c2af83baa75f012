/*
 * Lets the user drag its first child down from the top to ask for a refresh, or up from the bottom
 * to ask for more, with a header or footer that moves along with the content. dispatchTouchEvent
 * tracks the drag in pullDownY or pullUpY and in the state field, release decides on lift whether
 * to call the listener, and refreshFinish or loadmoreFinish bring the layout back to rest.
 * updateViews sets the texts and visibility and requests a layout, and onLayout shifts the content
 * by the pull distance with the header above it and the footer below it. The header and footer are
 * added in onFinishInflate, so the content must be child 0 of the inflated layout.
 */
package com.quaranix.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.mmm_android_lib_v1.R;

/**
 * 下拉刷新、上拉加载布局：唯一的子控件为 PullToRefreshScrollView，
 * 在顶部下拉并松开时回调 onRefresh，在底部上拉并松开时回调 onLoadMore
 */
public class PullToRefreshRelativeLayout extends RelativeLayout {
	// 刷新结果
	public static final int SUCCEED = 0;
	public static final int FAIL = 1;

	// 状态
	private static final int INIT = 0;					// 初始状态
	private static final int RELEASE_TO_REFRESH = 1;	// 释放刷新
	private static final int REFRESHING = 2;			// 正在刷新
	private static final int RELEASE_TO_LOAD = 3;		// 释放加载
	private static final int LOADING = 4;				// 正在加载
	/**
	 * While REFRESHING or LOADING, moves no longer change the pull, until the matching finish call
	 * sets the state back to INIT.
	 */
	private int state = INIT;

	private OnRefreshListener mListener;

	private View refreshView;			// 下拉头
	private TextView refreshStateTextView;
	private View loadmoreView;			// 上拉头
	private TextView loadStateTextView;
	private View pullableView;			// 内容（PullToRefreshScrollView）

	private float downY, lastY;
	/**
	 * During a drag at most one of pullDownY and pullUpY is nonzero, because the down branch
	 * starts a new pull only while pullUpY is 0, and an open down pull always takes the down
	 * branch.
	 */
	private float pullDownY = 0;		// 下拉距离（>= 0）
	private float pullUpY = 0;			// 上拉距离（<= 0）
	private boolean isPulling = false;	// 本次触摸是否由下拉/上拉处理
	/**
	 * A move that stays within this distance of the down point goes to the child unchanged, so
	 * taps and small jitters still reach the content.
	 */
	private final int touchSlop;

	/**
	 * 刷新与加载回调
	 */
	public interface OnRefreshListener {
		/** 下拉刷新 */
		void onRefresh(PullToRefreshRelativeLayout pullToRefreshLayout);

		/** 上拉加载更多 */
		void onLoadMore(PullToRefreshRelativeLayout pullToRefreshLayout);
	}

	public PullToRefreshRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Read before the header and footer are added, so child 0 is the content; canPullDown and
		// canPullUp return false unless it is a PullToRefreshScrollView.
		pullableView = getChildAt(0);
		LayoutInflater inflater = LayoutInflater.from(getContext());
		refreshView = inflater.inflate(R.layout.refresh_head, this, false);
		refreshStateTextView = (TextView) refreshView.findViewById(R.id.state_tv);
		loadmoreView = inflater.inflate(R.layout.load_more, this, false);
		loadStateTextView = (TextView) loadmoreView.findViewById(R.id.loadstate_tv);
		addView(refreshView);
		addView(loadmoreView);
		updateViews();
	}

	/**
	 * 刷新结束，收起下拉头
	 * 
	 * @param refreshResult SUCCEED 成功 / FAIL 失败
	 */
	public void refreshFinish(int refreshResult) {
		// SUCCEED and FAIL take the same path here. Only a refresh state is reset, so calling this
		// during a load leaves the load running.
		pullDownY = 0;
		if (state == REFRESHING || state == RELEASE_TO_REFRESH) {
			state = INIT;
		}
		updateViews();
	}

	/**
	 * 加载结束，收起上拉头
	 * 
	 * @param loadResult SUCCEED 成功 / FAIL 失败
	 */
	public void loadmoreFinish(int loadResult) {
		// Mirrors refreshFinish: only a load state is reset, and the header is left as it is.
		pullUpY = 0;
		if (state == LOADING || state == RELEASE_TO_LOAD) {
			state = INIT;
		}
		updateViews();
	}

	private boolean canPullDown() {
		return pullableView instanceof PullToRefreshScrollView
				&& ((PullToRefreshScrollView) pullableView).canPullDown();
	}

	private boolean canPullUp() {
		return pullableView instanceof PullToRefreshScrollView
				&& ((PullToRefreshScrollView) pullableView).canPullUp();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			lastY = downY;
			// Each new gesture starts unpulled, so the child gets this touch unless a pull begins.
			isPulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!isPulling && Math.abs(ev.getY() - downY) < touchSlop) {
				// lastY follows the finger inside the slop, so the first pulled step counts only
				// movement from this point on.
				lastY = ev.getY();
				break;
			}
			// 移动距离减半，拉动有阻力感
			float dy = (ev.getY() - lastY) / 2;
			// Updated after dy so the next move is measured from here; a finger going from 100 to
			// 140 gives dy 20.
			lastY = ev.getY();
			// 正在刷新或加载时不再拉动
			if (state != INIT && state != RELEASE_TO_REFRESH && state != RELEASE_TO_LOAD) {
				// The event then falls through to the child, so the content still scrolls while a
				// refresh or load runs.
				break;
			}
			// An open pull keeps this branch even if the finger reverses, clamped at 0 so dragging
			// back closes it; a new down pull starts only at the top and only when no up pull is
			// open.
			if (pullDownY > 0 || (dy > 0 && pullUpY == 0 && canPullDown())) {
				pullDownY = Math.max(0, pullDownY + dy);
				// With a 120-pixel header, pullDownY 130 gives RELEASE_TO_REFRESH and dragging
				// back to 110 gives INIT again.
				state = pullDownY >= refreshView.getMeasuredHeight() ? RELEASE_TO_REFRESH : INIT;
			} else if (pullUpY < 0 || (dy < 0 && canPullUp())) {
				// pullUpY is negative, so it is clamped at 0 from above and its size is compared
				// as -pullUpY against the footer height.
				pullUpY = Math.min(0, pullUpY + dy);
				state = -pullUpY >= loadmoreView.getMeasuredHeight() ? RELEASE_TO_LOAD : INIT;
			}
			if (pullDownY > 0 || pullUpY < 0) {
				if (!isPulling) {
					// 开始拉动，取消子控件的本次触摸（不再滚动、不触发点击）
					isPulling = true;
					// A copy is sent so ev itself keeps its action; recycle hands the copy back
					// after dispatch.
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.dispatchTouchEvent(cancel);
					cancel.recycle();
				}
				updateViews();
				// Consuming the move keeps the child from scrolling while the pull moves the
				// content.
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The child was sent a cancel when the pull began, so the lift is consumed here and
			// release decides the outcome.
			if (isPulling) {
				isPulling = false;
				release();
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 松开：超过头部高度时刷新/加载，否则收回
	 */
	private void release() {
		if (state == RELEASE_TO_REFRESH) {
			state = REFRESHING;
			// Holds the header at exactly its own height while refreshing, however far it was
			// pulled; the load branch below does the same with a negative offset.
			pullDownY = refreshView.getMeasuredHeight();
			updateViews();
			if (mListener != null) {
				mListener.onRefresh(this);
			}
		} else if (state == RELEASE_TO_LOAD) {
			state = LOADING;
			pullUpY = -loadmoreView.getMeasuredHeight();
			updateViews();
			if (mListener != null) {
				mListener.onLoadMore(this);
			}
		} else if (state == INIT) {
			// A pull that did not reach the header or footer height springs back to rest.
			pullDownY = 0;
			pullUpY = 0;
			updateViews();
		}
	}

	/**
	 * 按状态更新提示文字与显示，并重新布局
	 */
	private void updateViews() {
		// Returns early when called before onFinishInflate has created the header and footer.
		if (refreshView == null) {
			return;
		}
		switch (state) {
		case RELEASE_TO_REFRESH:
			refreshStateTextView.setText(R.string.release_to_refresh);
			break;
		case REFRESHING:
			refreshStateTextView.setText(R.string.refreshing);
			break;
		case RELEASE_TO_LOAD:
			loadStateTextView.setText(R.string.release_to_load);
			break;
		case LOADING:
			loadStateTextView.setText(R.string.loading);
			break;
		default:
			refreshStateTextView.setText(R.string.pull_to_refresh);
			loadStateTextView.setText(R.string.pullup_to_load);
			break;
		}
		// INVISIBLE rather than GONE keeps them measured, so getMeasuredHeight stays valid for the
		// threshold checks and onLayout.
		refreshView.setVisibility(pullDownY > 0 ? View.VISIBLE : View.INVISIBLE);
		loadmoreView.setVisibility(pullUpY < 0 ? View.VISIBLE : View.INVISIBLE);
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// super places every child first; the content, header and footer are then moved to follow
		// the pull.
		super.onLayout(changed, l, t, r, b);
		if (pullableView == null) {
			return;
		}
		// 内容随拉动距离上下移动，下拉头在内容上方，上拉头在内容下方
		int top = pullableView.getTop() + (int) (pullDownY + pullUpY);
		int height = pullableView.getMeasuredHeight();
		pullableView.layout(pullableView.getLeft(), top, pullableView.getRight(), top + height);
		// With the content laid out at 0 and pullDownY 80, the content moves to 80 and the header
		// ends at 80, starting one header height above it.
		refreshView.layout(0, top - refreshView.getMeasuredHeight(), getWidth(), top);
		loadmoreView.layout(0, top + height, getWidth(), top + height + loadmoreView.getMeasuredHeight());
	}
}
