/*
 * Configures an ImagePicker for a multi-photo pick or a cropped single avatar. Each method sets
 * all three options, so a picker left in the other mode is fully reset.
 */
package com.quaranix.android.car.maintain.database;

import com.lzy.imagepicker.ImagePicker;

/**
 * 选图设置：打开 ImageGridActivity 之前调用
 */
public class ImagePickerUtils {

	/**
	 * 多选照片，最多 limit 张，不裁剪
	 */
	public static void pic_ImagePicker(ImagePicker imagePicker, int limit) {
		imagePicker.setMultiMode(true);
		imagePicker.setSelectLimit(limit);
		imagePicker.setCrop(false);
	}

	/**
	 * 头像：单选一张，裁成正方形（显示为圆形）
	 */
	public static void CIR_photo_ImagePicker(ImagePicker imagePicker) {
		imagePicker.setMultiMode(false);
		imagePicker.setSelectLimit(1);
		imagePicker.setCrop(true);
	}
}
