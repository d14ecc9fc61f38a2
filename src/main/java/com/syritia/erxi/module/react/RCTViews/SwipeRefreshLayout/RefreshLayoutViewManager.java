/*
 * Exposes RNSwipeRefreshLayout to React as "PullRefreshLayout", extending ReactViewManager so the
 * layout can hold React children. Each new layout gets a header callback that reports every state
 * change and a refresh listener that reports the refresh trigger. Both send direct events, keyed
 * by the layout's id, through the UI manager's dispatcher. JS controls the layout through the
 * refreshing and triggerDistance props, and the two event names must equal the exported constants.
 */
package com.syritia.erxi.module.react.RCTViews.SwipeRefreshLayout;

import android.os.SystemClock;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.EventDispatcher;
import com.facebook.react.views.view.ReactViewManager;
import com.syritia.erxi.module.react.utils.ReactEvent;

import java.util.Map;

import javax.annotation.Nullable;

public class RefreshLayoutViewManager extends ReactViewManager {
    public static final String REACT_CLASS = "PullRefreshLayout";

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    public RNSwipeRefreshLayout createViewInstance(final ThemedReactContext context) {

        // The view is built from the base context, and the themed context is handed over
        // separately; the event code below uses the themed context to reach the UI manager.
        final RNSwipeRefreshLayout layout_view = new RNSwipeRefreshLayout(context.getBaseContext());

        layout_view.setReactContext(context);

        // The current and last states are serialized with the same four fields so JS can compare
        // them, e.g. { current: { state, percent, header_top, trigger }, last: { ... } }.
        layout_view.setSwipeRefreshHead(new RNSwipeRefreshLayout.CustomSwipeRefreshHeadLayout() {
            @Override
            public void onStateChange(RNSwipeRefreshLayout.State currentState, RNSwipeRefreshLayout.State lastState) {
                WritableMap map = Arguments.createMap();
                {
                    // Neither state is checked for null, so the layout must always pass both.
                    RNSwipeRefreshLayout.State state = currentState;
                    WritableMap current = Arguments.createMap();
                    {
                        current.putString("state",state.getStateString());
                        current.putDouble("percent",state.getPercent());
                        current.putInt("header_top",state.getHeaderTop());
                        current.putInt("trigger", state.getTrigger());
                    }
                    map.putMap("current",current);
                }
                {
                    RNSwipeRefreshLayout.State state = lastState;
                    WritableMap last = Arguments.createMap();
                    {
                        last.putString("state",state.getStateString());
                        last.putDouble("percent",state.getPercent());
                        last.putInt("header_top",state.getHeaderTop());
                        last.putInt("trigger",state.getTrigger());
                    }
                    map.putMap("last",last);
                }
                ReactEvent r_event = new ReactEvent(layout_view.getId(), SystemClock.uptimeMillis(), "onPullRefreshState", map);
                EventDispatcher eventDispatcher = context.getNativeModule(UIManagerModule.class).getEventDispatcher();
                eventDispatcher.dispatchEvent(r_event);
            }
        });

        layout_view.setOnRefreshListener(new RNSwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                WritableMap map = Arguments.createMap();
                // isRefreshing is read when the callback fires, so it reports the layout's own
                // state at that moment, not the prop JS last set.
                map.putBoolean("refreshing", layout_view.isRefreshing());
                ReactEvent r_event = new ReactEvent(layout_view.getId(), SystemClock.uptimeMillis(), "onPullRefresh", map);
                EventDispatcher eventDispatcher = context.getNativeModule(UIManagerModule.class).getEventDispatcher();
                eventDispatcher.dispatchEvent(r_event);
            }
        });

        return layout_view;

    }

    /**
     * When the prop is removed, the layout receives false.
     */
    @ReactProp(name = "refreshing", defaultBoolean = false)
    public void setRefreshing(RNSwipeRefreshLayout view, boolean refreshing) {
        view.setRefreshing(refreshing);
    }

    /**
     * An unset triggerDistance reaches the view as 50; the view decides its unit.
     */
    @ReactProp(name = "triggerDistance", defaultInt = 50)
    public void setTriggerDistance(RNSwipeRefreshLayout view, int triggerDistance) {
        view.setTriggerDistance(triggerDistance);
    }

    @Nullable
    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        // Each key must equal an event name passed to ReactEvent above; registrationName is the JS
        // prop that receives it.
        return  MapBuilder.builder()
                .put("onPullRefresh",MapBuilder.of("registrationName", "onPullRefresh"))
                .put("onPullRefreshState",MapBuilder.of("registrationName", "onPullRefreshState"))
                .build();
    }
}
