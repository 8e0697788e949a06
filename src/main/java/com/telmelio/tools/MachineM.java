package com.telmelio.tools;

import android.content.Context;
import android.os.Build;

/***
 * @Description 类描述：设备信息
 */
public class MachineM {

    /***
     * @Description 功能描述：屏幕宽度（px）
     */
    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /***
     * @Description 功能描述：设备描述：厂商 型号 Android 版本，如 "Xiaomi MI-4 Android 6.0"
     */
    public static String getDeviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }
}
