/*
 * Stand-in for Umeng's push SDK (UmengRegistrar). No push registration happens here (see
 * PushAgent), so the registration id is empty.
 */
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {

    public static String getRegistrationId(Context context) {
        return "";
    }
}
