/*
 * Gives debug callers short and long toast methods, each overloaded to take either a string
 * resource id or literal text.
 */
package com.syritia.erxi.base.utils;

import android.content.Context;

/**
 * 调试用 Toast，所有方法均为空实现
 */
public class DebugToast {

    public static void showShort(Context context, int res_id) {
    }


    public static void showShort(Context context, String str) {

    }

    public static void showLong(Context context, int res_id) {
    }


    public static void showLong(Context context, String str) {
    }

}
