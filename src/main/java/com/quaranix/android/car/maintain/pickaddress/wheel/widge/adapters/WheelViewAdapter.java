/*
 * Supplies a wheel widget with an item count, a view per index or an empty filler view, each able
 * to reuse convertView, and data-change observers.
 */
package com.quaranix.android.car.maintain.pickaddress.wheel.widge.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {

	public int getItemsCount();
	
	public View getItem(int index, View convertView, ViewGroup parent);
	
	public View getEmptyItem(View convertView, ViewGroup parent);
	
	public void registerDataSetObserver(DataSetObserver observer);
	
	public void unregisterDataSetObserver(DataSetObserver observer);
}
