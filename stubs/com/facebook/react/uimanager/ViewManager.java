/*
 * Stand-in for React Native 0.20.1: its bridge is device-only JNI code and the app's JS bundle is not
 * part of this project, so this plain Java host takes its place (no JS engine runs).
 */
package com.facebook.react.uimanager;

import android.view.View;

import java.util.Map;

import javax.annotation.Nullable;

/**
 * Makes the native views of one JS view name; UIManagerModule.createView drives it.
 */
public abstract class ViewManager<T extends View, C extends LayoutShadowNode> {

	public abstract String getName();

	public abstract C createShadowNodeInstance();

	protected abstract T createViewInstance(ThemedReactContext reactContext);

	protected void addEventEmitters(ThemedReactContext reactContext, T view) {
	}

	public void onDropViewInstance(ThemedReactContext reactContext, T view) {
	}

	public @Nullable Map<String, Object> getExportedCustomDirectEventTypeConstants() {
		return null;
	}
}
