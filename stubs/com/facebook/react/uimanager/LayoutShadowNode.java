/*
 * Stand-in for React Native 0.20.1: its bridge is device-only JNI code and the app's JS bundle is not
 * part of this project, so this plain Java host takes its place (no JS engine runs).
 */
package com.facebook.react.uimanager;

/**
 * The layout node of a view; only its tag (the view's id) and padding are kept (no layout engine
 * runs).
 */
public class LayoutShadowNode {

	private int mReactTag;

	/**
	 * spacing indices: 0 left, 1 top, 2 right, 3 bottom
	 */
	private final float[] mPadding = new float[4];

	public void setPadding(int spacingType, float padding) {
		mPadding[spacingType] = padding;
	}

	public float getPadding(int spacingType) {
		return mPadding[spacingType];
	}

	public int getReactTag() {
		return mReactTag;
	}

	public void setReactTag(int reactTag) {
		mReactTag = reactTag;
	}
}
