/*
 * Stand-in for the RongCloud IM SDK, written for this project; not the vendor's code.
 */
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * IMKit 入口。这个替身不连真正的 IM 服务器：它保存应用设置的提供者和监听器，
 * 用 rong://&lt;包名&gt;/... 的 Uri（ACTION_VIEW）打开应用自己的会话界面和会话列表界面。
 */
public class RongIM {

    private static final RongIM sInstance = new RongIM();

    private static UserInfoProvider sUserInfoProvider;
    private static boolean sUserInfoCacheable;
    private static GroupInfoProvider sGroupInfoProvider;
    private static boolean sGroupInfoCacheable;
    private static final Map<String, UserInfo> sUserInfoCache = new HashMap<String, UserInfo>();
    private static final Map<String, Group> sGroupInfoCache = new HashMap<String, Group>();

    private static ConversationBehaviorListener sConversationBehaviorListener;
    private static RongIMClient.ConnectionStatusListener sConnectionStatusListener;
    private static RongIMClient.OnReceiveMessageListener sOnReceiveMessageListener;
    private static InputProvider.MainInputProvider sPrimaryInputProvider;
    private static final Map<Conversation.ConversationType, InputProvider.ExtendProvider[]> sExtendProviders =
            new HashMap<Conversation.ConversationType, InputProvider.ExtendProvider[]>();

    private OnReceiveUnreadCountChangedListener mUnreadCountListener;
    private Conversation.ConversationType[] mUnreadCountTypes;

    private RongIM() {
    }

    /**
     * 初始化（在 Application.onCreate 中调用），之后 RongContext.getInstance() 不为 null。
     */
    public static void init(Context context) {
        RongContext.init(context);
    }

    /**
     * 单例，从不为 null。
     */
    public static RongIM getInstance() {
        return sInstance;
    }

    /**
     * 连接 IM 服务器。本替身不联网：token 为空时回调 onTokenIncorrect；否则通知连接状态监听器
     * CONNECTING、CONNECTED，并以 token 本身作为用户 id 回调 onSuccess（真实的 token 不可解析）。
     * 回调在调用线程上同步进行。
     */
    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        if (TextUtils.isEmpty(token)) {
            if (callback != null) {
                callback.onTokenIncorrect();
            }
            return;
        }
        notifyStatus(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTING);
        notifyStatus(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED);
        if (callback != null) {
            callback.onSuccess(token);
        }
    }

    private static void notifyStatus(RongIMClient.ConnectionStatusListener.ConnectionStatus status) {
        RongIMClient.ConnectionStatusListener listener = sConnectionStatusListener;
        if (listener != null) {
            listener.onChanged(status);
        }
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        synchronized (sUserInfoCache) {
            sUserInfoProvider = provider;
            sUserInfoCacheable = isCacheUserInfo;
            sUserInfoCache.clear();
        }
    }

    public static void setGroupInfoProvider(GroupInfoProvider provider, boolean isCacheGroupInfo) {
        synchronized (sGroupInfoCache) {
            sGroupInfoProvider = provider;
            sGroupInfoCacheable = isCacheGroupInfo;
            sGroupInfoCache.clear();
        }
    }

    public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
        sConversationBehaviorListener = listener;
    }

    public static void setConnectionStatusListener(RongIMClient.ConnectionStatusListener listener) {
        sConnectionStatusListener = listener;
    }

    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        sOnReceiveMessageListener = listener;
    }

    /** 设置会话界面的主输入区（如文本输入）。 */
    public static void setPrimaryInputProvider(InputProvider.MainInputProvider provider) {
        sPrimaryInputProvider = provider;
    }

    /** 设置某类会话的扩展输入（如图片、相机）。 */
    public static void resetInputExtensionProvider(Conversation.ConversationType type, InputProvider.ExtendProvider[] providers) {
        synchronized (sExtendProviders) {
            sExtendProviders.put(type, providers);
        }
    }

    /**
     * 设置未读消息数监听，并立即回调当前未读数。本替身不保存消息，所以是 0。
     */
    public void setOnReceiveUnreadCountChangedListener(OnReceiveUnreadCountChangedListener listener,
                                                       Conversation.ConversationType... types) {
        mUnreadCountListener = listener;
        mUnreadCountTypes = types;
        if (listener != null) {
            listener.onMessageIncreased(0);
        }
    }

    /** 更新缓存中的群组信息。 */
    public void refreshGroupInfoCache(Group group) {
        if (group != null && group.getId() != null) {
            synchronized (sGroupInfoCache) {
                sGroupInfoCache.put(group.getId(), group);
            }
        }
    }

    /** 打开单聊界面：rong://&lt;包名&gt;/conversation/private?targetId=..&amp;title=.. */
    public void startPrivateChat(Context context, String targetUserId, String title) {
        startConversation(context, Conversation.ConversationType.PRIVATE, targetUserId, title);
    }

    /**
     * 和一组用户创建讨论组并打开它的会话界面。本替身没有服务器，讨论组 id 在本地生成。
     */
    public void createDiscussionChat(Context context, List<String> targetUserIds, String title) {
        String discussionId = UUID.randomUUID().toString().replace("-", "");
        startConversation(context, Conversation.ConversationType.DISCUSSION, discussionId, title);
    }

    /** 打开会话列表界面：rong://&lt;包名&gt;/conversationlist */
    public void startConversationList(Context context) {
        startView(context, Uri.parse("rong://" + context.getPackageName()).buildUpon()
                .appendPath("conversationlist").build());
    }

    private static void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
        Uri uri = Uri.parse("rong://" + context.getPackageName()).buildUpon()
                .appendPath("conversation").appendPath(type.getName())
                .appendQueryParameter("targetId", targetId)
                .appendQueryParameter("title", title == null ? "" : title).build();
        startView(context, uri);
    }

    private static void startView(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    static UserInfo getUserInfo(String userId) {
        UserInfoProvider provider;
        synchronized (sUserInfoCache) {
            UserInfo cached = sUserInfoCache.get(userId);
            if (cached != null) {
                return cached;
            }
            provider = sUserInfoProvider;
        }
        UserInfo info = provider == null ? null : provider.getUserInfo(userId);
        if (info != null && sUserInfoCacheable) {
            synchronized (sUserInfoCache) {
                sUserInfoCache.put(userId, info);
            }
        }
        return info;
    }

    static Group getGroupInfo(String groupId) {
        GroupInfoProvider provider;
        synchronized (sGroupInfoCache) {
            Group cached = sGroupInfoCache.get(groupId);
            if (cached != null) {
                return cached;
            }
            provider = sGroupInfoProvider;
        }
        Group group = provider == null ? null : provider.getGroupInfo(groupId);
        if (group != null && sGroupInfoCacheable) {
            synchronized (sGroupInfoCache) {
                sGroupInfoCache.put(groupId, group);
            }
        }
        return group;
    }

    /** 用户信息提供者，SDK 在工作线程上调用。 */
    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    /** 群组信息提供者，SDK 在工作线程上调用。 */
    public interface GroupInfoProvider {
        Group getGroupInfo(String groupId);
    }

    /** 未读消息数变化的监听。 */
    public interface OnReceiveUnreadCountChangedListener {
        void onMessageIncreased(int count);
    }

    /** 会话列表界面的操作监听。返回 true 表示应用已处理。 */
    public interface ConversationListBehaviorListener {
        boolean onConversationPortraitClick(Context context, Conversation.ConversationType conversationType, String targetId);

        boolean onConversationPortraitLongClick(Context context, Conversation.ConversationType conversationType, String targetId);

        boolean onConversationLongClick(Context context, View view, UIConversation uiConversation);

        boolean onConversationClick(Context context, View view, UIConversation uiConversation);
    }

    /** 会话界面的操作监听。返回 true 表示应用已处理。 */
    public interface ConversationBehaviorListener {
        boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo user);

        boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo user);

        boolean onMessageClick(Context context, View view, Message message);

        boolean onMessageLinkClick(Context context, String link);

        boolean onMessageLongClick(Context context, View view, Message message);
    }
}
