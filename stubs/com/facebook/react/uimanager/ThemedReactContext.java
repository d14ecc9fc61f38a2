/*
 * Stand-in for React Native 0.20.1: its bridge is device-only JNI code and the app's JS bundle is not
 * part of this project, so this plain Java host takes its place (no JS engine runs).
 */
package com.facebook.react.uimanager;

import android.app.Activity;
import android.content.Context;

import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

import java.util.List;

import javax.annotation.Nullable;

/**
 * The context views are made with: its base is the activity, its modules, JS calls and listeners
 * are those of the application context.
 */
public class ThemedReactContext extends ReactContext {

	private final ReactApplicationContext mReactApplicationContext;

	public ThemedReactContext(ReactApplicationContext reactApplicationContext, Context base) {
		super(base);
		mReactApplicationContext = reactApplicationContext;
	}

	@Override
	public List<JSCall> getJSCalls() {
		return mReactApplicationContext.getJSCalls();
	}

	@Override
	public <T extends NativeModule> T getNativeModule(Class<T> nativeModuleInterface) {
		return mReactApplicationContext.getNativeModule(nativeModuleInterface);
	}

	@Override
	public @Nullable Activity getCurrentActivity() {
		return mReactApplicationContext.getCurrentActivity();
	}

	@Override
	public void addLifecycleEventListener(LifecycleEventListener listener) {
		mReactApplicationContext.addLifecycleEventListener(listener);
	}

	@Override
	public void removeLifecycleEventListener(LifecycleEventListener listener) {
		mReactApplicationContext.removeLifecycleEventListener(listener);
	}
}
