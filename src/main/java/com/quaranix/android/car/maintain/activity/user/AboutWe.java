/*
 * Shows a static about screen: the title bar is removed before the base activity setup runs, then
 * the about layout becomes the content.
 */
package com.quaranix.android.car.maintain.activity.user;

import android.os.Bundle;
import android.view.Window;

import com.quaranix.android.car.maintain.activity.BasicActivity;
import com.quaranix.android.car.maintain.activity.R;

public class AboutWe extends BasicActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_we);
	}
}
