/*
 * Stand-in for com.tencent.mm.sdk.openapi.WXAPIFactory (legacy WeChat SDK, libammsdk), written for this
 * project; it is not the vendor's code. Billing is an outside service: no money moves.
 */
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

/**
 * @Description 类描述：创建微信接口（替身）。没有微信客户端：sendReq 直接打开本应用的
 * wxapi.WXPayEntryActivity，结果默认为 -2（用户取消，未支付）。
 */
public class WXAPIFactory {

    private static volatile int nextPayResult = BaseResp.ErrCode.ERR_USER_CANCEL;

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StandInApi(context);
    }

    /** For tests only: errCode (0 = paid, -1 = error, -2 = cancelled) of the next PayReq sent. */
    public static void setNextPayResult(int errCode) {
        nextPayResult = errCode;
    }

    private static class StandInApi implements IWXAPI {
        private final Context context;

        StandInApi(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!(req instanceof PayReq) || !req.checkArgs()) {
                return false;
            }
            Bundle bundle = new Bundle();
            req.toBundle(bundle);
            int errCode = nextPayResult;
            nextPayResult = BaseResp.ErrCode.ERR_USER_CANCEL;
            bundle.putInt("_wxapi_baseresp_errcode", errCode);
            bundle.putString("_wxapi_baseresp_errstr", errCode == 0 ? null : "not paid");
            String pkg = context.getPackageName();
            Intent intent = new Intent();
            intent.setClassName(pkg, pkg + ".wxapi.WXPayEntryActivity");
            intent.putExtras(bundle);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                return false;
            }
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || intent.getExtras() == null
                    || intent.getIntExtra("_wxapi_command_type", 0) != 5) {
                return false;
            }
            PayResp resp = new PayResp();
            resp.fromBundle(intent.getExtras());
            handler.onResp(resp);
            return true;
        }
    }
}
