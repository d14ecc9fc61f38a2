/*
 * Stand-in for the Weibo SDK's TextObject (the SDK is a closed library that talks to the Weibo
 * app, which is not on this machine; see api.share.WeiboShareSDK): text of a shared message.
 */
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
}
