/*
 * Runs a payment screen that reads the order's detail, amount, remark, receiver group and product
 * id from the launching intent and lets the user choose WeChat or Alipay. On submit, a worker
 * thread builds a PaymentBO, DES-encrypts its JSON and posts the server reply to the handler as
 * message 1. The handler then dispatches on payWay to weChatPay or aliPay, and each of those
 * decrypts the reply's sign field into that provider's request. A WeChat result arrives later as a
 * local broadcast, which triggers a server query by the saved orderId. The Alipay result string is
 * posted back directly, and both success paths set result code 2006 and finish.
 */
package com.telmelio.zanzuba.activity.pay;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.telmelio.controls.ButtonM;
import com.telmelio.controls.MessageItemM;
import com.telmelio.controls.TitleBarM;
import com.telmelio.tools.EncryptM;
import com.telmelio.tools.JsonM;
import com.telmelio.tools.ToastM;
import com.telmelio.zanzuba.R;
import com.telmelio.zanzuba.activity.BaseActivity;
import com.telmelio.zanzuba.bean.pay.PayChannel;
import com.telmelio.zanzuba.bean.pay.PaymentBO;
import com.telmelio.zanzuba.model.PayServerManager;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 
 * @ClassName: ChoosePayWayActivity 
 * @Description: 支付Activity
 *
 */
public class ChoosePayWayActivity extends BaseActivity{

	/**
	 * Action the local receiver listens for; a broadcast with it starts the server-side WeChat
	 * result query.
	 */
	private final static String ACTION_PAY_RESULT = "action_pay_result";//接收支付结果通知
	/**
	 * These codes must differ from each other and from the literal 1 used for the server reply, or
	 * the handler's switch has duplicate labels and won't compile.
	 */
	private final static int HANDLE_SUCCESS_ALIPAY = 100;
	private final static int HANDLE_PAY_RESULT = 101;
	/**
	 * The same key encrypts the outgoing PaymentBO and decrypts the sign payloads in the server
	 * replies, so both sides must agree on it.
	 */
	private final static String DES_KEY = "DESKEY00";//与服务端通信的DES密钥
	private String payMoney;//支付金额
	private String groupId;//被付款团员
	private String payRemark;//备注
	/**
	 * Stays -1 when the intent carries no productId extra.
	 */
	private int productId;//产品id
	private MessageItemM mimWechat;
	private MessageItemM mimAlipay;
	/**
	 * 0 selects WeChat and 1 selects Alipay; it starts at 0 to match the WeChat item shown
	 * selected. It is read once when the request is built and again in the handler when the reply
	 * arrives.
	 */
	private int payWay = 0;//支付通道
	private IWXAPI api;
	private String payDetail;
	/**
	 * Set by weChatPay from the server reply; checkWxPayResult does nothing while it is empty.
	 */
	private String orderId;//微信支付订单id
	private LocalBroadcastManager localBroadCastManager;//本地广播管理

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_pay_way);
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
		// The receiver is registered here and removed in onDestroy, so WeChat result broadcasts
		// are handled only while this activity exists.
		localBroadCastManager = LocalBroadcastManager.getInstance(this);//获取本地广播
		IntentFilter myIntentFilter = new IntentFilter();//注册广播
		myIntentFilter.addAction(ACTION_PAY_RESULT);//添加需要接收的广播
		localBroadCastManager.registerReceiver(mReceiver, myIntentFilter);//动态注册广播
	}

	/**
	 * 
	 * @Title: initView   
	 * @Description: 初始化界面
	 * @return: void
	 */
	private void initView() {
		TitleBarM tbmTitle = (TitleBarM) findViewById(R.id.tbm_choose_pay_way);
		tbmTitle.setTitleText("支付");
		tbmTitle.setBackColor(getResources().getColor(R.color.mainColor));
		tbmTitle.setLeftVisible(true);
		tbmTitle.setLeftText("取消");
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
				//返回
				finish();
			}
		});
		
		// payMoney is later parsed with Double.valueOf in submitPay, so a missing or non-numeric
		// amount throws there; the exception is caught and only logged.
		Intent intent = getIntent();
		if(intent!=null){
			payDetail = intent.getStringExtra("payDetail");
			if(!TextUtils.isEmpty(payDetail)){
				TextView tvPayDetail = (TextView) findViewById(R.id.tv_pay_detail);
				tvPayDetail.setText("订单详情: "+payDetail);
			}
			payMoney = intent.getStringExtra("payMoney");
			if(!TextUtils.isEmpty(payMoney)){
				TextView tvPayMoney = (TextView) findViewById(R.id.tv_pay_money);
				tvPayMoney.setText("支付金额: "+payMoney);
			}
			payRemark = intent.getStringExtra("payRemark");
			groupId = intent.getStringExtra("groupId");
			productId = intent.getIntExtra("productId", -1);
		}
		
		// Together with the Alipay item this acts as a two-way choice: each click marks its own
		// item selected, clears the other and sets payWay.
		mimWechat = (MessageItemM) findViewById(R.id.mim_wechat);
		mimWechat.setImageResourceIcon(R.drawable.icon_wechat);
		mimWechat.setVisibleContent(false);
		mimWechat.setTextTitle("微信支付");
		mimWechat.setTextColorTitle(Color.BLACK);
		mimWechat.setVisibleExpand(true);
		mimWechat.setImageResourceExpand(R.drawable.icon_choose_pay_way_selected);
		mimWechat.setOnClickListener(new MessageItemM.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mimWechat.setImageResourceExpand(R.drawable.icon_choose_pay_way_selected);
				mimAlipay.setImageResourceExpand(R.drawable.icon_choose_pay_way);
				payWay = 0;
			}
		});
		
		mimAlipay = (MessageItemM) findViewById(R.id.mim_alipay);
		mimAlipay.setImageResourceIcon(R.drawable.icon_alipay);
		mimAlipay.setVisibleContent(false);
		mimAlipay.setTextTitle("支付宝支付");
		mimAlipay.setTextColorTitle(Color.BLACK);
		mimAlipay.setVisibleExpand(true);
		mimAlipay.setImageResourceExpand(R.drawable.icon_choose_pay_way);
		mimAlipay.setOnClickListener(new MessageItemM.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mimAlipay.setImageResourceExpand(R.drawable.icon_choose_pay_way_selected);
				mimWechat.setImageResourceExpand(R.drawable.icon_choose_pay_way);
				payWay = 1;
			}
		});
		
		ButtonM btmSubmit = (ButtonM) findViewById(R.id.btm_submit);
		btmSubmit.setFillet(true);
		btmSubmit.setBackColor(getResources().getColor(R.color.mainColor));
		btmSubmit.setBackColorSelected(getResources().getColor(R.color.mainColorSelected));
		btmSubmit.setTextColori(getResources().getColor(android.R.color.white));
		btmSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				submitPay();
			}
		});
	}

	/**
	 * 
	 * @Title: submitPay   
	 * @Description: 提交支付请求
	 * @return: void
	 */
	private void submitPay() {
		// The finally block in the worker dismisses this dialog whether the request returned or
		// threw.
		loading.showDialog();
		// The server call blocks, so it runs off the main thread; results reach the UI only
		// through handler messages.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if(payWay==0){
						//微信支付
						PaymentBO payment = new PaymentBO();
						// A null or non-numeric payMoney makes this throw; nothing is posted to
						// the handler, so the user sees no message.
						payment.setAmount(Double.valueOf(payMoney));
						payment.setPayChannel(PayChannel.wxpay.getVal());
						payment.setProductId(productId);
						payment.setReciverId(groupId);
						payment.setRemark(payRemark);
						// The PaymentBO goes to JSON and is then DES-encrypted before being sent;
						// whatever string addGroupMoney returns is handed on as message 1.
						String payInfo = EncryptM.desEnc(DES_KEY, JsonM.toJSON(payment));
						String joResult = PayServerManager.CreatePayServerManager().addGroupMoney(ChoosePayWayActivity.this, payInfo);
						handler.obtainMessage(1, joResult).sendToTarget();
					}else{
						//支付宝支付
						PayTask alipay = new PayTask(ChoosePayWayActivity.this);
						PaymentBO payment = new PaymentBO();
						payment.setAmount(Double.valueOf(payMoney));
						payment.setPayChannel(PayChannel.alipay.getVal());
						payment.setProductId(productId);
						payment.setReciverId(groupId);
						payment.setRemark(payRemark);
						payment.setVersion(alipay.getVersion());
						String payInfo = EncryptM.desEnc(DES_KEY, JsonM.toJSON(payment));
						String joResult = PayServerManager.CreatePayServerManager().addGroupMoney(ChoosePayWayActivity.this, payInfo);
						handler.obtainMessage(1, joResult).sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					loading.dismiss();
				}
			}
		}).start();
	}
	
	/**
	 * 
	 * @Title: checkWxPayResult   
	 * @Description: 在调起支付后，对自己的服务器先进行一下微信支付结果的查询
	 * @return: void
	 */
	private void checkWxPayResult(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// If no WeChat reply has been parsed, orderId is empty, so no query runs and
					// no toast appears.
					if(!TextUtils.isEmpty(orderId)){
						String result = PayServerManager.CreatePayServerManager().getPayResult(ChoosePayWayActivity.this, orderId);
						handler.obtainMessage(HANDLE_PAY_RESULT, result).sendToTarget();	
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	@SuppressLint("HandlerLeak")
	Handler handler= new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// The handler runs on the thread that created the activity, so the UI work in each
			// case happens there.
			switch(msg.what){
				case 1:
					try {
						// The reply is dispatched on the current payWay rather than on the channel
						// that was sent with the request.
						if(payWay==0){
							//微信预付款请求成功
							weChatPay(msg.obj.toString());
						}else{
							//支付宝预付款请求成功
							aliPay(msg.obj.toString());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case HANDLE_SUCCESS_ALIPAY:
					//支付宝支付结果返回
					int code = Integer.parseInt(msg.obj.toString().substring(14, 18));
					switch(code){
						case 6002:
							ToastM.showShort(ChoosePayWayActivity.this, "网络不给力,请稍后重试!");
							break;
						case 9000:
							ToastM.showShort(ChoosePayWayActivity.this, "支付成功!");
							// Code 2006 is set on both success paths, the Alipay status and the
							// server query, so a caller can treat it as paid.
							setResult(2006, null);
							finish();
							break;
						default:
							ToastM.showShort(ChoosePayWayActivity.this, "支付失败!");
							break;
					}
					break;
				case HANDLE_PAY_RESULT:
					//在调起支付后,查询服务器支付结果
					if(msg.obj.toString().equals("true")){
						ToastM.showShort(ChoosePayWayActivity.this, "支付成功!");
						setResult(2006, null);
						finish();
					}else{
						ToastM.showShort(ChoosePayWayActivity.this, "支付失败!");
					}
					break;
				default:
					break;
			}
		}
	};
	
	/**
	 * 
	 * @Title: weChatPay   
	 * @Description: 调用微信支付
	 * @param payInfo
	 * @return: void
	 */
	private void weChatPay(String payInfo) {
		try {
			// The reply carries orderId in plain text and the WeChat request DES-encrypted in
			// sign; orderId is kept for the later server query.
			JSONObject jo = new JSONObject(payInfo);
			orderId  = JsonM.getJsonValue(jo, "orderId");
			payInfo = JsonM.getJsonValue(jo, "sign");
			payInfo = EncryptM.desDec(DES_KEY, payInfo);
			jo = new JSONObject(payInfo);
			// The app id is registered from the decrypted reply before sendReq, so the request
			// goes out under the server-supplied id.
			api = WXAPIFactory.createWXAPI(this, null);
			api.registerApp(JsonM.getJsonValue(jo, "appid"));
			PayReq payRequest = new PayReq();
			payRequest.appId = JsonM.getJsonValue(jo, "appid");
			payRequest.partnerId = JsonM.getJsonValue(jo, "partnerid");
			payRequest.prepayId = JsonM.getJsonValue(jo, "prepayid");
			payRequest.packageValue = JsonM.getJsonValue(jo, "packageValue");
			payRequest.nonceStr = JsonM.getJsonValue(jo, "noncestr");
			payRequest.timeStamp = JsonM.getJsonValue(jo, "timestamp");
			// This is the sign field inside the decrypted JSON, which is separate from the outer
			// sign that held the encrypted payload.
			payRequest.sign = JsonM.getJsonValue(jo, "sign");
			// sendReq only hands the request to WeChat; the outcome comes back later as an
			// ACTION_PAY_RESULT broadcast, not here.
			api.sendReq(payRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * @Title: aliPay   
	 * @Description: 调用支付宝支付
	 * @param payInfo
	 * @return: void
	 */
	private void aliPay(String payInfo){
		final String payInfoAlipay = payInfo;
		// PayTask.pay blocks until the user finishes in Alipay, so it runs on its own thread and
		// posts the result string as HANDLE_SUCCESS_ALIPAY.
		new Thread(new Runnable() {
			public void run() {
				try {
					JSONObject jo = new JSONObject(payInfoAlipay);
					// The sign value is DES-decrypted here and decrypted again in the pay call
					// below before it reaches PayTask.
					String payInfoAlipay = JsonM.getJsonValue(jo, "sign");
					payInfoAlipay = EncryptM.desDec(DES_KEY, payInfoAlipay);
					PayTask alipay = new PayTask(ChoosePayWayActivity.this);
					String result = alipay.pay(EncryptM.desDec(DES_KEY,payInfoAlipay), true);
					handler.obtainMessage(HANDLE_SUCCESS_ALIPAY, result).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	//接收支付结果通知-广播接收
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only ACTION_PAY_RESULT is registered, and the action check keeps other intents from
			// starting a query.
			if(intent!=null){
				String action = intent.getAction();
				if (ACTION_PAY_RESULT.equals(action)) {
					//微信支付回调
					checkWxPayResult();
				}
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// This matches the registration in initData; without it the receiver would outlive the
		// activity.
		localBroadCastManager.unregisterReceiver(mReceiver);//解除广播
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng page and session statistics, paired with the calls in onPause.
		MobclickAgent.onPageStart("ChoosePayWayActivity"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ChoosePayWayActivity"); // （仅有Activity的应用中SDK自动调用，不需要单独写）保证 onPageEnd在onPause之前调用,因为onPause中会保存信息 "ChoosePayWayActivity"为页面名称，可自定义
		MobclickAgent.onPause(this);
	}
}
