/*
 * Stores and reads rows of the app_download table, each holding a user ID, an APK ID, a
 * DownloadManager ID and a status. The constructor opens a writable database into the db field
 * inherited from DataBaseHelper, and every method calls close() when it finishes. insert, delete
 * and update reopen the database when db is null, but selectCount does not, so it relies on the
 * database opened by the constructor.
 */
package com.telmelio.zanzuba.sqlite;

import android.content.Context;
import android.database.Cursor;

import com.telmelio.zanzuba.cache.BaseCache;

/***
 * @Description 类描述：app下载记录
 */
public class AppDownLoadRecordImpl extends DataBaseHelper{

	private final static String FS_SQL_INSERT = "INSERT INTO app_download(userId,apkId,downloadId,status)VALUES(?,?,?,?)";

	private final static String FS_SQL_SELECT = "SELECT * FROM app_download where downloadId = ?";
	private final static String FS_SQL_UPDATE_STAUTS = "update app_download set status = ? where downloadId = ?";

	public AppDownLoadRecordImpl(Context context) {
		// Same file name and version as FriendImpl, so both classes work on one database.
		super(context, "zanzhuba.db", BaseCache.VersionCode);
		db = getWritableDatabase();
	}

	public int selectCount(String downloadId) {
		// Counts matching rows instead of only testing for one; the receiver treats any count
		// above zero as a known download.
		Cursor c = db.rawQuery(FS_SQL_SELECT, new String[] {downloadId});
		int count = c.getCount();
		c.close();
		close();
		return count;
	}

	//userId,apkId,downloadId,status
	public void insert(String userId,String apkId,String downloadId,int status) {
		if (db == null) db = getWritableDatabase();
		try {
			// The status is bound as its decimal text, for example 2 becomes "2".
			db.execSQL(FS_SQL_INSERT, new String[] {userId,apkId,downloadId,status+""});
		} finally {
			close();
		}
	}

	public void delete(String downloadId) {
		if (db == null) db = getWritableDatabase();
		try {
			db.delete("app_download", "downloadId = ?", new String[]{downloadId});
		} finally {
			close();
		}
	}

	public void update(String downloadId, int status) {
		if (db == null) db = getWritableDatabase();
		try {
			db.execSQL(FS_SQL_UPDATE_STAUTS, new String[]{status+"",downloadId});
		} finally {
			close();
		}
	}
}
