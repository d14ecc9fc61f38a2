/*
 * Stand-in for React Native 0.20.1: its bridge is device-only JNI code and the app's JS bundle is not
 * part of this project, so this plain Java host takes its place (no JS engine runs).
 */
package com.facebook.react.bridge;

import android.app.Activity;

import javax.annotation.Nullable;

public abstract class ReactContextBaseJavaModule implements NativeModule {

	private final ReactApplicationContext mReactApplicationContext;

	public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
		mReactApplicationContext = reactContext;
	}

	protected final ReactApplicationContext getReactApplicationContext() {
		return mReactApplicationContext;
	}

	protected final @Nullable Activity getCurrentActivity() {
		return mReactApplicationContext.getCurrentActivity();
	}
}
