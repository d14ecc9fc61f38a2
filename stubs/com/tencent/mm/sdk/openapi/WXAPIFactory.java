/*
 * Stand-in for the WeChat SDK's WXAPIFactory and its IWXAPI. The SDK is a closed library that hands
 * requests to the WeChat app (package com.tencent.mm), which is not on this machine, so:
 * - isWXAppInstalled is true only when the package com.tencent.mm is installed;
 * - sendReq answers whether WeChat could be reached (the same check); nothing answers by itself.
 *   The last request sent is kept in lastReq so a run can read what the app sent;
 * - handleIntent reads WeChat's answer from the intent's extras, keys of this stand-in's own:
 *   "wx_type" ("auth" gives a SendAuth.Resp, "message" a SendMessageToWX.Resp, "pay" a PayResp),
 *   "wx_errCode" (int), "wx_transaction", "wx_code" (the auth code), "wx_extData" (pay);
 *   it hands the answer to handler.onResp and returns false when the intent carries none.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {
    public static volatile BaseReq lastReq;

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean isWXAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!isWXAppInstalled()) {
                    return false;
                }
                lastReq = req;
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                String type = intent == null ? null : intent.getStringExtra("wx_type");
                BaseResp resp;
                if ("auth".equals(type)) {
                    SendAuth.Resp auth = new SendAuth.Resp();
                    auth.code = intent.getStringExtra("wx_code");
                    resp = auth;
                } else if ("message".equals(type)) {
                    resp = new SendMessageToWX.Resp();
                } else if ("pay".equals(type)) {
                    PayResp pay = new PayResp();
                    pay.extData = intent.getStringExtra("wx_extData");
                    resp = pay;
                } else {
                    return false;
                }
                resp.errCode = intent.getIntExtra("wx_errCode", 0);
                resp.transaction = intent.getStringExtra("wx_transaction");
                handler.onResp(resp);
                return true;
            }
        };
    }
}
