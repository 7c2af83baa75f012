/*
 * 替身：图片选择库 com.lzy.imagepicker 的 ImageItem，一张选中的图片（文件路径）。
 * 只含本应用调用的成员。
 */
package com.lzy.imagepicker.bean;

import java.io.Serializable;

/**
 * Keeps only the path, unlike the library's ImageItem, which also carries name, size, width and
 * height.
 */
public class ImageItem implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 图片文件的路径 */
	public String path;

	public ImageItem(String path) {
		this.path = path;
	}
}
