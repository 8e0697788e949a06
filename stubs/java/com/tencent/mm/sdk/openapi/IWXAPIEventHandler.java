/*
 * Stand-in for com.tencent.mm.sdk.openapi.IWXAPIEventHandler (legacy WeChat SDK, libammsdk), written for this
 * project; it is not the vendor's code. Billing is an outside service: no money moves.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * @Description 类描述：微信回调接口（替身），由 IWXAPI.handleIntent 调用。
 */
public interface IWXAPIEventHandler {

    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
