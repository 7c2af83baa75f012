package com.quaranix.android.car.maintain.wheel;

/**
 * Wheel clicked listener interface.
 * <p>The onItemClicked() method is called whenever a wheel item is click
 */
public interface OnWheelClickedListener {
	
    /**
     * Callback method to be invoked when selector been clicked
     * @param wheel the wheel view 
     * @param itemIndex the index of clicked item
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}
