/*
 * Hosts the app's React Native screen full-screen, reading its launch options from a
 * MainController and its JS bundle path from shared preferences. A launch image covers the content
 * until the React context is ready. The activity hears about that moment because it registers
 * itself as a listener on the instance manager it creates. Lifecycle, new-intent and
 * activity-result callbacks are passed on to the controller. Back presses ask for confirmation
 * before exiting.
 */
package com.syritia.erxi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.shell.MainReactPackage;
import com.syritia.erxi.base.Constants;
import com.syritia.erxi.base.utils.KSystemUtils;
import com.syritia.erxi.base.utils.ThreadUtils;
import com.syritia.erxi.manager.DialogShowManager;
import com.syritia.erxi.manager.ManagerFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.Arrays;
import java.util.List;

import javax.annotation.Nullable;

public class MainActivity extends FullScreenReactActivity implements ReactInstanceManager.ReactInstanceEventListener {

	@Override
	protected boolean StatusBarDarkMode() {
		return true;
	}

	@Override
	protected String getMainComponentName() {
		return REACT_VIEW_NAME;
	}


	@Override
	protected String getJSMainModuleName() {
		// The module name is the component name under the "CustomViews/" folder, giving
		// "CustomViews/MainReactView".
		return "CustomViews/" + REACT_VIEW_NAME;
	}

	@Nullable
	@Override
	protected Bundle getLaunchOptions() {
		// This dereferences mMainController, so onCreate must create the controller before
		// anything can call this method.
		return mMainController.InitProps();
	}

	@Override
	protected boolean getUseDeveloperSupport() {
		return BuildConfig.DEBUG;
	}

	@Override
	protected List<ReactPackage> getPackages() {
		return Arrays.asList(
				new MainReactPackage(),
				new RNViewPackage(this)
		);
	}

	@Nullable
	@Override
	protected String getJSBundleFile() {
		// The stored "ui_path" wins; the built-in asset bundle is used only when no path is stored
		// or the reset below fires.
		SharedPreferences sp = getSharedPreferences(Constants.PREDERENCE_NAME, Context.MODE_PRIVATE);
		String ui_file_path = sp.getString("ui_path", REACT_DEFAULT_FILE);

		// 版本变化时重置为内置的 UI 包
		String version_name = sp.getString("app_version", BuildConfig.VERSION_NAME);
		// If "app_version" is absent, the default equals VERSION_NAME and no reset happens. If a
		// stored "1.0.0" meets a current "1.0.1", the UI path, version and md5 revert to the
		// built-in package and the new version is recorded.
		if (!BuildConfig.VERSION_NAME.equals(version_name)) {
			SharedPreferences.Editor ed = sp.edit();
			ed.putString("app_version", BuildConfig.VERSION_NAME);
			ed.putString("ui_path", REACT_DEFAULT_FILE);
			ed.putString("ui_version", "0.0.0");
			ed.putString("ui_md5", BuildConfig.UI_MD5);
			// commit() writes synchronously, so the reset is on disk before the bundle path is
			// returned.
			ed.commit();
			ui_file_path = REACT_DEFAULT_FILE;
		}

		return ui_file_path;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The controller is created and started before super.onCreate, which may already need
		// getLaunchOptions and therefore mMainController.
		mMainController = new MainController(this);
		mMainController.onCreate();
		super.onCreate(savedInstanceState);
		mInitHolerView = new ImageView(this);
		mInitHolerView.setImageDrawable(getResources().getDrawable(R.drawable.luanch_image));
		mInitHolerView.setScaleType(ImageView.ScaleType.FIT_CENTER);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		// The launch image is added over the React content and covers it until
		// onReactContextInitialized removes it.
		addContentView(mInitHolerView, params);
		MobclickAgent.setDebugMode(false);
	}


	@Override
	public void onReactContextInitialized(ReactContext context) {

		// The 100 ms delay on the UI thread lets the React view draw before the placeholder is
		// taken away.
		ThreadUtils.postOnUiThreadDelayed(new Runnable() {
			@Override
			public void run() {
				ViewGroup rootView = (ViewGroup) findViewById(android.R.id.content);
				rootView.removeView(mInitHolerView);
			}
		}, 100);

		mMainController.onReactContextInitialized(context);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}


	@Override
	public void invokeDefaultOnBackPressed() {
		// Only the positive button runs the base back behaviour, which exits; the neutral button
		// or any other value just closes the dialog.
		DialogInterface.OnClickListener li = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						MainActivity.super.invokeDefaultOnBackPressed();
						break;
					case DialogInterface.BUTTON_NEUTRAL:
					default:
						break;
				}
				dialog.dismiss();
			}

		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示：");
		builder.setMessage("是否退出程序？");
		builder.setPositiveButton("退出", li);
		builder.setNeutralButton("取消", li);

		// The dialog is shown through the shared DialogShowManager from ManagerFactory rather than
		// with show() directly.
		DialogShowManager alert_manager = ManagerFactory.getInstance().getManager(DialogShowManager.class);
		alert_manager.ShowDialog(builder.create(), true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		// The controller unregisters its broadcast receiver before the base activity is torn down.
		mMainController.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		mMainController.onNewIntent(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mMainController.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected ReactInstanceManager createReactInstanceManager() {
		ReactInstanceManager rmgr = super.createReactInstanceManager();
		// This registration is what makes onReactContextInitialized get called.
		rmgr.addReactInstanceEventListener(this);
		return rmgr;
	}

	private static final String TAG = MainActivity.class.getSimpleName();
	/**
	 * The int hash shifted right without sign leaves the top bit clear, so ID is never negative.
	 */
	public static final long ID = KSystemUtils.superFastHash(TAG) >>> 1;

	private static final String REACT_VIEW_NAME = "MainReactView";
	private static String REACT_DEFAULT_FILE = "assets://main_view.android.jsbundle";

	private ImageView mInitHolerView;
	private MainController mMainController;
}
