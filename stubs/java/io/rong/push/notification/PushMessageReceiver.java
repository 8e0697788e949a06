/*
 * Stand-in for the RongCloud IM SDK, written for this project; not the vendor's code.
 */
package io.rong.push.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 推送通知的接收器。收到 io.rong.push.intent.MESSAGE_ARRIVED / MI_MESSAGE_ARRIVED 时调用
 * onNotificationMessageArrived，收到 MESSAGE_CLICKED / MI_MESSAGE_CLICKED 时调用
 * onNotificationMessageClicked；通知内容是 Parcelable extra "message"（PushNotificationMessage）。
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        PushNotificationMessage message = intent.getParcelableExtra("message");
        String action = intent.getAction();
        if (message == null || action == null) {
            return;
        }
        if (action.equals("io.rong.push.intent.MESSAGE_ARRIVED") || action.equals("io.rong.push.intent.MI_MESSAGE_ARRIVED")) {
            onNotificationMessageArrived(context, message);
        } else if (action.equals("io.rong.push.intent.MESSAGE_CLICKED") || action.equals("io.rong.push.intent.MI_MESSAGE_CLICKED")) {
            onNotificationMessageClicked(context, message);
        }
    }

    /** @return true 表示应用自己处理，不再显示默认通知 */
    public abstract boolean onNotificationMessageArrived(Context context, PushNotificationMessage message);

    /** @return true 表示应用自己处理点击 */
    public abstract boolean onNotificationMessageClicked(Context context, PushNotificationMessage message);
}
