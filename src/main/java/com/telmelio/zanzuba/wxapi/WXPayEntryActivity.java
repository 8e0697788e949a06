/*
 * Receives payment results that the WeChat SDK delivers by intent, announces them app-wide as a
 * local action_pay_result broadcast, and closes. Both onCreate and onNewIntent hand the current
 * intent to the SDK, which calls back onResp; the broadcast carries no data from the response.
 */
package com.telmelio.zanzuba.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/***
 * @Description 类描述：微信支付结果回调。收到结果后发本地广播 action_pay_result，
 * ChoosePayWayActivity 再向服务器查询支付结果。
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// appid 只在支付签名中，调起支付时已注册（同 ChoosePayWayActivity）
		api = WXAPIFactory.createWXAPI(this, null);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent on the newest intent if the activity is reused.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("action_pay_result"));
		finish();
	}
}
