/*
 * Stand-in for the QQ SDK's Tencent. The SDK is a closed library that hands login and share to the
 * QQ app, which is not on this machine, so login and shareToQQ start nothing. onActivityResultData
 * hands on what the QQ app returned to the activity: a JSON answer in the result data's extra
 * "qq_response" (a key of this stand-in's own) to onComplete (as a JSONObject), a cancelled result
 * (RESULT_CANCELED) to onCancel, anything else to onError.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    private final QQToken mToken = new QQToken();

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void setOpenId(String openId) {
    }

    public void setAccessToken(String accessToken, String expiresIn) {
    }

    public QQToken getQQToken() {
        return mToken;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        return 0;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
            return true;
        }
        String response = data == null ? null : data.getStringExtra("qq_response");
        JSONObject answer = null;
        try {
            answer = response == null ? null : new JSONObject(response);
        } catch (JSONException e) {
        }
        if (answer == null) {
            listener.onError(new UiError());
        } else {
            listener.onComplete(answer);
        }
        return true;
    }
}
