/*
 * Callback that receives the index of the item just selected.
 */
package com.quaranix.android.car.maintain.widget.wheel;

public interface OnItemSelectedListener {
	public void onItemSelected(int index);
}
