/*
 * 替身：图片选择库 com.lzy.imagepicker 的 ImagePicker，保存选图设置（单选/多选、张数上限、
 * 是否裁剪）和当前选中的图片，供 ImageGridActivity 使用。只含本应用调用的成员。
 */
package com.lzy.imagepicker;

import com.lzy.imagepicker.bean.ImageItem;

import java.util.ArrayList;
import java.util.List;

public class ImagePicker {

	/** ImageGridActivity 返回选中图片时的结果码 */
	public static final int RESULT_CODE_ITEMS = 1004;
	/** 结果中选中图片（ArrayList<ImageItem>）的键 */
	public static final String EXTRA_RESULT_ITEMS = "extra_result_items";

	private static ImagePicker instance;

	private boolean multiMode = true;
	private int selectLimit = 9;
	private boolean crop = false;
	private ArrayList<ImageItem> mSelectedImages = new ArrayList<ImageItem>();

	public static synchronized ImagePicker getInstance() {
		if (instance == null) {
			instance = new ImagePicker();
		}
		return instance;
	}

	public boolean isMultiMode() {
		return multiMode;
	}

	public void setMultiMode(boolean multiMode) {
		this.multiMode = multiMode;
	}

	public int getSelectLimit() {
		return selectLimit;
	}

	public void setSelectLimit(int selectLimit) {
		this.selectLimit = selectLimit;
	}

	public boolean isCrop() {
		return crop;
	}

	/** 单选时把选中的图片裁成居中的正方形 */
	public void setCrop(boolean crop) {
		// No crop page is shown here, while the library opens ImageCropActivity so the user can
		// place the frame.
		this.crop = crop;
	}

	public ArrayList<ImageItem> getSelectedImages() {
		return mSelectedImages;
	}

	/** 以页面已有的图片作为当前选中 */
	public void Set_mSelectedImages(List<ImageItem> images) {
		mSelectedImages = new ArrayList<ImageItem>(images);
	}

	/** 去掉当前选中的第 position 张 */
	public void removeImageItem(int position) {
		if (position >= 0 && position < mSelectedImages.size()) {
			mSelectedImages.remove(position);
		}
	}

	/** 清空当前选中（设置保留） */
	public void clear() {
		mSelectedImages.clear();
	}
}
