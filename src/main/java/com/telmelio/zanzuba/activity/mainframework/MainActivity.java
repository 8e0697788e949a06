/*
 * Shows the app's main screen, where four fragments declared in the layout are switched by a
 * bottom menu bar. On creation it also starts background work. One worker thread checks for a
 * newer app version, and the handler then shows an update dialog that cannot be dismissed and
 * starts the download. Another worker fetches an IM token when none is cached, after which the
 * handler connects to RongIM and stores the token. The push and analytics SDKs are initialised as
 * well. Worker threads reach the UI only through handler, and IM_TOKEN is the state they share
 * with it.
 */
package com.telmelio.zanzuba.activity.mainframework;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.igexin.sdk.PushManager;
import com.telmelio.controls.BottomMuteM;
import com.telmelio.controls.MenuItemM;
import com.telmelio.tools.JsonM;
import com.telmelio.tools.ToastM;
import com.telmelio.zanzuba.R;
import com.telmelio.zanzuba.activity.BaseFragmentActivity;
import com.telmelio.zanzuba.activity.login.PerfectUserInfoActivity;
import com.telmelio.zanzuba.bean.update.AppVersion;
import com.telmelio.zanzuba.cache.BaseCache;
import com.telmelio.zanzuba.dialog.PromptDialog;
import com.telmelio.zanzuba.model.ImServerManager;
import com.telmelio.zanzuba.model.LoginServerManager;
import com.telmelio.zanzuba.sqlite.AppDownLoadRecordImpl;
import com.telmelio.zanzuba.utils.DownLoadUtil;
import com.telmelio.zanzuba.utils.SharePreferencesUtils;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MainActivity extends BaseFragmentActivity{
	private static final String TAG="MainActivity";
	/**
	 * Handler message codes; the token worker also posts the raw codes 0 (fetch failed) and 1
	 * (token ready).
	 */
	private static final int HANDLE_SUCCESS_USER_INFO=100;
	private static final int HANDLE_SUCCESS_UPDATE_APP=101;
	//底部导航按钮
	private HomePageFragment hPageFragment;
	private ClubFragment cFragment;
	private DynamicFragment dyFragment;
	private UserCenterFragment uCenterFragment;
	private BottomMuteM bMuteM;
	/**
	 * initView builds this many menu items and hands the bar the text, icon and iconSelected
	 * arrays, so each array needs MENU_COUNT entries.
	 */
	private static final int MENU_COUNT=4;
	private String[] text={"首页","社团","动态","我"};
	private int[] icon={R.drawable.icon_home_page,R.drawable.icon_club,R.drawable.icon_dynamic,R.drawable.icon_user_center};
	private int[] iconSelected={R.drawable.icon_home_page_selected,R.drawable.icon_club_selected,R.drawable.icon_dynamic_selected,R.drawable.icon_user_center_selected};
	private List<MenuItemM> mimList=new ArrayList<MenuItemM>();
	private FragmentManager frManager;
	/**
	 * Written by the token worker thread and read on the UI thread when the handler connects; an
	 * empty string means no token yet.
	 */
	private String IM_TOKEN="";
	/**
	 * Set on the first onTokenIncorrect, so a rejected token causes at most one refetch per
	 * activity instance.
	 */
	private boolean imTokenFetchedAgain=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initView();
		initData();
		initRongyun();
		initGetui();
		initYoumeng();
	}
	private void initRongyun()
	{
		// A cached token is tried directly; if RongIM rejects it, connectRongIM clears the cache
		// and fetches a new one. Only an empty cache goes to the network first.
		IM_TOKEN=SharePreferencesUtils.get(this, "IM_TOKEN", "").toString();
		if(IM_TOKEN.equals(""))
		{
			new Thread(rnGetImToken).start();
		}else{
			connectRongIM();
		}
		
	}
	private void initGetui()
	{
		PushManager.getInstance().initialize(getApplicationContext());
	}
	private void initYoumeng()
	{
		MobclickAgent.onProfileSignIn(BaseCache.USER_ID);
	}
	private void initData()
	{
		checkVersion();
		if(BaseCache.userInfo!=null)
		{
			// A null isApply counts as false, so such a user is sent to PerfectUserInfoActivity.
			// Posting through the handler starts that activity only after onCreate has returned.
			if(BaseCache.userInfo.getIsApply()==null||!BaseCache.userInfo.getIsApply())
			{
				handler.sendEmptyMessage(HANDLE_SUCCESS_USER_INFO);
			}
		}
		
	}
	private void checkVersion()
	{
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// Runs off the UI thread because it is a network call; the reply is JSON with
					// an "update" flag and a "version" object.
					String versionInfo=LoginServerManager.CreateLoginServerManeger().updateApp(MainActivity.this, "student_android_1001",BaseCache.VersionCode , 2);
					JSONObject jo=new JSONObject(versionInfo);
					// Boolean.parseBoolean is true only for "true" (any case), so a missing or
					// other value shows no dialog. Network or parse exceptions are caught and
					// printed, so a failed check also shows nothing.
					if(Boolean.parseBoolean((JsonM.getJsonValue(jo, "update"))))
					{
						AppVersion appVersion=JsonM.parseObject((JsonM.getJsonValue(jo, "version")), AppVersion.class);
						handler.obtainMessage(HANDLE_SUCCESS_UPDATE_APP, appVersion).sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}).start();
		
	}
	Runnable rnGetImToken=new Runnable() {
		
		@Override
		public void run() {
			try {
				IM_TOKEN=ImServerManager.CreateImServerManager().getImToken(MainActivity.this);
				// If the first fetch is empty, up to three more are tried, and i reaches 3 only
				// when all of them fail. For example, empty, empty, then a token at i=1 posts 1
				// and breaks with i=1, so no failure toast is shown.
				if(TextUtils.isEmpty(IM_TOKEN))
				{
					int i=0;
					for (; i < 3; i++) {
						IM_TOKEN=ImServerManager.CreateImServerManager().getImToken(MainActivity.this);
						if(!TextUtils.isEmpty(IM_TOKEN))
						{
							handler.sendEmptyMessage(1);
							break;
						}
					}
					if(i==3)
					{
						handler.sendEmptyMessage(0);
					}
				}else{
					handler.sendEmptyMessage(1);
				}
				
			} catch (Exception e) {
				// An exception from getImToken ends the worker without posting anything, so
				// neither the toast nor the connect happens.
				e.printStackTrace();
			}
			
		}
	};
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				ToastM.showShort(MainActivity.this, "聊天服务器连接失败,请稍后重试!");
				break;
			case 1:
				// The token is stored before the connection result is known; if RongIM later
				// rejects it, onTokenIncorrect removes it again.
				connectRongIM();
				SharePreferencesUtils.put(MainActivity.this, "IM_TOKEN", IM_TOKEN);
				break;
			case HANDLE_SUCCESS_UPDATE_APP:
				final AppVersion appVersion=(AppVersion) msg.obj;
				final PromptDialog.Builder promptDialog=new PromptDialog.Builder(MainActivity.this);
				promptDialog.setTitle("版本更新");
				promptDialog.setContent(appVersion.getRemark());
				promptDialog.setAltetText("立即更新");
				promptDialog.setAlterButtonTextColor(getResources().getColor(R.color.mainColor));
				promptDialog.setOnClickListener(new PromptDialog.Builder.OnClickSureListener() {
					
					@Override
					public void OnClick(View v) {
						// On confirm, the progress bar is shown, the download is queued and
						// recorded, and then the listener feeds download progress into the dialog.
						promptDialog.setProgressBarVisible(true);
						DownLoadUtil dlu=DownLoadUtil.getInstance(MainActivity.this);
						long downloadId=dlu.downLoad("test", appVersion.getDownloadUrl());
						BaseCache.UPDATE_DOWNLOAD_ID=BaseCache.UPDATE_DOWNLOAD_ID+downloadId;
						new AppDownLoadRecordImpl(MainActivity.this).insert(BaseCache.USER_ID, "update", downloadId + "", 2);// 进程重启后接收器据此安装
						dlu.setOnProgressChangeListener(new DownLoadUtil.OnProgressChange() {
							
							@Override
							public void onChange(int progress) {
								promptDialog.setProgress(progress);
								
							}
						});
						
						
						
					}
				});
				Dialog dialog=promptDialog.createDialog();
				// An outside touch does not close the dialog, and the key listener below consumes
				// back, so the user cannot dismiss it that way.
				dialog.setCanceledOnTouchOutside(false);
				dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						// Only the initial back event is consumed; repeats return false and get
						// the dialog's default handling.
						if(keyCode==KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0)
						{
							return true;
						}
						return false;
					}
				});
				dialog.show();
				break;
			case HANDLE_SUCCESS_USER_INFO:
				Intent intent=new Intent(MainActivity.this, PerfectUserInfoActivity.class);
				startActivity(intent);
				break;

			default:
				break;
			}
		}
		
	};
	private void connectRongIM()
	{
		// The callbacks run later; onTokenIncorrect is the only branch that changes the cached
		// token or starts a new fetch.
		RongIM.connect(IM_TOKEN, new RongIMClient.ConnectCallback() {
		    @Override
		    public void onTokenIncorrect() {
		        Log.d(TAG, "tokenIncorrect...");
		        // 缓存的token已过期或被吊销：清除，并重新获取一次
		        SharePreferencesUtils.remove(MainActivity.this, "IM_TOKEN");
		        if(!imTokenFetchedAgain)
		        {
		            imTokenFetchedAgain=true;
		            new Thread(rnGetImToken).start();
		        }
		    }
		 
		    @Override
		    public void onSuccess(String s) {
		        Log.d(TAG, "连接成功");
		    }
		 
		    @Override
		    public void onError(RongIMClient.ErrorCode errorCode) {
		    	Log.e(TAG, "coonect error"+errorCode);
		 
		    }
		});
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is forwarded to all four fragments whatever its requestCode, so each
		// receives results meant for the others too.
		hPageFragment.onActivityResult(requestCode, resultCode, data);
		cFragment.onActivityResult(requestCode, resultCode, data);
		dyFragment.onActivityResult(requestCode, resultCode, data);
		uCenterFragment.onActivityResult(requestCode, resultCode, data);
	}
	private void initView()
	{
		frManager=getSupportFragmentManager();
		// The fragments come from the layout, hence findFragmentById; these references must be set
		// before setFragShow or onActivityResult run.
		hPageFragment=(HomePageFragment) frManager.findFragmentById(R.id.fm_home_page);
		cFragment=(ClubFragment) frManager.findFragmentById(R.id.fm_club);
		dyFragment=(DynamicFragment) frManager.findFragmentById(R.id.fm_dynamic);
		uCenterFragment=(UserCenterFragment) frManager.findFragmentById(R.id.fm_user_center);
		// The home page is shown first, matching setSelectedState(0) on the bar below.
		setFragShow(0);
		bMuteM=(BottomMuteM) findViewById(R.id.bmm_menu);
		for (int i = 0; i < MENU_COUNT; i++) {
			MenuItemM menuItemM=new MenuItemM(this);
			mimList.add(menuItemM);
		}
		bMuteM.setMimList(mimList);
		bMuteM.setText(text);
		bMuteM.setTextColor(this.getResources().getColor(R.color.text));
		bMuteM.setTextColorSelected(this.getResources().getColor(R.color.mainColor));
		bMuteM.setNewImage(R.drawable.icon_new);
		bMuteM.setMoreImage(R.drawable.icon_more);
		bMuteM.setNumsImage(R.drawable.icon_more);
		bMuteM.setBackground(icon);
		bMuteM.setBackgroundSelected(iconSelected);
		bMuteM.setSelectedState(0, true);
		// Every item gets the same listener, which reads the bar's current index instead of
		// capturing i.
		for (int i = 0; i < MENU_COUNT; i++) {
			bMuteM.setOnClickListener(i, new BottomMuteM.OnClickListenerM() {
				
				@Override
				public void onClick(View v) {
					setFragShow(bMuteM.getIndex());
				}
			});
		}
	}
	void setFragShow(int index)
	{
		// All four fragments are hidden in one transaction and the chosen one is shown in a
		// second. For index 2: hide all, then show dyFragment. An index outside 0–3 leaves every
		// fragment hidden.
		frManager.beginTransaction().hide(hPageFragment).hide(cFragment).hide(dyFragment).hide(uCenterFragment).commit();
		switch (index) {
		case 0:
			frManager.beginTransaction().show(hPageFragment).commit();
			break;
		case 1:
			frManager.beginTransaction().show(cFragment).commit();
			break;
		case 2:
			frManager.beginTransaction().show(dyFragment).commit();
			break;
		case 3:
			frManager.beginTransaction().show(uCenterFragment).commit();
			break;

		default:
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			// Back sends the task to the background instead of finishing, so the activity and its
			// fragments stay alive; other keys get the default handling.
			moveTaskToBack(false);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPause so analytics sees each visible session of this activity.
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
}
