/*
 * Bridge object exposed to web pages in a WebView: each @JavascriptInterface method copies its
 * arguments into Intent extras. It then either starts a screen directly (openActivity,
 * payGroupFee) or broadcasts an action for a native screen to handle. The title-bar calls and
 * applyJoinGroup use sendGlobal, a package-limited system broadcast. The rest go through sendLocal
 * and LocalBroadcastManager. Nothing is returned to the page.
 */
package com.telmelio.zanzuba.javascript;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.JavascriptInterface;

import com.telmelio.zanzuba.activity.pay.InputMoneyActivity;
import com.telmelio.zanzuba.activity.usercenter.UserCenterCommonActivity;

/***
 * @Description 类描述：网页调用原生功能的桥（网页中的对象名为 mContext，例如 window.mContext.showTitleBar()）。
 * Each method but payGroupFee and openActivity (which open InputMoneyActivity and UserCenterCommonActivity) only sends the broadcast that the hosting screen
 * (UserCenterFragment, UserCenterCommonActivity, GroupInfoActivity, HomePageFragment) listens for, on the channel it listens on.
 */
public class JavaScriptInterface {

	/**
	 * Used both to start activities and to send broadcasts.
	 */
	private Context mContext;

	/**
	 * WebView calls bridge methods on its own background thread, not the main thread, so each
	 * method only builds and sends Intents.
	 */
	public JavaScriptInterface(Context mContext) {
		this.mContext = mContext;
	}

	/** 显示原生标题栏（全局广播 showTitleBar） */
	@JavascriptInterface
	public void showTitleBar() {
		sendGlobal(new Intent("showTitleBar"));
	}

	/** 隐藏原生标题栏（全局广播 hideTitleBar） */
	@JavascriptInterface
	public void hideTitleBar() {
		sendGlobal(new Intent("hideTitleBar"));
	}

	/** 在新的 UserCenterCommonActivity 中打开子页面 url */
	@JavascriptInterface
	public void openActivity(String url) {
		Intent intent = new Intent(mContext, UserCenterCommonActivity.class);
		// Receivers find data only by these exact action and extra strings, so any rename has to
		// be made on both sides.
		intent.putExtra("PARAM_LOAD_USER_CENTER_URL", url);
		mContext.startActivity(intent);
	}

	/** 社团页面：申请加入社团（全局广播 action_apply_join_group，groupId 可为空） */
	@JavascriptInterface
	public void applyJoinGroup(String groupId) {
		// Sent on the package-limited system channel, unlike joinGroup. A receiver registered with
		// LocalBroadcastManager does not get it, and the reverse holds for joinGroup.
		Intent intent = new Intent("action_apply_join_group");
		intent.putExtra("groupId", groupId);
		sendGlobal(intent);
	}

	/** 首页：申请加入社团（本地广播 action_join_group） */
	@JavascriptInterface
	public void joinGroup(String groupId) {
		Intent intent = new Intent("action_join_group");
		intent.putExtra("groupId", groupId);
		sendLocal(intent);
	}

	/** 社团页面：交团费，打开输入金额页面（InputMoneyActivity，groupId 为收款的社团） */
	@JavascriptInterface
	public void payGroupFee(String groupId) {
		Intent intent = new Intent(mContext, InputMoneyActivity.class);
		// groupId is passed as given. A null from the page reaches InputMoneyActivity as a null
		// extra.
		intent.putExtra("groupId", groupId);
		mContext.startActivity(intent);
	}

	/** 社团页面：上传社团头像（本地广播 action_upload_head_photo） */
	@JavascriptInterface
	public void uploadGroupHeadPhoto() {
		sendLocal(new Intent("action_upload_head_photo"));
	}

	/** 上传用户头像（本地广播 action_upload_user_head_photo） */
	@JavascriptInterface
	public void uploadUserHeadPhoto() {
		sendLocal(new Intent("action_upload_user_head_photo"));
	}

	/** 上传活动图片（本地广播 action_upload_activity_images），url 为发起页面的地址 */
	@JavascriptInterface
	public void uploadActivityImages(String url) {
		Intent intent = new Intent("action_upload_activity_images");
		intent.putExtra("url", url);
		sendLocal(intent);
	}

	/**
	 * 关闭页面（本地广播 action_finish_activity）：url 为要关闭的页面；extra 为交给上一页的数据；
	 * level 1 = 上一级页面，0 = “我”页面；preUrl 为接收数据的页面
	 */
	@JavascriptInterface
	public void finishActivity(String url, String extra, int level, String preUrl) {
		Intent intent = new Intent("action_finish_activity");
		intent.putExtra("PARAM_FINISH_USER_CENTER_URL", url);
		intent.putExtra("PARAM_FINISH_USER_CENTER_EXTRA", extra);
		// level is an int extra, so the receiver must read it with an int getter. Other values
		// than 1 and 0 are sent unchanged.
		intent.putExtra("PARAM_FINISH_USER_CENTER_LEVEL", level);
		intent.putExtra("PARAM_FINISH_USER_PRE_URL", preUrl);
		sendLocal(intent);
	}

	/** 在所有打开的页面中执行 JS 方法 methodName(param)（本地广播 action_load_url） */
	@JavascriptInterface
	public void loadUrl(String methodName, String param) {
		Intent intent = new Intent("action_load_url");
		// Only the method name and one string parameter are sent. Building and running the
		// JavaScript call is left to each receiver.
		intent.putExtra("param_load_url", methodName);
		intent.putExtra("param_load_url_param", param);
		sendLocal(intent);
	}

	/** 选择学校（本地广播 action_select_college） */
	@JavascriptInterface
	public void selectCollege() {
		sendLocal(new Intent("action_select_college"));
	}

	/** 退出登录（本地广播 action_logout） */
	@JavascriptInterface
	public void logout() {
		sendLocal(new Intent("action_logout"));
	}

	/** 充值（本地广播 action_recharge），url 为发起页面的地址 */
	@JavascriptInterface
	public void recharge(String url, String payDetail, String payMoney, String payRemark) {
		Intent intent = new Intent("action_recharge");
		intent.putExtra("url", url);
		intent.putExtra("payDetail", payDetail);
		// The money arrives as the page's string, not parsed or checked here.
		intent.putExtra("payMoney", payMoney);
		intent.putExtra("payRemark", payRemark);
		sendLocal(intent);
	}

	private void sendGlobal(Intent intent) {
		// setPackage limits delivery to receivers inside this app, even though the broadcast goes
		// through the system.
		intent.setPackage(mContext.getPackageName());
		mContext.sendBroadcast(intent);
	}

	private void sendLocal(Intent intent) {
		// In-process only. The Intent never leaves the app, and delivery happens later on the main
		// thread.
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
	}
}
