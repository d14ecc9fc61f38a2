/*
 * Follows the Alipay path from JavaScript: NativeNotification.AliPay builds an order string from
 * the given map, signs it with the base64 RSA private key in the map, hands it to PayTask and
 * reports a PayCallback app event. PayTask records the last order string and returns a static
 * answer that tests set to choose the outcome. A freshly generated key pair lets the test verify
 * the signature the code produced.
 */
package com.syritia.erxi.module.react;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.syritia.erxi.TestApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.List;

/** JS asks NativeNotification.AliPay to pay; the outcome comes back as the PayCallback app event. */
@RunWith(RobolectricTestRunner.class)
public class AliPayTest {

    @After
    public void unpaidAgain() {
        // PayTask.answer is static, so it is set back for the next test.
        PayTask.answer = PayTask.UNPAID;
    }

    /**
     * Order fields as JS would send them; with privateKey null the private_key key is left out
     * entirely.
     */
    private static WritableMap order(String privateKey) {
        WritableMap params = Arguments.createMap();
        params.putString("partner", "2088000000000000");
        params.putString("seller", "pay@example.com");
        params.putString("order_number", "A100");
        params.putString("product", "书");
        params.putString("product_desc", "一本书");
        params.putDouble("price", 0.01);
        params.putDouble("point_use", 5);
        params.putString("notify_url", "https://example.com/notify");
        params.putString("it_b_pay", "30m");
        if (privateKey != null) {
            params.putString("private_key", privateKey);
        }
        return params;
    }

    /** Pays and returns the PayCallback data the JS side receives. */
    private static ReadableMap pay(Activity main, WritableMap params) {
        // Events already seen are counted, so the new event is the one at that index even after
        // several payments.
        List<Object> before = TestApp.appEvents(main, "PayCallback");
        TestApp.module(main, NativeNotification.class).AliPay(params);
        TestApp.waitFor(() -> TestApp.appEvents(main, "PayCallback").size() > before.size());
        ReadableMap data = (ReadableMap) TestApp.appEvents(main, "PayCallback").get(before.size());
        assertEquals("alipay", data.getString("payway"));
        return data;
    }

    private static KeyPair keys() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(1024);
        return gen.generateKeyPair();
    }

    @Test
    public void signsTheOrderAndReportsUnpaid() throws Exception {
        KeyPair keys = keys();
        Activity main = TestApp.startMain().get();

        // The private key's encoded bytes, in base64, are passed as private_key.
        ReadableMap data = pay(main, order(Base64.getEncoder().encodeToString(keys.getPrivate().getEncoded())));
        // The default UNPAID answer gives a failure with no info map.
        assertFalse(data.getBoolean("success"));
        assertEquals("支付失败", data.getString("msg"));
        assertFalse(data.hasKey("info"));

        String sent = PayTask.lastOrderInfo;
        // The signed content is everything before &sign=", and sign_type="RSA" ends the string.
        int at = sent.indexOf("&sign=\"");
        String content = sent.substring(0, at);
        assertTrue(content.contains("&out_trade_no=\"A100\"") && content.contains("&total_fee=\"0.01\""));
        assertTrue(sent.endsWith("\"&sign_type=\"RSA\""));
        // at + 7 skips the seven characters of &sign=" and reaches the base64 signature, which
        // runs to the next quote.
        String sign = sent.substring(at + 7, sent.indexOf('"', at + 7));
        // The signature must verify as SHA-1 with RSA over the content's UTF-8 bytes, using the
        // matching public key.
        Signature verify = Signature.getInstance("SHA1WithRSA");
        verify.initVerify(keys.getPublic());
        verify.update(content.getBytes(StandardCharsets.UTF_8));
        assertTrue(verify.verify(Base64.getDecoder().decode(sign)));
    }

    @Test
    public void paidConfirmingAndBadKeyAnswers() throws Exception {
        String key = Base64.getEncoder().encodeToString(keys().getPrivate().getEncoded());
        Activity main = TestApp.startMain().get();

        // Status 9000 counts as paid, and info echoes the order number, price and points from the
        // order.
        PayTask.answer = "resultStatus={9000};memo={};result={success=\"true\"}";
        ReadableMap paid = pay(main, order(key));
        assertTrue(paid.getBoolean("success"));
        assertEquals("支付成功", paid.getString("msg"));
        ReadableMap info = paid.getMap("info");
        assertEquals("A100", info.getString("order"));
        assertEquals(0.01, info.getDouble("price"), 0);
        assertEquals(5, info.getDouble("point_use"), 0);

        // Status 8000 means the result is still being confirmed and is not a success.
        PayTask.answer = "resultStatus={8000};memo={};result={}";
        ReadableMap confirming = pay(main, order(key));
        assertFalse(confirming.getBoolean("success"));
        assertEquals("支付结果确认中", confirming.getString("msg"));

        // without a private key no signed order is made, so Alipay is never asked
        PayTask.lastOrderInfo = null;
        ReadableMap bad = pay(main, order(null));
        assertFalse(bad.getBoolean("success"));
        assertEquals("参数错误！", bad.getString("msg"));
        assertEquals(null, PayTask.lastOrderInfo);
    }
}
