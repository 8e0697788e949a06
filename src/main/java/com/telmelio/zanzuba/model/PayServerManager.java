/*
 * Holds the two payment calls: one requests a payment signature for a group top-up description and
 * the other queries the payment result of an order. It uses the same lazily created shared
 * instance as the login manager, and both methods prefix the token string and return the raw reply
 * of requestServer.
 */
package com.telmelio.zanzuba.model;

import android.content.Context;

public class PayServerManager extends BaseServerManager {

	private static PayServerManager payServerManager = null;

	/**
	 * Double-checked creation: the second null check, made under the class lock, keeps racing
	 * threads from building two instances.
	 */
	public static PayServerManager CreatePayServerManager() {
		if (payServerManager == null) {
			synchronized (PayServerManager.class) {
				if (payServerManager == null) {
					payServerManager = new PayServerManager();
				}
			}
		}
		return payServerManager;
	}

	/***
	 * @Description 功能描述：添加圈子资金
	 */
	public String addGroupMoney(Context mContext, String payDesc) {
		String www = "http://auth.service.example:8280/pay/topay/getPaySign";
		String param = getTokenString()+"&payDesc="+payDesc;

		return requestServer(mContext, www, param);
	}

	/***
	 * @Description 功能描述：获取支付结果
	 */
	public String getPayResult(Context mContext, String orderId) {
		String www = "http://auth.service.example:8280/pay/queryPayResult";
		String param = getTokenString()+"&orderId="+orderId;

		return requestServer(mContext, www, param);
	}
}
