/*
 * Fetches one app's details through the shared request helper and maps the returned result text
 * onto AppInfoDetail, using one lazily created shared instance.
 */
package com.telmelio.zanzuba.model;

import android.content.Context;

import com.telmelio.tools.JsonM;
import com.telmelio.zanzuba.bean.appmarket.AppInfoDetail;

/***
 * @Description 类描述：应用详情接口
 */
public class AppDetailsServerManager extends BaseServerManager {

	private static AppDetailsServerManager appDetailsServerManager = null;

	public static AppDetailsServerManager CreateAppDetailsServerManager() {
		if (appDetailsServerManager == null) {
			synchronized (AppDetailsServerManager.class) {
				if (appDetailsServerManager == null) {
					appDetailsServerManager = new AppDetailsServerManager();
				}
			}
		}
		return appDetailsServerManager;
	}

	/***
	 * @Description 功能描述：应用详情（失败返回null，不抛异常）
	 */
	public AppInfoDetail getAppDetails(Context mContext, String appId) {
		String www = "http://student.service.example:8180/appmarket/app/detail";
		String param = getTokenString()+"&appId="+appId;

		String result = requestServer(mContext, www, param);
		try {
			// A failed request yields empty text. The caller gets whatever JsonM.parseObject makes
			// of it, and any exception it throws becomes null.
			return JsonM.parseObject(result, AppInfoDetail.class);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
