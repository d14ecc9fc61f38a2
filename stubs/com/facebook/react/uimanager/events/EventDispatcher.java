/*
 * Stand-in for React Native 0.20.1: its bridge is device-only JNI code and the app's JS bundle is not
 * part of this project, so this plain Java host takes its place (no JS engine runs).
 */
package com.facebook.react.uimanager.events;

import com.facebook.react.bridge.ReactApplicationContext;

/**
 * Dispatches at once, on the calling thread (RN batches events per frame).
 */
public class EventDispatcher {

	private final ReactApplicationContext mReactContext;

	public EventDispatcher(ReactApplicationContext reactContext) {
		mReactContext = reactContext;
	}

	public void dispatchEvent(Event event) {
		event.dispatch(mReactContext.getJSModule(RCTEventEmitter.class));
	}
}
