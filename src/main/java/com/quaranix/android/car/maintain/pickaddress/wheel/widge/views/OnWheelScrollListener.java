/*
 * Callback pair bracketing a wheel scroll: one call at start, one at finish.
 */
package com.quaranix.android.car.maintain.pickaddress.wheel.widge.views;

public interface OnWheelScrollListener {
	
	public void onScrollingStarted(WheelView wheel);
	
	public void onScrollingFinished(WheelView wheel);
}
