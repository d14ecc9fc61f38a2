package com.syritia.erxi;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.facebook.react.ReactActivity;
import com.syritia.erxi.base.utils.DeviceHelper;

/**
 * 全屏的 React 页面：内容铺到半透明状态栏下面
 */
public abstract class FullScreenReactActivity extends ReactActivity {

	protected abstract boolean StatusBarDarkMode();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (DeviceHelper.isSDKAboveKitKat()) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
			// Dark status bar icons exist from Marshmallow on.
			if (StatusBarDarkMode() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
			}
			getWindow().getDecorView().setSystemUiVisibility(flags);
		}
	}
}
