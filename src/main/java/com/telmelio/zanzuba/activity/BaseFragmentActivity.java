/*
 * Base class for FragmentActivity screens, with the same behaviour as BaseActivity. It creates a
 * loading dialog in onCreate and, between onResume and onPause, listens for connection errors,
 * data errors and being kicked offline. Errors appear as short toasts. Being kicked offline opens
 * a prompt with the "content" extra, and its sure button restarts the app at the login screen in a
 * fresh task. Registration and unregistration must stay paired across onResume and onPause.
 */
package com.telmelio.zanzuba.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.telmelio.tools.ToastM;
import com.telmelio.zanzuba.Manifest;
import com.telmelio.zanzuba.R;
import com.telmelio.zanzuba.activity.login.LoginActivity;
import com.telmelio.zanzuba.dialog.LoadingDialog;
import com.telmelio.zanzuba.dialog.PromptDialog;

public class BaseFragmentActivity extends FragmentActivity {
	protected static final int HANDLE_FAILED = 0;
	protected static final int HANDLE_SUCCESS = 1;
	/**
	 * Set in onCreate, so subclasses can use it only after calling super.onCreate.
	 */
	protected LoadingDialog loading;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loading = new LoadingDialog(this);
	}
	/**
	 * Held in a field so that onPause can unregister the exact instance that onResume registered.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("ACTION_SERVER_CONNECT_ERROR")) {
				ToastM.showShort(BaseFragmentActivity.this, "服务器连接异常，请检查您的网络设置或稍后重试！");
			}else if (action.equals("ACTION_SERVER_DATA_ERROR")) {
				ToastM.showShort(BaseFragmentActivity.this,intent.getStringExtra("DATA_ERROR_REASON") );
			}else if(action.equals("KICKED_OFFLINE_BY_OTHER_CLIENT")){
				// The prompt text comes from the broadcast's "content" extra.
				String content = intent.getStringExtra("content");
				PromptDialog.Builder promptDialog = new PromptDialog.Builder(BaseFragmentActivity.this);
				promptDialog.setTitle("提示");
				promptDialog.setContent(content);
				promptDialog.setAltetText("确定");
				promptDialog.setAlterButtonTextColor(getResources().getColor(R.color.mainColor));
				promptDialog.setOnClickListener(new PromptDialog.Builder.OnClickSureListener() {
					@Override
					public void OnClick(View v) {
						Intent it = new Intent(BaseFragmentActivity.this,LoginActivity.class);
						// Clearing the task removes this screen and every screen under it, so the
						// user ends up only on the login screen.
						it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(it);
					}
				});
				promptDialog.createDialog().show();
			}
		}
	};
	public void onResume() {
		super.onResume();
		registerBroadcastReceiver();
	}
	public void onPause() {
		super.onPause();
		// Throws if this receiver was never registered, which is why it has to follow
		// registerBroadcastReceiver in onResume.
		unregisterReceiver(mBroadcastReceiver);
	}
	//注册服务器异常和被踢下线的广播
	public void registerBroadcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("ACTION_SERVER_CONNECT_ERROR");
		myIntentFilter.addAction("ACTION_SERVER_DATA_ERROR");
		myIntentFilter.addAction("KICKED_OFFLINE_BY_OTHER_CLIENT");
		// Senders without C2D_MESSAGE are ignored, and with no scheduler the callbacks run on the
		// main thread.
		registerReceiver(mBroadcastReceiver, myIntentFilter, Manifest.permission.C2D_MESSAGE, null);
	}
}
