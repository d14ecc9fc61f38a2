package com.syritia.erxi.module.react.utils;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

/**
 * A direct event of the app's views: JS receives the data under the given name for the view's tag.
 */
public class ReactEvent extends Event<ReactEvent> {

    private final String mEventName;
    private final WritableMap mData;

    public ReactEvent(int viewTag, long timestampMs, String eventName, WritableMap data) {
        super(viewTag, timestampMs);
        mEventName = eventName;
        mData = data;
    }

    @Override
    public String getEventName() {
        return mEventName;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), mData);
    }
}
