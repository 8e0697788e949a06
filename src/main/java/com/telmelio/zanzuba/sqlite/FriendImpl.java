/*
 * Local store of friends and groups in the friend table, keyed by the owning userId and a
 * friendId, with a type column separating kinds of entries. isAdd acts as a soft-delete marker:
 * the delete methods only set it to 0 or 1, and getFriendList returns only rows where it is 1.
 * Both inseart variants first look up the pair with getFriendInfo and then either insert a new row
 * or mark the existing one as added again. Every method calls close() when done and reopens db if
 * it is null, so one method can call others on the same instance before doing its own work.
 */
package com.telmelio.zanzuba.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.telmelio.zanzuba.bean.im.Friend;
import com.telmelio.zanzuba.cache.BaseCache;

import java.util.ArrayList;
import java.util.List;

/***
 * @Description 类描述：圈子、好友
 */
public class FriendImpl extends DataBaseHelper{

	/**
	 * The column order here fixes the bind indexes 1 to 9 used in inseart(List).
	 */
	private final static String FS_SQL_INSERT = "INSERT INTO friend(userId,friendId,nickname,nicknamePinyin,portrait,searchKey, isSelected, isAdd, type)VALUES(?,?,?,?,?,?,?,?,?)";
	private final static String FS_SQL_UPDATE_ONE_DATA = "update friend set nickname = ?, nicknamePinyin = ?, portrait = ?, searchKey = ? where userId = ? and friendId = ?";
	/**
	 * Sets isAdd for one owner and friend pair without removing the row; 0 hides the entry and 1
	 * restores it.
	 */
	private final static String FS_SQL_DELETE_ONE_DATA = "update friend set isAdd = ? where userId = ? and friendId = ?";
	private final static String FS_SQL_SELECT_FRIEND_LIST = "select * from friend where isAdd = 1 and userId = ? and type =?";
	private final static String FS_SQL_UPDATE_REMARK = "update friend set nickname = ? where friendId = ?";
	private final static String FS_SQL_SELECT_FRIEND_INFO = "select * from friend where userId = ? and friendId =?";
	private final static String FS_SQL_UPDATE_PORTRAIT = "update friend set portrait = ? where friendId = ?";

	private final static String FS_SQL_DELETE = "delete from friend";

	public FriendImpl(Context context) {
		super(context, "zanzhuba.db", BaseCache.VersionCode);
		db = getWritableDatabase();
	}

	public void inseart(List<Friend> list) {
		List<Friend> listInsert = new ArrayList<Friend>();
		List<Friend> listUpdate = new ArrayList<Friend>();

		for (Friend model : list) {
			Friend friendTemp = getFriendInfo(model.getUserId(), model.getFriendId());

			// getFriendInfo returns an empty Friend rather than null when no row matches, so an
			// empty userId means the pair is new.
			if (TextUtils.isEmpty(friendTemp.getUserId())) {
				listInsert.add(model);
			} else {
				listUpdate.add(model);
			}
		}

		for (Friend model : listUpdate) {
			// An existing row is only flagged isAdd = 1; its nickname, portrait and other stored
			// columns are not replaced by the incoming values.
			delete("1", model.getUserId(), model.getFriendId());
		}

		SQLiteStatement stmt = null;
		try {
			// The lookups and delete calls above each called close(), so db is reopened here if it
			// has become null.
			if (db == null) db = getWritableDatabase();
			// All new rows share one transaction. If any row throws, setTransactionSuccessful is
			// skipped and endTransaction rolls back the whole batch. An empty list still runs an
			// empty transaction.
			db.beginTransaction();
			stmt = db.compileStatement(FS_SQL_INSERT);
			for (Friend model : listInsert) {
				// bindString throws on a null value, so one friend with a null ID, nickname,
				// pinyin or portrait rolls back the entire batch.
				stmt.bindString(1, model.getUserId());
				stmt.bindString(2, model.getFriendId());
				stmt.bindString(3, model.getNickname());
				stmt.bindString(4, model.getNicknamePinyin());
				stmt.bindString(5, model.getPortrait());
				// The concatenation turns a null search key into the text "null" instead of
				// failing the bind.
				stmt.bindString(6, model.getSearchKey()+"");
				stmt.bindLong(7, model.isSelected() ? 1 : 0);
				// A newly inserted row always starts as added.
				stmt.bindLong(8, 1);
				stmt.bindLong(9, model.getType());
				stmt.execute();
				stmt.clearBindings();
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			stmt.close();
			close();
		}
	}

	public void inseart(Friend friend) {
		try {
			Friend friendTemp = getFriendInfo(friend.getUserId(), friend.getFriendId());

			if (db == null) db = getWritableDatabase();
			if (TextUtils.isEmpty(friendTemp.getUserId())) {
				db.execSQL(FS_SQL_INSERT, new String[]{friend.getUserId(),
						friend.getFriendId(), friend.getNickname(), friend.getNicknamePinyin(), friend.getPortrait(),
						friend.getSearchKey()+"", friend.isSelected() ? "1" : "0", "1", friend.getType()+""});
			} else {
				// The pair already exists, so only isAdd is set back to 1 and the incoming
				// nickname and portrait are discarded.
				db.execSQL(FS_SQL_DELETE_ONE_DATA, new String[]{"1", friend.getUserId(), friend.getFriendId()});
			}
		} finally {
			close();
		}
	}

	public void delete(String userId, String friendId) {
		if (db == null) db = getWritableDatabase();
		try {
			// Soft delete: the row stays and only disappears from getFriendList.
			db.execSQL(FS_SQL_DELETE_ONE_DATA, new String[]{"0",userId, friendId});
		} finally {
			close();
		}
	}

	public void delete(String isAdd, String userId, String friendId) {
		if (db == null) db = getWritableDatabase();
		try {
			db.execSQL(FS_SQL_DELETE_ONE_DATA, new String[]{isAdd,userId, friendId});
		} finally {
			close();
		}
	}

	public void update(Friend friend) {
		if (db == null) db = getWritableDatabase();
		try {
			// isAdd, type and isSelected are left unchanged.
			db.execSQL(FS_SQL_UPDATE_ONE_DATA, new String[] { friend.getNickname(), friend.getNicknamePinyin(), friend.getPortrait(),
					friend.getSearchKey()+"", friend.getUserId(), friend.getFriendId()});
		} finally {
			close();
		}
	}

	public List<Friend> getFriendList(String userId, int type) {
		if (db == null) db = getWritableDatabase();
		// String.valueOf turns a null userId into the text "null", which then is compared like any
		// other user ID.
		Cursor c = db.rawQuery(FS_SQL_SELECT_FRIEND_LIST, new String[] {String.valueOf(userId),String.valueOf(type)});

		List<Friend> friendList = new ArrayList<Friend>();
		// nicknamePinyin, searchKey and isSelected are not read back, so those fields keep the
		// defaults of a new Friend.
		while(c.moveToNext()) {
			Friend friend = new Friend();
			friend.setUserId(c.getString(c.getColumnIndex("userId")));
			friend.setFriendId(c.getString(c.getColumnIndex("friendId")));
			friend.setNickname(c.getString(c.getColumnIndex("nickname")));
			friend.setType(c.getInt(c.getColumnIndex("type")));
			friend.setPortrait(c.getString(c.getColumnIndex("portrait")));
			friend.setAdd(c.getInt(c.getColumnIndex("isAdd")) == 1);
			friendList.add(friend);
		}
		c.close();
		close();

		return friendList;
	}

	public Friend getFriendInfo(String userId, String friendId) {
		if (db == null) db = getWritableDatabase();
		Cursor c = db.rawQuery(FS_SQL_SELECT_FRIEND_INFO, new String[] {userId,friendId});

		Friend friend = new Friend();
		// Only the first matching row is read. With no match, the returned Friend has all fields
		// unset and is never null.
		if(c.moveToNext()) {
			friend.setUserId(c.getString(c.getColumnIndex("userId")));
			friend.setFriendId(c.getString(c.getColumnIndex("friendId")));
			friend.setNickname(c.getString(c.getColumnIndex("nickname")));
			friend.setType(c.getInt(c.getColumnIndex("type")));
			friend.setPortrait(c.getString(c.getColumnIndex("portrait")));
			friend.setAdd(c.getInt(c.getColumnIndex("isAdd")) == 1);
		}
		c.close();
		close();

		return friend;
	}

	public boolean modifyRemark(String friendId,String remark){
		if (db == null) db = getWritableDatabase();
		try {
			// Matches on friendId alone, so the nickname changes for this friend in the rows of
			// every owner. The method returns true whenever execSQL does not throw.
			db.execSQL(FS_SQL_UPDATE_REMARK, new String[]{remark, friendId});
		} finally {
			close();
		}
		return true;
	}

	public boolean updateHeadPhoto(String friendId,String headFid){
		if (db == null) db = getWritableDatabase();
		try {
			// Like modifyRemark, this matches on friendId alone and updates the portrait in every
			// owner's row.
			db.execSQL(FS_SQL_UPDATE_PORTRAIT, new String[]{headFid, friendId});
		} finally {
			close();
		}
		return true;
	}
}
