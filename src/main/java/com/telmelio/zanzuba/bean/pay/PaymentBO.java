/*
 * Holds the fields of one payment request: amount, channel code, product id, receiver, remark and
 * version. All are set one by one through setters, with no cross-field checks.
 */
package com.telmelio.zanzuba.bean.pay;

/***
 * @Description 类描述：支付请求参数（转JSON、DES加密后作为payDesc上送）
 */
public class PaymentBO {

	/**
	 * A boxed Double, so an unset amount is null rather than 0.0. Unboxing it unchecked throws
	 * NullPointerException.
	 */
	private Double amount;
	/**
	 * Holds the code from PayChannel.getVal(), but any String is accepted.
	 */
	private String payChannel;
	/**
	 * Meant to hold Product.getPid(). The default 0 matches neither Product constant, which use 1
	 * and 2.
	 */
	private int productId;
	private String reciverId;
	private String remark;
	private String version;

	public Double getAmount() {
		return amount;
	}

	public void setAmount(Double amount) {
		this.amount = amount;
	}

	public String getPayChannel() {
		return payChannel;
	}

	public void setPayChannel(String payChannel) {
		this.payChannel = payChannel;
	}

	public int getProductId() {
		return productId;
	}

	public void setProductId(int productId) {
		this.productId = productId;
	}

	public String getReciverId() {
		return reciverId;
	}

	public void setReciverId(String reciverId) {
		this.reciverId = reciverId;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
