/*
 * Data holder for one service evaluation: order type, three numeric scores, text and stage. It is
 * read and written through accessors with no checks.
 */
package com.quaranix.android.car.maintain.model;

/**
 * 服务评价
 */
public class EvaluateModel {

	private String OrderType;// 订单类型
	/**
	 * The scores are primitive doubles, so an unset score reads as 0.0, not null.
	 */
	private double Grade1;// 评分1
	private double Grade2;// 评分2
	private double Grade3;// 评分3
	private String Remark;// 评价内容
	private String Stage;// 评价阶段

	public String getOrderType() {
		return OrderType;
	}

	public void setOrderType(String orderType) {
		OrderType = orderType;
	}

	public double getGrade1() {
		return Grade1;
	}

	public void setGrade1(double grade1) {
		Grade1 = grade1;
	}

	public double getGrade2() {
		return Grade2;
	}

	public void setGrade2(double grade2) {
		Grade2 = grade2;
	}

	public double getGrade3() {
		return Grade3;
	}

	public void setGrade3(double grade3) {
		Grade3 = grade3;
	}

	public void setRemark(String remark) {
		Remark = remark;
	}

	public String getStage() {
		return Stage;
	}

	public void setStage(String stage) {
		Stage = stage;
	}
}
