/*
 * Stand-in for the WeChat SDK's IWXAPI (the SDK is a closed library that talks to the WeChat app,
 * which is not on this machine). See WXAPIFactory for how this stand-in behaves.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean isWXAppInstalled();

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
