package com.syritia.erxi.manager.social.weichat;

import com.syritia.erxi.base.Constants;
import com.syritia.erxi.base.utils.DLog;
import com.syritia.erxi.base.utils.KNetUtils;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Exchanges a WeChat login code for the access token and openid, then fetches the user's info.
 * Blocking: runs on the caller's thread.
 */
public class WechatUseInfoLoader {
    private static final String TAG = WechatUseInfoLoader.class.getSimpleName();
    /** WeChat's API server; a run may point it at another address. */
    public static String API_SERVER = "https://api.weixin.qq.com";
    private String mCode;

    public WechatUseInfoLoader(String code) {
        this.mCode = code;
    }

    /** The user's info (unionid, sex, headimgurl, nickname, city...), or null on any failure. */
    public JSONObject WXGetAccessToken() {
        try {
            JSONObject token = new JSONObject(KNetUtils.httpGet(API_SERVER + "/sns/oauth2/access_token?appid=" + Constants.WX_APP_ID
                    + "&secret=" + Constants.WX_APP_SECRET + "&code=" + URLEncoder.encode(mCode, "UTF-8")
                    + "&grant_type=authorization_code"));
            JSONObject info = new JSONObject(KNetUtils.httpGet(API_SERVER + "/sns/userinfo?access_token="
                    + URLEncoder.encode(token.getString("access_token"), "UTF-8")
                    + "&openid=" + URLEncoder.encode(token.getString("openid"), "UTF-8")));
            // WeChat answers a failure with an errcode
            return info.has("errcode") ? null : info;
        }
        catch(Exception e) {
            DLog.e(TAG, "WX user info failed: " + e);
            return null;
        }
    }
}
