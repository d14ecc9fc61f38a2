/*
 * Stand-in for React Native 0.20.1: its bridge is device-only JNI code and the app's JS bundle is not
 * part of this project, so this plain Java host takes its place (no JS engine runs).
 */
package com.facebook.react.uimanager.events;

/**
 * A view event; EventDispatcher hands it the RCTEventEmitter JS module to send itself with.
 */
public abstract class Event<T extends Event> {

	private final int mViewTag;
	private final long mTimestampMs;

	protected Event(int viewTag, long timestampMs) {
		mViewTag = viewTag;
		mTimestampMs = timestampMs;
	}

	public final int getViewTag() {
		return mViewTag;
	}

	public final long getTimestampMs() {
		return mTimestampMs;
	}

	public abstract String getEventName();

	public abstract void dispatch(RCTEventEmitter rctEventEmitter);
}
