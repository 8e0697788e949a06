/*
 * Base fragment that makes its loading dialog and registers its broadcast receiver through a host
 * activity given to setActivity, not through getActivity. setActivity must be called before
 * onCreateView and onResume, because both use mActivity. The receiver only shows toasts for
 * connection and data errors. It is registered in onResume and unregistered in onPause on that
 * same activity.
 */
package com.telmelio.zanzuba.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telmelio.tools.ToastM;
import com.telmelio.zanzuba.Manifest;
import com.telmelio.zanzuba.dialog.LoadingDialog;

public class BaseFragment extends Fragment {
	protected static final int HANDLE_FAILED = 0;
	protected static final int HANDLE_SUCCESS = 1;
	protected LoadingDialog loading;
	/**
	 * Host used for the dialog, the toasts and receiver registration; it stays null until
	 * setActivity is called.
	 */
	private FragmentActivity mActivity;

	public void setActivity(FragmentActivity mActivity) {
		this.mActivity = mActivity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		loading = new LoadingDialog(mActivity);
		// Returns what Fragment's own onCreateView gives; a subclass that overrides this must call
		// super so that the loading dialog is still created.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("ACTION_SERVER_CONNECT_ERROR")) {
				ToastM.showShort(mActivity, "服务器连接异常，请检查您的网络设置或稍后重试！");
			}else if (action.equals("ACTION_SERVER_DATA_ERROR")) {
				// The error text comes from the "DATA_ERROR_REASON" extra, as in the base activities. This
				// receiver does not handle the kicked-offline action.
				ToastM.showShort(mActivity,intent.getStringExtra("DATA_ERROR_REASON") );
			}
		}
	};

	public void onResume() {
		super.onResume();
		registerBoradcastReceiver();
	}

	public void onPause() {
		super.onPause();
		// Unregisters on mActivity, the object it was registered on; unregistering through another
		// Context would throw.
		mActivity.unregisterReceiver(mBroadcastReceiver);
	}

	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("ACTION_SERVER_CONNECT_ERROR");
		myIntentFilter.addAction("ACTION_SERVER_DATA_ERROR");
		// Only senders holding C2D_MESSAGE can reach this receiver.
		mActivity.registerReceiver(mBroadcastReceiver, myIntentFilter, Manifest.permission.C2D_MESSAGE, null);
	}
}
