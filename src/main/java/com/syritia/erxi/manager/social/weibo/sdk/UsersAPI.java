package com.syritia.erxi.manager.social.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.syritia.erxi.base.utils.KNetUtils;

import java.net.URLEncoder;

/**
 * Weibo's users API. Requests run off the UI thread and answer the listener on that thread.
 */
public class UsersAPI {
    /** Weibo's API server; a run may point it at another address. */
    public static String API_SERVER = "https://api.weibo.com";
    private Oauth2AccessToken mAccessToken;

    public UsersAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
        mAccessToken = accessToken;
    }

    /** users/show: the user's JSON to onComplete, a failure to onWeiboException. */
    public void show(final long uid, final RequestListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body;
                try {
                    body = KNetUtils.httpGet(API_SERVER + "/2/users/show.json?access_token="
                            + URLEncoder.encode(mAccessToken.getToken(), "UTF-8") + "&uid=" + uid);
                } catch (Exception e) {
                    listener.onWeiboException(new WeiboException(e.toString()));
                    return;
                }
                listener.onComplete(body);
            }
        }).start();
    }
}
