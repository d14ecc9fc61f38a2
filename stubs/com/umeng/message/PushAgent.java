/*
 * Stand-in for Umeng's push SDK (PushAgent). The SDK is a closed library that registers with
 * Umeng's push servers; there is no push registration here, so the calls do nothing.
 */
package com.umeng.message;

import android.content.Context;

public class PushAgent {
    private static final PushAgent INSTANCE = new PushAgent();

    public static PushAgent getInstance(Context context) {
        return INSTANCE;
    }

    public void enable() {
    }

    public void onAppStart() {
    }
}
