/*
 * Stand-in for the WeChat SDK's BaseResp (closed library, see openapi.WXAPIFactory): WeChat's
 * answer, 0 in errCode meaning success.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public int errCode;
    public String transaction;
}
