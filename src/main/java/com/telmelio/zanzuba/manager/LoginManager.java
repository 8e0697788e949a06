/*
 * Validates login and registration form input, stores a successful login in shared static state,
 * and turns a JSON list of sign dates into a grid of cells for the current month. Each check shows
 * a toast for the first field that fails and returns false. The checks are chained with &&, so
 * once one fails the later fields are not checked and no second toast appears. The token stored by
 * dealLoginData is the value BaseServerManager.getTokenString reads, so requests built after a
 * successful login carry it.
 */
package com.telmelio.zanzuba.manager;

import android.content.Context;
import android.text.TextUtils;

import com.telmelio.tools.DateM;
import com.telmelio.tools.ToastM;
import com.telmelio.zanzuba.cache.BaseCache;
import com.telmelio.zanzuba.utils.SharePreferencesUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/***
 * @Description 类描述：登录、注册输入检查和登录数据处理
 */
public class LoginManager {

	/***
	 * @Description 功能描述：处理登录返回的 {accessToken, userId}，两者都不为空才算登录成功
	 */
	public boolean dealLoginData(String[] result) {
		// Any missing or empty part rejects the result before anything is written, so a failed
		// login leaves the previous token, user id and preference file name in place.
		if (result == null || result.length < 2 || TextUtils.isEmpty(result[0]) || TextUtils.isEmpty(result[1])) {
			return false;
		}
		BaseCache.TOKEN = result[0];
		BaseCache.USER_ID = result[1];
		// 每个用户使用自己的共享参数文件（IM_TOKEN、通讯录更新时间等）
		SharePreferencesUtils.fileName = result[1];
		return true;
	}

	/***
	 * @Description 功能描述：检查登录输入
	 */
	public boolean checkLoginInput(Context mContext, String mobilePhone, String password) {
		return checkMobilePhone(mContext, mobilePhone) && checkPassword(mContext, password);
	}

	/***
	 * @Description 功能描述：检查手机号（11位，以1开头）
	 */
	public boolean checkMobilePhone(Context mContext, String mobilePhone) {
		// Null counts as empty. Surrounding spaces are dropped before both checks, so a padded
		// number passes if the trimmed text is a 1 followed by exactly ten digits.
		String phone = mobilePhone == null ? "" : mobilePhone.trim();
		if (phone.length() == 0) {
			ToastM.showShort(mContext, "请输入手机号码");
			return false;
		}
		if (!phone.matches("1\\d{10}")) {
			ToastM.showShort(mContext, "请输入正确的手机号码");
			return false;
		}
		return true;
	}

	/***
	 * @Description 功能描述：检查手机号和验证码
	 */
	public boolean checkMobileAndIdentifyingCode(Context mContext, String mobilePhone, String identifyingCode) {
		return checkMobilePhone(mContext, mobilePhone) && checkIdentifyingCode(mContext, identifyingCode);
	}

	/***
	 * @Description 功能描述：检查注册（重置密码）输入
	 */
	public boolean checkRegisteInput(Context mContext, String mobilePhone, String identifyingCode, String password, String passwordRepeat) {
		if (!checkMobileAndIdentifyingCode(mContext, mobilePhone, identifyingCode) || !checkPassword(mContext, password)) {
			return false;
		}
		// password is non-null here because checkPassword already returned true. Both sides are
		// trimmed, and a null repeat counts as empty text, which can never match a password of at
		// least six characters.
		if (!password.trim().equals(passwordRepeat == null ? "" : passwordRepeat.trim())) {
			ToastM.showShort(mContext, "两次输入的密码不一致");
			return false;
		}
		return true;
	}

	private boolean checkIdentifyingCode(Context mContext, String identifyingCode) {
		if (identifyingCode == null || identifyingCode.trim().length() == 0) {
			ToastM.showShort(mContext, "请输入验证码");
			return false;
		}
		return true;
	}

	private boolean checkPassword(Context mContext, String password) {
		String pwd = password == null ? "" : password.trim();
		if (pwd.length() == 0) {
			ToastM.showShort(mContext, "请输入密码");
			return false;
		}
		// Length is measured after trimming: 6 and 16 characters pass, 5 or 17 fail.
		if (pwd.length() < 6 || pwd.length() > 16) {
			ToastM.showShort(mContext, "密码长度为6-16位");
			return false;
		}
		return true;
	}

	/***
	 * @Description 功能描述：签到记录（[{"signDate":"yyyy-MM-dd"}]）转成本月签到表格：
	 * 7个星期标题（signFlag -100），本月1号前的空格（-1），每天一格（0 未签到，1 已签到）
	 */
	public static List<HashMap<String, String>> getSignRecordList(String json) {
		int weekOne = DateM.getWeekOne();
		int monthDays = DateM.getCurrentMonthDay();
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		// The grid is 7 header cells, then weekOne blank cells, then one cell per day. With
		// weekOne 3 and 30 days that is 40 cells: 0-6 headers, 7-9 blanks, 10-39 days.
		for (int i = 0; i < monthDays + weekOne + 7; i++) {
			HashMap<String, String> hm = new HashMap<String, String>();
			hm.put("signFlag", i < 7 ? "-100" : (i < weekOne + 7 ? "-1" : "0"));
			list.add(hm);
		}
		String month = new SimpleDateFormat("yyyy-MM", Locale.getDefault()).format(new Date());
		try {
			JSONArray ja = new JSONArray(json);
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo = ja.optJSONObject(i);
				String signDate = jo == null ? "" : jo.optString("signDate");
				// Only records from the current year and month count. Characters 8-9 give the day,
				// which lands at index weekOne + 6 + day, so day 1 is the first cell after the
				// blanks (index 10 in the example above).
				if (signDate.length() >= 10 && signDate.startsWith(month)) {
					int day = Integer.parseInt(signDate.substring(8, 10));
					if (day >= 1 && day <= monthDays) {
						list.get(weekOne + 6 + day).put("signFlag", "1");
					}
				}
			}
		} catch (Exception e) {
			// A parse failure stops the loop. Days already marked stay marked, and the grid is
			// still returned.
			e.printStackTrace();
		}
		return list;
	}
}
