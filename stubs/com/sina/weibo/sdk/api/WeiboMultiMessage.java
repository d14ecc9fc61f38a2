/*
 * Stand-in for the Weibo SDK's WeiboMultiMessage (closed library, see api.share.WeiboShareSDK): a
 * shared message of text, picture and web page.
 */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
    public WebpageObject mediaObject;
}
