/*
 * Stand-in for React Native 0.20.1: its bridge is device-only JNI code and the app's JS bundle is not
 * part of this project, so this plain Java host takes its place (no JS engine runs).
 */
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import java.util.List;

import javax.annotation.Nullable;

/**
 * Hosts the app's React screen: onCreate builds the instance manager, sets an empty root view as
 * content and starts the main component; the context follows on the UI thread.
 */
public abstract class ReactActivity extends Activity {

	private ReactInstanceManager mReactInstanceManager;

	protected abstract @Nullable String getJSBundleFile();

	protected abstract String getJSMainModuleName();

	protected abstract @Nullable Bundle getLaunchOptions();

	protected abstract String getMainComponentName();

	protected abstract boolean getUseDeveloperSupport();

	protected abstract List<ReactPackage> getPackages();

	protected ReactInstanceManager createReactInstanceManager() {
		return new ReactInstanceManager(getApplication(), getPackages(), getJSBundleFile(), getJSMainModuleName(),
				getUseDeveloperSupport());
	}

	public ReactInstanceManager getReactInstanceManager() {
		return mReactInstanceManager;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mReactInstanceManager = createReactInstanceManager();
		setContentView(new FrameLayout(this));
		mReactInstanceManager.startReactApplication(this, getMainComponentName(), getLaunchOptions());
	}

	@Override
	protected void onResume() {
		super.onResume();
		mReactInstanceManager.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mReactInstanceManager.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mReactInstanceManager.onDestroy();
	}

	/**
	 * No JS takes the back key: it goes straight to invokeDefaultOnBackPressed.
	 */
	@Override
	public void onBackPressed() {
		invokeDefaultOnBackPressed();
	}

	public void invokeDefaultOnBackPressed() {
		super.onBackPressed();
	}
}
