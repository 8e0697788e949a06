/*
 * Reacts to completed DownloadManager downloads and starts APK installation only for downloads the
 * app itself recorded. A download counts as recorded if its ID is held in
 * BaseCache.UPDATE_DOWNLOAD_ID or has a row in the app_download table read through
 * AppDownLoadRecordImpl. Any other completed download is ignored.
 */
package com.telmelio.zanzuba.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telmelio.zanzuba.cache.BaseCache;
import com.telmelio.zanzuba.sqlite.AppDownLoadRecordImpl;
import com.telmelio.zanzuba.utils.ApkUtil;

/***
 * @Description 类描述：app升级下载完成后执行安装广播接收器
 */
public class AppDownLoadCompleteReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
			openFile(intent, context);
		}

	}

	private void openFile(Intent intent, Context context) {
		// If the extra is missing the ID is -1, which installs nothing unless "-1" is found in the
		// cache or the table.
		long myDownLoadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
		//下载ID在升级缓存中或在下载记录表中时执行安装
		if (BaseCache.UPDATE_DOWNLOAD_ID.contains(String.valueOf(myDownLoadId))) {
			ApkUtil.installApk(context, myDownLoadId);
		} else {
			AppDownLoadRecordImpl aImpl = new AppDownLoadRecordImpl(context);
			// A fresh helper is built for each broadcast because selectCount closes the database
			// after its query.
			int count = aImpl.selectCount(myDownLoadId+"");
			if (count > 0) {
				ApkUtil.installApk(context, myDownLoadId);
			}
		}
	}

}
