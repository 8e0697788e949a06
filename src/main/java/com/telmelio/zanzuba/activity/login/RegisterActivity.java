/*
 * Registers an account from a phone number, a verification code and a password typed twice. Every
 * button and the agreement link route through onClick. The code request and the registration each
 * run as a Runnable on a new thread and report back through a main-thread handler. Message 0 stops
 * the countdown after a failed code request, and message 1 shows a toast and finishes the screen
 * after a successful registration. The password is passed through EncryptM.MD5 with a fixed key
 * string before it is sent.
 */
package com.telmelio.zanzuba.activity.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;

import com.telmelio.controls.ButtonM;
import com.telmelio.controls.LoginInfoM;
import com.telmelio.controls.TextViewM;
import com.telmelio.controls.TitleBarM;
import com.telmelio.tools.EncryptM;
import com.telmelio.tools.TimeCountM;
import com.telmelio.tools.ToastM;
import com.telmelio.zanzuba.R;
import com.telmelio.zanzuba.activity.BaseActivity;
import com.telmelio.zanzuba.activity.usercenter.UserCenterCommonActivity;
import com.telmelio.zanzuba.manager.LoginManager;
import com.telmelio.zanzuba.model.LoginServerManager;
import com.umeng.analytics.MobclickAgent;

/**
 * <p>Activity名称：注册页</p>
 *
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener{
	
	private TitleBarM tbmTitle = null;
	private LoginInfoM lmUserName = null; //用户名
	private LoginInfoM lmIdentifyingCode = null; //验证码
	private LoginInfoM lmPassword = null; //密码
	private LoginInfoM lmPasswordRepeat = null; //重复密码
	private ButtonM btmGetIdentifyingCode = null; //获取验证码
	private ButtonM btmRegister = null; //注册
	private ButtonM btmBackLogin = null; //返回登录
	private CheckBox cbAgreement = null;//同意赞助吧用户协议
	
	/**
	 * A new TimeCountM is created on each accepted code request. Handler message 0 stops whichever
	 * one is current.
	 */
	private TimeCountM timeCount;
	private LoginManager mloginManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		
		initView();
		mloginManager = new LoginManager();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btm_get_identifying_code: //获取验证码
			// Only a number accepted by checkMobilePhone triggers the request. The countdown
			// starts on the button immediately, lasting 60000 ms and ticking every 1000 ms,
			// without waiting for the server's answer.
			if(mloginManager.checkMobilePhone(RegisterActivity.this,lmUserName.getText().trim())){
				new Thread(rnGetIdentifyingCode).start();
				timeCount=new TimeCountM(60000, 1000, btmGetIdentifyingCode);
				timeCount.setBackColor(getResources().getColor(R.color.mainColor));
				timeCount.start();
			}
			break;
		case R.id.btm_register: //注册
			// The agreement checkbox is checked before any field validation.
			if(!cbAgreement.isChecked()){
				ToastM.showShort(RegisterActivity.this, "请先同意赞助吧用户协议");
			}else{
				// Validation receives the trimmed phone number and passwords but the untrimmed
				// code. rnRegister itself sends the trimmed code.
				if(mloginManager.checkRegisteInput(RegisterActivity.this,lmUserName.getText().trim(),lmIdentifyingCode.getText(),lmPassword.getText().trim(),lmPasswordRepeat.getText().trim())){
					new Thread(rnRegister).start();
					// The dialog is dismissed in rnRegister's finally block, whether registration
					// returns true, returns false or throws.
					loading.showDialog();
				}
			}
			break;
		case R.id.tvm_agreement://赞助吧用户协议
			Intent intent = new Intent(RegisterActivity.this,UserCenterCommonActivity.class);
			// Opens the user agreement page by passing its address to UserCenterCommonActivity as
			// the extra PARAM_LOAD_USER_CENTER_URL.
			intent.putExtra("PARAM_LOAD_USER_CENTER_URL", "http://app.example:8180/ucenter/service_rule.page");
			startActivity(intent);
			break;
		case R.id.btm_back_login: //返回登录
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 初始化界面
	 */
	private void initView(){
		
		tbmTitle = (TitleBarM) findViewById(R.id.tbm_register);
		tbmTitle.setTitleText("注  册");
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
		tbmTitle.setOnClickLisenerL(new TitleBarM.OnClickListenerL() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		lmUserName = (LoginInfoM) findViewById(R.id.lm_user_name);
		lmUserName.setIconDrawable(R.drawable.user_name);
		lmUserName.setDelIconDrawable(R.drawable.delete);
		lmUserName.setHint("请输入手机号");
		lmUserName.setInputType(EditorInfo.TYPE_CLASS_PHONE);
		// The phone field is limited to 11 characters.
		lmUserName.setInputLength(11);
		
		lmIdentifyingCode = (LoginInfoM) findViewById(R.id.lm_identifying_code);
		lmIdentifyingCode.setIconDrawable(R.drawable.identifying_code);
		lmIdentifyingCode.setDelIconDrawable(R.drawable.delete);
		lmIdentifyingCode.setHint("验证码");
		
		
		btmGetIdentifyingCode = (ButtonM) findViewById(R.id.btm_get_identifying_code);
		btmGetIdentifyingCode.setFillet(true);
		btmGetIdentifyingCode.setBackColor(getResources().getColor(R.color.mainColor));
		btmGetIdentifyingCode.setBackColorSelected(getResources().getColor(R.color.mainColorSelected));
		btmGetIdentifyingCode.setTextColori(getResources().getColor(android.R.color.white));
		btmGetIdentifyingCode.setOnClickListener(this);
		
		lmPassword = (LoginInfoM) findViewById(R.id.lm_password);
		lmPassword.setIconDrawable(R.drawable.password);
		lmPassword.setDelIconDrawable(R.drawable.delete);
		lmPassword.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
		lmPassword.setHint("请输入密码");
		// Both password fields accept at most 16 characters.
		lmPassword.setInputLength(16);
		
		lmPasswordRepeat = (LoginInfoM) findViewById(R.id.lm_password_repeat);
		lmPasswordRepeat.setIconDrawable(R.drawable.password_repeat);
		lmPasswordRepeat.setDelIconDrawable(R.drawable.delete);
		lmPasswordRepeat.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
		lmPasswordRepeat.setHint("确认密码");
		lmPasswordRepeat.setInputLength(16);
		
		cbAgreement = (CheckBox) findViewById(R.id.cb_agreement);
		
		TextViewM tvmAgreement = (TextViewM) findViewById(R.id.tvm_agreement);
		tvmAgreement.setTextColori(getResources().getColor(R.color.mainColor));
		tvmAgreement.setTextColorSeleted(getResources().getColor(R.color.mainColorSelected));
		tvmAgreement.setOnClickListener(this);
		
		btmRegister = (ButtonM) findViewById(R.id.btm_register);
		btmRegister.setFillet(true);
		btmRegister.setBackColor(getResources().getColor(R.color.mainColor));
		btmRegister.setBackColorSelected(getResources().getColor(R.color.mainColorSelected));
		btmRegister.setTextColori(getResources().getColor(android.R.color.white));
		btmRegister.setOnClickListener(this);
		
		btmBackLogin = (ButtonM) findViewById(R.id.btm_back_login);
		btmBackLogin.setTextColori(getResources().getColor(R.color.mainColor));
		btmBackLogin.setTextColorSelected(getResources().getColor(R.color.mainColorSelected));
		btmBackLogin.setOnClickListener(this);
	}
	
	
	/**
	 * Created on the main thread, so the countdown stop and finish() triggered by the worker
	 * Runnables run there.
	 */
	@SuppressLint("HandlerLeak") private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0://停止计时
				timeCount.stop();
				break;
			case 1://注册成功finish
				ToastM.showShort(RegisterActivity.this, "注册成功,立即开启赞助吧！");
				finish();
				break;
			default:
				
				break;
			}
		}
	};
	
	/**
	 * 注册
	 */
	private Runnable rnRegister = new Runnable() {
		
		@Override
		public void run() {
			try {
				// Sends the trimmed phone number, the MD5 result of the trimmed password and the
				// trimmed code. Only a true return posts message 1. A false return or an exception
				// leaves the screen open.
				if(LoginServerManager.CreateLoginServerManeger().register(RegisterActivity.this
						,lmUserName.getText().trim()
						,EncryptM.MD5("YOUR_KEY",lmPassword.getText().trim())
						,lmIdentifyingCode.getText().trim())){
					handler.sendEmptyMessage(1);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				loading.dismiss();
			}
		}
	};
	
	/**
	 * 获取验证码
	 */
	private Runnable rnGetIdentifyingCode = new Runnable() {
		
		@Override
		public void run() {
			try {
				// A false return posts message 0 to stop the countdown. An exception is only
				// printed, and the countdown keeps running.
				if(!LoginServerManager.CreateLoginServerManeger().getIdentifyingCode(RegisterActivity.this, lmUserName.getText().trim())){
					handler.sendEmptyMessage(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Analytics page tracking keyed by the simple class name. It is paired with onPageEnd and
		// onPause in onPause.
		MobclickAgent.onPageStart(RegisterActivity.class.getSimpleName());
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(RegisterActivity.class.getSimpleName());
		MobclickAgent.onPause(this);
	}
}
