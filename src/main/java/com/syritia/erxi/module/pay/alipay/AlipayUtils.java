/*
 * Builds a signed Alipay order string from a map of order fields. MakePayInfo joins key="value"
 * pairs with & in a fixed order and adds fixed service, payment type and charset values. It then
 * signs that text with the map's private_key through SignUtils and appends the sign and sign_type.
 * Any exception, such as a non-String private_key, leaves the result null.
 */
package com.syritia.erxi.module.pay.alipay;

import com.syritia.erxi.base.utils.DLog;
import com.syritia.erxi.base.utils.KSystemUtils;

import java.util.Map;

public class AlipayUtils {
    private static final String TAG = new Object() {}.getClass().getEnclosingClass().getSimpleName();
    /**
     * TAG's superFastHash shifted right unsigned by one, so ID is never negative.
     */
    public static final long ID = KSystemUtils.superFastHash(TAG) >>> 1;

    public static String MakePayInfo(Map info) {
        String payInfo = null;
        try {
        /*
         * 合作者身份ID
		 */
            String orderInfo = "partner=" + "\"" + info.get("partner") + "\"";

		/*
         * 卖家支付宝账号
		 */
            orderInfo += "&seller_id=" + "\"" + info.get("seller") + "\"";

		/*
         * 商户网站唯一订单号
		 */
            orderInfo += "&out_trade_no=" + "\"" + info.get("order_number") + "\"";

		/*
         * 商品名称
		 */
            orderInfo += "&subject=" + "\"" + info.get("product") + "\"";

		/*
         * 商品详情
		 */
            orderInfo += "&body=" + "\"" + info.get("product_desc") + "\"";

		/*
         * 商品金额
		 */
            orderInfo += "&total_fee=" + "\"" + info.get("price") + "\"";

		/*
         * 服务器异步通知页面路径
		 */
            orderInfo += "&notify_url=" + "\"" + info.get("notify_url") + "\"";

		/*
         * 接口名称， 固定值
		 */
            orderInfo += "&service=\"mobile.securitypay.pay\"";

		/*
         * 支付类型， 固定值
		 */
            orderInfo += "&payment_type=\"1\"";

		/*
         * 参数编码， 固定值
		 */
            orderInfo += "&_input_charset=\"utf-8\"";

		/*
		 * 设置未付款交易的超时时间
		 */
            orderInfo += "&it_b_pay=\"" + info.get("it_b_pay") + "\"";

            String sign = "";
            // sign and sign_type are appended after signing, so they are not part of the signed
            // text.
            sign = sign(orderInfo, (String) info.get("private_key"));

		/*
		 * 完整的符合支付宝参数规范的订单信息
		 */
            payInfo = orderInfo + "&sign=" + "\"" + sign + "\"" + "&"
                    + getSignType();

            DLog.i(TAG, "Alipay order info: " + payInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }


        return payInfo;
    }

    private static String sign(String content, String rsa_private) {
        return SignUtils.sign(content, rsa_private);
    }

    /**
     * get the sign type we use. 获取签名方式
     *
     */
    private static String getSignType() {
        return "sign_type=" + "\"" + "RSA" + "\"";
    }
}
