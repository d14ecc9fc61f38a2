/*
 * Stand-in for the Weibo SDK's ImageObject (closed library, see api.share.WeiboShareSDK): picture
 * of a shared message.
 */
package com.sina.weibo.sdk.api;

public class ImageObject {
    public byte[] imageData;
}
