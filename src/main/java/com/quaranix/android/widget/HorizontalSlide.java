/*
 * Shows a row of images in a ViewPager with a row of dots over its bottom edge, and moves to the
 * next image on a timer. setAdapter rebuilds the images and the dots from the models, installs a
 * pager adapter over the shared mImageViews list, highlights dot 0 and schedules mAutoPlay. The
 * page-change listener keeps the highlighted dot in step with the visible page, whether the user
 * swipes or the timer moves it. The timer runs only while the view is attached: attaching reposts
 * it and detaching removes it.
 */
package com.quaranix.android.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.example.mmm_android_lib_v1.R;
import com.quaranix.android.lib.ImageLoader;
import com.quaranix.android.model.HorizontalSlideModel;

import java.util.ArrayList;

/**
 * 轮播图：左右滑动切换，按秒数自动翻页，底部圆点指示当前页
 */
public class HorizontalSlide extends RelativeLayout {
	/**
	 * Read on every reschedule, so a change applies from the next tick, and a negative value also
	 * stops the timer.
	 */
	public int seconds = 3;			// 自动翻页间隔（秒），0 为不自动翻页
	/**
	 * This and area are read only inside setAdapter, so set them before calling it; each dot also
	 * gets a side margin of a third of this size, so 20 gives 6 pixels on each side by integer
	 * division.
	 */
	public int PageWidthHeight = 20;	// 指示圆点的宽高（像素）
	public int area = 1;			// 指示圆点的位置：0 靠左，1 居中，2 靠右

	private ViewPager mViewPager;
	private LinearLayout mDotLinearLayout;
	private final ArrayList<ImageView> mImageViews = new ArrayList<ImageView>();

	/**
	 * Wraps to the first page after the last, so with 3 images page 2 goes to (2+1)%3 = 0; it then
	 * reschedules itself, so it keeps ticking until its callback is removed.
	 */
	private final Runnable mAutoPlay = new Runnable() {
		@Override
		public void run() {
			if (mImageViews.size() > 1) {
				mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mImageViews.size());
			}
			startAutoPlay();
		}
	};

	public HorizontalSlide(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attaching to this view puts the inflated children under it, which lets the findViewById
		// calls below find the pager and its parent.
		LayoutInflater.from(context).inflate(R.layout.horizontalslide, this, true);
		RelativeLayout mRelativeLayout = (RelativeLayout) findViewById(R.id.HorizontalSlideRelative);
		mViewPager = (ViewPager) findViewById(R.id.horizontalslide_viewpager);
		mDotLinearLayout = new LinearLayout(context);
		mDotLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mDotLinearLayout.setPadding(20, 10, 20, 10);
		// Added after the pager in the same RelativeLayout, so the dots draw over the images along
		// the bottom.
		mRelativeLayout.addView(mDotLinearLayout, params);
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setDots(position);
			}
		});
	}

	/**
	 * 设置轮播图片
	 * 
	 * @param list 图片列表
	 */
	public void setAdapter(ArrayList<HorizontalSlideModel> list) {
		// Clearing both lists first lets setAdapter be called again with a new list without
		// keeping old images or dots.
		mImageViews.clear();
		mDotLinearLayout.removeAllViews();
		ImageLoader imageLoader = new ImageLoader(getContext());
		for (int i = 0; i < list.size(); i++) {
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageLoader.DisplayImage(list.get(i).getUrl(), imageView, false);
			mImageViews.add(imageView);

			View dot = new View(getContext());
			LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(
					PageWidthHeight, PageWidthHeight);
			dotParams.setMargins(PageWidthHeight / 3, 0, PageWidthHeight / 3, 0);
			mDotLinearLayout.addView(dot, dotParams);
		}
		mDotLinearLayout.setGravity(area == 0 ? Gravity.LEFT : area == 2 ? Gravity.RIGHT
				: Gravity.CENTER_HORIZONTAL);
		// 只有一张时不显示圆点
		mDotLinearLayout.setVisibility(mImageViews.size() > 1 ? View.VISIBLE : View.GONE);
		// Each page is one of the stored ImageViews itself: instantiateItem adds it to the
		// container and returns it as the page key, which isViewFromObject matches by identity.
		mViewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return mImageViews.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(mImageViews.get(position));
				return mImageViews.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// Highlights dot 0 directly so the dots match the first page from the start.
		setDots(0);
		startAutoPlay();
	}

	private void setDots(int position) {
		for (int i = 0; i < mDotLinearLayout.getChildCount(); i++) {
			mDotLinearLayout.getChildAt(i).setBackgroundResource(
					i == position ? R.drawable.dot_focused : R.drawable.dot_normal);
		}
	}

	private void startAutoPlay() {
		// Removing first keeps at most one tick pending, so calls from setAdapter, from attaching
		// and from the runnable itself do not stack timers.
		removeCallbacks(mAutoPlay);
		// getWindowToken is null while detached, so a setAdapter call before attachment schedules
		// nothing and onAttachedToWindow starts the timer instead.
		if (seconds > 0 && mImageViews.size() > 1 && getWindowToken() != null) {
			postDelayed(mAutoPlay, seconds * 1000);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		startAutoPlay();
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(mAutoPlay);
		super.onDetachedFromWindow();
	}
}
