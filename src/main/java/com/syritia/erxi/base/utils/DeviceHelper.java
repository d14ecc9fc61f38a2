/*
 * Reports whether the device runs API level KitKat or newer by reading Build.VERSION.SDK_INT on
 * each call; KitKat itself counts.
 */
package com.syritia.erxi.base.utils;

import android.os.Build;

public class DeviceHelper {
    public static boolean isSDKAboveKitKat() {
        boolean is_above_sdk_kitkat = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            is_above_sdk_kitkat = true;
        }
        return is_above_sdk_kitkat;
    }
}
