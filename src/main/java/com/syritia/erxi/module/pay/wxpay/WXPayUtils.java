/*
 * Starts a WeChat payment from a map of order fields and turns the SDK's response into a local
 * broadcast. Pay copies the prepay fields into a PayReq and stores the whole map as JSON in
 * extData. onPay reads order_number, price and point_use back from that extData and sends
 * ACTION_PAY_CALLBACK with payway, success and message extras.
 */
package com.syritia.erxi.module.pay.wxpay;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.syritia.erxi.MainController;
import com.syritia.erxi.base.utils.KSystemUtils;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Map;

import org.json.JSONObject;

public class WXPayUtils {
    private static final String TAG = new Object() {}.getClass().getEnclosingClass().getSimpleName();
    public static final long ID = KSystemUtils.superFastHash(TAG) >>> 1;

    public static void Pay(Context context, Map info) {

        // The whole map travels in extData so onPay can recover the order details from the
        // response.
        JSONObject json = new JSONObject(info);

        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");

        PayReq request = new PayReq();
        request.appId = "YOUR_WECHAT_APP_ID";
        request.partnerId = (String) info.get("partnerid");
        request.prepayId = (String) info.get("prepayid");
        request.packageValue = (String) info.get("package");
        request.nonceStr = (String) info.get("nonceStr");
        request.timeStamp = (String) info.get("timeStamp");
        request.sign = (String) info.get("sign");
        try {
            // toString(0) gives compact JSON; if it throws, extData stays unset and onPay adds no
            // order extras.
            request.extData = json.toString(0);
        } catch (Exception e) {
        }

        api.sendReq(request);
    }

    public static void onPay(Context context, BaseResp resp) {
        Intent i = new Intent(MainController.ACTION_PAY_CALLBACK);
        i.putExtra("payway", "weixin");
        i.putExtra("success", resp.errCode == 0);
        // errCode 0 gives the success message; any other code is embedded, so -2 yields 错误码：-2.
        i.putExtra("msg",resp.errCode == 0?  "成功": "错误码："+resp.errCode);

        if(resp instanceof PayResp)
        {
            PayResp r = (PayResp) resp;
            JSONObject j = null;
            try {
                // A missing key or unparseable extData skips the remaining extras, while extras
                // already put are kept and the broadcast is still sent.
                j = new JSONObject(r.extData);
                i.putExtra("order_number",j.getString("order_number"));
                i.putExtra("price",j.getDouble("price"));
                i.putExtra("point_use",j.getDouble("point_use"));
            } catch (Exception e) {
            }
        }

        LocalBroadcastManager.getInstance(context).sendBroadcast(i);
    }
}
