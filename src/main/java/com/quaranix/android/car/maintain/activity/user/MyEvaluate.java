/*
 * Shows the repair evaluation screen: a fixed layout under a navigation header titled 维修评价, whose
 * back icon closes the activity.
 */
package com.quaranix.android.car.maintain.activity.user;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;

import com.quaranix.android.car.maintain.activity.BasicActivity;
import com.quaranix.android.car.maintain.activity.R;
import com.quaranix.android.lib.CustomNavigation;

/**
 * 维修评价界面
 */
public class MyEvaluate extends BasicActivity implements CustomNavigation.ICustomNavigation {
	private CustomNavigation mCustomNavigation;

	/** 初始化 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView for the no-title window feature to take effect.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myevaluate);

		initCustomNavigation();
	}

	/**
	 * 初始化导航头
	 * 
	 * @param none
	 * @return none
	 */
	private void initCustomNavigation() {
		mCustomNavigation = new CustomNavigation(
				findViewById(R.id.mCustomNavigation));
		mCustomNavigation.setICustomNavigation(this);
		
		mCustomNavigation.setLeftImageView(R.drawable.back,
				0);
		mCustomNavigation.setCustomNavTitleTextView("维修评价", Color.WHITE, 16.0F);
	}

	/**
	 * 左边文字与图片点击事件
	 */
	@Override
	public void mLeftImageViewClick() {
		// The header's back icon finishes the activity; the right-side callbacks do nothing.
		finish();
	}

	/**
	 * 右边文字与图片点击事件
	 */
	@Override
	public void mRightImageViewClick() {
	}

	@Override
	public void mRightTextView() {
	}
}
