/*
 * Stand-in for com.tencent.mm.sdk.modelbase.BaseResp (legacy WeChat SDK, libammsdk), written for this
 * project; it is not the vendor's code. Billing is an outside service: no money moves.
 */
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

/**
 * @Description 类描述：微信响应基类（替身）。errCode：0 成功，-1 错误，-2 用户取消。
 */
public abstract class BaseResp {

    public interface ErrCode {
        int ERR_USER_CANCEL = -2;
    }

    public int errCode;
    public String errStr;

    public abstract int getType();

    /** Reads the response from the extras the stand-in put into the entry activity's intent. */
    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt("_wxapi_baseresp_errcode", ErrCode.ERR_USER_CANCEL);
        errStr = bundle.getString("_wxapi_baseresp_errstr");
    }
}
