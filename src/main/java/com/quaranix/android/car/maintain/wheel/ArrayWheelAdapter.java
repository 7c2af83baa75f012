/*
 * Wheel adapter over a fixed array, where each item becomes a centred single-line TextView showing
 * the element's toString. Registered observers are told when the text size changes, so the wheel
 * rebuilds its cached views.
 */
package com.quaranix.android.car.maintain.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 数组数据的滚轮适配器：每项显示为居中的一行文字
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {

	private final Context context;
	private final T[] items;
	private float textSize = 18;// sp
	private final List<DataSetObserver> observers = new ArrayList<DataSetObserver>();

	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		// The array is stored as given, and null means an empty wheel.
		this.items = items;
	}

	/**
	 * 文字大小（sp）
	 */
	public void setTextSize(float textSize) {
		this.textSize = textSize;
		// WheelView responds by clearing its cached item views and measuring the item height
		// again, so the new size reaches every row.
		for (DataSetObserver observer : observers) {
			observer.onChanged();
		}
	}

	@Override
	public int getItemsCount() {
		return items == null ? 0 : items.length;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		TextView view = (TextView) getEmptyItem(convertView, parent);
		// A null element shows as empty text.
		view.setText(items[index] == null ? "" : items[index].toString());
		return view;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		// A recycled TextView is restyled in full, so no old style or text carries over; anything
		// else is replaced by a new TextView.
		TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		// The 10 dp padding above and below sets the row height, and with it the wheel's item
		// spacing.
		int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
		view.setPadding(0, padding, 0, padding);
		view.setGravity(Gravity.CENTER);
		view.setTextColor(0xFF333333);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		view.setSingleLine(true);
		view.setText("");
		return view;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observers.remove(observer);
	}
}
