/*
 * Stand-in for the WeChat SDK's BaseReq (closed library, see openapi.WXAPIFactory): a request
 * handed to WeChat.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;
}
