/*
 * Callback reporting which item index of a wheel was clicked.
 */
package com.quaranix.android.car.maintain.pickaddress.wheel.widge.views;

public interface OnWheelClickedListener {

	public void onItemClicked(WheelView wheel, int itemIndex);
}
