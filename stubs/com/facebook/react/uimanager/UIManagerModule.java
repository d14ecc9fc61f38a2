/*
 * Stand-in for React Native 0.20.1: its bridge is device-only JNI code and the app's JS bundle is not
 * part of this project, so this plain Java host takes its place (no JS engine runs).
 */
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.uimanager.events.EventDispatcher;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the view managers by JS name and the event dispatcher. createView mounts a view the way
 * RN does when JS places one; no layout runs.
 */
public class UIManagerModule extends ReactContextBaseJavaModule {

	private final Map<String, ViewManager> mViewManagers = new ConcurrentHashMap<>();
	private final Map<Integer, LayoutShadowNode> mShadowNodes = new ConcurrentHashMap<>();
	private final EventDispatcher mEventDispatcher;

	public UIManagerModule(ReactApplicationContext reactContext, List<ViewManager> viewManagers) {
		super(reactContext);
		for (ViewManager viewManager : viewManagers) {
			mViewManagers.put(viewManager.getName(), viewManager);
		}
		mEventDispatcher = new EventDispatcher(reactContext);
	}

	@Override
	public String getName() {
		return "RCTUIManager";
	}

	public EventDispatcher getEventDispatcher() {
		return mEventDispatcher;
	}

	public ViewManager getViewManager(String className) {
		ViewManager viewManager = mViewManagers.get(className);
		if (viewManager == null) {
			throw new IllegalArgumentException("No ViewManager defined for class " + className);
		}
		return viewManager;
	}

	/**
	 * The shadow node first, tagged, then the view on a ThemedReactContext over the current activity, its
	 * id set to the tag, then its event emitters. Call on the UI thread.
	 */
	public View createView(int tag, String className) {
		ViewManager viewManager = getViewManager(className);
		LayoutShadowNode node = viewManager.createShadowNodeInstance();
		node.setReactTag(tag);
		mShadowNodes.put(tag, node);
		ThemedReactContext themedContext = new ThemedReactContext(getReactApplicationContext(), getCurrentActivity());
		View view = viewManager.createViewInstance(themedContext);
		view.setId(tag);
		viewManager.addEventEmitters(themedContext, view);
		return view;
	}

	public LayoutShadowNode getShadowNode(int tag) {
		return mShadowNodes.get(tag);
	}
}
