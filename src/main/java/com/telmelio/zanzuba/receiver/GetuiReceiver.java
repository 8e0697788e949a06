/*
 * Turns push broadcasts into status-bar notifications. onReceive stores the context in mContext
 * and handles only action 10001, whose "payload" bytes become a string for eventDistribution. That
 * method parses the string as JSON and, for code 1003, hands it to notice, which reads the title
 * and content and calls showNotification. showNotification and getNoticeIntent read mContext, so
 * they depend on onReceive having set it first. The resulting notification opens
 * UserCenterCommonActivity at the notice-list page when tapped.
 */
package com.telmelio.zanzuba.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.telmelio.tools.JsonM;
import com.telmelio.zanzuba.R;
import com.telmelio.zanzuba.activity.usercenter.UserCenterCommonActivity;

import org.json.JSONObject;

/***
 * @Description 类描述：个推接收器
 */
public class GetuiReceiver extends BroadcastReceiver {

	/**
	 * Set at the start of every onReceive and read later by showNotification and getNoticeIntent.
	 */
	private Context mContext;

	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		Bundle bundle = intent.getExtras();
		// Only action 10001 is handled; any other value falls through to default and the broadcast
		// is dropped.
		switch (bundle.getInt("action")) {
            case 10001:
                // 获取透传数据
                byte[] payload = bundle.getByteArray("payload");

                if (payload != null) {
                    // The bytes are decoded with the platform default charset.
                    String data = new String(payload);
                    eventDistribution(context, data);
                }
                break;

            default:
                break;
        }
	}

	/***
	 * @Description 功能描述：事件分发
	 */
	private void eventDistribution(Context context, String data) {
		try {
			JSONObject jsonObject = new JSONObject(data);

			// A code that is not a decimal integer makes parseInt throw. The catch below swallows
			// it after printing the trace, so the message is dropped.
			int code = Integer.parseInt(JsonM.getJsonValue(jsonObject, "code"));
			switch (code) {
				case 1003:	//通知
					notice(jsonObject);
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/***
	 * @Description 功能描述：通知提醒
	 */
	private void notice(JSONObject jsonObject) {
		try {
			String title = JsonM.getJsonValue(jsonObject, "title");
			String content = JsonM.getJsonValue(jsonObject, "content");

			// 1003 serves as both the notification type and the notification ID, so a new notice
			// replaces one still shown under that ID.
			showNotification(1003, title, content);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/***
	 * @Description 功能描述：通知栏消息事件
	 */
	private void showNotification(int code, String title, String content) {
		NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);

		int smallIconId = R.drawable.small_logo;
		// The cast requires R.drawable.logo to be a bitmap drawable; any other drawable type
		// throws ClassCastException.
		Bitmap largeIcon = ((BitmapDrawable) mContext.getResources().getDrawable(R.drawable.logo)).getBitmap();
		Intent intent = null;

		// Only 1003 reaches this method, from notice; for any other code the intent would stay
		// null.
		switch (code) {
			case 1003:		//通知提醒
				intent = getNoticeIntent();
				break;
		}

		builder.setLargeIcon(largeIcon)
				.setSmallIcon(smallIconId)
				.setContentTitle(title)
				.setContentText(content)
				.setTicker(title + content)
				.setContentIntent(PendingIntent.getActivity(mContext, 0, intent, 0));

		Notification n = builder.getNotification();
		// Plain assignment replaces whatever flags the builder set, leaving only auto-cancel, so
		// tapping the notification dismisses it.
		n.flags = Notification.FLAG_AUTO_CANCEL;

		nm.notify(code, n);
	}

	/***
	 * @Description 功能描述：通知提醒点击intent
	 */
	private Intent getNoticeIntent() {
		String url = "http://student.service.example:8180/ucenter/notice_list.page";
		Intent intent = new Intent(mContext, UserCenterCommonActivity.class);
		// The notice-list URL travels under the extra key PARAM_LOAD_USER_CENTER_URL.
		intent.putExtra("PARAM_LOAD_USER_CENTER_URL", url);

		return intent;
	}
}
