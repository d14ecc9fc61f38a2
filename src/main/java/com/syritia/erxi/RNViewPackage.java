/*
 * Registers the app's native pieces with React Native: one native module and eight view managers,
 * three of which receive the activity at construction.
 */
package com.syritia.erxi;

import android.app.Activity;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.syritia.erxi.module.react.NativeNotification;
import com.syritia.erxi.module.react.RCTViews.AutoHeightWebView;
import com.syritia.erxi.module.react.RCTViews.RNBaiduMapViewManager;
import com.syritia.erxi.module.react.RCTViews.RNBlurViewManager;
import com.syritia.erxi.module.react.RCTViews.RNCalenderViewManager;
import com.syritia.erxi.module.react.RCTViews.RNDashBorderViewManager;
import com.syritia.erxi.module.react.RCTViews.RNMapManger;
import com.syritia.erxi.module.react.RCTViews.RNNinePatchViewManger;
import com.syritia.erxi.module.react.RCTViews.SwipeRefreshLayout.RefreshLayoutViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 应用自己的原生模块和 View
 */
public class RNViewPackage implements ReactPackage {

	/**
	 * The activity is held for the life of the package and handed to each view manager in
	 * createViewManagers that takes one.
	 */
	public RNViewPackage(Activity activity) {
		mActivity = activity;
	}

	@Override
	public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
		// Arrays.asList gives a fixed-size list, and the explicit type argument makes its element
		// type NativeModule rather than the concrete class.
		return Arrays.<NativeModule>asList(new NativeNotification(reactContext));
	}

	@Override
	public List<Class<? extends JavaScriptModule>> createJSModules() {
		return Collections.emptyList();
	}

	@Override
	public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
		// Each call builds new manager instances, so managers are not shared between calls.
		return Arrays.<ViewManager>asList(
				new AutoHeightWebView(),
				new RNBaiduMapViewManager(),
				new RNBlurViewManager(mActivity),
				new RNCalenderViewManager(),
				new RNDashBorderViewManager(mActivity),
				new RNMapManger(mActivity),
				new RNNinePatchViewManger(),
				new RefreshLayoutViewManager()
		);
	}

	private final Activity mActivity;
}
