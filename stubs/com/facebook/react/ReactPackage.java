/*
 * Stand-in for React Native 0.20.1: its bridge is device-only JNI code and the app's JS bundle is not
 * part of this project, so this plain Java host takes its place (no JS engine runs).
 */
package com.facebook.react;

import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.List;

public interface ReactPackage {
	List<NativeModule> createNativeModules(ReactApplicationContext reactContext);

	List<Class<? extends JavaScriptModule>> createJSModules();

	List<ViewManager> createViewManagers(ReactApplicationContext reactContext);
}
