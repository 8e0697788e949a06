/*
 * Stand-in for com.igexin.sdk.PushManager (Getui push SDK 2.x), written for this project;
 * it is not the vendor's code. Push is a device/server service, so initialize does nothing.
 */
package com.igexin.sdk;

import android.content.Context;

/**
 * @Description 类描述：个推推送管理（替身）：initialize 不连接任何服务。
 */
public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
    }
}
