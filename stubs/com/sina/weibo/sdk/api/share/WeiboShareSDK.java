/*
 * Stand-in for the Weibo SDK's WeiboShareSDK and its IWeiboShareAPI. The SDK is a closed library
 * that hands shares to the Weibo app (package com.sina.weibo) or to Weibo's web page, neither of
 * which is reached from here, so:
 * - isWeiboAppInstalled is true only when the package com.sina.weibo is installed;
 * - sendRequest(activity, request) answers whether Weibo is there; the last request sent is kept
 *   in lastRequest so a run can read what the app sent; nothing answers by itself;
 * - the web-share path (sendRequest with AuthInfo, no app) does nothing;
 * - handleWeiboResponse reads Weibo's answer from the intent's extras, keys of this stand-in's own:
 *   "wb_errCode" (int) and "wb_transaction"; an intent without "wb_transaction" is not an answer.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class WeiboShareSDK {
    public static volatile SendMultiMessageToWeiboRequest lastRequest;

    public static IWeiboShareAPI createWeiboAPI(final Context context, String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean registerApp() {
                return isWeiboAppInstalled();
            }

            @Override
            public boolean isWeiboAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo("com.sina.weibo", 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
                if (!isWeiboAppInstalled()) {
                    return false;
                }
                lastRequest = request;
                return true;
            }

            @Override
            public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request, AuthInfo authInfo, String token, WeiboAuthListener listener) {
                return false;
            }

            @Override
            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
                if (intent == null || !intent.hasExtra("wb_transaction")) {
                    return false;
                }
                BaseResponse response = new BaseResponse();
                response.errCode = intent.getIntExtra("wb_errCode", 0);
                response.transaction = intent.getStringExtra("wb_transaction");
                handler.onResponse(response);
                return true;
            }
        };
    }
}
