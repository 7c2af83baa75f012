/*
 * Wheel picker built on WheelView. setItems wraps a string list in an ArrayWheelAdapter with the
 * last text size set. The current index goes to the listener whenever a scroll finishes, and also
 * when replacing the items changes it. setWidth forces an exact measured width.
 */
package com.quaranix.android.car.maintain.widget.wheel;

import android.content.Context;
import android.util.AttributeSet;

import com.quaranix.android.car.maintain.wheel.ArrayWheelAdapter;
import com.quaranix.android.car.maintain.wheel.OnWheelScrollListener;
import com.quaranix.android.car.maintain.wheel.WheelView;

import java.util.List;

/**
 * 文字滚轮（年、月、日选择）：滚动停稳后通过 OnItemSelectedListener 报告选中项。
 * 换数据后原选中项超出范围时，选中最后一项并同样报告。
 */
public class LoopView extends WheelView {

	private OnItemSelectedListener listener;
	private ArrayWheelAdapter<String> adapter;
	/**
	 * Kept so that a size set before setItems is applied to the adapter created later.
	 */
	private float textSize = 18;
	/**
	 * 0 means no forced width, and onMeasure keeps the parent's spec.
	 */
	private int width = 0;

	public LoopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				// Fires after every finished scroll, even one that settles back on the same item.
				if (listener != null) {
					listener.onItemSelected(getCurrentItem());
				}
			}
		});
	}

	/**
	 * 控件宽度（像素）
	 */
	public void setWidth(int width) {
		this.width = width;
		requestLayout();
	}

	public void setListener(OnItemSelectedListener listener) {
		this.listener = listener;
	}

	public void setItems(List<String> items) {
		// Compared after setViewAdapter. If the current index differs once the new adapter is in
		// place, the listener gets the new index. Otherwise nothing is reported.
		int old = getCurrentItem();
		adapter = new ArrayWheelAdapter<String>(getContext(), items.toArray(new String[items.size()]));
		adapter.setTextSize(textSize);
		setViewAdapter(adapter);
		if (getCurrentItem() != old && listener != null) {
			listener.onItemSelected(getCurrentItem());
		}
	}

	/**
	 * 初始选中项（不回调）
	 */
	public void setInitPosition(int position) {
		setCurrentItem(position, false);
	}

	/**
	 * 文字大小（sp）
	 */
	public void setTextSize(float size) {
		textSize = size;
		if (adapter != null) {
			adapter.setTextSize(size);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (width > 0) {
			// EXACTLY makes the wheel take this pixel width whatever the parent offers.
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
