/*
 * Loads bitmaps over HTTP on a shared pool of three threads and caches them by URL in one
 * process-wide LRU memory cache. DisplayImage shows a cached bitmap at once, or queues a download
 * whose result is posted to the main thread. A shared weak map keeps the latest URL requested for
 * each ImageView, so a late download never overwrites a view that now wants another image.
 */
package com.quaranix.android.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络图片加载：后台线程下载，内存缓存，完成后在主线程显示
 */
public class ImageLoader {
	// 内存缓存（所有实例共用），最多占用最大内存的 1/8
	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Counted in bytes to match the maxMemory()/8 byte limit. For example, a 100x100
			// ARGB_8888 bitmap counts 400 × 100 = 40000.
			return value.getRowBytes() * value.getHeight();
		}
	};
	/**
	 * Shared by all instances, so at most three downloads run at once and the rest wait in the
	 * queue.
	 */
	private static final ExecutorService executorService = Executors.newFixedThreadPool(3);
	// 每个 ImageView 最后一次要显示的地址，避免列表复用时显示错图
	private static final Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	/**
	 * Bound to the main looper, so posted updates touch the ImageView on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
	}

	/**
	 * 显示图片
	 * 
	 * @param url                  图片地址
	 * @param imageView            显示的控件
	 * @param isLoadOnlyFromCache  true 只从缓存读取，不下载
	 */
	public void DisplayImage(final String url, final ImageView imageView, boolean isLoadOnlyFromCache) {
		// Recorded before the cache check, so any call, including a cache-only miss, makes older
		// pending downloads for this view stale.
		imageViews.put(imageView, url);
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		// A cache-only miss leaves the view's current image untouched.
		if (isLoadOnlyFromCache) {
			return;
		}
		executorService.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bmp = getBitmap(url);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Shown only if this URL is still the latest one for the view. A failed
						// download (null) leaves the view as it is.
						if (bmp != null && url.equals(imageViews.get(imageView))) {
							imageView.setImageBitmap(bmp);
						}
					}
				});
			}
		});
	}

	/**
	 * 下载图片（在调用的线程中执行），失败返回 null
	 * 
	 * @param url 图片地址
	 */
	public Bitmap getBitmap(String url) {
		// A cache hit returns without any network access. Two overlapping requests for one URL may
		// both download, and the later put replaces the earlier entry.
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			return bitmap;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// 30-second connect and read timeouts. A timeout throws and is caught below, which
			// returns null.
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			InputStream is = conn.getInputStream();
			try {
				bitmap = BitmapFactory.decodeStream(is);
			} finally {
				is.close();
			}
			// A stream that does not decode gives null and is not cached, so the next request
			// tries again.
			if (bitmap != null) {
				memoryCache.put(url, bitmap);
			}
			return bitmap;
		} catch (Exception e) {
			return null;
		} finally {
			// The connection is released on every path, success or failure.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
