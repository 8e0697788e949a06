/*
 * Turns server JSON into Friend lists or string maps for the chat and contact screens.
 * convertFriendList and convertClubList parse arrays through toArray and build entries with
 * newFriend, which stamps BaseCache.USER_ID and turns isDelete into the add flag. updateFriendList
 * merges such change lists into a copy of the shown list and mirrors each change into the local
 * friend table through FriendImpl. The map methods, also used by GroupManager, go through
 * toMapList and toMap, which never throw.
 */
package com.telmelio.zanzuba.manager;

import android.content.Context;
import android.text.TextUtils;

import com.telmelio.zanzuba.bean.im.Friend;
import com.telmelio.zanzuba.cache.BaseCache;
import com.telmelio.zanzuba.sqlite.FriendImpl;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/***
 * @Description 类描述：聊天、好友数据处理（服务器JSON转成列表）
 */
public class ImManager {

	/***
	 * @Description 功能描述：好友列表JSON（[{userId,name,displayName,headFid,isDelete}]）转成Friend（type 0）。
	 * "" 或错误的JSON返回空列表。
	 */
	public static List<Friend> convertFriendList(Context mContext, String json) {
		List<Friend> list = new ArrayList<Friend>();
		// toArray returns null for null, empty or non-array input, which becomes an empty list.
		JSONArray ja = toArray(json);
		if (ja == null) {
			return list;
		}
		for (int i = 0; i < ja.length(); i++) {
			JSONObject jo = ja.optJSONObject(i);
			// Array elements that are not objects are skipped rather than failing the whole list.
			if (jo == null) continue;
			// optString gives "" for a missing key. {"displayName":"","name":"Li"} therefore
			// yields the nickname "Li".
			String nickname = jo.optString("displayName");
			if (TextUtils.isEmpty(nickname)) {
				nickname = jo.optString("name");
			}
			// A missing isDelete reads as false, so the entry is treated as added.
			list.add(newFriend(jo.optString("userId"), nickname, jo.optString("headFid"), 0, jo.optBoolean("isDelete")));
		}
		return list;
	}

	/***
	 * @Description 功能描述：社团列表JSON（[{groupId,groupName,headFid,isDelete}]）转成Friend（type 1）
	 */
	public static List<Friend> convertClubList(Context mContext, String json) {
		List<Friend> list = new ArrayList<Friend>();
		JSONArray ja = toArray(json);
		if (ja == null) {
			return list;
		}
		for (int i = 0; i < ja.length(); i++) {
			JSONObject jo = ja.optJSONObject(i);
			if (jo == null) continue;
			// The group id goes into friendId and the type is 1. The rest matches
			// convertFriendList.
			list.add(newFriend(jo.optString("groupId"), jo.optString("groupName"), jo.optString("headFid"), 1, jo.optBoolean("isDelete")));
		}
		return list;
	}

	/***
	 * @Description 功能描述：把增量数据合并到当前列表（按friendId替换、删除），同时保存到本地数据库
	 */
	public static List<Friend> updateFriendList(Context mContext, List<Friend> currentList, List<Friend> changeList) {
		// Works on a copy, so the caller's currentList is never changed.
		List<Friend> list = new ArrayList<Friend>();
		if (currentList != null) {
			list.addAll(currentList);
		}
		// With no changes, the copy is returned and the database is not touched.
		if (changeList == null || changeList.size() == 0) {
			return list;
		}
		FriendImpl friendImpl = new FriendImpl(mContext);
		for (Friend change : changeList) {
			Iterator<Friend> it = list.iterator();
			while (it.hasNext()) {
				// Removes every entry with the same friendId, duplicates included. Example:
				// current [A, B] with changes [B removed, C added] gives [A, C].
				if (change.getFriendId().equals(it.next().getFriendId())) {
					it.remove();
				}
			}
			if (change.isAdd()) {
				// A re-added entry goes to the end of the list, so its position changes.
				list.add(change);
				// Insert and then update, in that order, for each added entry.
				friendImpl.inseart(change);
				friendImpl.update(change);
			} else {
				// Removal is keyed on both the owner userId and the friendId.
				friendImpl.delete(change.getUserId(), change.getFriendId());
			}
		}
		return list;
	}

	/***
	 * @Description 功能描述：搜索结果，每行至少有 type（group 为社团）、userId（社团时为社团ID）、name
	 */
	public static List<HashMap<String, String>> searchFriendList(String json) {
		return toMapList(json, "type", "userId", "name");
	}

	/***
	 * @Description 功能描述：用户详情，键 headFid、name、displayName、collegeName、status（数字，默认"0"）
	 */
	public static HashMap<String, String> getUserInfoDetail(String json) {
		// Stays null on null or invalid JSON. toMap then returns only the default keys, so the
		// method never throws.
		JSONObject jo = null;
		try {
			jo = new JSONObject(json);
		} catch (Exception e) {
			// 空或错误的数据：返回默认值
		}
		HashMap<String, String> map = toMap(jo, "headFid", "name", "displayName", "collegeName");
		// A missing, empty or JSON-null status becomes "0", so callers can parse it as a number.
		if (TextUtils.isEmpty(map.get("status"))) {
			map.put("status", "0");
		}
		return map;
	}

	/***
	 * @Description 功能描述：验证消息列表，键 applyType、applyId、applyTitle、applyStatus（数字，默认"0"）
	 */
	public static List<HashMap<String, String>> getNewFriendList(String json) {
		List<HashMap<String, String>> list = toMapList(json, "applyType", "applyId", "applyTitle");
		for (HashMap<String, String> map : list) {
			// Same default as status: an empty or absent applyStatus becomes "0".
			if (TextUtils.isEmpty(map.get("applyStatus"))) {
				map.put("applyStatus", "0");
			}
		}
		return list;
	}

	private static Friend newFriend(String friendId, String nickname, String portrait, int type, boolean isDelete) {
		Friend friend = new Friend(friendId, nickname, portrait, type);
		// The owner is whoever BaseCache.USER_ID holds at conversion time; before login that is
		// "".
		friend.setUserId(BaseCache.USER_ID);
		// A deleted entry is marked not-added. updateFriendList then removes it instead of
		// inserting it.
		friend.setAdd(!isDelete);
		return friend;
	}

	private static JSONArray toArray(String json) {
		// Any failure, null input included, gives null, never an exception.
		try {
			return new JSONArray(json);
		} catch (Exception e) {
			return null;
		}
	}

	/** JSON数组转成 List&lt;HashMap&gt;（所有键都转成字符串，keys 缺省为""）；不抛异常 */
	static List<HashMap<String, String>> toMapList(String json, String... keys) {
		// Never null. Invalid JSON gives an empty list, and [1, {"a":2}] gives one map.
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		JSONArray ja = toArray(json);
		if (ja != null) {
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo = ja.optJSONObject(i);
				if (jo != null) {
					list.add(toMap(jo, keys));
				}
			}
		}
		return list;
	}

	static HashMap<String, String> toMap(JSONObject jo, String... keys) {
		HashMap<String, String> map = new HashMap<String, String>();
		if (jo != null) {
			// Every key present is copied, not just the requested ones: 3 becomes "3", true
			// becomes "true", and a nested object becomes its JSON text.
			Iterator<String> it = jo.keys();
			while (it.hasNext()) {
				String key = it.next();
				Object value = jo.opt(key);
				// JSON null becomes "", the same as a missing value.
				map.put(key, value == null || value == JSONObject.NULL ? "" : value.toString());
			}
		}
		for (String key : keys) {
			// Only absent keys get ""; values already copied are kept.
			if (map.get(key) == null) {
				map.put(key, "");
			}
		}
		return map;
	}
}
