package com.telmelio.zanzuba.activity.club.im;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.telmelio.tools.ProgramM;
import com.telmelio.zanzuba.R;
import com.telmelio.zanzuba.activity.club.common.PhotoActivity;
import com.telmelio.zanzuba.bean.im.Friend;
import com.telmelio.zanzuba.cache.BaseCache;
import com.telmelio.zanzuba.manager.ImManager;
import com.telmelio.zanzuba.model.ImServerManager;
import com.telmelio.zanzuba.sqlite.FriendImpl;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.provider.CameraInputProvider;
import io.rong.imkit.widget.provider.ImageInputProvider;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imkit.widget.provider.TextInputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ContactNotificationMessage;
import io.rong.message.DiscussionNotificationMessage;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.HashMap;

/**
 * 融云SDK事件监听处理。
 */
public final class RongCloudEvent implements
        RongIM.UserInfoProvider,
        RongIM.GroupInfoProvider,
        RongIM.OnReceiveUnreadCountChangedListener,
        RongIMClient.OnReceiveMessageListener,
        RongIM.ConversationListBehaviorListener,
        RongIM.ConversationBehaviorListener,
        RongIMClient.ConnectionStatusListener {


    private static RongCloudEvent mRongCloudInstance;

    private static final String TAG = RongCloudEvent.class.getSimpleName();

    private Context mContext;

    /**
     * 初始化 RongCloud.
     *
     * @param context 上下文。
     */
    public static void init(Context context) {

        if (mRongCloudInstance == null) {

            synchronized (RongCloudEvent.class) {

                if (mRongCloudInstance == null) {
                    mRongCloudInstance = new RongCloudEvent(context);
                }
            }
        }
    }

    /**
     * 构造方法。
     *
     * @param context 上下文
     */
    private RongCloudEvent(Context context) {
        //声明上下文
        this.mContext = context;

        //初始化事件监听
        initDefaultListener();

        setOtherListener();
    }

    /**
     * 获取RongCloud 实例。
     *
     * @return RongCloud。
     */
    public static RongCloudEvent getInstance() {

        return mRongCloudInstance;
    }


    /**
     * RongIM.OnReceiveMessageListener, RongIM.UserInfoProvider 初始化
     */
    private void initDefaultListener() {

        //设置用户信息提供者。
        RongIM.setUserInfoProvider(this, true);

        //设置群组信息提供者。
        RongIM.setGroupInfoProvider(this, true);

        //设置会话界面操作的监听器。
        RongIM.setConversationBehaviorListener(this);

        //设置连接状态监听器
        RongIM.setConnectionStatusListener(this);

        //设置消息接收监听器
        RongIM.setOnReceiveMessageListener(this);
    }


    public void setOtherListener() {

        TextInputProvider textInputProvider = new TextInputProvider(RongContext.getInstance());
        RongIM.setPrimaryInputProvider(textInputProvider);

        //扩展功能自定义
        InputProvider.ExtendProvider[] provider = new InputProvider.ExtendProvider[]{
                new ImageInputProvider(RongContext.getInstance()),//图片
                new CameraInputProvider(RongContext.getInstance()),//相机
        };
        RongIM.resetInputExtensionProvider(Conversation.ConversationType.PRIVATE, provider);

        RongIM.resetInputExtensionProvider(Conversation.ConversationType.DISCUSSION, provider);

        RongIM.resetInputExtensionProvider(Conversation.ConversationType.GROUP, provider);

    }



    /**
     * 获取融云用户信息的方法。
     *
     * @param userId 用户Id。
     */
    @Override
    public UserInfo getUserInfo(String userId) {

        UserInfo userInfo = null;
        if (userId.equals("10000")) {
            userInfo = new UserInfo("10000", "新好友消息", Uri.EMPTY);
        } else if (userId.equals("10001")) {
            userInfo = new UserInfo("10001", "社团验证消息", Uri.EMPTY);
        } else {
            FriendImpl friendImpl = new FriendImpl(mContext);
            Friend friend = friendImpl.getFriendInfo(BaseCache.USER_ID, userId);
            if (TextUtils.isEmpty(friend.getFriendId())) {
                //陌生人
                String userInfoDetail = ImServerManager.CreateImServerManager().getUserInfoDetail(mContext, userId);
                HashMap<String, String> hashMap = ImManager.getUserInfoDetail(userInfoDetail);
                String friendName = hashMap.get("name");
                if (!TextUtils.isEmpty(hashMap.get("displayName"))) {
                    friendName = hashMap.get("displayName");
                }
                Uri uri = Uri.parse("http://photos.example/userHeadPhoto/" + hashMap.get("headFid"));
                userInfo = new UserInfo(userId, friendName, uri);
            } else {
                //好友
                Uri uri = Uri.parse("http://photos.example/userHeadPhoto/" + friend.getPortrait());
                userInfo = new UserInfo(userId, friend.getNickname(), uri);
            }
        }

        return userInfo;
    }


    /**
     * 获取群组信息的方法。
     *
     * @param groupId 群组Id
     */
    @Override
    public Group getGroupInfo(String groupId) {
        Group group = null;
        FriendImpl friendImpl = new FriendImpl(mContext);
        Friend friend = friendImpl.getFriendInfo(BaseCache.USER_ID, groupId);
        if (TextUtils.isEmpty(friend.getFriendId())) {
            group = new Group(groupId, "我的社团", Uri.EMPTY);
        } else {
            Uri uri = Uri.parse("http://photos.example/groupHeadPhoto/" + friend.getPortrait());
            Log.e(TAG, uri.toString());
            group = new Group(groupId, friend.getNickname(), uri);
        }

        return group;
    }


    /**
     * 设置未读消息数量的监听。
     *
     * @param i 数量。
     */
    @Override
    public void onMessageIncreased(int i) {
    }

    /**
     * 消息接收器。
     * 开发者可以根据不同的消息类型来确定意图
     * 提交panding Intention到系统 notification中
     *
     * @param message 收到的消息实体。
     * @param left    剩余未拉取消息数目。
     * @return
     */
    @Override
    public boolean onReceived(Message message, int left) {

        MessageContent messageContent = message.getContent();
        if (messageContent instanceof TextMessage) {//文本消息
            TextMessage textMessage = (TextMessage) messageContent;
            Log.e(TAG, "onReceived-TextMessage:" + textMessage.getContent());
            notificationMessage(message);
        } else if (messageContent instanceof ImageMessage) {//图片消息
            ImageMessage imageMessage = (ImageMessage) messageContent;
            Log.e(TAG, "onReceived-ImageMessage:" + imageMessage.getRemoteUri());
            notificationMessage(message);

        } else if (messageContent instanceof VoiceMessage) {//语音消息
            VoiceMessage voiceMessage = (VoiceMessage) messageContent;
            Log.e(TAG, "onReceived-voiceMessage:" + voiceMessage.getUri().toString());
            notificationMessage(message);
        } else if (messageContent instanceof RichContentMessage) {//图文消息
            RichContentMessage richContentMessage = (RichContentMessage) messageContent;
            Log.e(TAG, "onReceived-RichContentMessage:" + richContentMessage.getContent());
        } else if (messageContent instanceof ContactNotificationMessage) {//联系人对象
            ContactNotificationMessage contactNotificationMessage = (ContactNotificationMessage) messageContent;
            notificationMessage(message);
            if (contactNotificationMessage.getOperation().startsWith("gagree")) {
                Intent refurbish = new Intent("action_refurbish_group");//刷新群聊
                mContext.sendBroadcast(refurbish);
            } else if (contactNotificationMessage.getOperation().startsWith("fagree")) {
                Intent refurbish = new Intent("action_refurbish");//刷新好友
                mContext.sendBroadcast(refurbish);
            }

        } else if (messageContent instanceof DiscussionNotificationMessage) {//讨论组
            DiscussionNotificationMessage discussionNotificationMessage = (DiscussionNotificationMessage) messageContent;
            Log.e(TAG, "onReceived-discussionNotificationMessage:" + "getExtra;" + discussionNotificationMessage.getOperator());
        } else if (messageContent instanceof InformationNotificationMessage) {//通知对象，不做处理

        } else {
            Log.e(TAG, "onReceived-其他消息，自己来判断处理");
        }
        return true;
    }

    private void notificationMessage(Message message) {
        String userId = message.getTargetId();
        if (ProgramM.isBackgoundRunning(mContext)) {//后台运行
            showNotification(message);
        } else {//前台运行
            //获取当前的类名
            String topActivityName = ProgramM.getActivityShortClassName(mContext);
            if (topActivityName.equals("MainActivity") || topActivityName.equals("RecentContactsActivity")) {
                //消息列表中不做处理
            } else if (topActivityName.equals("ChatDetailActivity")) {
                //聊天详情中发送广播
                Intent intent = new Intent("action.zanzhuba.receivemessage");
                intent.putExtra("param.zanzhuba.userid", userId);
                mContext.sendBroadcast(intent);
            } else {
                //非消息列表，非聊天详情
                showNotification(message);
            }
        }
    }

    /**
     * 创建通知栏
     *
     * @param message
     */
    private void showNotification(Message message) {
        String userId = message.getTargetId();
        NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
        int smallIcon = R.drawable.small_logo;
        Bitmap largeIcon = ((BitmapDrawable) mContext.getResources().getDrawable(R.drawable.logo)).getBitmap();
        Intent intent = new Intent();
        String ticker = "";
        String contentTitle = "";
        String contentText = "";
        MessageContent messageContent = message.getContent();
        FriendImpl friendImpl = new FriendImpl(mContext);
        Friend friend = friendImpl.getFriendInfo(BaseCache.USER_ID, userId);
        contentTitle = friend.getNickname();
        if (userId.equals("10000") && messageContent instanceof ContactNotificationMessage) {
            //新好友验证消息
            contentTitle = "赞友验证消息";
            ContactNotificationMessage contactNotificationMessage = (ContactNotificationMessage) messageContent;
            contentText = contactNotificationMessage.getMessage();
        } else if (userId.equals("10001") && messageContent instanceof ContactNotificationMessage) {
            //社团验证消息
            contentTitle = "社团验证消息";
            ContactNotificationMessage contactNotificationMessage = (ContactNotificationMessage) messageContent;
            contentText = contactNotificationMessage.getMessage();
        } else if (messageContent instanceof TextMessage) {//文本消息
            TextMessage textMessage = (TextMessage) messageContent;
            contentText = textMessage.getContent();
        } else if (messageContent instanceof ImageMessage) {//图片消息
            contentText = "发来一张图片";
        } else if (messageContent instanceof VoiceMessage) {//语音消息
            contentText = "发来一段语音";
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri.Builder builderUri = Uri.parse("rong://" + mContext.getPackageName()).buildUpon();
        builderUri.appendPath("conversation").appendPath(message.getConversationType().toString())
                .appendQueryParameter("targetId", userId).appendQueryParameter("title", contentTitle);
        Uri dataUri = builderUri.build();
        intent.setData(dataUri);
        builder.setLargeIcon(largeIcon).setSmallIcon(smallIcon).setContentTitle(contentTitle).setContentText(contentText)
                .setTicker(ticker + contentTitle + contentText)
                .setContentIntent(PendingIntent.getActivity(mContext, 0, intent, 0));
        Notification n = builder.getNotification();
        n.flags = Notification.FLAG_AUTO_CANCEL;
        nm.notify(message.getMessageId(), n);
    }



    /*****************************************************
     *
     * 会话界面操作的监听器
     *
     *****************************************************/

    /**
     * 用户头像点击事件
     *
     * @param context          上下文
     * @param conversationType 会话类型
     * @param user             被点击的用户的信息
     * @return
     */
    @Override
    public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo user) {

        return false;
    }

    /**
     * 用户头像长按事件
     *
     * @param context          上下文
     * @param conversationType 会话类型
     * @param user             被点击的用户的信息
     * @return
     */
    @Override
    public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo user) {

        return false;
    }

    /**
     * 消息点击事件，图片消息打开大图
     *
     * @param context          上下文
     * @param view             触发点击的 View
     * @param message          被点击的消息的实体信息
     * @return true 拦截事件后续处理 ，false 执行后续处理。
     */
    @Override
    public boolean onMessageClick(Context context, View view, Message message) {
        MessageContent messageContent = message.getContent();
        if (messageContent instanceof ImageMessage) {
            Intent intent = new Intent(context, PhotoActivity.class);
            intent.putExtra("message", message);
            context.startActivity(intent);
            return true;
        }
        return false;
    }

    /**
     * 消息中的链接点击事件
     *
     * @param context 上下文
     * @param link    被点击的链接
     * @return
     */
    @Override
    public boolean onMessageLinkClick(Context context, String link) {
        return false;
    }

    /**
     * 消息长按事件
     *
     * @param context               上下文
     * @param view                  触发点击的 View
     * @param message               被长按的消息实体信息
     * @return true 拦截事件后续处理 ，false 执行后续处理。
     */
    @Override
    public boolean onMessageLongClick(Context context, View view, Message message) {
        return false;
    }


    /*****************************************************
     *
     * 会话列表界面操作的监听器
     *
     *****************************************************/

    /**
     * 会话列表头像点击事件
     *
     * @param context          上下文
     * @param conversationType 会话类型
     * @param targetId         被点击用户的 Id
     * @return true 拦截事件后续处理 ，false 执行后续处理。
     */
    @Override
    public boolean onConversationPortraitClick(Context context, Conversation.ConversationType conversationType, String targetId) {
        return false;
    }

    /**
     * 会话列表头像长按事件
     *
     * @param context          上下文
     * @param conversationType 会话类型
     * @param targetId         被点击用户的 Id
     * @return true 拦截事件后续处理 ，false 执行后续处理。
     */
    @Override
    public boolean onConversationPortraitLongClick(Context context, Conversation.ConversationType conversationType, String targetId) {
        return false;
    }

    /**
     * 会话列表 Item 长按事件
     *
     * @param context           上下文
     * @param view              触发点击的 View
     * @param uiConversation    被长按的会话条目
     * @return
     */
    @Override
    public boolean onConversationLongClick(Context context, View view, UIConversation uiConversation) {
        return false;
    }

    /**
     * 会话列表 Item 点击监听
     *
     * @param context           上下文
     * @param view              触发点击的 View
     * @param uiConversation    被点击的会话条目
     * @return true 拦截事件后续处理 ，false 执行后续处理。
     */
    @Override
    public boolean onConversationClick(Context context, View view, UIConversation uiConversation) {
        MessageContent messageContent = uiConversation.getMessageContent();
        Log.e(TAG, "--------onConversationClick-------");

        if (messageContent instanceof TextMessage) {//文本消息
            TextMessage textMessage = (TextMessage) messageContent;
            textMessage.getExtra();
        } else if (messageContent instanceof ContactNotificationMessage) {//联系人对象
            Log.e(TAG, "---onConversationClick--ContactNotificationMessage-");

            return true;
        }

        return false;
    }


    @Override
    public void onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus) {

        switch (connectionStatus) {

            case CONNECTED://连接成功。

                break;
            case DISCONNECTED://断开连接。


                break;
            case CONNECTING://连接中。

                break;
            case NETWORK_UNAVAILABLE://网络不可用。

                break;
            case KICKED_OFFLINE_BY_OTHER_CLIENT://用户账户在其他设备登录，本机会被踢掉线
                Intent intent = new Intent("KICKED_OFFLINE_BY_OTHER_CLIENT");
                intent.putExtra("content", "您的账号在其他设备登陆,请确认是否是本人操作?");
                mContext.sendBroadcast(intent);
                break;
        }

    }

}
