/*
 * Hands a finished DownloadManager download to the system package installer, and lists the
 * installed packages that lack the system flag as SystemApp entries with label, package name,
 * version code and version name. The two static methods share no state and can be called in any
 * order.
 */
package com.telmelio.zanzuba.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.telmelio.zanzuba.bean.appmarket.SystemApp;

import java.util.ArrayList;
import java.util.List;

/**
 * Apk工具类
 *
 */
public class ApkUtil {
	/**
	 * 安装下载完成的App
	 * 
	 * @param context
	 * @param downLoadId 文件下载唯一标志ID
	 */
	public static void installApk(Context context, long downLoadId) {
		// Any exception thrown in this block is caught and only printed, so the caller gets no
		// signal that installation did not start.
		try {
			DownloadManager downloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			Uri downloadFileUri = downloadManager.getUriForDownloadedFile(downLoadId);
			intent.setDataAndType(downloadFileUri, "application/vnd.android.package-archive");
			// NEW_TASK is needed because the context passed in may not be an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// 下载文件为content uri，需授予安装器读取权限
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取系统已安装的应用程序
	 * 
	 * @param context
	 * @return ArrayList<SystemApp>
	 */
	public static ArrayList<SystemApp> getSystemApps(Context context) {
		ArrayList<SystemApp> appList = new ArrayList<SystemApp>();
		List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
		for (int i = 0; i < packages.size(); i++) {
			PackageInfo packageInfo = packages.get(i);
			// Only packages without FLAG_SYSTEM are added, so the list holds user-installed apps.
			if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) { // 非系统程序
				SystemApp systemApp = new SystemApp(packageInfo.applicationInfo.loadLabel(context.getPackageManager())
						.toString(), packageInfo.packageName, packageInfo.versionCode, packageInfo.versionName);
				appList.add(systemApp);
			}
		}
		return appList;
	}
}
