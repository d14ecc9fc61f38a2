/*
 * Registers the native component "RCTMap", which renders a plain empty Android View; no props or
 * events are declared here.
 */
package com.syritia.erxi.module.react.RCTViews;

import android.app.Activity;
import android.view.View;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

public class RNMapManger extends SimpleViewManager<View> {

    public static final String REACT_CLASS = "RCTMap";
    private Activity mActivity = null;
    private ThemedReactContext mContext = null;

    public RNMapManger(Activity content) {
        super();
        mActivity = content;
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    public View createViewInstance(ThemedReactContext reactContext) {
        // mContext is replaced on every call, so only the latest instance's context is kept.
        mContext = reactContext;
        return new View(reactContext);
    }

}
