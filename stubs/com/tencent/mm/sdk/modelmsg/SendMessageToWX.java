/*
 * Stand-in for the WeChat SDK's SendMessageToWX (closed library, see openapi.WXAPIFactory): the
 * share request (scene 0 a chat, 1 the timeline) and its answer.
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class SendMessageToWX {
    public static class Req extends BaseReq {
        public WXMediaMessage message;
        public int scene;
    }

    public static class Resp extends BaseResp {
    }
}
