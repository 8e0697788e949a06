/*
 * Row model for a contact list that mixes friends, groups and fixed entries, with sorting and
 * searching derived from the nickname. toPinyin turns the nickname into toneless lowercase pinyin.
 * getSearchKey and getFilterKey both recompute it on each call to give the index letter and the
 * string matched by the IFilterModel filter. isSelected, isAdd and unReadMsgCount are plain flags
 * and counters set by callers.
 */
package com.telmelio.zanzuba.bean.im;

import com.telmelio.zanzuba.utils.pinyin.IFilterModel;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

/***
 * @Description 类描述：好友、社团（本地表friend的一行）。type：0好友，1社团，2固定入口
 */
public class Friend implements IFilterModel {

	/**
	 * The four strings start as "" so a no-argument instance never returns null. The four-argument
	 * constructor and the setters can still store null.
	 */
	private String userId = "";
	private String friendId = "";
	private String nickname = "";
	private String portrait = "";
	/**
	 * isAdd marks whether the entry is added (true) or removed (false) when it comes from a change
	 * list. isSelected is only a UI flag.
	 */
	private boolean isSelected;
	private boolean isAdd;
	private int type;
	private int unReadMsgCount;

	public Friend() {
	}

	public Friend(String friendId, String nickname, String portrait, int type) {
		this.friendId = friendId;
		this.nickname = nickname;
		this.portrait = portrait;
		this.type = type;
	}

	/** 昵称的全拼（小写，非汉字原样保留） */
	public static String toPinyin(String text) {
		// A null text gives "", so a null nickname yields the '#' search key rather than an
		// exception.
		if (text == null) return "";
		// A new format is built on every call. Output is lowercase with tones dropped, so the
		// result holds only plain ASCII letters for the Chinese characters.
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		StringBuilder sb = new StringBuilder();
		for (char c : text.toCharArray()) {
			String[] py = null;
			try {
				// pinyin4j returns null for characters that are not Chinese, and the catch covers
				// format errors. Both cases fall through to appending the character itself.
				py = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (Exception e) {
				// 非汉字
			}
			// For a character with several readings only the first is used, so sorting follows
			// that reading. Example: "Li张" becomes "Li" + "zhang" = "Lizhang".
			sb.append(py != null && py.length > 0 ? py[0] : String.valueOf(c));
		}
		return sb.toString();
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getFriendId() {
		return friendId;
	}

	public void setFriendId(String friendId) {
		this.friendId = friendId;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	/** 由昵称算出 */
	public String getNicknamePinyin() {
		// Not cached, so a changed nickname is reflected at once, at the cost of converting again
		// on each call.
		return toPinyin(nickname);
	}

	public String getPortrait() {
		return portrait;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

	/**
	 * 索引字母：昵称拼音首字母的大写，非字母为'#'；固定入口（★开头的id）为'★'
	 */
	public char getSearchKey() {
		// Ids starting with '★' mark fixed entries and get their own key whatever the nickname is.
		if (friendId != null && friendId.startsWith("★")) return '★';
		String py = getNicknamePinyin();
		// The first pinyin character is uppercased: "bob" gives 'B', "张三" gives 'Z' from
		// "zhangsan". An empty nickname gives '#'.
		char c = py.length() > 0 ? Character.toUpperCase(py.charAt(0)) : '#';
		// Anything outside A–Z, such as a digit or an emoji, collapses to '#'. "3号" therefore
		// gives '#'.
		return c >= 'A' && c <= 'Z' ? c : '#';
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public boolean isAdd() {
		return isAdd;
	}

	public void setAdd(boolean isAdd) {
		this.isAdd = isAdd;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getUnReadMsgCount() {
		return unReadMsgCount;
	}

	public void setUnReadMsgCount(int unReadMsgCount) {
		this.unReadMsgCount = unReadMsgCount;
	}

	@Override
	public String getFilterKey() {
		// Joins the raw nickname and its pinyin, so a search can match either. For "张三" the key is
		// "张三zhangsan".
		return nickname + getNicknamePinyin();
	}
}
