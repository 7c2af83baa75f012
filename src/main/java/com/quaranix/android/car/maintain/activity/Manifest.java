/*
 * Holds one permission-name string constant in a nested permission class.
 */
package com.quaranix.android.car.maintain.activity;

public final class Manifest {
    public static final class permission {
        public static final String activity = "getui.permission.GetuiService.com.mmm.android.car.maintain.activity";
    }
	
}
