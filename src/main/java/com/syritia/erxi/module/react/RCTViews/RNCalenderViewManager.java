/*
 * Exposes RNCalenderView to React under the component name "CalenderView", passing props to the
 * view and turning its month and day callbacks into events for JS. createViewInstance attaches one
 * listener to each new view. Each callback wraps its data in a ReactEvent tagged with that view's
 * id and hands it to the UI manager's event dispatcher. The event names used there must equal the
 * keys in getExportedCustomDirectEventTypeConstants, which bind each event to a JS callback prop
 * of the same name.
 */
package com.syritia.erxi.module.react.RCTViews;

import android.os.Bundle;
import android.os.SystemClock;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.EventDispatcher;
import com.syritia.erxi.module.react.utils.RNData;
import com.syritia.erxi.module.react.utils.ReactEvent;

import java.util.Map;

import javax.annotation.Nullable;

public class RNCalenderViewManager extends SimpleViewManager<RNCalenderView> {

    public static final String REACT_CLASS = "CalenderView";

    public String getName() {
        return REACT_CLASS;
    }

    @Override
    public RNCalenderView createViewInstance(final ThemedReactContext context) {
        final RNCalenderView v = new RNCalenderView(context);

        // The listener captures v and context, so every event goes to the React view that owns
        // this native instance; getId is read when the event fires.
        v.SetListener(new RNCalenderView.IListener()
        {
            @Override
            public void onMonthSelect(int year, int month)
            {
                WritableMap event = Arguments.createMap();
                event.putInt("year", year);
                event.putInt("month", month);
                // A month change arrives in JS as { year, month }, with the numbers exactly as the
                // view reported them.
                ReactEvent r_event = new ReactEvent(v.getId(), SystemClock.uptimeMillis(), "onCalenderMonthChanged", event);
                EventDispatcher eventDispatcher = context.getNativeModule(UIManagerModule.class).getEventDispatcher();
                eventDispatcher.dispatchEvent(r_event);
            }
            @Override
            public void onDaySelect(Bundle bundle)
            {
                // The bundle's keys pass straight through to JS, so the view alone decides the
                // shape of the day event.
                WritableMap event = Arguments.fromBundle(bundle);
                ReactEvent r_event = new ReactEvent(v.getId(), SystemClock.uptimeMillis(), "onCalenderDaySelected", event);
                EventDispatcher eventDispatcher = context.getNativeModule(UIManagerModule.class).getEventDispatcher();
                eventDispatcher.dispatchEvent(r_event);
            }
        });

        return v;
    }

    @ReactProp(name = "validDate")
    public void setValidDate(RNCalenderView view, @Nullable ReadableArray date) {
        // toArray turns a null prop into an empty list and drops null entries, so the view never
        // gets null; numbers arrive as Double.
        view.setValidDate(RNData.toArray(date));
    }

    /**
     * When the prop is removed, React calls this with the default 0.
     */
    @ReactProp(name = "current", defaultDouble = 0)
    public void setCurrent(RNCalenderView view, double current) {
        view.setCurrent(current);
    }

    /**
     * React matches on the prop name "selectColor", not the method name; color is null when the
     * prop is unset or cleared.
     */
    @ReactProp(name = "selectColor", customType = "Color")
    public void setPlaceholderTextColor(RNCalenderView view, @Nullable Integer color) {
        view.setSelectColor(color);
    }

    /**
     * JS must spell the prop exactly "mutliSelect" for this setter to run.
     */
    @ReactProp(name = "mutliSelect")
    public void setMutliSelect(RNCalenderView view, boolean multi) {
        view.setMutliSelect(multi);
    }

    @ReactProp(name = "excludeBefore")
    public void setExcludeBefore(RNCalenderView view, boolean excludeBefore) {
        view.setExcludeBefore(excludeBefore);
    }


    @Nullable
    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        // registrationName is the JS prop that receives each direct event.
        return MapBuilder.builder()
                .put("onCalenderMonthChanged", MapBuilder.of("registrationName", "onCalenderMonthChanged"))
                .put("onCalenderDaySelected", MapBuilder.of("registrationName", "onCalenderDaySelected"))
                .build();
    }

}
