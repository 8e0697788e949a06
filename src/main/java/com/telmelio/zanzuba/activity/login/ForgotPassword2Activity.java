/*
 * Second step of a password reset: it takes the phone number and verification code from the first
 * step's Intent extras and collects the new password twice. On submit,
 * LoginManager.checkRegisteInput validates all four values. If they pass, a worker thread calls
 * LoginServerManager.findPassword while the loading dialog shows. Only a true result posts message
 * 1 to the main-thread handler, which shows a success toast and closes the screen. A false result
 * or an exception sends nothing, so after the dialog is dismissed the user stays on this page and
 * can try again.
 */
package com.telmelio.zanzuba.activity.login;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;

import com.telmelio.controls.ButtonM;
import com.telmelio.controls.LoginInfoM;
import com.telmelio.controls.TitleBarM;
import com.telmelio.tools.EncryptM;
import com.telmelio.tools.ToastM;
import com.telmelio.zanzuba.R;
import com.telmelio.zanzuba.activity.BaseActivity;
import com.telmelio.zanzuba.manager.LoginManager;
import com.telmelio.zanzuba.model.LoginServerManager;
import com.umeng.analytics.MobclickAgent;

public class ForgotPassword2Activity extends BaseActivity implements OnClickListener {
	private TitleBarM tbmTitle = null;
	private LoginInfoM lmPassword = null;
	private LoginInfoM lmPasswordRepeat = null;
	private ButtonM btmSubmit = null;
	private LoginManager mloginManager;
	
	private String mobilePhone;
	private String identifyingCode;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				ToastM.showShort(ForgotPassword2Activity.this, "恭喜您！重置密码成功！");
				//重置密码成功，关闭找回密码界面
				finish();
				break;
			}
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot_password2);

		initView();
		initData();
		
		mloginManager = new LoginManager();
	}
	
	/**
	 * 初始化数据
	 */
	private void initData(){
		// Keys must match the extras put by ForgotPasswordActivity; a missing extra yields null,
		// which is passed unchanged to checkRegisteInput and to the server call.
		identifyingCode = getIntent().getStringExtra("identifyingCode");
		mobilePhone = getIntent().getStringExtra("mobilePhone");
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btm_submit:
			// Both password fields are trimmed before validation, and run() trims lmPassword the
			// same way, so the value sent matches the value checked.
			if(mloginManager.checkRegisteInput(this, mobilePhone, identifyingCode, lmPassword.getText().trim(), lmPasswordRepeat.getText().trim()))
			{
				// The worker thread owns closing the dialog: rnFindPassword dismisses loading in
				// its finally block on success, false or exception.
				new Thread(rnFindPassword).start();
				
				loading.showDialog();
			}
			break;
		}
	}
	
	/**
	 * 线程，调用重置密码接口，重置该手机号的密码
	 */
	private Runnable rnFindPassword = new Runnable() {
		@Override
		public void run() {
			try {
				// The new password is read again from the field on the worker thread and passed
				// through EncryptM.MD5 with a key before it is sent, together with the phone
				// number and verification code from the Intent.
				boolean result = LoginServerManager.CreateLoginServerManeger().findPassword(ForgotPassword2Activity.this, mobilePhone, EncryptM.MD5("YOUR_KEY", lmPassword.getText().trim()), identifyingCode);
				// A false result posts nothing, so no toast appears and the screen stays open.
				if(result)
					//重置密码成功
					handler.sendEmptyMessage(1);
			} catch (Exception e) {
				//重置失败时不作处理
			}
			finally
			{
				// Runs whether findPassword succeeded, returned false or threw, so the dialog
				// never stays up after the request ends.
				loading.dismiss();
			}
		}
	};

	private void initView(){
		tbmTitle = (TitleBarM) findViewById(R.id.tbm_forgot_password);
		tbmTitle.setTitleText("找回密码");
		tbmTitle.setBackColor(getResources().getColor(R.color.mainColor));
		tbmTitle.setLeftVisible(true);
		tbmTitle.setLeftText("返回");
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
		
		//实例化 新密码控件
		lmPassword = (LoginInfoM) findViewById(R.id.lm_password);
		lmPassword.setIconDrawable(R.drawable.password);
		lmPassword.setDelIconDrawable(R.drawable.delete);
		lmPassword.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
		lmPassword.setHint("新密码");
		// Both password fields cap input at 16 characters and use a password input type, so typed
		// text is masked.
		lmPassword.setInputLength(16);
		
		//实例化 输入新密码控件
		lmPasswordRepeat = (LoginInfoM) findViewById(R.id.lm_password_repeat);
		lmPasswordRepeat.setIconDrawable(R.drawable.password_repeat);
		lmPasswordRepeat.setDelIconDrawable(R.drawable.delete);
		lmPasswordRepeat.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
		lmPasswordRepeat.setHint("确认密码");
		lmPasswordRepeat.setInputLength(16);
		
		//实例化 提交按钮控件，提交修改后的密码请求
		btmSubmit = (ButtonM) findViewById(R.id.btm_submit);
		btmSubmit.setFillet(true);
		btmSubmit.setBackColor(getResources().getColor(R.color.mainColor));
		btmSubmit.setBackColorSelected(getResources().getColor(R.color.mainColorSelected));
		btmSubmit.setTextColori(getResources().getColor(android.R.color.white));
		//添加控件事件监听者
		btmSubmit.setOnClickListener(this);
	} 
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(ForgotPassword2Activity.class.getSimpleName());
		MobclickAgent.onResume(ForgotPassword2Activity.this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(ForgotPassword2Activity.class.getSimpleName());
		MobclickAgent.onPause(ForgotPassword2Activity.this);
	}
}
