/*
 * Exposes DashedBorderView to React as "DashBorderView", passing the colors, dash pattern and line
 * width props straight to the view. The constructor's activity and each instance's context are
 * kept in fields.
 */
package com.syritia.erxi.module.react.RCTViews;

import android.app.Activity;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import javax.annotation.Nullable;

public class RNDashBorderViewManager extends SimpleViewManager<DashedBorderView> {

    private ThemedReactContext mContext;
    private Activity mActivity;

    public RNDashBorderViewManager(Activity content) {
        super();
        mActivity = content;
    }

    public static final String REACT_CLASS = "DashBorderView";

    public String getName() {
        return REACT_CLASS;
    }

    @Override
    public DashedBorderView createViewInstance(final ThemedReactContext context) {
        // Each new view overwrites mContext, so it holds the context of the most recently created
        // view only.
        mContext = context;
        return new DashedBorderView(context);
    }

    @ReactProp(name = "colors")
    public void setBorderColors(DashedBorderView view, @Nullable ReadableArray color) {
        // The raw ReadableArray is handed on unconverted, and it is null when the prop is cleared.
        view.setBorderColors(color);
    }

    @ReactProp(name = "lineDashPattern")
    public void setLineDashPattern(DashedBorderView view, @Nullable ReadableArray color) {
        view.setLineDashPattern(color);
    }

    /**
     * An unset or removed lineWidth reaches the view as 0.25.
     */
    @ReactProp(defaultFloat = 0.25f, name = "lineWidth")
    public void setLineWidth(DashedBorderView view, float line_width) {
        view.setLineWidth(line_width);
    }
}
