/*
 * Gives React screens the same full-screen layout as CommonActivity, with each subclass choosing
 * whether status bar icons are dark.
 */
package com.syritia.erxi;

import android.os.Bundle;

import com.facebook.react.ReactActivity;

/**
 * 全屏的 React 页面：内容铺到半透明状态栏下面
 */
public abstract class FullScreenReactActivity extends ReactActivity {

	protected abstract boolean StatusBarDarkMode();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonActivity.LayoutFullScreen(this, StatusBarDarkMode());
	}
}
