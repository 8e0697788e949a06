/*
 * Wraps the app's account-related HTTP calls: registration, login, SMS verification codes,
 * password reset, user profile query and save, version check, adverts, the welcome image, logout
 * and daily sign-in. One lazily created shared instance is handed out by CreateLoginServerManeger,
 * and the class keeps no other state. register, login and the verification-code and password-reset
 * methods post their own parameter strings through HttpM.doPost, parse the reply as a JSONObject
 * and judge it with the inherited checkResult; on any exception they call
 * sendFailedMessageToActivity and return their default. The other methods build a parameter
 * string, most of them starting with getTokenString(), and return the raw reply of the inherited
 * requestServer.
 */
package com.telmelio.zanzuba.model;

import android.content.Context;
import android.net.Uri;

import com.telmelio.tools.HttpM;
import com.telmelio.tools.JsonM;
import com.telmelio.zanzuba.bean.user.UserInfo;

import org.json.JSONObject;

public class LoginServerManager extends BaseServerManager {

	/**
	 * The shared instance; it stays null until the first call to CreateLoginServerManeger.
	 */
	private static LoginServerManager loginServerManeger = null;

	/**
	 * The outer null check skips locking once the instance exists. The inner check, made under the
	 * class lock, stops two threads that both saw null from each creating their own instance.
	 */
	public static LoginServerManager CreateLoginServerManeger() {
		if (loginServerManeger == null) {
			synchronized (LoginServerManager.class) {
				if (loginServerManeger == null) {
					loginServerManeger = new LoginServerManager();
				}
			}
		}
		return loginServerManeger;
	}

	/***
	 * @Description 功能描述：注册
	 */
	public boolean register(Context mContext, String userName, String password, String identifyingCode) {
		// Stays false unless checkResult accepts the reply, so a network error, a non-JSON body or
		// a rejected reply all give false.
		Boolean result = false;
		try {
			String www = "http://auth.service.example:8280/saveRegist";
			String param = "mobilePhone="+userName+"&veriCode="+identifyingCode+"&password="+password;

			// The JSONObject constructor throws when the body is not a JSON object, which sends
			// control to the catch and its failure message.
			JSONObject jo = new JSONObject(HttpM.doPost(www, param));
			result = checkResult(mContext, jo);
		} catch (Exception e) {
			sendFailedMessageToActivity(mContext);
		}
		return result;
	}

	/***
	 * @Description 功能描述：登录
	 */
	public String[] login(Context mContext, String userName, String password) {
		// Index 0 holds the access token and index 1 the user ID. Both stay null when checkResult
		// rejects the reply or anything throws, so callers must check for null before using them.
		String[] result = new String[2];
		try {
			String www = "http://auth.service.example:8280/auth";
			String param = "mobilePhone="+userName+"&password="+password;

			JSONObject jo = new JSONObject(HttpM.doPost(www, param));
			if (checkResult(mContext, jo)) {
				// The "result" field is read as a string and parsed again as JSON. A missing field
				// or key throws into the catch below.
				JSONObject joResult = new JSONObject(jo.getString("result"));
				result[0] = joResult.getString("accessToken");
				result[1] = joResult.getString("userId");
			}
		} catch (Exception e) {
			sendFailedMessageToActivity(mContext);
		}
		return result;
	}

	/***
	 * @Description 功能描述：获取验证码
	 */
	public boolean getIdentifyingCode(Context mContext, String mobilePhoneNumber) {
		Boolean result = false;
		try {
			String www = "http://auth.service.example:8280/sendRegistSmsVeriCode";
			String param = "mobilePhone="+mobilePhoneNumber;

			JSONObject jo = new JSONObject(HttpM.doPost(www, param));
			result = checkResult(mContext, jo);
		} catch (Exception e) {
			sendFailedMessageToActivity(mContext);
		}
		return result;
	}

	/***
	 * @Description 功能描述：获取找回密码验证码
	 */
	public boolean getIdentifyingCodeForFindPwd(Context mContext, String mobilePhoneNumber) {
		Boolean result = false;
		try {
			String www = "http://auth.service.example:8280/sendFindpassSmsVeriCode";
			String param = "mobilePhone="+mobilePhoneNumber;

			JSONObject jo = new JSONObject(HttpM.doPost(www, param));
			result = checkResult(mContext, jo);
		} catch (Exception e) {
			sendFailedMessageToActivity(mContext);
		}
		return result;
	}

	/***
	 * @Description 功能描述：找回密码
	 */
	public boolean findPassword(Context mContext, String userName, String password, String identifyingCode) {
		Boolean result = false;
		try {
			String www = "http://auth.service.example:8280/saveResetPassword";
			String param = "mobilePhone="+userName+"&veriCode="+identifyingCode+"&password="+password;

			JSONObject jo = new JSONObject(HttpM.doPost(www, param));
			result = checkResult(mContext, jo);
		} catch (Exception e) {
			sendFailedMessageToActivity(mContext);
		}
		return result;
	}

	/***
	 * @Description 功能描述：查询用户信息
	 */
	public UserInfo queryUserInfo(Context mContext, String userId) {
		UserInfo userInfo = null;
		String www = "http://student.service.example:8180/ucenter/userInfo/query";
		String param = getTokenString()+"&userId="+userId;

		// This call is outside the try, so only a failure in parsing is caught here. That case
		// prints the trace and returns null without sending the failed message.
		String result = requestServer(mContext, www, param);
		try {
			userInfo = JsonM.parseObject(result, UserInfo.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userInfo;
	}

	/***
	 * @Description 功能描述：完善用户信息
	 */
	public String perfectUserInfo(Context mContext, String headFid, String name, String sex, String collegeId) {
		String www = "http://student.service.example:8180/user/applySave";
		// Only the name goes through Uri.encode, so non-ASCII names reach the server
		// percent-encoded; the other values are appended as they are.
		String param = getTokenString()+"&headFid="+headFid+"&name="+Uri.encode(name)+"&sex="+sex+"&collegeId="+collegeId;

		return requestServer(mContext, www, param);
	}

	/***
	 * @Description 功能描述：查询服务器是否有新版本
	 */
	public String updateApp(Context mContext, String appid,int version, int status) {
		String www = "http://auth.service.example:8280/log/version/android/update";
		String param = getTokenString()+"&appid="+appid+"&version="+version+"&status="+status;

		return requestServer(mContext, www, param);
	}

	/***
	 * @Description 功能描述：广告列表
	 */
	public String getAdvertList(Context mContext, String parentId) {
		String www = "http://auth.service.example:8280/advert/queryList";
		String param = getTokenString()+"&parentId="+parentId;

		return requestServer(mContext, www, param);
	}

	/***
	 * @Description 功能描述：获取欢迎图片
	 */
	public String getWelcomeImage(Context mContext, String parentId) {
		String www = "http://auth.service.example:8280/advert/welcome/queryList";
		// Unlike the other calls, no token string is prefixed, so the parameters start directly
		// with "&parentId=".
		String param = "&parentId="+parentId;

		return requestServer(mContext, www, param);
	}

	/***
	 * @Description 功能描述：退出登录
	 */
	public String exitLogin(Context mContext) {
		String www = "http://auth.service.example:8280/logout";
		String param = getTokenString();

		return requestServer(mContext, www, param);
	}

	/***
	 * @Description 功能描述：获取签到记录
	 */
	public String getSignRecordList(Context mContext) {
		String www = "http://student.service.example:8180/ucenter/sign/queryListByMonth";
		String param = getTokenString();

		return requestServer(mContext, www, param);
	}

	/***
	 * @Description 功能描述：签到
	 */
	public String sign(Context mContext) {
		String www = "http://student.service.example:8180/ucenter/sign/add";
		String param = getTokenString();

		return requestServer(mContext, www, param);
	}

}
