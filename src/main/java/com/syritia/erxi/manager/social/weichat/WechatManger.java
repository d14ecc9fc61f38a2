/*
 * Abstract WeChat manager combining the app's manager and social contracts: sharing a link,
 * starting login, and receiving the WeChat SDK's request and response callbacks that answer
 * listeners.
 */
package com.syritia.erxi.manager.social.weichat;

import android.app.Activity;

import com.syritia.erxi.manager.IManager;
import com.syritia.erxi.manager.social.ISocial;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public abstract class WechatManger implements IManager, ISocial {
    public abstract void shareUrl(Activity context, String title, String description, String url, String imgUrl, boolean time_line, ISocial.IListener listener);

    public abstract void Login(Activity context, ISocial.IListener listener);

    public abstract void onReq(BaseReq req);

    public abstract void onResp(BaseResp resp);
}
