/*
 * Stand-in for the WeChat SDK's PayResp (closed library, see openapi.WXAPIFactory): WeChat's
 * payment answer, carrying back the request's extData.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
    public String extData;
}
