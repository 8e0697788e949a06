/*
 * Decides at launch between a one-time swipe guide and the splash/auto-login path by comparing the
 * version code saved under "versionCode" with the running app's version. On the splash path it
 * starts a three-second sleep thread and, in parallel, fetches a welcome advert; when the sleep
 * ends, initData either opens LoginActivity or decrypts saved credentials and logs in on a worker
 * thread. Worker threads report only through the main-thread handler, whose message codes chain
 * login success to a user-info fetch and then to MainActivity. Reaching the last guide page saves
 * the version code and relaunches this activity so the splash path runs.
 */
package com.telmelio.zanzuba.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telmelio.tools.Advertise;
import com.telmelio.tools.DateM;
import com.telmelio.tools.EncryptM;
import com.telmelio.tools.JsonM;
import com.telmelio.tools.ProgramM;
import com.telmelio.tools.SharePreferencesM;
import com.telmelio.tools.ToastM;
import com.telmelio.zanzuba.R;
import com.telmelio.zanzuba.activity.login.LoginActivity;
import com.telmelio.zanzuba.activity.mainframework.MainActivity;
import com.telmelio.zanzuba.adapter.GuideAdapter;
import com.telmelio.zanzuba.cache.BaseCache;
import com.telmelio.zanzuba.manager.LoginManager;
import com.telmelio.zanzuba.model.LoginServerManager;
import com.telmelio.zanzuba.utils.SharePreferencesUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StartActivity extends BaseActivity {
	/**
	 * 登陆成功标识
	 */
	private static final int HANDLER_SUCCESS_LOGIN = 100;
	/**
	 * Splash页结束标识
	 */
	private static final int HANDLER_SUCCESS_SLEEP_FINISH = 101;
	/**
	 * 广告列表
	 */
	private static final int HANDLE_SUCCESS_ADVERT_LIST = 102;

	/**
	 * Created only on the splash path; the login thread passes the server result to it to decide
	 * success or failure.
	 */
	private LoginManager mloginManager;// 登陆对象
	/**
	 * vp_guide右划切换
	 */
	private ViewPager vpGuide;
	/**
	 * ll_guide索引图片
	 */
	private LinearLayout llIndex;
	/**
	 * 直接进入后的欢迎图
	 */
	private ImageView ivWelcome;
	/**
	 * 首次进入后,右划图
	 */
	private static final int[] pics = { R.drawable.bg_guide1, R.drawable.bg_guide2, R.drawable.bg_guide3 };
	/**
	 * 图片集合
	 */
	private ArrayList<View> viewGuide;
	/**
	 * viewpager适配器
	 */
	private GuideAdapter vpAdapter;
	/**
	 * 索引图片集合
	 */
	private ImageView[] ivIndex;

	/**
	 * Runs on the main thread, so every worker thread in this class hands results here and all
	 * view updates and navigation happen on the UI thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_SUCCESS_LOGIN:
				getUserInfo();
				break;
			case HANDLER_SUCCESS_SLEEP_FINISH:
				initData();
				break;
			case HANDLE_SUCCESS_ADVERT_LIST:
				@SuppressWarnings("unchecked")
				List<Advertise> advertiseList = (List<Advertise>) msg.obj;
				// Only the first advert's image is shown; an empty list leaves the layout's own
				// welcome image in place.
				if (advertiseList.size() > 0) {
					ImageLoader.getInstance().displayImage("http://images.example/advert/" + (advertiseList.get(0).getImgFid()),
							ivWelcome);
				}
				break;
			// HANDLE_FAILED is inherited, not declared here; the login thread sends it when
			// dealLoginData returns false.
			case HANDLE_FAILED:
				startActivity(new Intent(StartActivity.this, LoginActivity.class));
				finish();
				break;
			// Literal code sent by getUserInfo both after a successful query and after an
			// exception, so the BaseCache.userInfo null check is what decides between MainActivity
			// and the login screen.
			case 1:
				if (BaseCache.userInfo == null) {
					ToastM.showShort(StartActivity.this, "服务器连接异常, 请重新登录!");
					startActivity(new Intent(StartActivity.this, LoginActivity.class));
					finish();
					return;
				}
				// Stamps this login so the seven-day check in initData passes on the next launch.
				SharePreferencesM.put(StartActivity.this, "zanzhuba", "LASTLOGINTIME", DateM.getNow());
				startActivity(new Intent(StartActivity.this, MainActivity.class));
				finish();
				break;
			}
		}
	};

	/**
	 * Sleeps on its own thread so the splash stays up for three seconds without blocking the UI;
	 * if the sleep throws, no message is sent and initData does not run.
	 */
	private Runnable rnSleep = new Runnable() {

		@Override
		public void run() {
			try {
				Thread.sleep(1000L * 3);
				handler.sendEmptyMessage(HANDLER_SUCCESS_SLEEP_FINISH);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initVersionCode();
		// A fresh install reads the default 0, so it gets the guide unless the app's version code
		// is itself 0.
		if ((int) SharePreferencesUtils.get(this, "versionCode", 0) == BaseCache.VersionCode) {
			setContentView(R.layout.activity_start);
			MobclickAgent.openActivityDurationTrack(false);
			MobclickAgent.enableEncrypt(true);
			mloginManager = new LoginManager();
			// Started before initView, so the advert request and the three-second timer run at the
			// same time.
			new Thread(rnSleep).start();
			initView();
		} else {
			setContentView(R.layout.activity_start_guide);
			initGuide();
		}
	}

	/**
	 * 初始化程序信息
	 */
	private void initVersionCode() {
		// Kept in BaseCache so the guide listener can save exactly this value when the last page
		// is reached.
		BaseCache.VersionCode = ProgramM.getAppVersion(this);
		BaseCache.VersionName = ProgramM.getAppVersionName(this);
	}

	/**
	 * 初始化引导页
	 */
	private void initGuide() {
		vpGuide = (ViewPager) findViewById(R.id.vp_guide);
		llIndex = (LinearLayout) findViewById(R.id.ll_guide);
		// 放置页面集合
		viewGuide = new ArrayList<View>();
		// 布局信息
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		// One full-screen page per drawable in pics, so three pages; FIT_XY stretches each image
		// to fill the page.
		for (int i = 0; i < pics.length; i++) {
			ImageView iv = new ImageView(this);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setLayoutParams(mParams);
			iv.setImageResource(pics[i]);
			viewGuide.add(iv);
		}
		// adapter设置
		vpAdapter = new GuideAdapter(viewGuide);
		// 设置view
		vpGuide.setAdapter(vpAdapter);
		// 设置监听
		vpGuide.setOnPageChangeListener(new GuideChangeListener());

		// 索引图片准备
		ivIndex = new ImageView[pics.length];
		// 设置布局信息
		ViewGroup.LayoutParams groupParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// One indicator per page; index 0 starts selected to match the pager's first page.
		for (int i = 0; i < pics.length; i++) {
			ImageView iv = new ImageView(this);
			iv.setLayoutParams(groupParams);
			if (i == 0) {
				iv.setBackgroundResource(R.drawable.icon_guide_selected);
			} else {
				iv.setBackgroundResource(R.drawable.icon_guide_unselect);
			}
			ivIndex[i] = iv;
			llIndex.addView(ivIndex[i]);
		}

	}

	/**
	 * 初始化 视图
	 */
	private void initView() {
		ivWelcome = (ImageView) findViewById(R.id.iv_welcome);
		getWelcomeImage();
	}

	/**
	 * 获取欢迎页图片
	 */
	private void getWelcomeImage() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					LoginServerManager serMger = LoginServerManager.CreateLoginServerManeger();
					String advertiseInfo = serMger.getWelcomeImage(StartActivity.this, "student_welcome_page");
					// A parse or network exception is only printed, so no advert message is sent
					// and the default image stays.
					List<Advertise> advertiseList = Arrays.asList(JsonM.parseArray(advertiseInfo, Advertise.class));
					handler.obtainMessage(HANDLE_SUCCESS_ADVERT_LIST, advertiseList).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Holds an encrypted "user&password" string that is decrypted below before being split.
		String userAndPassword = SharePreferencesM.get(this, "zanzhuba", "USERANDPASSWORD", "").toString();
		// 最后登录时间
		String lastLoginTime = SharePreferencesM.get(this, "zanzhuba", "LASTLOGINTIME", "").toString();
		// 判断最后登陆时间
		if (DateM.getDiffDate(lastLoginTime, DateM.getNow()) > 7) {
			ToastM.showShort(StartActivity.this, "您长时间未登陆,请重新登陆");
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		} else {
			if (!TextUtils.isEmpty(userAndPassword)) {
				String desUser = EncryptM.desDec("YOUR_KEY", userAndPassword);
				// The name is the text before the first '&'; the password split uses limit 2 so
				// further '&' stay in it, e.g. "amy&p&1" gives "amy" and "p&1".
				String userName = desUser.split("&")[0];
				String password = desUser.split("&", 2)[1];
				login(userName, password);
			} else {
				startActivity(new Intent(this, LoginActivity.class));
				finish();
			}
		}
	}

	/**
	 * 登陆请求
	 * 
	 * @param userName
	 *            用户标识
	 * @param password
	 *            用户密码
	 */
	private void login(final String userName, final String password) {
		// Skips the request if the activity is already finishing, so no dialog or thread is
		// started for a closing screen.
		if (!this.isFinishing()) {
			loading.showDialog();
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						LoginServerManager serMger = LoginServerManager.CreateLoginServerManeger();
						// The password is hashed with MD5 before it is sent.
						String[] result = serMger.login(StartActivity.this, userName,
								EncryptM.MD5("YOUR_KEY", password));
						// 处理登陆对象，成功登陆返回true
						if (mloginManager.dealLoginData(result)) {
							handler.sendEmptyMessage(HANDLER_SUCCESS_LOGIN);
						} else {
							handler.sendEmptyMessage(HANDLE_FAILED);
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// Closing the dialog in finally covers both a normal reply and an
						// exception.
						loading.dismiss();
					}
				}
			}).start();
		}
	}

	/**
	 * 获取用户信息
	 */
	private void getUserInfo() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					LoginServerManager serMger = LoginServerManager.CreateLoginServerManeger();
					BaseCache.userInfo = serMger.queryUserInfo(StartActivity.this, BaseCache.USER_ID);
					handler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(1);
				}
			}
		}).start();
	}

	/**
	 * 设置第一次使用应用的向右滑动监听
	 * 
	 */
	private class GuideChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		/**
		 * On the last page the version code is saved so the next onCreate takes the splash path,
		 * and the activity restarts itself.
		 */
		@Override
		public void onPageSelected(int position) {
			// 判断是否为最后一页
			if (position == pics.length - 1) {
				SharePreferencesUtils.put(StartActivity.this, "versionCode", BaseCache.VersionCode);
				finish();
				startActivity(new Intent(StartActivity.this, StartActivity.class));
			}
			// All indicators are reset before the selected one is marked; position is valid for
			// ivIndex because pages and indicators are both built from pics.
			for (int i = 0; i < ivIndex.length; i++) {
				ivIndex[i].setBackgroundResource(R.drawable.icon_guide_unselect);
			}
			// 更换图标
			ivIndex[position].setBackgroundResource(R.drawable.icon_guide_selected);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the onPageEnd/onPause calls in onPause so analytics time only the visible
		// period.
		MobclickAgent.onPageStart(StartActivity.class.getSimpleName());
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(StartActivity.class.getSimpleName());
		MobclickAgent.onPause(this);
	}
}
