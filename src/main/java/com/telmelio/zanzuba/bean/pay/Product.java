/*
 * Maps each payable product to the numeric id stored in PaymentBO.productId: tuanfei is 1 and
 * chongzhi is 2.
 */
package com.telmelio.zanzuba.bean.pay;

/***
 * @Description 类描述：支付商品，getPid()为商品编号（团费、充值）
 */
public enum Product {
	tuanfei(1), chongzhi(2);

	private final int pid;

	Product(int pid) {
		this.pid = pid;
	}

	public int getPid() {
		return pid;
	}
}
