/*
 * Receives notification callbacks from the io.rong push library. When a notification arrives, it
 * only logs the conversation type, push content, target ID and title at error level. Both
 * callbacks return true without building a notification or acting on a click.
 */
package com.telmelio.zanzuba.receiver;

import android.content.Context;
import android.util.Log;

import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

/***
 * @Description 类描述：通知通道接收器
 */
public class NotificationReceiver extends PushMessageReceiver {

    private static String TAG = NotificationReceiver.class.getSimpleName();

    @Override
    public boolean onNotificationMessageArrived(Context context, PushNotificationMessage pushNotificationMessage) {

        // getConversationType() is dereferenced directly, so the message must carry a conversation
        // type.
        String messageType = pushNotificationMessage.getConversationType().toString();
        String content = pushNotificationMessage.getPushContent();
        String userId = pushNotificationMessage.getTargetId();
        String titleName = pushNotificationMessage.getPushTitle();

        // Log.e is used for plain informational values, so these lines appear at error level in
        // logcat.
        Log.e(TAG, "messageType=" + messageType);
        Log.e(TAG, "content=" + content);
        Log.e(TAG, "userId=" + userId);
        Log.e(TAG, "titleName=" + titleName);

        return true;
    }

    @Override
    public boolean onNotificationMessageClicked(Context context, PushNotificationMessage pushNotificationMessage) {

        return true;
    }

}
