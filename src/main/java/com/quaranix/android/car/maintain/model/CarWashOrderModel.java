/*
 * Carries one order record: merchant, car, service type, rating state, amounts, appointment,
 * remark, state code, creation time and a count. Every field, the amounts and state code included,
 * is a String with a plain getter and setter and no checks, so unset fields read as null.
 */
package com.quaranix.android.car.maintain.model;

public class CarWashOrderModel {
	
	private String ComName;//维修厂商
	private String ComId;//商家ID
	private String CarId;
	private String CarNo;//车牌号
	private String Type2Name;//服务类型
	/**
	 * Stored as text rather than a boolean, so it holds whatever string was set.
	 */
	private String IsGrade;//是否已评分
	
	public String getIsGrade() {
		return IsGrade;
	}
	public void setIsGrade(String isGrade) {
		IsGrade = isGrade;
	}
	
	public String getOrderCode() {
		return OrderCode;
	}
	public void setOrderCode(String orderCode) {
		OrderCode = orderCode;
	}
	public String getType2Name() {
		return Type2Name;
	}
	public void setType2Name(String type2Name) {
		Type2Name = type2Name;
	}
	
	/**
	 * OrderCode is declared after its accessors above; field order has no effect on them.
	 */
	private String OrderCode;//订单编号
	private String Id;//订单ID
	/**
	 * Both amounts are strings, so compare or subtract them only after parsing.
	 */
	private String PurchasePrice;//消费金额	
	private String ActualTotalAmount;//实际金额	
	private String Appointment;//预约时间	
	private String Remark;//服务说明
	/**
	 * The state code is a string, so a check against it must compare text such as "4", not the int
	 * 4.
	 */
	private String OrderState;//订单状态(1、未生效，2、待消费，3、消费中，4、已完成，5、已取消，6、已下单，7、已确认，8、已过期)
	
	public String getId() {
		return Id;
	}
	public void setId(String id) {
		Id = id;
	}
	public String getPurchasePrice() {
		return PurchasePrice;
	}
	public void setPurchasePrice(String purchasePrice) {
		PurchasePrice = purchasePrice;
	}
	public String getActualTotalAmount() {
		return ActualTotalAmount;
	}
	public void setActualTotalAmount(String actualTotalAmount) {
		ActualTotalAmount = actualTotalAmount;
	}
	public String getAppointment() {
		return Appointment;
	}
	public void setAppointment(String appointment) {
		Appointment = appointment;
	}
	public String getRemark() {
		return Remark;
	}
	public void setRemark(String remark) {
		Remark = remark;
	}
	public String getOrderState() {
		return OrderState;
	}
	public void setOrderState(String orderState) {
		OrderState = orderState;
	}
	
	public String getComId() {
		return ComId;
	}
	public void setComId(String comId) {
		ComId = comId;
	}
	public String getComName() {
		return ComName;
	}
	public void setComName(String comName) {
		ComName = comName;
	}
	
	public String getCarId() {
		return CarId;
	}
	public void setCarId(String carId) {
		CarId = carId;
	}
	public String getCarNo() {
		return CarNo;
	}
	public void setCarNo(String carNo) {
		CarNo = carNo;
	}
	
	private String CreateTime;
	/**
	 * Num is kept as text like the other fields; nothing here parses or bounds it.
	 */
	private String Num;
	
	
	public String getCreateTime() {
		return CreateTime;
	}
	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}
	public String getNum() {
		return Num;
	}
	public void setNum(String num) {
		Num = num;
	}
	
}
