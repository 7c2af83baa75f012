/*
 * Reads and writes ABean records in the bbean table of the database that SQLiteDBHelper opens.
 * Each method gets a database from the helper, runs one statement and closes it before returning,
 * so no connection is held between calls. Rows are matched by formid. The update methods move a
 * form through its states by setting the read counts, the inquiry fields isxj and yixunjia, the
 * booking flag isyy and the rescue state. Some updates apply only when those fields already hold
 * given values.
 */
package com.quaranix.android.car.maintain.SQLiteDBHelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class ABeanDao {
	/**
	 * Created once per dao; each method asks it for a database and closes that database itself.
	 */
	private SQLiteDBHelper helper;

	public ABeanDao(Context context) {
		helper = new SQLiteDBHelper(context);
	}

	// 写入
	public boolean insert(ABean bean) {
		// A null bean returns false before any database is opened. Otherwise the method returns
		// true, since execSQL reports no row count.
		if (bean == null) {
			return false;
		}

		SQLiteDatabase db = helper.getReadableDatabase();
		// Bind values follow the column list, with isyy before isxj; the no field is not written.
		db.execSQL(
				"insert into bbean(formid,carid,carnum,createdate,formtype,msgtype,noreadnum,readnum,isyy,isxj,replystate,itemlist,yixunjia) "
						+ "values(?,?,?,?,?,?,?,?,?,?,?,?,?)",
				new Object[] { bean.getFormid(), bean.getCarid(), bean.getCarnum(),
						bean.getCreatedate(), bean.getFormtype(), bean.getMsgtype(),
						bean.getNoreadnum(), bean.getReadnum(), bean.getIsyy(),
						bean.getIsxj(), bean.getReplystate(), bean.getItemlist(),
						bean.getYixunjia() });
		db.close();
		return true;
	}

	// 删除
	public void delete(String formid) {
		SQLiteDatabase db = helper.getReadableDatabase();
		// Removes every row with this formid; a formid with no matching row changes nothing.
		db.execSQL("delete from bbean where formid = ?",
				new Object[] { formid });
		db.close();
	}

	// 修改
	public void update(String formid) {
		SQLiteDatabase db = helper.getReadableDatabase();
		ContentValues values = new ContentValues();
		// Marks the form as read by setting the unread count text to "0" and the handled count to
		// "1" on every row with this formid.
		values.put("noreadnum", "0");
		values.put("readnum", "1");
		// Prefixing "" turns a null formid into the text "null", so the bound argument is never
		// null.
		db.update("bbean", values, "formid=?", new String[] { "" + formid });
		db.close();
	}
	public void update_wyw(String formid,String yixunjia) {
		SQLiteDatabase db = helper.getReadableDatabase();
		ContentValues values = new ContentValues();
		// Both counts become "1", but only on rows whose formid and yixunjia both equal the given
		// values.
		values.put("noreadnum", "1");
		values.put("readnum", "1");
		String[] where = new String[]{""+formid,""+yixunjia};
		db.update("bbean", values, "formid=? AND yixunjia=?", where);
		db.close();
	}
	//xunjiashenqing
	public void update_xunjia(String formid) {
	SQLiteDatabase  db =helper.getReadableDatabase() ;
	ContentValues values = new ContentValues() ;
	// isxj receives the formid itself and yixunjia becomes "1"; update_yuyue later matches on isxj
	// equal to formid.
	values.put("isxj", formid) ;
	values.put("yixunjia", "1") ;
	// The second argument is the four-letter text null, so only rows whose isxj holds that text
	// match. After one call isxj equals formid, so a second call changes nothing.
	String[] where = new String[]{""+formid,"null"};
	db.update("bbean", values, "formid=? AND isxj=?", where) ;
	db.close() ;
	}
	
	//修改isyy状态为1
	 public void update_yuyue(String formid) {
	 	SQLiteDatabase db = helper.getReadableDatabase();
	 	ContentValues values = new ContentValues();
	 	values.put("isyy", "1");
	 	// formid is bound twice, for the formid and the isxj conditions. isyy becomes "1" only
	 	// where isxj equals the row's own formid and yixunjia is "0", so a row just set by
	 	// update_xunjia, with yixunjia "1", does not match.
	 	String[] where = new String[]{"" + formid,""+formid,"0"};
	 	db.update("bbean", values, "formid=? AND isxj=? AND yixunjia=?", where);
	 	db.close();
	 }
	 
	// 修改
	 public void update_rescue(String formid,String replystate) {
	 	SQLiteDatabase db = helper.getReadableDatabase();
	 	ContentValues values = new ContentValues();
	 	// Overwrites replystate with the given string, or with NULL if null is passed, on all rows
	 	// with this formid.
	 	values.put("replystate", replystate);
	 	db.update("bbean", values, "formid=?", new String[] { "" + formid });
	 	db.close();
	 }

	// 整体查询
	public List<ABean> findAll() {
		System.out.println("------------3435--------------");
		SQLiteDatabase db = helper.getReadableDatabase();
		System.out.println("------------4546--------------");
		// Reads every row with no filter or ordering, so the list follows whatever order SQLite
		// returns.
		Cursor cursor = db.rawQuery("select * from bbean", null);
		List<ABean> list = new ArrayList<ABean>();
		// Each row becomes one ABean, and an empty table gives an empty list.
		while (cursor != null && cursor.moveToNext()) {
			// Columns are looked up by name, so the table's column order does not matter here.
			String formid = cursor.getString(cursor.getColumnIndex("formid"));// 申请表单编号
			String carid = cursor.getString(cursor.getColumnIndex("carid"));// 车辆Id
			String carnum = cursor.getString(cursor.getColumnIndex("carnum"));// 车牌号
			String createdate = cursor.getString(cursor.getColumnIndex("createdate"));// 表单创建时间
			String formtype = cursor.getString(cursor.getColumnIndex("formtype"));// 表单类别
			String msgtype = cursor.getString(cursor.getColumnIndex("msgtype"));// 消息分类
			String noreadnum = cursor.getString(cursor
					.getColumnIndex("noreadnum"));// 未读数量
			String readnum = cursor.getString(cursor.getColumnIndex("readnum"));// 处理数量
			String isyy = cursor.getString(cursor.getColumnIndex("isyy"));// 是否已预约
			String isxj = cursor.getString(cursor.getColumnIndex("isxj"));// 询价完成后记录表单ID值
			String replystate = cursor.getString(cursor.getColumnIndex("replystate"));//紧急救援状态
			String itemlist = cursor.getString(cursor.getColumnIndex("itemlist"));//所有项目维修项集合
			String yixunjia = cursor.getString(cursor.getColumnIndex("yixunjia"));//是否已询价
			// Passes isyy before isxj to match the ABean constructor's parameter order.
			list.add(new ABean(formid, carid, carnum, createdate, formtype,
					msgtype, noreadnum, readnum,isyy,isxj,replystate,itemlist,yixunjia));
		}
		db.close();
		cursor.close();
		return list;
	}


}
