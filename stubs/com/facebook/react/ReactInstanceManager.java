/*
 * Stand-in for React Native 0.20.1: its bridge is device-only JNI code and the app's JS bundle is not
 * part of this project, so this plain Java host takes its place (no JS engine runs).
 */
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.AppRegistry;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.Nullable;

/**
 * Makes the ReactApplicationContext with every package's modules and view managers. The bundle
 * file and JS main module are kept as given: no bundle is read.
 */
public class ReactInstanceManager {

	public interface ReactInstanceEventListener {
		void onReactContextInitialized(ReactContext context);
	}

	private final Application mApplication;
	private final List<ReactPackage> mPackages;
	private final @Nullable String mJSBundleFile;
	private final String mJSMainModuleName;
	private final boolean mUseDeveloperSupport;
	private final List<ReactInstanceEventListener> mReactInstanceEventListeners = new CopyOnWriteArrayList<>();
	private volatile @Nullable ReactContext mCurrentReactContext;
	private @Nullable Activity mResumedActivity;

	public ReactInstanceManager(Application application, List<ReactPackage> packages, @Nullable String jsBundleFile,
			String jsMainModuleName, boolean useDeveloperSupport) {
		mApplication = application;
		mPackages = packages;
		mJSBundleFile = jsBundleFile;
		mJSMainModuleName = jsMainModuleName;
		mUseDeveloperSupport = useDeveloperSupport;
	}

	public void addReactInstanceEventListener(ReactInstanceEventListener listener) {
		mReactInstanceEventListeners.add(listener);
	}

	/**
	 * null until the context made after ReactActivity.onCreate is ready.
	 */
	public @Nullable ReactContext getCurrentReactContext() {
		return mCurrentReactContext;
	}

	/**
	 * Posts to the UI thread: the context, then JS AppRegistry.runApplication(moduleName,
	 * {rootTag, initialProps}), then the ReactInstanceEventListeners.
	 */
	void startReactApplication(final Activity activity, final String moduleName, final @Nullable Bundle launchOptions) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				ReactApplicationContext reactContext = new ReactApplicationContext(mApplication);
				reactContext.setCurrentActivity(activity);
				List<ViewManager> viewManagers = new ArrayList<>();
				for (ReactPackage reactPackage : mPackages) {
					for (NativeModule module : reactPackage.createNativeModules(reactContext)) {
						reactContext.addNativeModule(module);
					}
					viewManagers.addAll(reactPackage.createViewManagers(reactContext));
				}
				reactContext.addNativeModule(new UIManagerModule(reactContext, viewManagers));
				mCurrentReactContext = reactContext;
				if (mResumedActivity != null) {
					reactContext.onResume(mResumedActivity);
				}

				WritableMap appParams = Arguments.createMap();
				appParams.putDouble("rootTag", 1);
				if (launchOptions != null) {
					appParams.putMap("initialProps", Arguments.fromBundle(launchOptions));
				}
				reactContext.getJSModule(AppRegistry.class).runApplication(moduleName, appParams);

				for (ReactInstanceEventListener listener : mReactInstanceEventListeners) {
					listener.onReactContextInitialized(reactContext);
				}
			}
		});
	}

	void onResume(Activity activity) {
		mResumedActivity = activity;
		if (mCurrentReactContext != null) {
			mCurrentReactContext.onResume(activity);
		}
	}

	void onPause() {
		mResumedActivity = null;
		if (mCurrentReactContext != null) {
			mCurrentReactContext.onPause();
		}
	}

	void onDestroy() {
		if (mCurrentReactContext != null) {
			mCurrentReactContext.onDestroy();
		}
	}
}
