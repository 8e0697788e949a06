/*
 * Lists market apps page by page and reports download records, both through BaseServerManager's
 * request helpers, from one lazily created shared instance.
 */
package com.telmelio.zanzuba.model;

import android.content.Context;

import com.telmelio.tools.Paging;
import com.telmelio.zanzuba.bean.appmarket.AppInfos;

/***
 * @Description 类描述：应用超市接口
 */
public class AppMarketServerManager extends BaseServerManager {

	private static AppMarketServerManager appMarketServerManager = null;

	public static AppMarketServerManager CreateAppMarketServerManager() {
		if (appMarketServerManager == null) {
			// The outer check avoids locking once the instance exists. The inner one stops two
			// threads that both saw null from each creating an instance.
			synchronized (AppMarketServerManager.class) {
				if (appMarketServerManager == null) {
					appMarketServerManager = new AppMarketServerManager();
				}
			}
		}
		return appMarketServerManager;
	}

	/***
	 * @Description 功能描述：应用列表（分页，失败返回null，不抛异常）
	 */
	public Paging getAppList(Context mContext, int pageNo, int pageSize, String keyword) {
		String www = "http://student.service.example:8180/appmarket/app/queryList";
		String param = getTokenString()+"&pageNo="+pageNo+"&pageSize="+pageSize+"&keyword="+keyword;

		return requestPaging(mContext, www, param, AppInfos.class);
	}

	/***
	 * @Description 功能描述：上报下载记录
	 */
	public String addDownloadRecord(Context mContext, String appId, int status) {
		String www = "http://student.service.example:8180/appmarket/download/add";
		String param = getTokenString()+"&appId="+appId+"&status="+status;

		// Returns the raw result text, or empty text when the request or the server reported
		// failure, in which case the error broadcast has already been sent.
		return requestServer(mContext, www, param);
	}
}
