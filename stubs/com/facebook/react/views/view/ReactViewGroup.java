/*
 * Stand-in for React Native 0.20.1: its bridge is device-only JNI code and the app's JS bundle is not
 * part of this project, so this plain Java host takes its place (no JS engine runs).
 */
package com.facebook.react.views.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import javax.annotation.Nullable;

/**
 * RN's container view; its children are laid out by RN's layout engine, which does not run here.
 */
public class ReactViewGroup extends ViewGroup {

	public ReactViewGroup(Context context) {
		super(context);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}

	public void setTranslucentBackgroundDrawable(@Nullable Drawable background) {
		setBackground(background);
	}
}
