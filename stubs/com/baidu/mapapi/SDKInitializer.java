/*
 * Stand-in for the Baidu map SDK's SDKInitializer. The SDK is a closed library with native code
 * for Android devices only, so the project builds and runs against this stand-in; the map and
 * search stand-ins need no set-up.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    public static void initialize(Context context) {
    }
}
