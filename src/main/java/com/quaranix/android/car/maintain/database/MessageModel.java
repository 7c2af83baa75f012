/*
 * Plain data holder shared by several screens, each filling only the fields it uses. Unset strings
 * stay null and MsgType stays 0. It does no logic or checks.
 */
package com.quaranix.android.car.maintain.database;

/**
 * 消息、售后服务、系统参数、过户记录共用的数据模型
 */
public class MessageModel {

	private String ServiceTypeName;// 售后服务类型
	private String FormTypeName;// 表单类型
	private String CarModel;// 车型
	private String CompanyName;// 维修厂商
	private String ComNote;// 商家回复
	private String FeedbackTime;// 回复时间
	private String Note;// 说明
	private String FeedbackName;// 回复人
	private String ItemKey;// 参数值
	private String ConfigName;// 参数名称
	private String CarOwner;// 车主
	private String DriverCard;// 驾驶证
	private String CarNo;// 车牌号
	private String CarVin;// 车架号
	private String StatusName;// 办理状态
	/**
	 * The only int field, so comparisons on it are numeric and not textual.
	 */
	private int MsgType;// 消息分类
	private String FormId;// 表单ID
	private String OrderId;// 订单ID
	private String Subject;// 标题
	private String Body;// 内容
	private String CreateTime;// 推送时间

	public String getServiceTypeName() {
		return ServiceTypeName;
	}

	public void setServiceTypeName(String serviceTypeName) {
		ServiceTypeName = serviceTypeName;
	}

	public String getFormTypeName() {
		return FormTypeName;
	}

	public void setFormTypeName(String formTypeName) {
		FormTypeName = formTypeName;
	}

	public void setCarModel(String carModel) {
		CarModel = carModel;
	}

	public String getCompanyName() {
		return CompanyName;
	}

	public void setCompanyName(String companyName) {
		CompanyName = companyName;
	}

	public String getComNote() {
		return ComNote;
	}

	public void setComNote(String comNote) {
		ComNote = comNote;
	}

	public String getFeedbackTime() {
		return FeedbackTime;
	}

	public void setFeedbackTime(String feedbackTime) {
		FeedbackTime = feedbackTime;
	}

	public String getNote() {
		return Note;
	}

	public void setNote(String note) {
		Note = note;
	}

	public String getFeedbackName() {
		return FeedbackName;
	}

	public void setFeedbackName(String feedbackName) {
		FeedbackName = feedbackName;
	}

	public String getItemKey() {
		return ItemKey;
	}

	public void setItemKey(String itemKey) {
		ItemKey = itemKey;
	}

	public String getConfigName() {
		return ConfigName;
	}

	public void setConfigName(String configName) {
		ConfigName = configName;
	}

	public String getCarOwner() {
		return CarOwner;
	}

	public void setCarOwner(String carOwner) {
		CarOwner = carOwner;
	}

	public void setDriverCard(String driverCard) {
		DriverCard = driverCard;
	}

	public String getCarNo() {
		return CarNo;
	}

	public void setCarNo(String carNo) {
		CarNo = carNo;
	}

	public String getCarVin() {
		return CarVin;
	}

	public void setCarVin(String carVin) {
		CarVin = carVin;
	}

	public String getStatusName() {
		return StatusName;
	}

	public void setStatusName(String statusName) {
		StatusName = statusName;
	}

	public int getMsgType() {
		return MsgType;
	}

	public void setMsgType(int msgType) {
		MsgType = msgType;
	}

	public void setFormId(String formId) {
		FormId = formId;
	}

	public void setOrderId(String orderId) {
		OrderId = orderId;
	}

	public void setSubject(String subject) {
		Subject = subject;
	}

	public String getBody() {
		return Body;
	}

	public void setBody(String body) {
		Body = body;
	}

	public String getCreateTime() {
		return CreateTime;
	}

	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}
}
