/*
 * Queues APK downloads with the system DownloadManager into the public Downloads directory and
 * reports progress through a listener. Each downLoad call enqueues a request and registers a
 * ContentObserver for that download ID. On every change the observer queries that row, hands a
 * percentage to the listener, and unregisters itself once the download succeeds, fails or its row
 * is gone. closeDownLoad removes a download, which sends its observer down the missing-row path. A
 * shared instance is available through getInstance.
 */
package com.telmelio.zanzuba.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.webkit.MimeTypeMap;

/**
 * 下载应用的工具类
 * 
 *
 */
public class DownLoadUtil {

	private static DownLoadUtil downLoadUtil;

	// 下载监听器
	private OnProgressChange onProgressChangeListener;

	/**
	 * Holds only the observer from the most recent downLoad call; earlier observers stay
	 * registered until their own download ends.
	 */
	private DownloadChangeObserver downloadObserver;

	private Context mContext;

	public void setOnProgressChangeListener(OnProgressChange onProgressChangeListener) {
		this.onProgressChangeListener = onProgressChangeListener;
	}

	// 下载管理类
	private DownloadManager downloadManager;

	public DownLoadUtil(Context context) {
		this.mContext = context.getApplicationContext();
		downloadManager = (DownloadManager) context.getApplicationContext()
				.getSystemService(Context.DOWNLOAD_SERVICE);
	}

	/**
	 * Lazily creates one shared instance; only the context given on the first call is used, and
	 * later contexts are ignored.
	 */
	public static DownLoadUtil getInstance(Context context) {
		if (downLoadUtil == null) {
			downLoadUtil = new DownLoadUtil(context);
		}
		return downLoadUtil;
	}

	public long downLoad(String apkName, String url) {
		Uri resource = Uri.parse(url);
		DownloadManager.Request request = new DownloadManager.Request(resource);
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
		request.setAllowedOverRoaming(false);
		MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
		// The MIME type is looked up from the URL's file extension; an extension with no mapping
		// yields null.
		String mimeString = mimeTypeMap.getMimeTypeFromExtension(
				MimeTypeMap.getFileExtensionFromUrl(url));
		request.setMimeType(mimeString);
		// 在通知栏显示下载中状态
		request.setShowRunningNotification(true);
		// 设置可以显示在下载界面
		request.setVisibleInDownloadsUi(true);
		// 制定apk存放路径（公共下载目录：API 29 起只接受标准目录）
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, apkName + ".apk");
		request.setTitle(apkName);
		long lastDownloadId = downloadManager.enqueue(request);
		// The observer watches the whole downloads tree, descendants included, so it also fires
		// for other downloads and picks out its own by querying its ID.
		downloadObserver = new DownloadChangeObserver(null, lastDownloadId);
		mContext.getContentResolver().registerContentObserver(Uri.parse("content://downloads/my_downloads"),
				true, downloadObserver);
		return lastDownloadId;
	}

	/**
	 * 关闭下载
	 */
	public void closeDownLoad(long downLoadId) {
		// Removing the download deletes its row, so the observer's next query finds nothing and it
		// unregisters itself.
		downloadManager.remove(downLoadId);
	}

	public interface OnProgressChange {
		void onChange(int progress);
	}

	/**
	 * 利用ContentObserver监听下载信息
	 *
	 */
	class DownloadChangeObserver extends ContentObserver {

		long lastDownloadId;

		public DownloadChangeObserver(Handler handler, long lastDownloadId) {
			super(handler);
			this.lastDownloadId = lastDownloadId;
		}

		@Override
		public void onChange(boolean selfChange) {
			DownloadManager.Query query = new DownloadManager.Query();
			query.setFilterById(lastDownloadId);
			Cursor c = downloadManager.query(query);
			if (c != null && c.moveToFirst()) { //解决java.lang.CursorIndexOutOfBoundsException：
				int fileSizeIdx =
						c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
				int bytesDLIdx =
						c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
				long fileSize = c.getLong(fileSizeIdx);
				long bytesDL = c.getLong(bytesDLIdx);
				int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
				if (onProgressChangeListener != null) {
					// Example: 512 of 2048 bytes gives 512*100/2048 = 25; multiplying before
					// dividing keeps the integer result from collapsing to 0.
					int progress = (int) (bytesDL * 100L / fileSize);
					onProgressChangeListener.onChange(progress);
				}
				if (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED) {
					// 下载结束（完成或失败）
					mContext.getContentResolver().unregisterContentObserver(this);
				}
			} else {
				// 下载已取消
				mContext.getContentResolver().unregisterContentObserver(this);
			}
			if (c != null) {
				c.close();
			}
		}
	}
}
