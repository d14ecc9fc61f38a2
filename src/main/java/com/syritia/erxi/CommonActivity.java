package com.syritia.erxi;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.syritia.erxi.base.utils.DeviceHelper;

/**
 * 全屏的原生页面：内容铺到半透明状态栏下面
 */
public abstract class CommonActivity extends Activity {

	protected abstract boolean StatusBarDarkMode();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutFullScreen(this, StatusBarDarkMode());
	}

	/**
	 * From KitKat on the content is laid out under a translucent status bar; FullScreenReactActivity
	 * uses this too.
	 */
	static void LayoutFullScreen(Activity activity, boolean dark_mode) {
		if (DeviceHelper.isSDKAboveKitKat()) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
			// Dark status bar icons exist from Marshmallow on.
			if (dark_mode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
			}
			activity.getWindow().getDecorView().setSystemUiVisibility(flags);
		}
	}
}
