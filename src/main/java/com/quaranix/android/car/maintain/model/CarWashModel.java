/*
 * Holds one product listing as plain mutable state; each field has a getter and setter with no
 * checks, so unset fields read as null, 0 or 0.0.
 */
package com.quaranix.android.car.maintain.model;

public class CarWashModel {
	
	private String ComName;//商户名称
	private String TypeId;//1洗车美容,3维护保养,6玻璃膜,7座椅套
	private String Type2Id;//分类效果标签
	/**
	 * Nothing here limits Flag to 0 or 1; any int is stored as given.
	 */
	private int Flag;//0普通产品,1推荐产品
	private String Id;//产品ID
	private String ProductTitle;//产品名称
	/**
	 * Price is kept as text, unlike Grade, so any arithmetic on it needs parsing by the caller
	 * first.
	 */
	private String Price;//原价
	private String ImageSrc;//图片地址
	private double Grade;//商户评分
	
	public String getComName() {
		return ComName;
	}
	public void setComName(String comName) {
		ComName = comName;
	}
	public String getTypeId() {
		return TypeId;
	}
	public void setTypeId(String typeId) {
		TypeId = typeId;
	}
	public String getType2Id() {
		return Type2Id;
	}
	public void setType2Id(String type2Id) {
		Type2Id = type2Id;
	}
	public int getFlag() {
		return Flag;
	}
	public void setFlag(int flag) {
		Flag = flag;
	}
	public String getId() {
		return Id;
	}
	public void setId(String id) {
		Id = id;
	}
	public String getProductTitle() {
		return ProductTitle;
	}
	public void setProductTitle(String productTitle) {
		ProductTitle = productTitle;
	}
	public String getPrice() {
		return Price;
	}
	public void setPrice(String price) {
		Price = price;
	}
	public String getImageSrc() {
		return ImageSrc;
	}
	public void setImageSrc(String imageSrc) {
		ImageSrc = imageSrc;
	}
	public double getGrade() {
		return Grade;
	}
	public void setGrade(double grade) {
		Grade = grade;
	}
	
}
