/*
 * Hosts one web page in a WebView, exposes a JavaScriptInterface to it as mContext, and carries
 * out native tasks that arrive as local broadcasts: closing pages, picking images and uploading
 * them to OSS, logging out and starting a recharge. Several instances can be open at once, so the
 * url field identifies each one, and several broadcast branches act only when an extra matches it.
 * Work that finishes off the main thread (uploads, logout) reports through the handler, which
 * calls back into the page by loading a javascript: URL whose argument passes through
 * escapeJsString. Links are routed by loadOwnPage, and the back key walks page history down to the
 * start page.
 */
package com.telmelio.zanzuba.activity.usercenter;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.telmelio.controls.WebViewM;
import com.telmelio.tools.EncryptM;
import com.telmelio.tools.SharePreferencesM;
import com.telmelio.tools.ToastM;
import com.telmelio.zanzuba.R;
import com.telmelio.zanzuba.activity.BaseActivity;
import com.telmelio.zanzuba.activity.login.LoginActivity;
import com.telmelio.zanzuba.activity.pay.ChoosePayWayActivity;
import com.telmelio.zanzuba.bean.pay.Product;
import com.telmelio.zanzuba.cache.BaseCache;
import com.telmelio.zanzuba.cache.Constant;
import com.telmelio.zanzuba.javascript.JavaScriptInterface;
import com.telmelio.zanzuba.manager.DynamicManager;
import com.telmelio.zanzuba.model.LoginServerManager;
import com.telmelio.zanzuba.utils.ImageUtil;
import com.telmelio.zanzuba.widget.SelectCollegeActivity;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.loader.GlideImageLoader;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.view.CropImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressLint("JavascriptInterface")
public class UserCenterCommonActivity extends BaseActivity {

	private WebViewM wbUserCenter;							// 内嵌浏览器

	/**
	 * Set once in init from the PARAM_LOAD_USER_CENTER_URL extra. It is compared with broadcast
	 * extras to decide whether a broadcast targets this instance, and with the WebView's current
	 * URL in onKeyDown.
	 */
	private String url;										// 加载的页面

	private LocalBroadcastManager localBroadCastManager;

	/**
	 * Actions the receiver handles; registerBroadCast adds each of these plus the literal
	 * "action_load_url".
	 */
	private static final String ACTION_FINISH_ACTIVITY = "action_finish_activity";
	private static final String ACTION_FINISH_ACTIVITY_EXTRA = "action_finish_activity_extra";
	private static final String ACTION_SELECT_COLLEGE = "action_select_college";
	private static final String ACTION_UPLOAD_ACTIVITY_IMAGES = "action_upload_activity_images";
	private static final String ACTION_UPLOAD_USER_HEAD_PHOTO = "action_upload_user_head_photo";
	private static final String ACTION_LOGOUT = "action_logout";
	private static final String ACTION_RECHARGE = "action_recharge";

	/**
	 * Handler message codes and the request codes below share the values 100–102, but they live in
	 * separate spaces: msg.what versus onActivityResult's requestCode.
	 */
	private static final int HANDLE_SUCCESS_UPLOAD_IMAGE = 100;
	private static final int HANDLE_SUCCESS_UPLOAD_ACTIVITY_IMAGES = 101;
	private static final int HANDLE_SUCCESS_EXIT_LOGIN = 102;

	private static final int REQUEST_CODE_UPLOAD_HEAD_PHOTO = 100;
	private static final int REQUEST_CODE_UPLOAD_ACTIVITY_IMAGES = 101;
	private static final int REQUEST_CODE_RECHARGE = 102;

	/**
	 * Finished uploads, successful or failed, in the current activity-image batch. It is reset to
	 * 0 before each batch, and the batch completes when it equals the file count.
	 */
	private int uploadActivityImagesDoneCount = 0;

	// 本应用页面的主机：只有这些页面在带原生桥（mContext）的内嵌浏览器中打开
	private static final List<String> PAGE_HOSTS = Arrays.asList("portal.example", "app.example",
			"student.service.example", "student.campus.example");

	// 本地广播接收器
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				// Only the instance whose url equals PARAM_FINISH_USER_CENTER_URL closes. If an
				// extra is supplied, it then relays ACTION_FINISH_ACTIVITY_EXTRA so the page named
				// by PARAM_FINISH_USER_PRE_URL can react.
				if (ACTION_FINISH_ACTIVITY.equals(action)) {
					String finishUrl = intent.getStringExtra("PARAM_FINISH_USER_CENTER_URL");
					if (url.equals(finishUrl)) {
						finish();
						String extra = intent.getStringExtra("PARAM_FINISH_USER_CENTER_EXTRA");
						if (!TextUtils.isEmpty(extra)) {
							// Defaults to 1 when the sender gives no level, so the relayed
							// broadcast passes the level check at the receiving end.
							int  level = intent.getIntExtra("PARAM_FINISH_USER_CENTER_LEVEL", 1);
							Intent intentExtra = new Intent(ACTION_FINISH_ACTIVITY_EXTRA);
							intentExtra.putExtra("PARAM_FINISH_USER_PRE_URL", intent.getStringExtra(
								"PARAM_FINISH_USER_PRE_URL"));
							intentExtra.putExtra("PARAM_FINISH_USER_CENTER_EXTRA", extra);
							intentExtra.putExtra("PARAM_FINISH_USER_CENTER_LEVEL", level);
							localBroadCastManager.sendBroadcast(intentExtra);
						}
					}
				} else if (ACTION_UPLOAD_USER_HEAD_PHOTO.equals(action)) {
					// Single-image mode with a rectangular 400×400 crop; the chosen image comes
					// back through onActivityResult with REQUEST_CODE_UPLOAD_HEAD_PHOTO.
					ImagePicker imagePicker = ImagePicker.getInstance();
					imagePicker.setImageLoader(new GlideImageLoader());
					imagePicker.setShowCamera(true);
					imagePicker.setCrop(true);
					imagePicker.setSaveRectangle(true);
					imagePicker.setMultiMode(false);
					imagePicker.setStyle(CropImageView.Style.RECTANGLE);
					imagePicker.setFocusWidth(400);
					imagePicker.setFocusHeight(400);
					imagePicker.setOutPutX(400);
					imagePicker.setOutPutY(400);
					imagePicker.setImageFilePath(Constant.IMAGE_USER_HEAD_PHOTO_BAK);
					Intent intentImage = new Intent(UserCenterCommonActivity.this, ImageGridActivity.class);
					startActivityForResult(intentImage, REQUEST_CODE_UPLOAD_HEAD_PHOTO);
				} else if (ACTION_FINISH_ACTIVITY_EXTRA.equals(action)) {
					// The default of 0 means a broadcast without a level does nothing here; only
					// level 1 is acted on.
					if (1 == intent.getIntExtra("PARAM_FINISH_USER_CENTER_LEVEL", 0)) {
						String preUrl = intent.getStringExtra("PARAM_FINISH_USER_PRE_URL");
						if (url.equals(preUrl)) {
							String methodName = "zui.plus.backInit";
							// This local url shadows the field, which still holds the page address
							// used in the check above.
							String url = String.format("javascript:%s('%s')", methodName, escapeJsString(intent.getStringExtra(
								"PARAM_FINISH_USER_CENTER_EXTRA")));
							wbUserCenter.loadUrl(url);
						}
					}
				} else if ("action_load_url".equals(action)) {
					String methodName = intent.getStringExtra("param_load_url");
					String param = intent.getStringExtra("param_load_url_param");
					// Runs the page function named in param_load_url with the escaped parameter.
					// No url check is made here, so each registered instance runs it.
					String url = String.format("javascript:%s('%s')", methodName, escapeJsString(param));
					wbUserCenter.loadUrl(url);
				} else if (ACTION_SELECT_COLLEGE.equals(action)) {
					Intent intentSelectCollege = new Intent(UserCenterCommonActivity.this, SelectCollegeActivity.class);
					startActivityForResult(intentSelectCollege, 2);
				} else if (ACTION_UPLOAD_ACTIVITY_IMAGES.equals(action)) {					// 上传活动图片
					// Only the instance whose page sent the request, matched by the "url" extra,
					// opens the picker.
					if (UserCenterCommonActivity.this.url.equals(intent.getStringExtra("url"))) {
						ImagePicker imagePicker = ImagePicker.getInstance();
						imagePicker.setImageLoader(new GlideImageLoader());
						imagePicker.setShowCamera(true);
						imagePicker.setMultiMode(true);
						// Multi-select allows up to nine images per batch.
						imagePicker.setSelectLimit(9);
						imagePicker.setImageFilePath(Constant.IMAGE_ACTIVITY_IMAGES_BAK);
						Intent intentImage = new Intent(UserCenterCommonActivity.this, ImageGridActivity.class);
						startActivityForResult(intentImage, REQUEST_CODE_UPLOAD_ACTIVITY_IMAGES);
					}
				} else if (ACTION_LOGOUT.equals(action)) {
					exitLogin();
				} else if (ACTION_RECHARGE.equals(action)) {
					// Same url match as for activity images. The payment screen's result returns
					// under REQUEST_CODE_RECHARGE.
					if (UserCenterCommonActivity.this.url.equals(intent.getStringExtra("url"))) {
						Intent intentPay = new Intent(UserCenterCommonActivity.this, ChoosePayWayActivity.class);
						intentPay.putExtra("payDetail", intent.getStringExtra("payDetail"));
						intentPay.putExtra("payMoney", intent.getStringExtra("payMoney"));
						intentPay.putExtra("payRemark", intent.getStringExtra("payRemark"));
						intentPay.putExtra("groupId", BaseCache.USER_ID);						// 用户ID
						intentPay.putExtra("productId", Product.chongzhi.getPid());				// 充值
						startActivityForResult(intentPay, REQUEST_CODE_RECHARGE);
					}
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_center_common);
		// init runs before registration, so url and wbUserCenter are set before any broadcast can
		// reach the receiver.
		init();
		registerBroadCast();
	}

	private void registerBroadCast() {
		localBroadCastManager = LocalBroadcastManager.getInstance(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_FINISH_ACTIVITY);
		filter.addAction(ACTION_UPLOAD_USER_HEAD_PHOTO);
		filter.addAction(ACTION_FINISH_ACTIVITY_EXTRA);
		filter.addAction("action_load_url");
		filter.addAction(ACTION_SELECT_COLLEGE);
		filter.addAction(ACTION_UPLOAD_ACTIVITY_IMAGES);
		filter.addAction(ACTION_LOGOUT);
		filter.addAction(ACTION_RECHARGE);
		localBroadCastManager.registerReceiver(mReceiver, filter);
	}

	/**
	 * 退出登录
	 */
	private void exitLogin() {
		MobclickAgent.onProfileSignOff();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					LoginServerManager.CreateLoginServerManeger().exitLogin(UserCenterCommonActivity.this);
					// Sent only when the server call returns normally; if it throws, the trace is
					// printed and the user stays on this page.
					handler.sendEmptyMessage(HANDLE_SUCCESS_EXIT_LOGIN);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Dispatches on resultCode first, then on requestCode, so the same requestCode can lead to
		// different branches depending on the result.
		switch (resultCode) {
		case ImagePicker.RESULT_CODE_ITEMS:
			if (data != null && requestCode == REQUEST_CODE_UPLOAD_HEAD_PHOTO) {
				ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(
						ImagePicker.EXTRA_RESULT_ITEMS);
				if (images.size() > 0) {
					// Compresses the picked image to IMAGE_USER_HEAD_PHOTO and uploads it under a
					// fresh id from UUID2.
					String desFileName = ImageUtil.compressImage(this, images.get(0).path,
							Constant.IMAGE_USER_HEAD_PHOTO);
					uploadImages(desFileName, EncryptM.UUID2());
				}
			} else if (data != null && requestCode == REQUEST_CODE_UPLOAD_ACTIVITY_IMAGES) {
				ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(
						ImagePicker.EXTRA_RESULT_ITEMS);
				if (images != null && images.size() > 0) {
					// Joins compressed paths with a trailing comma. For two images this gives
					// "a,b,", and split(",") in uploadActivityImages drops the trailing empty
					// entry, leaving 2 files.
					StringBuffer desFileName = new StringBuffer();
					for (ImageItem item : images) {
						desFileName.append(ImageUtil.compressImage(this, item.path, Constant.IMAGE_ACTIVITY_IMAGES));
						desFileName.append(",");
					}
					// Reset before starting a batch, because the completion check compares this
					// counter with the new batch's file count.
					uploadActivityImagesDoneCount = 0;
					uploadActivityImages(desFileName.toString());
				}
			}
			break;
		case 2006:
			if (requestCode == REQUEST_CODE_RECHARGE) {
				String methodName = "zui.plus.rechargeCallBack";
				// Formatting a null with %s yields the text null, so the page function receives
				// the string 'null'.
				String url = String.format("javascript:%s('%s')", methodName, null);
				wbUserCenter.loadUrl(url);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 上传活动图片
	 */
	private void uploadActivityImages(String fileName) {
		String[] fileList = fileName.split(",");
		final StringBuffer fileIds = new StringBuffer();
		for (String filePath : fileList) {
			// Each file gets its own UUID, stored under "activityImages/<id>" in the "zanzhuba"
			// bucket. The id is recorded only if that upload succeeds.
			final String imageId = EncryptM.UUID2();
			PutObjectRequest put = new PutObjectRequest("zanzhuba", "activityImages/" + imageId, filePath);
			DynamicManager.getOss(this).asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest,
					PutObjectResult>() {
				@Override
				public void onSuccess(PutObjectRequest request, PutObjectResult result) {
					// The counter and the id buffer share one lock, so exactly one callback—the
					// one that brings the count to fileList.length—sends the completion message.
					synchronized (fileIds) { // the callbacks of several uploads run on the SDK's threads at once
						uploadActivityImagesDoneCount++;
						fileIds.append(imageId).append(",");
						if (uploadActivityImagesDoneCount == fileList.length) {
							// arg1 is the number of files and arg2 the number of successful ids.
							// For example, 3 files with 2 successes gives fileIds "x,y,", arg1 3
							// and arg2 2.
							handler.obtainMessage(HANDLE_SUCCESS_UPLOAD_ACTIVITY_IMAGES, fileList.length,
								fileIds.toString().split(",").length, fileIds).sendToTarget();
						}
					}
				}

				@Override
				public void onFailure(PutObjectRequest request, ClientException clientExcepion,
						ServiceException serviceException) {
					if (clientExcepion != null) {
						clientExcepion.printStackTrace();
					}
					// A failed upload counts toward completion but adds no id, which is how arg2
					// ends up below arg1.
					if (clientExcepion != null || serviceException != null) { // 网络等客户端错误同样计数
						synchronized (fileIds) {
							uploadActivityImagesDoneCount++;
							if (uploadActivityImagesDoneCount == fileList.length) {
								handler.obtainMessage(HANDLE_SUCCESS_UPLOAD_ACTIVITY_IMAGES, fileList.length,
									fileIds.toString().split(",").length, fileIds).sendToTarget();
							}
						}
					}
				}
			});
		}
	}

	/**
	 * 上传图片
	 * 
	 * @param fileName
	 *            文件名
	 */
	private void uploadImages(String fileName, final String imageId) {
		// Stored as "userHeadPhoto/<id>". On success, the id travels through the handler so the
		// page callback runs on the main thread.
		PutObjectRequest put = new PutObjectRequest("zanzhuba", "userHeadPhoto/" + imageId, fileName);
		DynamicManager.getOss(this).asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
			@Override
			public void onSuccess(PutObjectRequest request, PutObjectResult result) {
				handler.obtainMessage(HANDLE_SUCCESS_UPLOAD_IMAGE, imageId).sendToTarget();
			}

			@Override
			public void onFailure(PutObjectRequest request, ClientException clientExcepion,
					ServiceException serviceException) {
				if (clientExcepion != null) {
					clientExcepion.printStackTrace();
				}
				if (serviceException != null) {
					// Posted through the handler so the toast is shown on the main thread rather
					// than on the upload callback's thread.
					handler.post(new Runnable() {
						@Override
						public void run() {
							ToastM.showShort(UserCenterCommonActivity.this, "上传失败,请重试!");
						}
					});
				}
			}
		});
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLE_SUCCESS_UPLOAD_IMAGE:
				String methodName = "zui.plus.uploadUserHeadPhotoCallBack";
				String url = String.format("javascript:%s('%s')", methodName, escapeJsString(msg.obj.toString()));
				wbUserCenter.loadUrl(url);
				break;
			case HANDLE_SUCCESS_UPLOAD_ACTIVITY_IMAGES:
				String imageIds = msg.obj.toString();
				// Drops the trailing separator, e.g. "x,y," becomes "x,y".
				if (imageIds.endsWith(",")) {
					imageIds = imageIds.substring(0, imageIds.length() - 1);
				}
				// Shows a toast only when some uploads failed; with 3 files and 2 successes it
				// reads "成功上传2张,失败1张".
				if (msg.arg1 > msg.arg2) {
					ToastM.showShort(UserCenterCommonActivity.this, "成功上传" + msg.arg2 + "张," + "失败"
						+ (msg.arg1 - msg.arg2) + "张");
				}
				String methodUploadActivityImagesCallBack = "zui.plus.uploadActivityImagesCallBack";
				String urlUploadActivityImagesCallBack = String.format("javascript:%s('%s')",
						methodUploadActivityImagesCallBack, escapeJsString(imageIds));
				wbUserCenter.loadUrl(urlUploadActivityImagesCallBack);
				break;
			case HANDLE_SUCCESS_EXIT_LOGIN:
				// Overwrites the saved credential entry in the "zanzhuba" preferences.
				SharePreferencesM.put(UserCenterCommonActivity.this, "zanzhuba", "USERANDPASSWORD",
					"");
				Intent intent = new Intent(UserCenterCommonActivity.this, LoginActivity.class);
				// NEW_TASK together with CLEAR_TASK removes the existing activities from the task,
				// so Back from the login screen does not return here.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);

				finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 初始化控件
	 */
	private void init() {
		wbUserCenter = (WebViewM) findViewById(R.id.wb_user_center_common);
		wbUserCenter.getSettings().setDefaultTextEncodingName("utf-8");
		wbUserCenter.getSettings().setJavaScriptEnabled(true);
		wbUserCenter.getSettings().setDomStorageEnabled(true);
		wbUserCenter.getSettings().setAllowFileAccess(true);
		wbUserCenter.setBackgroundColor(getResources().getColor(R.color.mainColor));
		// 本应用的页面在当前WebView内打开，其他链接交给系统浏览器
		wbUserCenter.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every in-page navigation goes through loadOwnPage, which always reports it as
				// handled.
				return loadOwnPage(view, url);
			}
		});
		wbUserCenter.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Consuming the long click stops the WebView's default long-press handling.
				return true;
			}
		});
		wbUserCenter.addJavascriptInterface(new JavaScriptInterface(this), "mContext");

		url = getIntent().getStringExtra("PARAM_LOAD_USER_CENTER_URL");
		// Cookies are synced before the first load so the start page is requested with them.
		synCookies(this, url);
		wbUserCenter.loadUrl(url);
	}

	/**
	 * 链接是本应用的页面时在view内打开，否则交给系统浏览器
	 */
	public static boolean loadOwnPage(WebView view, String url) {
		if (PAGE_HOSTS.contains(Uri.parse(url).getHost())) {
			view.loadUrl(url);
		} else {
			try {
				view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}
		// Always true, so the WebView never navigates on its own; listed pages are loaded through
		// view.loadUrl above.
		return true;
	}

	/**
	 * 给webview手动设置 cookie
	 */
	@SuppressWarnings("deprecation")
	public static void synCookies(Context context, String url) {
		try {
			CookieSyncManager.createInstance(context);
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			// Drops session cookies, then writes the URL's remaining cookie string back and syncs
			// it to storage.
			cookieManager.removeSessionCookie();
			cookieManager.setCookie(url, cookieManager.getCookie(url));
			CookieSyncManager.getInstance().sync();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 转义为单引号JS字符串内容
	 */
	private static String escapeJsString(String value) {
		// valueOf turns a null argument into the text "null".
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length() + 16);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\\') {
				sb.append("\\\\");
			} else if (c == '\'' || c == '"' || c == '%' || c == '<' || c == '>' || c == '&' || c < 0x20
					|| c == '\u2028' || c == '\u2029' || c == 0x7f) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && wbUserCenter.canGoBack()) {
			// Away from the start page, Back steps through WebView history. On the start page it
			// finishes, then still falls through to super.
			if (!wbUserCenter.getUrl().equals(url)) {
				wbUserCenter.goBack();
				return true;
			} else {
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(UserCenterCommonActivity.class.getSimpleName());
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(UserCenterCommonActivity.class.getSimpleName());
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Unregisters before super.onDestroy, pairing with the registration in onCreate, so no
		// later broadcast reaches this finished instance.
		localBroadCastManager.unregisterReceiver(mReceiver);

		super.onDestroy();
	}
}
