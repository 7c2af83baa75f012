/*
 * Opens a local SQLite database holding a single cache table. The table is created on first open
 * and rebuilt whenever the schema version rises.
 */
package com.quaranix.android.car.maintain.SQLiteDBHelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库：表 bbean 缓存申请表单与消息状态（ABeanDao 读写），各列均按文本保存
 */
public class SQLiteDBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "car_maintain.db";
	/**
	 * Raising this value makes SQLiteOpenHelper call onUpgrade the next time an existing database
	 * file is opened.
	 */
	private static final int DB_VERSION = 1;

	public SQLiteDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table bbean(no integer primary key autoincrement,"
				+ "formid text,carid text,carnum text,createdate text,formtype text,"
				+ "msgtype text,noreadnum text,readnum text,isyy text,isxj text,"
				+ "replystate text,itemlist text,yixunjia text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrading drops the table with every cached row and recreates it empty, so no data is
		// carried across versions.
		db.execSQL("drop table if exists bbean");
		onCreate(db);
	}
}
