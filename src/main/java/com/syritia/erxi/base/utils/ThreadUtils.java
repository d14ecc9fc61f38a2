/*
 * Posts work to the main thread through one Handler bound to the main looper, and checks whether
 * the caller is on that thread.
 */
package com.syritia.erxi.base.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * UI 线程工具类
 */
public class ThreadUtils {

    /**
     * Bound to the main looper explicitly, so the class can first load on any thread.
     */
    private static final Handler sUiHandler = new Handler(Looper.getMainLooper());

    public static void postOnUiThread(Runnable r) {
        sUiHandler.post(r);
    }

    public static void postOnUiThreadDelayed(Runnable r, long delay_ms) {
        sUiHandler.postDelayed(r, delay_ms);
    }

    /**
     * A null runnable removes nothing (the Handler ignores it).
     */
    public static void removeCallbacks(Runnable r) {
        sUiHandler.removeCallbacks(r);
    }

    public static void assertOnUiThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Expected to run on UI thread!");
        }
    }
}
