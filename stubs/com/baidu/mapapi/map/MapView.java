/*
 * Stand-in for the Baidu map SDK's MapView (closed, device-only library). A plain view: the map
 * renderer is not rebuilt.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.view.View;

public class MapView extends View {

    public MapView(Context context) {
        super(context);
    }
}
