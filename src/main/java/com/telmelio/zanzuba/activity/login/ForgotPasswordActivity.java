/*
 * First step of a password reset: the user enters a phone number, requests a verification code,
 * then continues to ForgotPassword2Activity. Requesting a code validates the phone number, starts
 * a worker thread that calls the server, and starts a countdown on the request button. If the
 * server returns false or throws, the worker posts message 0 and the main-thread handler stops
 * that countdown. The next-step button checks the phone and code together, passes both on as
 * Intent extras, and finishes this screen.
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
import com.telmelio.controls.TitleBarM;
import com.telmelio.tools.TimeCountM;
import com.telmelio.zanzuba.R;
import com.telmelio.zanzuba.activity.BaseActivity;
import com.telmelio.zanzuba.manager.LoginManager;
import com.telmelio.zanzuba.model.LoginServerManager;
import com.umeng.analytics.MobclickAgent;

public class ForgotPasswordActivity extends BaseActivity implements OnClickListener {
	private TitleBarM tbmTitle = null;
	private LoginInfoM lmTelephone = null;
	private LoginInfoM lmIdentifyingCode = null;
	private ButtonM btmGetIdentifyingCode = null;
	private ButtonM btmNextStep = null;
	
	/**
	 * Created anew on each valid tap of the code button and stays null until the first one;
	 * message 0 stops whichever instance was created last.
	 */
	private TimeCountM timeCount;
	private LoginManager mloginManager;
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				// Runs on the UI thread because the handler was created there, so the countdown is
				// stopped from the main thread even though the failure was found on the worker.
				timeCount.stop();
				break;
			}
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot_password);

		initView();
		mloginManager = new LoginManager();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btm_get_identifying_code:	//获取验证码
			if (mloginManager.checkMobilePhone(this, lmTelephone.getText().trim())) {
				//向网络接口获取验证码
				new Thread(rnGetIdentifyingCode).start();
				
				//开始倒计时
				timeCount = new TimeCountM(60000, 1000, btmGetIdentifyingCode);
				timeCount.setBackColor(getResources().getColor(R.color.mainColor));
				timeCount.start();
			}
			break;
		case R.id.btm_next_step: //下一步
			// The phone number is trimmed but the code text is not, and the same untrimmed code is
			// forwarded below, so the next step receives exactly the value that was checked.
			if (mloginManager.checkMobileAndIdentifyingCode(this, lmTelephone.getText().trim(), lmIdentifyingCode.getText())) {
				Intent intent = new Intent(ForgotPasswordActivity.this, ForgotPassword2Activity.class);	//输入新密码页面
				intent.putExtra("identifyingCode", lmIdentifyingCode.getText());
				// Extra keys must match the names ForgotPassword2Activity.initData reads.
				intent.putExtra("mobilePhone", lmTelephone.getText().trim());
				startActivity(intent);
				// Finishing here means leaving step two goes back to the screen below this one,
				// not to this form.
				finish();
			}
			break;
		}
	}
	
	/**
	 * 启动线程，调用接口获取验证码
	 */
	private Runnable rnGetIdentifyingCode = new Runnable() {
		@Override
		public void run() {
			try {
				//获取验证码失败时停止倒计时
				boolean result = LoginServerManager.CreateLoginServerManeger().getIdentifyingCodeForFindPwd(ForgotPasswordActivity.this, lmTelephone.getText().trim());
				if(!result){
					// A false result counts as a failed request, so the countdown started in
					// onClick is stopped.
					handler.sendEmptyMessage(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// An exception is handled the same way as a false result: the countdown is
				// stopped.
				handler.sendEmptyMessage(0);
			}
		}
	};

	private void initView(){
		tbmTitle = (TitleBarM) findViewById(R.id.tbm_forgot_password);
		tbmTitle.setTitleText("找回密码");
		tbmTitle.setBackColor(getResources().getColor(R.color.mainColor));
		tbmTitle.setLeftVisible(true);
		tbmTitle.setLeftText("登录");
		tbmTitle.setLeftTextColor(getResources().getColor(android.R.color.white));
		tbmTitle.setLeftTextColorSelected(getResources().getColor(R.color.textSelected));
		tbmTitle.setLeftBackImage(R.drawable.title_back);
		tbmTitle.setLeftBackImageSeleted(R.drawable.title_back_selected);
		tbmTitle.setTitleVisible(true);
		tbmTitle.setTitleTextSize(20);
		tbmTitle.setTitlePosition(1);
		
		//添加控件事件监听者
		tbmTitle.setOnClickLisenerL(new TitleBarM.OnClickListenerL() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//实例化 手机号码控件
		lmTelephone = (LoginInfoM) findViewById(R.id.lm_telephone);
		lmTelephone.setIconDrawable(R.drawable.user_name);
		lmTelephone.setDelIconDrawable(R.drawable.delete);
		lmTelephone.setHint("请输入手机号");
		lmTelephone.setInputType(EditorInfo.TYPE_CLASS_PHONE);
		// The phone field accepts phone-style input of at most 11 characters; the code field below
		// sets no type or length, so it keeps LoginInfoM's defaults.
		lmTelephone.setInputLength(11);
		
		//实例化 验证码控件
		lmIdentifyingCode = (LoginInfoM) findViewById(R.id.lm_identifying_code);
		lmIdentifyingCode.setIconDrawable(R.drawable.identifying_code);
		lmIdentifyingCode.setDelIconDrawable(R.drawable.delete);
		lmIdentifyingCode.setHint("验证码");
		
		//实例化 获取验证码控件
		btmGetIdentifyingCode = (ButtonM) findViewById(R.id.btm_get_identifying_code);
		btmGetIdentifyingCode.setFillet(true);
		btmGetIdentifyingCode.setBackColor(getResources().getColor(R.color.mainColor));
		btmGetIdentifyingCode.setBackColorSelected(getResources().getColor(R.color.mainColorSelected));
		btmGetIdentifyingCode.setTextColori(getResources().getColor(android.R.color.white));
		//添加控件事件监听者
		btmGetIdentifyingCode.setOnClickListener(this);
		
		//实例化 下一步按钮控件
		btmNextStep = (ButtonM) findViewById(R.id.btm_next_step);
		btmNextStep.setFillet(true);
		btmNextStep.setBackColor(getResources().getColor(R.color.mainColor));
		btmNextStep.setBackColorSelected(getResources().getColor(R.color.mainColorSelected));
		btmNextStep.setTextColori(getResources().getColor(android.R.color.white));
		//添加控件事件监听者
		btmNextStep.setOnClickListener(this);
	} 
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(ForgotPasswordActivity.class.getSimpleName());
		MobclickAgent.onResume(ForgotPasswordActivity.this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(ForgotPasswordActivity.class.getSimpleName());
		MobclickAgent.onPause(ForgotPasswordActivity.this);
	}
}
