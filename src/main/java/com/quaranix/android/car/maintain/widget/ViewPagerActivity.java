/*
 * Full-screen gallery. onCreate reads the "pic", "pic_url" and "num" extras and builds the URL
 * list once. An inline PagerAdapter then creates one Glide-loaded ImageView per page on demand and
 * removes it when the pager discards it. Tapping any page finishes the activity.
 */
package com.quaranix.android.car.maintain.widget;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.quaranix.android.car.maintain.activity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 全屏看图：左右滑动浏览一组图片，点图片关闭。
 * 参数 pic 为以“,”分隔的图片相对地址，pic_url 为图片服务器地址，num 为打开时显示的图片在 pic 分割后数组中的下标。
 */
public class ViewPagerActivity extends Activity {

	/**
	 * Filled only in onCreate, before the adapter is set. The adapter reads it for the page count
	 * and for each page's address.
	 */
	private final List<String> urls = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_viewpager);
		String pic = getIntent().getStringExtra("pic");
		String picUrl = getIntent().getStringExtra("pic_url");
		int num = getIntent().getIntExtra("num", 0);
		// 空的地址不显示，打开的位置随之前移
		int current = 0;
		// A null pic gives no pages. split drops trailing empty entries but keeps leading and
		// middle ones, which the loop skips.
		String[] array = pic == null ? new String[0] : pic.split(",");
		for (int i = 0; i < array.length; i++) {
			if (array[i].equals("")) {
				continue;
			}
			// Example: pic ",a.jpg,,b.jpg" with num 3 splits to ["", "a.jpg", "", "b.jpg"].
			// Indexes 0 and 2 are skipped. a.jpg (i=1) raises current to 1, and b.jpg (i=3) does
			// not. So page 1, b.jpg, opens, which matches the original index 3.
			if (i < num) {
				current++;
			}
			// A null pic_url is treated as an empty prefix, so each entry is used as given.
			urls.add((picUrl == null ? "" : picUrl) + array[i]);
		}
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return urls.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the ImageView itself as the page key, so comparing
				// identity is enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView imageView = new ImageView(ViewPagerActivity.this);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				Glide.with(ViewPagerActivity.this).load(urls.get(position)).into(imageView);
				container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// Clamped to the last page. With no pages the index is 0.
		viewPager.setCurrentItem(Math.min(current, Math.max(0, urls.size() - 1)));
	}
}
