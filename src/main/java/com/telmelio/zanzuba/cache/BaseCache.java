package com.telmelio.zanzuba.cache;

import com.telmelio.zanzuba.BuildConfig;
import com.telmelio.zanzuba.bean.user.UserInfo;

/***
 * @Description 类描述：全局缓存（登录信息、版本信息、定位信息）
 * Every default is usable in a cold process, e.g. when a receiver opens the database before
 * StartActivity has run.
 */
public class BaseCache {

	/** 登录令牌，LoginManager.dealLoginData 写入 */
	public static String TOKEN = "";

	/** 当前用户ID，LoginManager.dealLoginData 写入 */
	public static String USER_ID = "";

	/** 当前用户信息 */
	public static UserInfo userInfo = null;

	/** 版本号（数据库版本也用它） */
	public static int VersionCode = BuildConfig.VERSION_CODE;

	/** 版本名称 */
	public static String VersionName = BuildConfig.VERSION_NAME;

	/** 所在省份、城市 */
	public static String provinceName = "";
	public static String cityName = "";

	/** 应用更新的下载ID（可能有多个，直接拼接） */
	public static String UPDATE_DOWNLOAD_ID = "";
}
