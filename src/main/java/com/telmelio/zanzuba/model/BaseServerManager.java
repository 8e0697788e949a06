/*
 * Posts a parameter string to a server address, reads the JSON reply, and hands subclasses either
 * the result text or a parsed page. Failures reach the UI through broadcasts limited to this
 * package. requestServer is the common path: HttpM.doPost, then checkResult, then the result field
 * as text. A reply with success false sends ACTION_SERVER_DATA_ERROR with its msg. An exception
 * from the network or from parsing sends ACTION_SERVER_CONNECT_ERROR. Both cases then return empty
 * text.
 */
package com.telmelio.zanzuba.model;

import android.content.Context;
import android.content.Intent;

import com.telmelio.tools.HttpM;
import com.telmelio.tools.JsonM;
import com.telmelio.tools.Paging;
import com.telmelio.zanzuba.Manifest;
import com.telmelio.zanzuba.cache.BaseCache;

import org.json.JSONObject;

/***
 * @Description 类描述：服务器接口基类
 * Reply envelope: {"success": true|false, "msg": "<reason>", "result": <payload>}.
 * Errors are broadcast (global, permission C2D_MESSAGE) so that the resumed Base* screen shows a toast.
 */
public class BaseServerManager {

	/***
	 * @Description 功能描述：令牌参数（不带前导&）
	 */
	protected String getTokenString() {
		// Subclasses append further parameters that each start with &, giving bodies such as
		// access_token=<token>&pageNo=1. The token is read at call time.
		return "access_token=" + BaseCache.TOKEN;
	}

	/***
	 * @Description 功能描述：检查返回结果，失败时广播原因
	 */
	protected boolean checkResult(Context mContext, JSONObject jo) {
		// A missing success field reads as false, so that reply is broadcast as a failure, with an
		// empty reason when msg is missing too.
		boolean success = jo.optBoolean("success");
		if (!success) {
			String msg = jo.optString("msg");
			Intent intent = new Intent("ACTION_SERVER_DATA_ERROR");
			intent.putExtra("DATA_ERROR_REASON", msg);
			sendBroadcast(mContext, intent);
		}
		return success;
	}

	/***
	 * @Description 功能描述：连接服务器失败的广播
	 */
	protected void sendFailedMessageToActivity(Context mContext) {
		sendBroadcast(mContext, new Intent("ACTION_SERVER_CONNECT_ERROR"));
	}

	/***
	 * @Description 功能描述：请求服务器，返回result（文本），任何失败都返回""
	 */
	protected String requestServer(Context mContext, String www, String param) {
		try {
			JSONObject jo = new JSONObject(HttpM.doPost(www, param));
			if (checkResult(mContext, jo)) {
				Object result = jo.opt("result");
				// An absent or JSON null result also gives empty text, so callers can tell it
				// apart from a failure only through the broadcast.
				return (result == null || result == JSONObject.NULL) ? "" : result.toString();
			}
		} catch (Exception e) {
			sendFailedMessageToActivity(mContext);
		}
		return "";
	}

	/***
	 * @Description 功能描述：请求分页数据，result = {"list":[..],"total","pageSize","hasNextPage","nextPage"}；失败返回null
	 */
	protected <T> Paging requestPaging(Context mContext, String www, String param, Class<T> clazz) {
		try {
			return JsonM.parsePaging(requestServer(mContext, www, param), clazz);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private void sendBroadcast(Context mContext, Intent intent) {
		// Without a context no broadcast is sent, but the request result is still returned as
		// usual.
		if (mContext == null) {
			return;
		}
		// Limiting the intent to this package and requiring the permission means only this app's
		// receivers that hold it get the error.
		intent.setPackage(mContext.getPackageName());
		mContext.sendBroadcast(intent, Manifest.permission.C2D_MESSAGE);
	}
}
