/*
 * Stand-in for Umeng's analytics SDK (MobclickAgent). The SDK is a closed library that reports
 * page use to Umeng's servers; no analytics are sent here, so the calls do nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void setDebugMode(boolean debug) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
