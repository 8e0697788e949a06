/*
 * Shows one app-market entry passed in as an AppInfos extra: details load on a worker thread, then
 * the handler fills the description, reward text and a row of screenshots that open a full-screen
 * preview. The download button acts on an install state kept in two objects, model from the list
 * and ad for the details, updated together; value 0 starts a download or web link, value 2 cancels
 * a running download. A download-complete receiver, registered in onResume and unregistered in
 * onPause, resets the state and installs the APK when the finished id is this page's and has a
 * local record. Leaving by back key or title bar returns appId, downloadId and installStatus with
 * result code 202.
 */
package com.telmelio.zanzuba.activity.appmarket;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dd.CircularProgressButton;
import com.telmelio.controls.TitleBarM;
import com.telmelio.tools.DimenUtils;
import com.telmelio.tools.ToastM;
import com.telmelio.zanzuba.R;
import com.telmelio.zanzuba.activity.BaseActivity;
import com.telmelio.zanzuba.activity.usercenter.UserCenterCommonActivity;
import com.telmelio.zanzuba.bean.appmarket.AppInfoDetail;
import com.telmelio.zanzuba.bean.appmarket.AppInfos;
import com.telmelio.zanzuba.cache.BaseCache;
import com.telmelio.zanzuba.model.AppDetailsServerManager;
import com.telmelio.zanzuba.model.AppMarketServerManager;
import com.telmelio.zanzuba.sqlite.AppDownLoadRecordImpl;
import com.telmelio.zanzuba.utils.ApkUtil;
import com.telmelio.zanzuba.utils.DownLoadUtil;
import com.telmelio.zanzuba.utils.ImageUtil;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.loader.GlideImageLoader;
import com.lzy.imagepicker.ui.ImagePreviewActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppDetailsActivity extends BaseActivity {

	/**
	 * These codes travel in msg.arg1, not msg.what, and the handler switches on arg1.
	 */
	private static final int HANDLE_SUCCESS_APPDETAILS = 100;
	
	private static final int HANDLE_ERROR = 110;

	private static final int ACTIVITY_RESULT_CODE = 202;

	/**
	 * 自定义标题栏
	 */
	private TitleBarM tbmTitle;

	private LinearLayout ll_app_details;

	private TextView tv_app_descript;

	private TextView tv_app_price;

	private CircularProgressButton btn_cpb;

	private AppInfos model;

	private AppInfoDetail ad;

	/**
	 * Dismisses the loading dialog first, so it closes for both the error and the success result.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			loading.dismiss();
			switch (msg.arg1) {
			case HANDLE_ERROR:
				ToastM.showLong(AppDetailsActivity.this, "加载失败，请重试");
				break;
			case HANDLE_SUCCESS_APPDETAILS:
				// The server detail replaces the placeholder ad, but install state and download id
				// are copied from model so a download started on this page is not lost.
				ad = (AppInfoDetail) msg.obj;
				ad.setInstall(model.getInstall());
				ad.setDownloadId(model.getDownloadId());
				tv_app_descript.setText(ad.getIntro());
				tv_app_price.setText(ad.getRewardIntro());

				// Screenshot names are comma-separated; the loop stops at the first empty entry,
				// so "a.png,,b.png" shows only a.png and an empty string shows none.
				final String[] imgUrl = ad.getScreenFids().split(",");
				for (int i = 0; i < imgUrl.length; i++) {
					String url = imgUrl[i];
					if (url.isEmpty()) {
						break;
					}
					ImageView iv = new ImageView(AppDetailsActivity.this);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DimenUtils.dip2px(
							AppDetailsActivity.this, 150), LinearLayout.LayoutParams.MATCH_PARENT);
					iv.setLayoutParams(lp);
					// The tag holds the screenshot index, which the click handler passes as the
					// preview's start position.
					iv.setTag(i);
					imageLoader.displayImage(ImageUtil.getAppScreenImagePath(url), iv);
					ll_app_details.addView(iv);
					iv.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							imagePreview((int) v.getTag(), Arrays.asList(imgUrl));
						}
					});
				}
				break;
			}
		};
	};

	private ImageLoader imageLoader = ImageLoader.getInstance();

	private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 只处理本页应用的下载
			if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != model.getDownloadId()) {
				return;
			}
			// Completion puts both state copies back to 0 and clears the progress ring.
			ad.setInstall(0);
			model.setInstall(0);
			btn_cpb.setProgress(0);
			openFile(intent, context);
		}

		/**
		 * 下载完成后，若为本应用记录的下载则安装并上报下载记录
		 */
		private void openFile(Intent intent, Context context) {
			long myDownLoadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			// Installs and reports only when a local record exists for this id, i.e. one inserted
			// when the download button started it.
			int count = new AppDownLoadRecordImpl(context).selectCount(myDownLoadId + "");
			if (count > 0) {
				ApkUtil.installApk(context, myDownLoadId);
				addDownloadRecord(model.getAppId());
			}
		}
	};

	private ImagePicker imagePicker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_details);
		initView();
		initData();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(AppDetailsActivity.class.getSimpleName());
		MobclickAgent.onResume(this);
		// Registering here and unregistering in onPause keeps the receiver active only while the
		// page is in the foreground.
		registerDownloadBoradcastReceiver();
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(AppDetailsActivity.class.getSimpleName());
		MobclickAgent.onPause(this);
		unregisterReceiver(downloadReceiver);
	}

	/**
	 * 按下返回键时，返回前页面
	 */
	public void onBackPressed() {
		Bundle bundle = new Bundle();
		bundle.putString("appId", ad.getAppId());
		bundle.putLong("downloadId", ad.getDownloadId());
		bundle.putInt("installStatus", ad.getInstall());
		getIntent().putExtras(bundle);
		setResult(ACTIVITY_RESULT_CODE, getIntent());
		finish();
		super.onBackPressed();
	}

	private void initView() {
		Intent intent = getIntent();
		// Requires the "AppInfos" serializable extra; ad is seeded from it so back navigation
		// works even if details never load.
		model = (AppInfos) intent.getExtras().getSerializable("AppInfos");
		// 详情加载成功前（或失败时）沿用列表项的状态
		ad = new AppInfoDetail();
		ad.setAppId(model.getAppId());
		ad.setInstall(model.getInstall());
		ad.setDownloadId(model.getDownloadId());
		tbmTitle = (TitleBarM) findViewById(R.id.tbm_app_market);
		tbmTitle.setTitleText("应用超市");
		tbmTitle.setBackColor(getResources().getColor(R.color.mainColor));
		tbmTitle.setLeftVisible(true);
		tbmTitle.setLeftText("返回");
		tbmTitle.setLeftTextColor(getResources().getColor(android.R.color.white));
		tbmTitle.setLeftTextColorSelected(getResources().getColor(R.color.textSelected));
		tbmTitle.setLeftBackImage(R.drawable.title_back);
		tbmTitle.setLeftBackImageSeleted(R.drawable.title_back_selected);
		tbmTitle.setTitleVisible(true);
		tbmTitle.setTitleTextSize(20);
		tbmTitle.setTitlePosition(Gravity.CENTER_HORIZONTAL);
		tbmTitle.setRightVisible(false);
		tbmTitle.setOnClickLisenerL(new TitleBarM.OnClickListenerL() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("appId", ad.getAppId());
				bundle.putLong("downloadId", ad.getDownloadId());
				bundle.putInt("installStatus", ad.getInstall());
				getIntent().putExtras(bundle);
				setResult(ACTIVITY_RESULT_CODE, getIntent());
				finish();
			}
		});
		tv_app_descript = (TextView) findViewById(R.id.tv_app_descript);
		tv_app_price = (TextView) findViewById(R.id.tv_app_price);
		ll_app_details = (LinearLayout) findViewById(R.id.ll_app_details);

		btn_cpb = (CircularProgressButton) findViewById(R.id.btn_app_download);
		btn_cpb.setIndeterminateProgressMode(true);
		btn_cpb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DownLoadUtil dlu = DownLoadUtil.getInstance(AppDetailsActivity.this);
				long downloadId;
				// Acts only on state 0 or 2; any other value leaves the click without effect.
				switch (model.getInstall()) {
				case 0:
					// 没有安装
					if (model.getApkFid().startsWith("link:http")) {
						// 跳转web
						Intent intent = new Intent(AppDetailsActivity.this, UserCenterCommonActivity.class);
						intent.putExtra("PARAM_LOAD_USER_CENTER_URL", model.getApkFid().replace(
								"link:", ""));
						startActivity(intent);
					} else {
						// 跳转下载
						if(model.getApkFid().startsWith("http")){
							downloadId = dlu.downLoad(model.getAppName(), model.getApkFid());
						}else{
							downloadId = dlu.downLoad(model.getAppName(), "http://static.example/download/appmarket/"+model.getApkFid());
						}
						// State 2 with progress 50 shows the spinning indeterminate ring and makes
						// the next click a cancel.
						ad.setInstall(2);
						model.setInstall(2);
						btn_cpb.setProgress(50);
						ad.setDownloadId(downloadId);
						model.setDownloadId(downloadId);
						ToastM.showShort(AppDetailsActivity.this, "正在下载");
						// The local record with status 2 is what the completion receiver later
						// counts to decide whether to install.
						new AppDownLoadRecordImpl(AppDetailsActivity.this).insert(BaseCache.USER_ID, model.getAppId(),
								downloadId + "", 2);
					}
					break;
				case 2:
					// 下载中，取消下载
					ad.setInstall(0);
					model.setInstall(0);
					btn_cpb.setProgress(0);
					// Cancelling stops the download and deletes its local record, so a late
					// completion broadcast finds no record and installs nothing.
					dlu.closeDownLoad(model.getDownloadId());
					ToastM.showShort(AppDetailsActivity.this, "取消下载");
					new AppDownLoadRecordImpl(AppDetailsActivity.this).delete(model.getDownloadId() + "");
					break;
				}
			}
		});
		// Reopened for an app already downloading, the ring starts spinning.
		if (model.getInstall() == 2) {
			btn_cpb.setProgress(50);
		}
	}

	private void initData() {
		loading.showDialog();
		new Thread() {
			public void run() {
				AppDetailsServerManager detailsServerManager = AppDetailsServerManager.CreateAppDetailsServerManager();
				// A null detail result becomes HANDLE_ERROR and a retry toast; ad then keeps the
				// placeholder from initView.
				AppInfoDetail ad = detailsServerManager.getAppDetails(AppDetailsActivity.this, model.getAppId());

				Message msg = new Message();
				if (ad == null) {
					msg.arg1 = HANDLE_ERROR;
				} else {
					msg.obj = ad;
					msg.arg1 = HANDLE_SUCCESS_APPDETAILS;
				}
				handler.sendMessage(msg);
			};
		}.start();
	}

	/**
	 * 图片预览
	 * 
	 * @param position
	 *            图片位置
	 * @param imageList
	 *            图片地址
	 */
	private void imagePreview(int position, List<String> imageList) {
		// The picker is set up on first use only and reused for later previews.
		if (imagePicker == null) {
			imagePicker = ImagePicker.getInstance();
			imagePicker.setImageLoader(new GlideImageLoader());
		}
		ArrayList<ImageItem> imageItems = new ArrayList<>();
		for (String item : imageList) {
			// Each stored name gets the screenshot URL prefix; the preview receives the whole
			// list, not just the tapped image.
			imageItems.add(new ImageItem("http://images.example/appmarket/screenimage/" + item));
		}
		Intent intent = new Intent(this, ImagePreviewActivity.class);
		intent.putExtra(ImagePicker.EXTRA_SELECTED_IMAGE_POSITION, position);
		intent.putExtra(ImagePicker.EXTRA_IMAGE_ITEMS, imageItems);
		intent.putExtra("isOrigin", false);
		intent.putExtra("isCommonView", true);
		startActivity(intent);
	}

	/**
	 * 增加下载记录
	 * 
	 * @param appId
	 *            应用Id
	 */
	private void addDownloadRecord(final String appId) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					AppMarketServerManager appMgr = AppMarketServerManager.CreateAppMarketServerManager();
					// Reports the finished download to the server with type 2 on a worker thread;
					// errors are only printed.
					appMgr.addDownloadRecord(AppDetailsActivity.this, appId, 2);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	/**
	 * 广播监听下载
	 */
	public void registerDownloadBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		// 注册广播
		registerReceiver(downloadReceiver, myIntentFilter);
	}
}
