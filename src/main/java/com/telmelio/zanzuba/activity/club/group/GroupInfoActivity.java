/*
 * Shows a group's info page in a WebView and carries out native actions that arrive as broadcasts.
 * onCreate sets up the title bar and WebView, loads the page with the login token, and registers
 * mReceiver on the local broadcast manager for the head-photo action. onResume and onPause add and
 * remove it as a global receiver for the title-bar and join-group actions. A join request goes
 * through a text input screen and then a background server call; a head photo goes through the
 * image picker, compression and an object-storage upload. Both results come back through handler
 * on the main thread, which shows a toast or calls back into the page.
 */
package com.telmelio.zanzuba.activity.club.group;

import android.annotation.SuppressLint;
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
import com.telmelio.controls.TitleBarM;
import com.telmelio.controls.WebViewM;
import com.telmelio.tools.EncryptM;
import com.telmelio.tools.ToastM;
import com.telmelio.zanzuba.R;
import com.telmelio.zanzuba.activity.BaseActivity;
import com.telmelio.zanzuba.activity.usercenter.UserCenterCommonActivity;
import com.telmelio.zanzuba.cache.BaseCache;
import com.telmelio.zanzuba.cache.Constant;
import com.telmelio.zanzuba.javascript.JavaScriptInterface;
import com.telmelio.zanzuba.manager.DynamicManager;
import com.telmelio.zanzuba.model.ImServerManager;
import com.telmelio.zanzuba.sqlite.FriendImpl;
import com.telmelio.zanzuba.utils.ImageUtil;
import com.telmelio.zanzuba.widget.TextInputActivity;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.loader.GlideImageLoader;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.view.CropImageView;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Group;

import java.util.ArrayList;

/**
 * 社团信息页面
 */
public class GroupInfoActivity extends BaseActivity {

	private TitleBarM tbmTitle;
	private WebViewM wbGroupInfo;
	/**
	 * Base page address. initData appends the group id and token, and the result stays in this
	 * field as the page's start URL, which onKeyDown compares against.
	 */
	private String url = "http://app.example:8180/college_group/info/";

	private String groupId = "";
	private String groupName = "";
	/**
	 * Request codes are matched in onActivityResult. HANDLE_SUCCESS_UPLOAD_IMAGE is a handler
	 * message code, so sharing the value 2 with REQUEST_CODE_UPLOAD_HEAD_PHOTO does not clash.
	 */
	private static final int REQUEST_CODE_APPLY_JOIN_GROUP = 1;
	private static final int HANDLE_SUCCESS_UPLOAD_IMAGE = 2;
	private static final int REQUEST_CODE_UPLOAD_HEAD_PHOTO = 2;
	/**
	 * The head-photo action arrives over LocalBroadcastManager and the join action over a global
	 * registration; mReceiver handles both.
	 */
	private static final String ACTION_APPLY_JOIN_GROUP = "action_apply_join_group";
	private static final String ACTION_UPLOAD_HEAD_PHOTO = "action_upload_head_photo";
	private LocalBroadcastManager mLocalBroadcastManager;
	private ImagePicker imagePicker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_info);

		// initView must run first, because initData sets the title text and loads the page into
		// the views it looks up.
		initView();
		initData();
		initImagePicker();
	}

	private void initImagePicker() {
		// Only the loader and the camera tile are set here; crop and size options are applied in
		// mReceiver just before each head-photo pick.
		imagePicker = ImagePicker.getInstance();
		imagePicker.setImageLoader(new GlideImageLoader());
		imagePicker.setShowCamera(true);
	}

	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			groupId = intent.getStringExtra("groupId");
			groupName = intent.getStringExtra("groupName");
			tbmTitle.setTitleText(groupName);

			// For example, groupId "17" gives the base + "17?access_token=" + the cached token. If
			// the extra is absent, groupId is null and the text "null" is appended.
			url = url + groupId + "?access_token=" + BaseCache.TOKEN;
			// The bridge is attached before loadUrl, so the page's script can reach it under the
			// name "mContext" from its first load.
			wbGroupInfo.addJavascriptInterface(
					new JavaScriptInterface(GroupInfoActivity.this), "mContext");
			synCookies(GroupInfoActivity.this, url);
			wbGroupInfo.loadUrl(url);
			// This local registration lasts until onDestroy, unlike the global one tied to
			// onResume and onPause, so the head-photo action is still handled while the activity
			// is paused.
			mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
			IntentFilter filterLocal = new IntentFilter();
			filterLocal.addAction(ACTION_UPLOAD_HEAD_PHOTO);
			mLocalBroadcastManager.registerReceiver(mReceiver, filterLocal);
		}
	}

	private void initView() {
		tbmTitle = (TitleBarM) findViewById(R.id.tbm_group_info);
		tbmTitle.setBackColor(getResources().getColor(R.color.mainColor));
		tbmTitle.setLeftVisible(true);
		tbmTitle.setLeftText("社团");
		tbmTitle.setLeftTextColor(getResources().getColor(
				android.R.color.white));
		tbmTitle.setLeftTextColorSelected(getResources().getColor(
				R.color.textSelected));
		tbmTitle.setLeftBackImage(R.drawable.title_back);
		tbmTitle.setLeftBackImageSeleted(R.drawable.title_back_selected);
		tbmTitle.setTitleVisible(true);
		tbmTitle.setTitleTextSize(20);
		tbmTitle.setTitlePosition(1);
		tbmTitle.setOnClickLisenerL(new TitleBarM.OnClickListenerL() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		wbGroupInfo = (WebViewM) findViewById(R.id.wb_group_info);
		wbGroupInfo.getSettings().setDefaultTextEncodingName("utf-8");
		wbGroupInfo.getSettings().setJavaScriptEnabled(true);
		wbGroupInfo.getSettings().setDomStorageEnabled(true);
		wbGroupInfo.getSettings().setAllowFileAccess(true); // 可以读取文件缓存(manifest生效)
		wbGroupInfo.setBackgroundColor(getResources().getColor(
				R.color.mainColor));
		wbGroupInfo.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only the app's own pages load here, where the page has the native interface;
				// other links open in the system browser.
				return UserCenterCommonActivity.loadOwnPage(view, url);
			}
		});
		// Returning true consumes the long press, so the WebView's own long-press handling never
		// runs.
		wbGroupInfo.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
	}

	/** 将cookie同步到WebView */
	public static void synCookies(Context context, String url) {
		// createInstance must come before CookieSyncManager.getInstance. Session cookies are
		// dropped, the cookie currently stored for url is written back to it, and sync flushes the
		// store before the caller loads the page.
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();

		cookieManager.setAcceptCookie(true);
		cookieManager.removeSessionCookie();// 移除
		cookieManager.setCookie(url, cookieManager.getCookie(url));
		CookieSyncManager.getInstance().sync();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Dispatch is on resultCode first; the request code is then checked, so a matching result
		// from a different launch is ignored.
		switch (resultCode) {
		// 2001 is the result returned by the join request's text input, with the typed text in
		// "inputContent".
		case 2001:
			if (requestCode == REQUEST_CODE_APPLY_JOIN_GROUP) {
				String inputContent = data.getStringExtra("inputContent");
				applyJoinGroup(inputContent);
			}
			break;
		case ImagePicker.RESULT_CODE_ITEMS:
			// 添加图片返回
			if (data != null
					&& requestCode == REQUEST_CODE_UPLOAD_HEAD_PHOTO) {
				ArrayList<ImageItem> images = (ArrayList<ImageItem>) data
						.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
				// Only the first picked image is used. It is compressed to the
				// Constant.IMAGE_GROUP_HEAD_PHOTO target, and the compressed file is what gets
				// uploaded.
				if (images.size() > 0) {
					String desFileName = ImageUtil.compressImage(
							GroupInfoActivity.this, images.get(0).path,
							Constant.IMAGE_GROUP_HEAD_PHOTO);
					uploadImages(desFileName);
				}
			}
			break;
		default:
			break;
		}
	}

	private void uploadImages(String fileName) {
		// A fresh UUID names the object under "groupHeadPhoto/". The same id is what the page, the
		// IM cache and the local friend table receive later.
		final String imageId = EncryptM.UUID2();
		PutObjectRequest put = new PutObjectRequest(
				"zanzhuba", "groupHeadPhoto/" + imageId,
				fileName);
		DynamicManager.getOss(this).asyncPutObject(put,
				new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
					@Override
					public void onSuccess(PutObjectRequest request,
							PutObjectResult result) {
						// The id is passed to handler so that the follow-up work on the WebView
						// and views runs on the main thread.
						handler.obtainMessage(HANDLE_SUCCESS_UPLOAD_IMAGE, imageId)
								.sendToTarget();
					}

					@Override
					public void onFailure(PutObjectRequest request,
							ClientException clientExcepion,
							ServiceException serviceException) {
						// A client-side error is only logged. Only a service error shows the retry
						// toast, which is posted through handler for the same thread reason.
						if (clientExcepion != null) {
							clientExcepion.printStackTrace();
						}
						if (serviceException != null) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									ToastM.showShort(GroupInfoActivity.this, "上传失败,请重试!");
								}
							});
						}
					}
				});
	}

	private void applyJoinGroup(final String inputContent) {
		// The server call runs off the main thread. On success, message 1 shows the
		// pending-approval toast; on any exception the trace is printed and the user sees nothing.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					ImServerManager.CreateImServerManager().appJoinGroup(
							GroupInfoActivity.this, groupId, inputContent);
					handler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 申请加入社团
				ToastM.showShort(GroupInfoActivity.this, "已申请加入该社团,等待社团管理员同意");
				break;
			case HANDLE_SUCCESS_UPLOAD_IMAGE:// 上传头像信息
				String methodName = "zui.plus.uploadGroupHeadPhotoCallBack";
				// For id abc this builds javascript:zui.plus.uploadGroupHeadPhotoCallBack('abc').
				// This local url shadows the field.
				final String url = String.format("javascript:%s('%s')",
						methodName, msg.obj.toString());
				wbGroupInfo.loadUrl(url);
				// The IM group cache and the local table are updated with the new photo, and an
				// "action_refurbish_group" broadcast with isLocal true is sent.
				RongIM.getInstance().refreshGroupInfoCache(
						new Group(groupId,
								groupName,
								Uri.parse(ImageUtil.getGroupImagePath(msg.obj
										.toString()))));
				new FriendImpl(GroupInfoActivity.this).updateHeadPhoto(groupId,
						msg.obj.toString());
				Intent intent = new Intent("action_refurbish_group");
				intent.putExtra("isLocal", true);
				sendBroadcast(intent);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 广播接收器
	 * */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// One receiver serves both registrations, and it acts only when the action is
			// non-empty.
			String action = intent.getAction();
			if (!TextUtils.isEmpty(action)) {
				if (action.equals("showTitleBar")) {
					tbmTitle.setVisibility(View.VISIBLE);
				} else if (action.equals("hideTitleBar")) {
					tbmTitle.setVisibility(View.GONE);
				} else if (action.equals(ACTION_APPLY_JOIN_GROUP)) {
					// A non-empty groupId in the broadcast replaces the current one, so the
					// request targets that group; an empty one keeps this page's group.
					String groupIdTemp = intent.getStringExtra("groupId");
					if (!TextUtils.isEmpty(groupIdTemp)) {
						groupId = intent.getStringExtra("groupId");
					}
					Intent intentInput = new Intent(GroupInfoActivity.this,
							TextInputActivity.class);
					intentInput.putExtra("titleBarText", "验证信息");
					intentInput
							.putExtra("inputTip", "您需要发送验证申请,等待社团管理员同意");
					// The input starts prefilled with "我是" followed by the user's name.
					intentInput
							.putExtra("inputContent", "我是" + BaseCache.userInfo.getName());
					startActivityForResult(intentInput, REQUEST_CODE_APPLY_JOIN_GROUP);
				} else if (ACTION_UPLOAD_HEAD_PHOTO.equals(action)) {
					// The picker is set to pick a single image cropped to a 400×400 rectangle. The
					// result returns to onActivityResult under REQUEST_CODE_UPLOAD_HEAD_PHOTO.
					imagePicker.setCrop(true);
					imagePicker.setSaveRectangle(true);
					imagePicker.setMultiMode(false);
					imagePicker.setStyle(CropImageView.Style.RECTANGLE);
					imagePicker.setFocusWidth(400);
					imagePicker.setFocusHeight(400);
					imagePicker.setOutPutX(400);
					imagePicker.setOutPutY(400);
					imagePicker
							.setImageFilePath(Constant.IMAGE_GROUP_HEAD_PHOTO_BAK);
					Intent intentImage = new Intent(GroupInfoActivity.this,
							ImageGridActivity.class);
					startActivityForResult(intentImage,
							REQUEST_CODE_UPLOAD_HEAD_PHOTO);
				}
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Registered here and removed in onPause, so title-bar and join actions are handled only
		// while the activity is in the foreground.
		IntentFilter filter = new IntentFilter();
		filter.addAction("showTitleBar");
		filter.addAction("hideTitleBar");
		filter.addAction(ACTION_APPLY_JOIN_GROUP);
		registerReceiver(mReceiver, filter);
		MobclickAgent.onPageStart(GroupInfoActivity.class.getSimpleName());
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(GroupInfoActivity.class.getSimpleName());
		MobclickAgent.onPause(this);
		unregisterReceiver(mReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the local registration made in initData.
		mLocalBroadcastManager.unregisterReceiver(mReceiver);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When there is back history, Back steps back in the WebView unless the current page is
		// the start URL. On the start page it calls finish and then still passes the key to super.
		// Without history, the key goes straight to super.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && wbGroupInfo.canGoBack()) {
			if (!wbGroupInfo.getUrl().equals(url)) {
				wbGroupInfo.goBack();
				return true;
			} else {
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
