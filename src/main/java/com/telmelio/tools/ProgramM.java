package com.telmelio.tools;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

/***
 * @Description 类描述：应用程序信息
 */
public class ProgramM {

    /***
     * @Description 功能描述：应用版本号（versionCode），取不到时返回最小有效值 1
     */
    public static int getAppVersion(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 1 : info.versionCode;
    }

    /***
     * @Description 功能描述：应用版本名（versionName），取不到时返回 ""
     */
    public static String getAppVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /***
     * @Description 功能描述：本应用是否在后台运行（本进程不是前台进程）
     */
    public static boolean isBackgoundRunning(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo p : processes) {
                if (context.getPackageName().equals(p.processName)) {
                    return p.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }

    /***
     * @Description 功能描述：栈顶 Activity 的简单类名（如 "MainActivity"），取不到时返回 ""
     */
    @SuppressWarnings("deprecation")
    public static String getActivityShortClassName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
            return "";
        }
        ComponentName top = tasks.get(0).topActivity;
        String name = top.getClassName();
        return name.substring(name.lastIndexOf('.') + 1);
    }
}
