/*
 * Shows the text as a long toast, built and shown at once with the given context.
 */
package com.syritia.erxi.base.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast 工具类
 */
public class CustomToast {

    public static void showLong(Context context, String str) {
        Toast.makeText(context, str, Toast.LENGTH_LONG).show();
    }
}
