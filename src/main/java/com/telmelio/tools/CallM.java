package com.telmelio.tools;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Phone helpers. Both methods build a "tel:" URI from phoneNum exactly as given.
 */
public class CallM {
	/**
	 * 拨打电话
	 * @param context 上下文对象
	 * @param phoneNum 手机号
	 * */
	public static void callToNumber(Context context,String phoneNum){
		// ACTION_CALL starts the call at once and needs the CALL_PHONE permission.
		Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + phoneNum));
		context.startActivity(intent);
	}
	
	/**
	 * 打开拨号对话框
	 * 
	 * @param context
	 * @param phoneNum
	 */
	public static void callToNumberInDialog(Context context, String phoneNum) {
		// ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
		// needed.
		Intent intent = new Intent(Intent.ACTION_DIAL,
				Uri.parse("tel:" + phoneNum));
		context.startActivity(intent);
	}
	
}
