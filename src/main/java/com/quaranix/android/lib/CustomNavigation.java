/*
 * Binds to a navigation-bar layout and wires the left icon, right text and right icon to this one
 * click handler, which forwards each click to the page's ICustomNavigation. The setters only
 * change what the bar shows. Clicks do nothing until setICustomNavigation has been called.
 */
package com.quaranix.android.lib;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.mmm_android_lib_v1.R;

/**
 * 公共导航栏：标题、左边图标、右边文字与图标，点击回调到页面
 */
public class CustomNavigation implements View.OnClickListener {
	private ImageView mCustonLeftImageView;		// 左边图标（返回）
	private TextView mCustomNavTitleTextView;	// 标题
	private TextView mRightTextView;			// 右边文字
	private ImageView mRightImageView;			// 右边图标
	/**
	 * The page's callback. It is null until set, and onClick returns early while it is null.
	 */
	private ICustomNavigation mICustomNavigation;

	/**
	 * 导航栏点击回调
	 */
	public interface ICustomNavigation {
		/** 左边图标点击 */
		void mLeftImageViewClick();

		/** 右边图标点击 */
		void mRightImageViewClick();

		/** 右边文字点击 */
		void mRightTextView();
	}

	/**
	 * @param view 导航栏布局（custom_navigation）
	 */
	public CustomNavigation(View view) {
		// The layout must contain these ids. If one of the three clickable views is missing, its
		// setOnClickListener call below throws NullPointerException.
		mCustonLeftImageView = (ImageView) view.findViewById(R.id.mCustonLeftImageView);
		mCustomNavTitleTextView = (TextView) view.findViewById(R.id.mCustomNavTitleTextView);
		mRightTextView = (TextView) view.findViewById(R.id.mRightTextView);
		mRightImageView = (ImageView) view.findViewById(R.id.mRightImageView);
		mCustonLeftImageView.setOnClickListener(this);
		// The title gets no listener, so only these three views reach onClick.
		mRightTextView.setOnClickListener(this);
		mRightImageView.setOnClickListener(this);
	}

	public void setICustomNavigation(ICustomNavigation mICustomNavigation) {
		this.mICustomNavigation = mICustomNavigation;
	}

	/**
	 * 标题
	 * 
	 * @param title  标题文字
	 * @param color  文字颜色
	 * @param size   文字大小（sp）
	 */
	public void setCustomNavTitleTextView(String title, int color, float size) {
		mCustomNavTitleTextView.setText(title);
		mCustomNavTitleTextView.setTextColor(color);
		// TextView.setTextSize(float) reads the value as sp.
		mCustomNavTitleTextView.setTextSize(size);
	}

	/**
	 * 左边图标
	 * 
	 * @param resId       图片资源ID
	 * @param visibility  View.VISIBLE / View.GONE
	 */
	public void setLeftImageView(int resId, int visibility) {
		mCustonLeftImageView.setImageResource(resId);
		// The image is set even when visibility hides the icon, so a later VISIBLE shows it
		// without setting it again.
		mCustonLeftImageView.setVisibility(visibility);
	}

	/**
	 * 右边文字
	 * 
	 * @param text        文字
	 * @param color       文字颜色
	 * @param size        文字大小（sp）
	 * @param visibility  View.VISIBLE / View.GONE
	 */
	public void setRightTextView(String text, int color, float size, int visibility) {
		mRightTextView.setText(text);
		mRightTextView.setTextColor(color);
		mRightTextView.setTextSize(size);
		mRightTextView.setVisibility(visibility);
	}

	/**
	 * Gives the page the right text view directly, for changes that setRightTextView does not
	 * cover.
	 */
	public TextView getmRightTextView() {
		return mRightTextView;
	}

	@Override
	public void onClick(View v) {
		if (mICustomNavigation == null) {
			return;
		}
		// Dispatches on which view was clicked. The right text goes to mRightTextView() and the
		// right icon to mRightImageViewClick().
		if (v == mCustonLeftImageView) {
			mICustomNavigation.mLeftImageViewClick();
		} else if (v == mRightTextView) {
			mICustomNavigation.mRightTextView();
		} else if (v == mRightImageView) {
			mICustomNavigation.mRightImageViewClick();
		}
	}
}
