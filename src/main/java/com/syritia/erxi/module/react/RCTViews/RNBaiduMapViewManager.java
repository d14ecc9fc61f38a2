/*
 * Exposes the map SDK's MapView to React Native under the name BaiduMapView, creating a bare
 * instance for each use, with no props or events handled here.
 */
package com.syritia.erxi.module.react.RCTViews;

import com.baidu.mapapi.map.MapView;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

public class RNBaiduMapViewManager extends SimpleViewManager<MapView> {

    public static final String REACT_CLASS = "BaiduMapView";

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    public MapView createViewInstance(ThemedReactContext context) {
        MapView mv = new MapView(context);
        return mv;
    }
}
