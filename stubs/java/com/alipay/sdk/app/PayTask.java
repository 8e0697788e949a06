/*
 * Stand-in for com.alipay.sdk.app.PayTask (Alipay SDK), written for this project; it is not
 * the vendor's code. Billing is an outside service: no money moves, and pay() answers
 * "not paid" (resultStatus 6001, user cancelled) unless a test has set another status.
 */
package com.alipay.sdk.app;

import android.app.Activity;

/**
 * @Description 类描述：支付宝支付（替身）。pay 返回旧版结果串
 * resultStatus={NNNN};memo={…};result={…}，默认 6001（用户取消）。
 */
public class PayTask {

    private static final int NOT_PAID = 6001;
    private static volatile int nextStatus = NOT_PAID;
    private static volatile String lastOrderInfo;

    public PayTask(Activity activity) {
    }

    public String getVersion() {
        return "15.0.0";
    }

    /** Answers once with the status set by {@link #setNextPayResult(int)}, otherwise 6001. */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        lastOrderInfo = orderInfo;
        int status = nextStatus;
        nextStatus = NOT_PAID;
        String memo = status == 9000 ? "" : status == NOT_PAID ? "用户中途取消"
                : status == 6002 ? "网络连接出错" : "订单支付失败";
        String result = status == 9000 ? orderInfo + "&success=\"true\"" : "";
        return "resultStatus={" + status + "};memo={" + memo + "};result={" + result + "}";
    }

    /** For tests only: the status (e.g. 9000 = paid, 6002 = network error) of the next pay() call. */
    public static void setNextPayResult(int resultStatus) {
        nextStatus = resultStatus;
    }

    /** For tests only: the order string passed to the last pay() call, or null. */
    public static String getLastOrderInfo() {
        return lastOrderInfo;
    }
}
