/*
 * Holds one bbean table record as plain getter and setter data. ABeanDao builds it with the full
 * constructor when reading rows and reads its getters when inserting. Every column value, flags
 * and counts included, is kept as a String.
 */
package com.quaranix.android.car.maintain.SQLiteDBHelper;

public class ABean {
	/**
	 * Neither constructor sets this, and ABeanDao neither writes nor reads it, so it stays 0
	 * unless setNo is called.
	 */
	private int no;// 编号
	private String formid;// 申请表单编号
	private String carid;// 车辆Id
	private String carnum;

	private String createdate;// 表单创建时间
	private String formtype;// 表单类别
	private String msgtype; // 消息分类
	/**
	 * Counts are kept as text; ABeanDao.update sets this to "0" and readnum to "1".
	 */
	private String noreadnum;// 未读数量
	private String readnum;// 处理数量
	/**
	 * ABeanDao.update_xunjia stores the record's own formid here, and update_yuyue only changes
	 * rows where this equals formid.
	 */
	private String isxj;// 询价完成后记录表单ID值
	private String isyy;// 是否已预约 1：已预约
	private String replystate;// 紧急救援状态
	private String itemlist;// 所有项目维修项集合
	/**
	 * update_xunjia sets this to "1", while update_yuyue only matches rows where it is "0".
	 */
	private String yixunjia;// 是否已询价 0：未处理 1：已处理
	
	public ABean() {
		super();
	}

	/**
	 * Takes isyy before isxj, the reverse of the field order, and ABeanDao.findAll passes them in
	 * this order. Swapping the arguments would silently exchange the booking flag and the inquiry
	 * form id. The no field is left at 0.
	 */
	public ABean(String formid, String carid, String carnum,
			String createdate, String formtype, String msgtype,
			String noreadnum, String readnum, String isyy, String isxj,
			String replystate, String itemlist, String yixunjia) {
		super();
		this.formid = formid;
		this.carid = carid;
		this.carnum = carnum;
		this.createdate = createdate;
		this.formtype = formtype;
		this.msgtype = msgtype;
		this.noreadnum = noreadnum;
		this.readnum = readnum;
		this.isxj = isxj;
		this.isyy = isyy;
		this.replystate = replystate;
		this.itemlist = itemlist;
		this.yixunjia = yixunjia;
	}

	public String getYixunjia() {
		return yixunjia;
	}

	public void setYixunjia(String yixunjia) {
		this.yixunjia = yixunjia;
	}

	public int getNo() {
		return no;
	}

	public void setNo(int no) {
		this.no = no;
	}

	public String getFormid() {
		return formid;
	}

	public void setFormid(String formid) {
		this.formid = formid;
	}

	public String getCarid() {
		return carid;
	}

	public void setCarid(String carid) {
		this.carid = carid;
	}

	public String getCarnum() {
		return carnum;
	}

	public void setCarnum(String carnum) {
		this.carnum = carnum;
	}

	public String getCreatedate() {
		return createdate;
	}

	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}

	public String getFormtype() {
		return formtype;
	}

	public void setFormtype(String formtype) {
		this.formtype = formtype;
	}

	public String getMsgtype() {
		return msgtype;
	}

	public void setMsgtype(String msgtype) {
		this.msgtype = msgtype;
	}

	public String getNoreadnum() {
		return noreadnum;
	}

	public void setNoreadnum(String noreadnum) {
		this.noreadnum = noreadnum;
	}

	public String getReadnum() {
		return readnum;
	}

	public void setReadnum(String readnum) {
		this.readnum = readnum;
	}

	public String getIsyy() {
		return isyy;
	}

	public void setIsyy(String isyy) {
		this.isyy = isyy;
	}

	public String getIsxj() {
		return isxj;
	}

	public void setIsxj(String isxj) {
		this.isxj = isxj;
	}

	public String getReplystate() {
		return replystate;
	}

	public void setReplystate(String replystate) {
		this.replystate = replystate;
	}

	public String getItemlist() {
		return itemlist;
	}

	public void setItemlist(String itemlist) {
		this.itemlist = itemlist;
	}
}
