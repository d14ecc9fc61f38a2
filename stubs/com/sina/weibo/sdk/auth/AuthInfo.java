/*
 * Stand-in for the Weibo SDK's AuthInfo (closed library, see sso.SsoHandler): the app key,
 * redirect address and scope of a sign-in; nothing here reads them.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
