/*
 * Stand-in for com.tencent.mm.sdk.modelbase.BaseReq (legacy WeChat SDK, libammsdk), written for this
 * project; it is not the vendor's code. Billing is an outside service: no money moves.
 */
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

/**
 * @Description 类描述：微信请求基类（替身）。
 */
public abstract class BaseReq {

    public abstract int getType();

    /** Whether the request carries everything it needs; sendReq refuses it otherwise. */
    public abstract boolean checkArgs();

    /** Writes the request into the bundle that the stand-in hands to the entry activity. */
    public void toBundle(Bundle bundle) {
        bundle.putInt("_wxapi_command_type", getType());
    }
}
