/*
 * Login screen that can also open the forgot-password, register and main screens. A login tap
 * validates the input, then rnLogin calls the server on a worker thread and hands the returned
 * String[] to LoginManager.dealLoginData. On success the handler gets HANDLER_SUCCESS_LOGIN and
 * starts getUserInfo, which queries user info for BaseCache.USER_ID into the static
 * BaseCache.userInfo, then posts message 1. Message 1 either shows a connection-error toast when
 * that info is null, or saves the encrypted credentials and login time and opens MainActivity. The
 * handler is created on the main thread, so every UI step after a worker thread runs there.
 */
package com.telmelio.zanzuba.activity.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;

import com.telmelio.controls.ButtonM;
import com.telmelio.controls.LoginInfoM;
import com.telmelio.tools.DateM;
import com.telmelio.tools.EncryptM;
import com.telmelio.tools.SharePreferencesM;
import com.telmelio.tools.ToastM;
import com.telmelio.zanzuba.R;
import com.telmelio.zanzuba.activity.BaseActivity;
import com.telmelio.zanzuba.activity.mainframework.MainActivity;
import com.telmelio.zanzuba.cache.BaseCache;
import com.telmelio.zanzuba.manager.LoginManager;
import com.telmelio.zanzuba.model.LoginServerManager;
import com.umeng.analytics.MobclickAgent;

public class LoginActivity extends BaseActivity implements OnClickListener {
	private LoginInfoM lmUserName = null;
	private LoginInfoM lmPassword = null;
	private ButtonM btmLogin;
	private ButtonM btmForgetPassword;
	private ButtonM btmRegister;
	private ButtonM btmCasualStroll;
	
	private LoginManager mloginManager;
	
	/**
	 * First message of the two-step login chain; the user-info step uses the literal 1, so the two
	 * codes must stay distinct.
	 */
	private static final int HANDLER_SUCCESS_LOGIN = 100;
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case HANDLER_SUCCESS_LOGIN:
				//获取登录用户信息
				getUserInfo();
				break;
			case 1:
				// Null here means the query returned null; if the query threw, message 1 is never
				// sent and no toast appears.
				if(BaseCache.userInfo == null){
					//用户信息错误
					ToastM.showShort(LoginActivity.this, "服务器连接异常, 请重新登录!");
				}
				else{
					//加密操作
					String userAndPassword = EncryptM.desEnc("YOUR_KEY", lmUserName.getText().trim() + "&" + lmPassword.getText().trim());
					//将用户名、密码以及登录的时间保存到共享参数中
					SharePreferencesM.put(LoginActivity.this, "zanzhuba", "USERANDPASSWORD", userAndPassword);
					// The stored credential is the trimmed username and password joined by '&' and
					// passed through EncryptM.desEnc; it shares the 'zanzhuba' preferences file
					// with the login time from DateM.getNow().
					SharePreferencesM.put(LoginActivity.this, "zanzhuba", "LASTLOGINTIME", DateM.getNow());
					
					//跳转到主界面(轻松漫步界面)
					startActivity(new Intent(LoginActivity.this, MainActivity.class));
					// Finishing removes the login screen, so back from MainActivity does not
					// return to it.
					finish();
				}
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initView();
		
		mloginManager = new LoginManager();
	}
	
	/**
	 * 线程调用登陆接口，获取服务器端返回信息，判断是否登陆成功，若成功则跳转到主界面
	 */
	private Runnable rnLogin = new Runnable() {
		@Override
		public void run() {
			try {
				//线程访问登录接口
				String[] result = LoginServerManager.CreateLoginServerManeger().login(LoginActivity.this, lmUserName.getText().trim(), EncryptM.MD5("YOUR_KEY", lmPassword.getText().trim()));
				
				//处理登录返回数据
				boolean loginResult = mloginManager.dealLoginData(result);
				// Only a true result from dealLoginData continues the chain; false or an exception
				// leaves the user here after the dialog closes.
				if(loginResult){
					//登录成功，获取用户信息
					handler.sendEmptyMessage(HANDLER_SUCCESS_LOGIN);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			finally
			{
				// Runs on every outcome of the login call, so the dialog shown in onClick is
				// always dismissed.
				loading.dismiss();
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btm_login:		//登录
			// checkLoginInput gets the raw username but the trimmed password, while rnLogin trims
			// both before sending.
			if(mloginManager.checkLoginInput(this, lmUserName.getText(), lmPassword.getText().trim()))
			{
				new Thread(rnLogin).start();	//登录按钮点击事件产生，启动执行rnLogin，向服务器端发送请求，判断登录情况
				loading.showDialog();
			}
			break;
		case R.id.btm_forget_password:	//忘记密码
			startActivity(new Intent(LoginActivity.this, ForgotPasswordActivity.class));
			break;
		case R.id.btm_register:	//注册
			startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
			break;
		case R.id.btm_casual_stroll:	//轻松逛逛
			// Opens MainActivity without logging in, without finishing this screen and without
			// setting BaseCache.userInfo.
			startActivity(new Intent(LoginActivity.this, MainActivity.class));
			break;	
		}
	}
	
	/**
	 * 获取登录用户的相关信息
	 */
	private void getUserInfo(){
		// The query runs off the main thread; results come back through the handler as message 1.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					//查询用户信息
					BaseCache.userInfo = LoginServerManager.CreateLoginServerManeger().queryUserInfo(LoginActivity.this, BaseCache.USER_ID);
					//发送处理事件
					handler.sendEmptyMessage(1);
				} catch (Exception e) {
					// On an exception no message is posted, so the user stays on the login screen
					// and nothing more happens.
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	private void initView(){
		lmUserName = (LoginInfoM) findViewById(R.id.lm_user_name);
		lmUserName.setIconDrawable(R.drawable.user_name);
		lmUserName.setDelIconDrawable(R.drawable.delete);
		lmUserName.setHint("请输入绑定的手机号");
		lmUserName.setInputType(EditorInfo.TYPE_CLASS_PHONE);
		lmUserName.setInputLength(11);
		
		lmPassword = (LoginInfoM) findViewById(R.id.lm_password);
		lmPassword.setIconDrawable(R.drawable.password);
		lmPassword.setDelIconDrawable(R.drawable.delete);
		lmPassword.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
		lmPassword.setHint("请输入密码");
		lmPassword.setInputLength(16);
		
		btmLogin = (ButtonM) findViewById(R.id.btm_login);
		btmLogin.setFillet(true);
		btmLogin.setBackColor(getResources().getColor(R.color.mainColor));
		btmLogin.setBackColorSelected(getResources().getColor(R.color.mainColorSelected));
		btmLogin.setTextColori(getResources().getColor(android.R.color.white));
		btmLogin.setOnClickListener(this);
		
		btmForgetPassword = (ButtonM) findViewById(R.id.btm_forget_password);
		btmForgetPassword.setTextColori(getResources().getColor(R.color.mainColor));
		btmForgetPassword.setTextColorSelected(getResources().getColor(R.color.mainColorSelected));
		btmForgetPassword.setOnClickListener(this);
		
		btmRegister = (ButtonM) findViewById(R.id.btm_register);
		btmRegister.setTextColori(getResources().getColor(R.color.mainColor));
		btmRegister.setTextColorSelected(getResources().getColor(R.color.mainColorSelected));
		btmRegister.setOnClickListener(this);
		
		btmCasualStroll = (ButtonM) findViewById(R.id.btm_casual_stroll);
		btmCasualStroll.setTextColori(getResources().getColor(android.R.color.white));
		btmCasualStroll.setTextColorSelected(getResources().getColor(R.color.textSelected));
		btmCasualStroll.setOnClickListener(this);
	} 
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause under the same simple class name.
		MobclickAgent.onPageStart(LoginActivity.class.getSimpleName());
		MobclickAgent.onResume(LoginActivity.this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(LoginActivity.class.getSimpleName());
		MobclickAgent.onPause(LoginActivity.this);
	}
}
