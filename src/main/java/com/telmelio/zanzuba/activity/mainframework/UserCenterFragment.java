/*
 * Shows the user-centre web page inside a WebView, with the session token in the URL and a
 * JavaScript bridge exposed as "mContext". Two receivers control it. A global one, registered only
 * while the fragment is resumed, shows or hides the title bar. A local one, kept from setup until
 * the view is destroyed, either calls the page's backInit function with an escaped string or
 * reloads the root page. Setup runs in onActivityCreated, and views are looked up through the host
 * activity.
 */
package com.telmelio.zanzuba.activity.mainframework;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telmelio.controls.TitleBarM;
import com.telmelio.controls.WebViewM;
import com.telmelio.zanzuba.R;
import com.telmelio.zanzuba.activity.BaseFragment;
import com.telmelio.zanzuba.activity.usercenter.UserCenterCommonActivity;
import com.telmelio.zanzuba.cache.BaseCache;
import com.telmelio.zanzuba.javascript.JavaScriptInterface;
import com.umeng.analytics.MobclickAgent;

public class UserCenterFragment extends BaseFragment{
	private FragmentActivity mActivity;
	private WebViewM wbUserCenter;
	private LocalBroadcastManager localBroadCastManager;
	private static final String URL_USER_CENTER="http://portal.example:8180/ucenter";
	/**
	 * After initData this holds the root page URL including the token, and the reload broadcast
	 * loads this field.
	 */
	private String url=URL_USER_CENTER;
	private TitleBarM tbmTitle=null;
	//本地广播
    private static final String ACTION_FINISH_ACTIVITY_EXTRA="action_finish_activity_extra";
    private static final String ACTION_RELOAD_ROOT_PAGE="action_reload_root_page";
	/**
	 * Handles the global "showTitleBar" and "hideTitleBar" broadcasts, which are registered only
	 * between onResume and onPause.
	 */
	BroadcastReceiver mReceiver=new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
			if(action.equals("showTitleBar"))
			{
				tbmTitle.setVisibility(View.VISIBLE);
			}else if(action.equals("hideTitleBar"))
			{
				tbmTitle.setVisibility(View.GONE);
			}
			
		}
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_user_center, container,false);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView must come before initData, because initData uses wbUserCenter.
		mActivity=getActivity();
		setActivity(mActivity);
		initView();
		initData();
	}
	private void initData()
	{
		// With a token "abc" this becomes URL_USER_CENTER + "?access_token=abc".
		url=URL_USER_CENTER+"?access_token="+BaseCache.TOKEN;
		// The bridge is added before loadUrl, so the first loaded page already sees the mContext
		// object.
		wbUserCenter.addJavascriptInterface(new JavaScriptInterface(mActivity), "mContext");
		wbUserCenter.loadUrl(url);
		localBroadCastManager=LocalBroadcastManager.getInstance(mActivity);
		IntentFilter filter=new IntentFilter();
		filter.addAction(ACTION_FINISH_ACTIVITY_EXTRA);
		filter.addAction(ACTION_RELOAD_ROOT_PAGE);
		// Paired with the unregister in onDestroyView.
		localBroadCastManager.registerReceiver(mReceiverLocal, filter);
	}
	@Override
	public void onResume() {
		super.onResume();
		IntentFilter filter=new IntentFilter();
		filter.addAction("showTitleBar");
		filter.addAction("hideTitleBar");
		// Registered here and removed in onPause, so title-bar broadcasts act only while the
		// fragment is resumed.
		mActivity.registerReceiver(mReceiver, filter);
		MobclickAgent.onPageStart(UserCenterFragment.class.getSimpleName());
	}
	@Override
	public void onPause() {
		super.onPause();
		mActivity.unregisterReceiver(mReceiver);
		MobclickAgent.onPageEnd(UserCenterFragment.class.getSimpleName());
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		localBroadCastManager.unregisterReceiver(mReceiverLocal);
	}
	@SuppressLint("SetJavaScriptEnabled")
	private void initView(){
		tbmTitle=(TitleBarM) mActivity.findViewById(R.id.tbm_user_center);
		tbmTitle.setBackColor(getResources().getColor(R.color.mainColor));
		tbmTitle.setTitleText("我");
		tbmTitle.setTitleTextSize(20f);
		tbmTitle.setRightVisible(true);
		tbmTitle.setRightBackImage(R.drawable.icon_title_message);
		tbmTitle.setRightBackImageSeleted(R.drawable.icon_title_message_selected);
		tbmTitle.setOnClickLisenerR(new TitleBarM.OnClickListenerR() {
			
			@Override
			public void onClick(View v) {
				String url="http://portal.example:8180/ucenter/notice_list.page";
				Intent intent=new Intent(mActivity,UserCenterCommonActivity.class);
				intent.putExtra("PARAM_LOAD_USER_CENTER_URL", url);
				mActivity.startActivity(intent);
				
			}
		});
		wbUserCenter=(WebViewM) mActivity.findViewById(R.id.wb_user_center);
		wbUserCenter.getSettings().setDefaultTextEncodingName("utf-8");
		wbUserCenter.getSettings().setJavaScriptEnabled(true);
		wbUserCenter.getSettings().setDomStorageEnabled(true);// 打开本地缓存提供JS调用,至关重要  
        wbUserCenter.getSettings().setAllowFileAccess(true); // 可以读取文件缓存  
		wbUserCenter.setBackgroundColor(getResources().getColor(R.color.mainColor));
		wbUserCenter.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The helper's result is returned as-is; true stops this WebView from loading the
				// URL itself.
				return UserCenterCommonActivity.loadOwnPage(view, url); // 其他网站交给系统浏览器
			}
			
		});
		wbUserCenter.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// Consuming the long click suppresses the WebView's default long-press handling.
				return true;
			}
		});
		
	}
	private BroadcastReceiver mReceiverLocal = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null)
                return;
            String action = intent.getAction();
            if (ACTION_FINISH_ACTIVITY_EXTRA.equals(action)) {
                // The default is 1, so only an explicit 0 triggers the page call; other levels do
                // nothing here.
                int param = intent.getIntExtra("PARAM_FINISH_USER_CENTER_LEVEL", 1);
                if (param == 0) { //通知前端初始化页面
                    String methodName = "zui.plus.backInit";
                    String extra = intent.getStringExtra("PARAM_FINISH_USER_CENTER_EXTRA");
                    // 转义后作为JS字符串参数传入
                    if (extra != null) {
                        // Backslashes are doubled before quotes are escaped, otherwise the
                        // backslash added before each quote would be doubled too. Example: a'b\c
                        // becomes a\'b\\c.
                        extra = extra.replace("\\", "\\\\").replace("'", "\\'");
                    }
                    // For example, "javascript:zui.plus.backInit('x')". A null extra is formatted
                    // as the text null, so the page receives the string 'null'.
                    String url = String.format("javascript:%s('%s')", methodName, extra);
                    wbUserCenter.loadUrl(url);
                }
            } else if (ACTION_RELOAD_ROOT_PAGE.equals(action)) {
            	// Here url is the field holding the tokenised root page, because the local url
            	// above exists only in the other branch.
            	wbUserCenter.loadUrl(url);
            }
        }
	};
	
	
}
