/*
 * Callback reporting a wheel's current index moving from oldValue to newValue.
 */
package com.quaranix.android.car.maintain.pickaddress.wheel.widge.views;

public interface OnWheelChangedListener {
	
	public void onChanged(WheelView wheel, int oldValue, int newValue);
}
