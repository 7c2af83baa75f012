/*
 * Holds one carousel image address, defaulting to an empty string.
 */
package com.quaranix.android.model;

/**
 * 轮播图数据模型
 */
public class HorizontalSlideModel {
	private String url = "";	// 图片地址

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
