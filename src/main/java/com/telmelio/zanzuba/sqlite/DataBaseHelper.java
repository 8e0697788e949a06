package com.telmelio.zanzuba.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/***
 * @Description 类描述：本地数据库（好友/社团表 friend，下载记录表 app_download）
 * Subclasses keep the open database in db; close() closes it and sets db to null, so each of
 * their methods reopens it with "if (db == null) db = getWritableDatabase()".
 */
public class DataBaseHelper extends SQLiteOpenHelper {

	protected SQLiteDatabase db;

	public DataBaseHelper(Context context, String name, int version) {
		super(context, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS friend(userId TEXT, friendId TEXT, nickname TEXT, nicknamePinyin TEXT, "
				+ "portrait TEXT, searchKey TEXT, isSelected INTEGER, isAdd INTEGER, type INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS app_download(userId TEXT, apkId TEXT, downloadId TEXT, status INTEGER)");
	}

	/** 版本号就是应用版本号：升级时保留数据，只补建缺少的表 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}

	@Override
	public synchronized void close() {
		super.close();
		db = null;
	}
}
