/*
 * Stand-in for the Weibo SDK's BaseResponse (closed library, see WeiboShareSDK): Weibo's answer to
 * a share, 0 in errCode meaning success.
 */
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
    public int errCode;
    public String transaction;
}
