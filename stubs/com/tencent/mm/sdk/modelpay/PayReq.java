/*
 * Stand-in for the WeChat SDK's PayReq (closed library, see openapi.WXAPIFactory): a payment
 * request handed to WeChat. A billing stand-in: no money moves, WeChat's answer is what a run
 * hands to WXPayEntryActivity.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
    public String extData;
}
