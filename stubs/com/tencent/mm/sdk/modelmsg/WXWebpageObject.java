/*
 * Stand-in for the WeChat SDK's WXWebpageObject (closed library, see openapi.WXAPIFactory): web
 * page content of a shared message.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
