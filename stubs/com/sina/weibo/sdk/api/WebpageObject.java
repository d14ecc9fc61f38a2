/*
 * Stand-in for the Weibo SDK's WebpageObject (closed library, see api.share.WeiboShareSDK): web
 * page of a shared message.
 */
package com.sina.weibo.sdk.api;

public class WebpageObject {
    public String identify;
    public String title;
    public String description;
    public byte[] thumbData;
    public String actionUrl;
}
