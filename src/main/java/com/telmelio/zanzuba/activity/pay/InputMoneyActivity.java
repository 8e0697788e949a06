/*
 * Collects a group-fee amount and a remark, shows the amount formatted to two decimals, and
 * forwards both to ChoosePayWayActivity. The group id comes from the launching intent. The submit
 * button is enabled only while the amount field holds text, and a click rejects empty or zero
 * amounts before it starts the payment screen with the tuanfei product id and closes itself.
 */
package com.telmelio.zanzuba.activity.pay;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telmelio.controls.ButtonM;
import com.telmelio.controls.TitleBarM;
import com.telmelio.tools.MoneyInputFilter;
import com.telmelio.tools.ToastM;
import com.telmelio.zanzuba.R;
import com.telmelio.zanzuba.activity.BaseActivity;
import com.telmelio.zanzuba.bean.pay.Product;
import com.umeng.analytics.MobclickAgent;

/**
 * 
 * @ClassName: InputMoneyActivity 
 * @Description: 交团费
 *
 */
public class InputMoneyActivity extends BaseActivity{

	private EditText etMoney;//请输入金额
	private TextView tvMoney;//显示输入金额
	private ButtonM btmSubmit;//提交按钮
	private EditText etRemark;//备注
	/**
	 * Passed through unchanged as the groupId extra for the payment screen.
	 */
	private String groupId;//被付款方团id

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_input_money);
		initView();
		initData();
	}

	/**
	 * 
	 * @Title: initData   
	 * @Description: 初始化数据
	 * @return: void
	 */
	private void initData() {
		Intent intent = getIntent();
		if(intent!=null){
			groupId = intent.getStringExtra("groupId");
		}
	}

	/**
	 * 
	 * @Title: initView   
	 * @Description: 初始化界面
	 * @return: void
	 */
	private void initView() {
		//顶栏
		TitleBarM tbmTitle = (TitleBarM) findViewById(R.id.tbm_input_money);
		tbmTitle.setTitleText("交团费");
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
		tbmTitle.setOnClickLisenerL(new TitleBarM.OnClickListenerL() {
			@Override
			public void onClick(View arg0) {
				//返回
				finish();
			}
		});
		
		//金额
		etMoney = (EditText) findViewById(R.id.et_money);
		InputFilter[] filter ={new MoneyInputFilter()}; 
        etMoney.setFilters(filter);
		// The watcher uses btmSubmit and tvMoney, which are assigned further down; this works
		// because it fires only on text changes, which come after initView returns.
		etMoney.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
			@Override
			public void afterTextChanged(Editable arg0) {
				if(arg0.length()>0){
					btmSubmit.setEnabled(true);
					// Pads the preview to two decimals: "12" and "12." give ¥12.00 (split drops
					// the trailing empty part), "12.5" gives ¥12.50, "12.34" gives ¥12.34, and
					// ".5" gives ¥.50.
					String[] moneys = arg0.toString().split("\\.");
					if(moneys.length==1){
						tvMoney.setText("¥"+moneys[0]+".00");
					}else if(moneys.length==2){
						if(moneys[1].length()==1){
							tvMoney.setText("¥"+moneys[0]+"."+moneys[1]+"0");
						}else{
							tvMoney.setText("¥"+moneys[0]+"."+moneys[1]);
						}
					}
				}else{
					// Clearing the field resets the preview and disables submit, so an empty
					// amount is blocked before the click check.
					tvMoney.setText("¥0.00");
					btmSubmit.setEnabled(false);
				}
			}
		});
		
		//备注
		etRemark = (EditText) findViewById(R.id.et_remark);
		//显示金额
		tvMoney = (TextView) findViewById(R.id.tv_money);
		//提交按钮
		btmSubmit = (ButtonM) findViewById(R.id.btm_submit);
		btmSubmit.setFillet(true);
		btmSubmit.setBackColor(getResources().getColor(R.color.mainColor));
		btmSubmit.setBackColorSelected(getResources().getColor(R.color.mainColorSelected));
		btmSubmit.setTextColori(getResources().getColor(android.R.color.white));
		btmSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//提交
				String money = etMoney.getText().toString();
				// Zero values such as "0" or "0.00" are rejected as well as empty text, so only a
				// positive amount reaches the payment screen.
				if(TextUtils.isEmpty(money)||Double.parseDouble(money)==0){
					ToastM.showShort(InputMoneyActivity.this, "请输入金额");
				}else{
					//跳转至支付界面
					Intent intent = new Intent(InputMoneyActivity.this, ChoosePayWayActivity.class);
					intent.putExtra("payDetail", "交团费");
					// The raw text is sent, not the formatted preview; ChoosePayWayActivity parses
					// it with Double.valueOf.
					intent.putExtra("payMoney", etMoney.getText().toString());
					intent.putExtra("payRemark", etRemark.getText().toString());
					intent.putExtra("groupId", groupId);
					intent.putExtra("productId", Product.tuanfei.getPid());
					startActivity(intent);
					
					// Finishing here means leaving the payment screen returns past this input
					// screen.
					finish();
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng page and session statistics, paired with the calls in onPause.
		MobclickAgent.onPageStart("InputMoneyActivity"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("InputMoneyActivity"); // （仅有Activity的应用中SDK自动调用，不需要单独写）保证 onPageEnd在onPause之前调用,因为onPause中会保存信息 "InputMoneyActivity"为页面名称，可自定义
		MobclickAgent.onPause(this);
	}
}
