/*
 * 替身：图片选择库 com.lzy.imagepicker 的 FileUtils：把图片压成 JPEG 写入临时文件以便上传，
 * 原图不动。只含本应用调用的成员。
 */
package com.lzy.imagepicker;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

	/** 把 bitmap 按 quality（超过 100 按 100）写成临时 JPEG 文件（path 为原图路径，原图不动）；失败返回 null */
	public static File BitmapToFile(Bitmap bitmap, String path, int quality) {
		if (bitmap == null) {
			return null;
		}
		FileOutputStream out = null;
		try {
			File file = File.createTempFile("upload_", ".jpg");
			file.deleteOnExit();
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, Math.max(0, Math.min(quality, 100)), out);
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
