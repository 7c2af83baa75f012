/*
 * Shows the search screen with a navigation bar holding a back icon and a "搜索" text button. The
 * back icon finishes the activity, while the button and right icon callbacks have no code.
 */
package com.quaranix.android.car.maintain.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.quaranix.android.lib.CustomNavigation;

public class MainSearchActivity extends Activity implements CustomNavigation.ICustomNavigation{
	private CustomNavigation mCustomNavigation;
	
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView; Android rejects window features requested after content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_search);
		initCustomNavigation();
	}
	
	private void initCustomNavigation(){
		mCustomNavigation=new CustomNavigation(findViewById(R.id.mCustomNavigation));
		mCustomNavigation.setICustomNavigation(this);
		mCustomNavigation.setLeftImageView(R.drawable.back, 0);
		mCustomNavigation.setRightTextView("搜索", -1, 14, 0);
	}
	
	@Override
	public void mLeftImageViewClick() {
		finish();
	}

	@Override
	public void mRightImageViewClick() {
		
	}

	@Override
	public void mRightTextView() {
		
	}

	
}
