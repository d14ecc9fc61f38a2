/*
 * Stand-in for the Weibo SDK's SsoHandler. The SDK is a closed library that signs in through the
 * Weibo app, which is not on this machine, so authorize starts nothing. authorizeCallBack hands on
 * what the Weibo app returned to the activity: a result carrying "access_token", "uid" and
 * "expires_in" extras to onComplete (the extras as the bundle), a cancelled one (RESULT_CANCELED)
 * to onCancel, anything else to onWeiboException.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {
    private WeiboAuthListener mListener;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    public void authorize(WeiboAuthListener listener) {
        mListener = listener;
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (mListener == null) {
            return;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            mListener.onCancel();
        } else if (data != null && data.hasExtra("access_token") && data.hasExtra("uid") && data.hasExtra("expires_in")) {
            mListener.onComplete(data.getExtras());
        } else {
            mListener.onWeiboException(new WeiboException("no sign-in answer from Weibo"));
        }
    }
}
