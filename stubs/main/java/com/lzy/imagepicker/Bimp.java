/*
 * 替身：图片选择库 com.lzy.imagepicker 的 Bimp：页面已选图片路径的列表 mDrr，
 * 以及按路径读出缩小后的图片。只含本应用调用的成员。
 */
package com.lzy.imagepicker;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Bimp {

	/** 已选图片的路径 */
	public static List<String> mDrr = new ArrayList<String>();

	/** 读取图片，长宽缩到不超过 1000 像素；读不出时抛出 IOException */
	public static Bitmap revitionImageSize(String path) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (options.outWidth / sample > 1000 || options.outHeight / sample > 1000) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			throw new IOException("无法读取图片：" + path);
		}
		return bitmap;
	}
}
