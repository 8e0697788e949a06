/*
 * Stand-in for the RongCloud IM SDK, written for this project; not the vendor's code.
 */
package io.rong.imkit;

import android.content.Context;
import android.content.ContextWrapper;

import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

/**
 * IMKit 的上下文（包着应用的 Context）。RongIM.init 之后才不为 null。
 */
public class RongContext extends ContextWrapper {

    private static RongContext sInstance;

    private RongContext(Context base) {
        super(base);
    }

    /** 绑定到应用的 Context；用另一个应用对象（如测试中重建的应用）再次调用时重新绑定。 */
    static synchronized void init(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (sInstance == null || sInstance.getBaseContext() != app) {
            sInstance = new RongContext(app);
        }
    }

    public static RongContext getInstance() {
        return sInstance;
    }

    /**
     * 取用户信息：先查缓存，没有时同步调用 RongIM.setUserInfoProvider 设置的提供者
     * （提供者可能访问网络，所以不要在主线程调用）。没有提供者或提供者返回 null 时返回 null。
     */
    public UserInfo getUserInfoFromCache(String userId) {
        return RongIM.getUserInfo(userId);
    }

    /**
     * 取群组信息：先查缓存（含 refreshGroupInfoCache 设置的），没有时同步调用群组信息提供者。
     */
    public Group getGroupInfoFromCache(String groupId) {
        return RongIM.getGroupInfo(groupId);
    }
}
