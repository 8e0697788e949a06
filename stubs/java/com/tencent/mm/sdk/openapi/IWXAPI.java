/*
 * Stand-in for com.tencent.mm.sdk.openapi.IWXAPI (legacy WeChat SDK, libammsdk), written for this
 * project; it is not the vendor's code. Billing is an outside service: no money moves.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * @Description 类描述：微信接口（替身），由 WXAPIFactory.createWXAPI 创建。
 */
public interface IWXAPI {

    boolean registerApp(String appId);

    /** Starts &lt;package&gt;.wxapi.WXPayEntryActivity with the request (and the stand-in's answer). */
    boolean sendReq(BaseReq req);

    /** Turns an intent made by sendReq into a PayResp for handler.onResp; false for other intents. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
