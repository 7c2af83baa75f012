/*
 * Data holder for one product row: id, image, title, price, shop rating, shop name, address and
 * distance. It has no logic. Unset numbers read as 0.0 and unset strings as null.
 */
package com.quaranix.android.car.maintain.model;

/**
 * 产品列表的一行
 */
public class ProductListModel {

	private String Id;// 产品ID
	private String ImageSrc;// 图片地址
	private String ProductTitle;// 产品名称
	private double ActualPrice;// 实际价格
	private double Grade;// 商户评分
	private String ComName;// 商户名称
	private String Address;// 地址
	/**
	 * Stored as a raw double, so callers format it for display.
	 */
	private double Distance;// 距离(km)

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public String getImageSrc() {
		return ImageSrc;
	}

	public void setImageSrc(String imageSrc) {
		ImageSrc = imageSrc;
	}

	public String getProductTitle() {
		return ProductTitle;
	}

	public void setProductTitle(String productTitle) {
		ProductTitle = productTitle;
	}

	public double getActualPrice() {
		return ActualPrice;
	}

	public void setActualPrice(double actualPrice) {
		ActualPrice = actualPrice;
	}

	public double getGrade() {
		return Grade;
	}

	public void setGrade(double grade) {
		Grade = grade;
	}

	public void setComName(String comName) {
		ComName = comName;
	}

	public String getAddress() {
		return Address;
	}

	public void setAddress(String address) {
		Address = address;
	}

	public double getDistance() {
		return Distance;
	}

	public void setDistance(double distance) {
		Distance = distance;
	}
}
