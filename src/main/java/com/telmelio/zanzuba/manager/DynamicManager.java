/*
 * Creates the object-storage client used by dynamic-related code. getOss builds a new client on
 * every call, with a fixed key-pair credential provider and the endpoint from Constant.
 */
package com.telmelio.zanzuba.manager;

import android.content.Context;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.telmelio.zanzuba.cache.Constant;

/***
 * @Description 类描述：动态相关的公共方法
 */
public class DynamicManager {

	/***
	 * @Description 功能描述：OSS客户端（bucket "zanzhuba"，自定义域名 Constant.OSS_ENDPOINT，对象地址为 endpoint/objectKey）
	 */
	public static OSS getOss(Context mContext) {
		// A plain-text key-pair provider: the key pair is passed directly, with no token fetched
		// from a server.
		OSSCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider("zanzuba", "zanzuba");
		ClientConfiguration conf = new ClientConfiguration();
		// HTTPDNS is turned off, so the endpoint host is resolved through normal system DNS.
		conf.setHttpDnsEnable(false);
		// The application context is passed, so the client holds no reference to the calling
		// activity.
		return new OSSClient(mContext.getApplicationContext(), Constant.OSS_ENDPOINT, credentialProvider, conf);
	}
}
