/*
 * Stand-in for the QQ SDK's UserInfo (closed library). getUserInfo asks QQ's user server, a
 * sign-in service not reached from here: it answers onError, unless a test's own call has set
 * answer to the user JSON it answers onComplete with (as a JSONObject).
 */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    /** The user JSON getUserInfo answers with; set only by a test's own call. */
    public static volatile String answer;

    public UserInfo(Context context, QQToken token) {
    }

    public void getUserInfo(IUiListener listener) {
        JSONObject user = null;
        try {
            user = answer == null ? null : new JSONObject(answer);
        } catch (JSONException e) {
        }
        if (user == null) {
            listener.onError(new UiError());
        } else {
            listener.onComplete(user);
        }
    }
}
