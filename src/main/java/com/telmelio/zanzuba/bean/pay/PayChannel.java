/*
 * Maps each supported payment channel to the code string stored in PaymentBO.payChannel.
 */
package com.telmelio.zanzuba.bean.pay;

/***
 * @Description 类描述：支付渠道，getVal()为上送服务器的渠道代码
 */
public enum PayChannel {
	wxpay("wxpay"), alipay("alipay");

	private final String val;

	PayChannel(String val) {
		this.val = val;
	}

	public String getVal() {
		return val;
	}
}
