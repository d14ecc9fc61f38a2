/*
 * Stand-in for React Native 0.20.1: its bridge is device-only JNI code and the app's JS bundle is not
 * part of this project, so this plain Java host takes its place (no JS engine runs).
 */
package com.facebook.react.views.view;

import com.facebook.react.uimanager.LayoutShadowNode;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;

public class ReactViewManager extends ViewManager<ReactViewGroup, LayoutShadowNode> {

	@Override
	public String getName() {
		return "RCTView";
	}

	@Override
	public LayoutShadowNode createShadowNodeInstance() {
		return new LayoutShadowNode();
	}

	@Override
	public ReactViewGroup createViewInstance(ThemedReactContext context) {
		return new ReactViewGroup(context);
	}
}
