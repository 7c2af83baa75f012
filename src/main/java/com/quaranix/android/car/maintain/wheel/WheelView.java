/*
 * Draws a vertical list whose middle row is the selection, tracked as currentItem plus a pixel
 * scrollingOffset. Drags move the content directly through doScroll. Flings and taps start a
 * Scroller, and the animation runnable turns its positions into doScroll deltas every 16 ms. When
 * motion stops, justify animates the offset back to zero. Item views come from the adapter, are
 * cached by index and all use the height of item 0. Any adapter change clears that cache and
 * clamps the selection.
 */
package com.quaranix.android.car.maintain.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件：上下拖动或轻点选择一项，中间一项为当前项。
 * 当前项变化时通知 OnWheelChangedListener，滚动开始与停稳时通知 OnWheelScrollListener，
 * 轻点某项时滚到该项。
 */
public class WheelView extends View {

	/**
	 * With a height spec that is not exact, the view's height is itemHeight times this count.
	 */
	private static final int DEF_VISIBLE_ITEMS = 5;
	// 停稳对齐的动画时长
	private static final int JUSTIFY_DURATION = 200;

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private int visibleItems = DEF_VISIBLE_ITEMS;
	/**
	 * 0 means not yet measured. getItemHeight fills it from item 0 or a 40 dp fallback, and
	 * resetItems sets it back to 0.
	 */
	private int itemHeight = 0;
	// 内容相对当前项的偏移（像素），正数表示向下移动（露出前面的项）
	private int scrollingOffset = 0;
	/**
	 * True between onScrollingStarted and onScrollingFinished, so listeners get one start and one
	 * finish for each scroll.
	 */
	private boolean isScrollingPerformed;
	/**
	 * Each Scroller run starts at 0, so this is reset to 0 first and turns the absolute positions
	 * into deltas.
	 */
	private int lastScrollY;

	private final Scroller scroller;
	private final GestureDetector gestureDetector;
	private final Paint linePaint = new Paint();
	private final Paint shadePaint = new Paint();
	/**
	 * Views keyed by item index; they are valid only for the current adapter and cleared by
	 * resetItems.
	 */
	private final SparseArray<View> itemViews = new SparseArray<View>();

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	/**
	 * Registered on the current adapter, so any data or size change rebuilds the cache and the
	 * layout.
	 */
	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			resetItems();
		}

		@Override
		public void onInvalidated() {
			resetItems();
		}
	};

	// 惯性滚动与对齐动画
	private final Runnable animation = new Runnable() {
		@Override
		public void run() {
			// Advances the Scroller, and more turns false once its time or distance is used up.
			boolean more = scroller.computeScrollOffset();
			int y = scroller.getCurrY();
			int delta = y - lastScrollY;
			lastScrollY = y;
			if (delta != 0) {
				doScroll(delta);
			}
			// 16 ms is about one frame at 60 Hz. When motion ends with an offset left over,
			// justify starts one more short scroll; only an offset of 0 leads to finish.
			if (more && !scroller.isFinished()) {
				postDelayed(this, 16);
			} else if (scrollingOffset != 0) {
				justify();
			} else {
				finishScrolling();
			}
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// The first drag movement fires onScrollingStarted, and later calls do nothing
				// until finishScrolling.
				startScrolling();
				// distanceY is the previous position minus the current one. Negating it makes a
				// downward finger move positive, which shifts the content down toward earlier
				// items.
				doScroll((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				startScrolling();
				lastScrollY = 0;
				// Starts at 0 with almost unlimited bounds, because doScroll stops the Scroller
				// itself at the first or last item.
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -0x7FFFFFFF, 0x7FFFFFFF);
				removeCallbacks(animation);
				post(animation);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (itemHeight > 0 && getItemsCount() > 0) {
					// Gives the row under the finger relative to the centre; e.g. a 200 px view
					// with item height 40, offset 0 and a tap at y 180 gives (180 − 100) / 40 = 2,
					// two rows below the current one.
					int index = currentItem
							+ Math.round((e.getY() - getHeight() / 2f - scrollingOffset) / itemHeight);
					if (index >= 0 && index < getItemsCount() && index != currentItem) {
						startScrolling();
						// Moves the tapped row to the centre, taking the current offset into
						// account; for the example above this is −80 px, moving the content up two
						// rows.
						scrollBy((currentItem - index) * itemHeight - scrollingOffset);
					}
				}
				return true;
			}
		});
		float density = context.getResources().getDisplayMetrics().density;
		linePaint.setColor(0xFFCCCCCC);
		// Never thinner than 1 px.
		linePaint.setStrokeWidth(Math.max(1, density));
		shadePaint.setColor(0x99FFFFFF);
	}

	/**
	 * 设置数据适配器，当前项超出新数据范围时移到最后一项
	 */
	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		// Detaches from the old adapter, so its later changes no longer reset this wheel.
		if (this.viewAdapter != null) {
			this.viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		this.viewAdapter = viewAdapter;
		if (viewAdapter != null) {
			viewAdapter.registerDataSetObserver(dataObserver);
		}
		resetItems();
	}

	/**
	 * 可见项数
	 */
	public void setVisibleItems(int count) {
		visibleItems = count;
		// The height depends on this count, so layout must run again.
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 设为当前项，notify 为 true 时通知 OnWheelChangedListener
	 */
	public void setCurrentItem(int index, boolean notify) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		// An out-of-range index is clamped, e.g. 15 with 12 items selects 11; with no items
		// nothing changes.
		index = Math.max(0, Math.min(index, count - 1));
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			// Listeners fire only on a real change and only when asked, receiving the old and new
			// index.
			if (notify) {
				for (OnWheelChangedListener listener : changingListeners) {
					listener.onChanged(this, old, currentItem);
				}
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	private void resetItems() {
		itemViews.clear();
		itemHeight = 0;
		int count = getItemsCount();
		// A selection past the new end moves to the last item and notifies listeners. With no
		// items, setCurrentItem returns early and the next step sets the selection to 0.
		if (currentItem >= count) {
			setCurrentItem(count - 1, true);
		}
		if (count == 0) {
			currentItem = 0;
		}
		// Any partial scroll is dropped, so the selection sits on a whole row.
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	// 取出（并量好）第 index 项的视图
	private View getItemView(int index, int width) {
		View view = itemViews.get(index);
		if (view == null) {
			// The adapter gets no parent and no view to reuse, so it builds a fresh view.
			view = viewAdapter.getItem(index, null, null);
			if (view == null) {
				return null;
			}
			itemViews.put(index, view);
		}
		// Measures again when the width changes or the view asks for layout. The width is exact
		// and the height is left free, and layout must run before the view can be drawn.
		if (view.getMeasuredWidth() != width || view.isLayoutRequested()) {
			view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			view.layout(0, 0, width, view.getMeasuredHeight());
		}
		return view;
	}

	private int getItemHeight(int width) {
		// Every row is placed at this one spacing, taken from item 0.
		if (itemHeight == 0 && getItemsCount() > 0) {
			View view = getItemView(0, width);
			itemHeight = view == null ? 0 : view.getMeasuredHeight();
		}
		if (itemHeight == 0) {
			itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
		}
		return itemHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			// Uses a width of 100 dp when the parent sets no limit.
			width = (int) (100 * getResources().getDisplayMetrics().density);
		}
		// E.g. item height 40 px and 5 visible rows give 200 px. An AT_MOST limit of 150 px cuts
		// this to 150, and an EXACTLY spec replaces it.
		int height = getItemHeight(width) * visibleItems;
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			height = MeasureSpec.getSize(heightMeasureSpec);
		} else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
			height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int h = getItemHeight(width);
		// Top of the selection band; e.g. height 200 and item height 40 give 80.
		int centerTop = (getHeight() - h) / 2;
		int count = getItemsCount();
		// One extra row is drawn on each side, so rows sliding in from the edges during a scroll
		// also appear; 5 visible rows draw currentItem − 3 to currentItem + 3.
		int half = visibleItems / 2 + 1;
		for (int i = currentItem - half; i <= currentItem + half; i++) {
			if (i < 0 || i >= count) {
				continue;
			}
			View view = getItemView(i, width);
			if (view == null) {
				continue;
			}
			canvas.save();
			// Row i sits (i − currentItem) item heights from the band, shifted by the scroll
			// offset.
			canvas.translate(0, centerTop + (i - currentItem) * h + scrollingOffset);
			view.draw(canvas);
			canvas.restore();
		}
		// 淡化上下两侧，中间一项为选中项
		canvas.drawRect(0, 0, width, centerTop, shadePaint);
		canvas.drawRect(0, centerTop + h, width, getHeight(), shadePaint);
		canvas.drawLine(0, centerTop, width, centerTop, linePaint);
		canvas.drawLine(0, centerTop + h, width, centerTop + h, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Events are consumed but ignored when the view is disabled or empty.
		if (!isEnabled() || getItemsCount() == 0) {
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// A new touch stops any fling or snap, and the parent is kept from taking over the
			// vertical drag.
			scroller.forceFinished(true);
			removeCallbacks(animation);
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
		gestureDetector.onTouchEvent(event);
		// 松手时若没有惯性滚动，对齐到最近的一项
		if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
				&& scroller.isFinished()) {
			// While a fling is still running, no snap happens here; the animation snaps when the
			// fling ends.
			justify();
		}
		return true;
	}

	private void startScrolling() {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		// Finish is reported only after a start was reported, which keeps the pairs balanced.
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
		invalidate();
	}

	// 以动画滚动 distance 像素
	private void scrollBy(int distance) {
		// Cancels any running motion first, so two animations never feed doScroll together.
		scroller.forceFinished(true);
		removeCallbacks(animation);
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, distance, JUSTIFY_DURATION);
		post(animation);
	}

	// 对齐到最近的一项
	private void justify() {
		// E.g. h 40 and offset 25, more than half a row with a row above, gives delta 15 and
		// completes the move to the previous item; offset 10 gives −10, back to the current item.
		// h / 2 uses integer division.
		int h = itemHeight;
		int offset = scrollingOffset;
		// There is nothing to correct, so the offset is zeroed and finish is reported at once.
		if (offset == 0 || h == 0) {
			scrollingOffset = 0;
			finishScrolling();
			return;
		}
		int delta;
		// At the first or last item there is no row beyond, so the offset always returns to 0
		// there.
		if (offset > h / 2 && currentItem > 0) {
			delta = h - offset;
		} else if (offset < -h / 2 && currentItem < getItemsCount() - 1) {
			delta = -h - offset;
		} else {
			delta = -offset;
		}
		scrollBy(delta);
	}

	// 内容移动 delta 像素，越过整项时更新当前项；到两端时停住
	private void doScroll(int delta) {
		int h = itemHeight;
		int count = getItemsCount();
		if (h == 0 || count == 0) {
			return;
		}
		int offset = scrollingOffset + delta;
		// Integer division truncates toward zero, so the remaining offset keeps the sign of the
		// total. E.g. h 40, offset 0 and delta 90 move 2 rows toward earlier items and leave
		// offset 10; delta −90 moves 2 rows the other way and leaves −10.
		int itemsToScroll = offset / h;
		int pos = currentItem - itemsToScroll;
		// Clamped at the first item; e.g. currentItem 1 and delta 90 move 1 row and leave offset
		// 50, which the next check zeroes.
		if (pos < 0) {
			pos = 0;
			itemsToScroll = currentItem;
		} else if (pos >= count) {
			pos = count - 1;
			itemsToScroll = currentItem - count + 1;
		}
		offset -= itemsToScroll * h;
		// Past either end the offset is zeroed and any fling is stopped, so the list cannot be
		// dragged beyond its first or last row.
		if ((pos == 0 && offset > 0) || (pos == count - 1 && offset < 0)) {
			offset = 0;
			scroller.forceFinished(true);
		}
		scrollingOffset = offset;
		// notify is true, so change listeners hear of every row crossed during a drag or fling.
		setCurrentItem(pos, true);
		invalidate();
	}
}
