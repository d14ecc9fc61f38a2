/*
 * Robolectric test of the WeChat pay round trip. A payment map goes into NativeNotification.WXPay,
 * and the PayReq it hands on is read back from WXAPIFactory.lastReq. WeChat's reply is then faked
 * by creating WXPayEntryActivity with the result extras. answer() notes how many PayCallback app
 * events exist before the reply and waits for one more, so each reply is read from its own event.
 */
package com.syritia.erxi.wxapi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.syritia.erxi.TestApp;
import com.syritia.erxi.module.react.NativeNotification;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** JS asks NativeNotification.WXPay to pay; WeChat's answer reaches JS as the PayCallback app event. */
@RunWith(RobolectricTestRunner.class)
public class WXPayTest {

    /** WeChat answers by starting WXPayEntryActivity; returns the PayCallback data JS receives. */
    private static Map<String, Object> answer(Activity main, int errCode, String extData) {
        // The earlier count is also the index of the new event.
        List<Object> before = TestApp.appEvents(main, "PayCallback");
        // The extras wx_type "pay", wx_errCode and wx_extData carry the reply, and only create()
        // is run on the activity.
        Robolectric.buildActivity(WXPayEntryActivity.class, new Intent().putExtra("wx_type", "pay")
                .putExtra("wx_errCode", errCode).putExtra("wx_extData", extData)).create();
        TestApp.waitFor(() -> TestApp.appEvents(main, "PayCallback").size() > before.size());
        return ((WritableNativeMap) TestApp.appEvents(main, "PayCallback").get(before.size())).toHashMap();
    }

    @Test
    public void payRequestAndAnswers() throws Exception {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        Activity main = TestApp.startMain().get();
        // Cleared so the wait below ends only on the request this WXPay call makes.
        WXAPIFactory.lastReq = null;
        WritableMap params = Arguments.createMap();
        params.putString("partnerid", "1900000109");
        params.putString("prepayid", "wx201512");
        params.putString("package", "Sign=WXPay");
        params.putString("nonceStr", "n0nce");
        params.putString("timeStamp", "1450000000");
        params.putString("sign", "C380BEC2");
        params.putString("order_number", "W100");
        params.putDouble("price", 12.5);
        params.putDouble("point_use", 2);
        TestApp.module(main, NativeNotification.class).WXPay(params);
        TestApp.waitFor(() -> WXAPIFactory.lastReq != null);

        PayReq req = (PayReq) WXAPIFactory.lastReq;
        // The six request fields are copied one for one from partnerid, prepayid, package,
        // nonceStr, timeStamp and sign.
        assertEquals(Arrays.asList("1900000109", "wx201512", "Sign=WXPay", "n0nce", "1450000000", "C380BEC2"),
                Arrays.asList(req.partnerId, req.prepayId, req.packageValue, req.nonceStr, req.timeStamp, req.sign));
        // extData is a JSON string holding order_number, and it is passed back unchanged in each
        // reply below.
        assertEquals("W100", new JSONObject(req.extData).getString("order_number"));

        // errCode 0 gives success true and msg 成功, with info rebuilt as order W100 and price and
        // point_use as doubles (point_use 2 reads back as 2.0).
        Map<String, Object> info = new HashMap<>();
        info.put("order", "W100");
        info.put("price", 12.5);
        info.put("point_use", 2.0);
        Map<String, Object> paid = new HashMap<>();
        paid.put("payway", "weixin");
        paid.put("success", true);
        paid.put("msg", "成功");
        paid.put("info", info);
        assertEquals(paid, answer(main, 0, req.extData));

        // errCode -1 gives success false with the code in msg, and no info key.
        Map<String, Object> failed = new HashMap<>();
        failed.put("payway", "weixin");
        failed.put("success", false);
        failed.put("msg", "错误码：-1");
        assertEquals(failed, answer(main, -1, req.extData));
    }
}
