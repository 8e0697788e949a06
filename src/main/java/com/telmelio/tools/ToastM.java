package com.telmelio.tools;

import android.content.Context;
import android.widget.Toast;

/**
 * Static toast helpers. Every overload follows the same rules.
 */
public class ToastM {
	/**
	 * Global switch. While false, every show method does nothing.
	 */
	public static boolean isShow = true;
	
	
	/**
	 * 短时间显示Toast<br>
	 * 
	 * @param context
	 * @param message
	 */
	public static void showShort(Context context, CharSequence message) {
		// Exceptions from Toast are swallowed, e.g. a call from a thread without a Looper. A
		// failed toast never reaches the caller.
		try {
			if (isShow){
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 短时间显示Toast<br>
	 * 
	 * @param context
	 * @param message
	 */
	public static void showShort(Context context, int message) {
		// An int message is a string resource id. An unknown id throws and is swallowed here.
		try {
			if (isShow){
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 长时间显示Toast<br>
	 * 
	 * @param context
	 * @param message
	 */
	public static void showLong(Context context, CharSequence message) {
		try {
			if (isShow){
				Toast.makeText(context, message, Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 长时间显示Toast<br>
	 * 
	 * @param context
	 * @param message
	 */
	public static void showLong(Context context, int message) {
		try {
			if (isShow) {
				Toast.makeText(context, message, Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 自定义显示Toast时间<br>
	 * 
	 * @param context
	 * @param message
	 * @param duration
	 */
	public static void show(Context context, CharSequence message, int duration) {
		try {
			if (isShow) {
				Toast.makeText(context, message, duration).show();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 自定义显示Toast时间<br>
	 * 
	 * @param context
	 * @param message
	 * @param duration
	 */
	public static void show(Context context, int message, int duration) {
		try {
			if (isShow){
				Toast.makeText(context, message, duration).show();
			}
		} catch (Exception e) {
		}
	}

}
