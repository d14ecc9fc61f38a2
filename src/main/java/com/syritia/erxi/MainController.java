/*
 * Links native services to the React screen. onCreate starts push and map SDKs and registers a
 * local broadcast receiver for payment results and download progress; onDestroy unregisters it.
 * The React context passed to onReactContextInitialized is stored; every event to JS goes through
 * SendAppEvent and is dropped until that context exists. Once the context is set, a background
 * task reports which payment and share channels are available. Activity results either deliver a
 * chosen image path to JS or go to the social managers. Upgrade broadcasts keep one download
 * notification per URL up to date.
 */
package com.syritia.erxi;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.baidu.mapapi.SDKInitializer;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.RCTNativeAppEventEmitter;
import com.syritia.erxi.HeadEdit.HeadEditActivity;
import com.syritia.erxi.base.Constants;
import com.syritia.erxi.base.utils.BackgroundHandler;
import com.syritia.erxi.base.utils.DLog;
import com.syritia.erxi.base.utils.FileUtils;
import com.syritia.erxi.base.utils.KSystemUtils;
import com.syritia.erxi.camera.CameraActivity;
import com.syritia.erxi.integratelibs.downloader.DownloadStatus;
import com.syritia.erxi.manager.ManagerFactory;
import com.syritia.erxi.manager.social.qq.QQManger;
import com.syritia.erxi.manager.social.weibo.WeiboManger;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

public class MainController {

	public MainController(Activity activity) {
		// The activity is the Context for preferences, system services, SDKs and notifications.
		mActivity = activity;
	}

	public void onCreate() {

		PushAgent.getInstance(mActivity).enable();
		PushAgent.getInstance(mActivity).onAppStart();

		DLog.i(TAG, BuildConfig.LAST_COMMIT);
		SDKInitializer.initialize(mActivity.getApplicationContext());

		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_PAY_CALLBACK);
		filter.addAction(ACTION_UPGRADE);
		// Only local broadcasts for the two actions below reach mReceiver; onDestroy must
		// unregister it.
		LocalBroadcastManager.getInstance(mActivity).registerReceiver(mReceiver, filter);
	}

	public Bundle InitProps() {
		SharedPreferences sp = mActivity.getSharedPreferences(Constants.PREDERENCE_NAME, Context.MODE_PRIVATE);
		Bundle props = new Bundle();
		Bundle info = new Bundle();
		info.putString("app_version", BuildConfig.VERSION_NAME);
		// Falls back to the built-in UI md5 when no value is stored.
		info.putString("ui_md5", sp.getString("ui_md5", BuildConfig.UI_MD5));
		// getDimension returns pixels, so slide_margin is already scaled for the screen density.
		info.putFloat("slide_margin", mActivity.getResources().getDimension(R.dimen.slide_left));
		info.putString("platform", "android");
		info.putString("channel_name", BuildConfig.CHANEL_NAME);
		info.putInt("channel_id", BuildConfig.CHANEL_ID);
		info.putString("last_commit", BuildConfig.LAST_COMMIT);
		info.putLong("build_time", BuildConfig.BUILD_TIME);
		// "debug" is sent as false whatever BuildConfig.DEBUG holds.
		info.putBoolean("debug", false);
		info.putString("device_id", Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID));
		props.putBundle("AppInfo", info);
		return props;
	}

	public void onReactContextInitialized(ReactContext context) {
		// The context is stored before InitTask so that its emit can reach JS.
		mReactContext = context;
		InitTask();
	}

	public void onNewIntent(Intent intent) {
		WeiboManger weibo = ManagerFactory.getInstance().getManager(WeiboManger.class);
		weibo.onNewIntent(intent);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Camera and head edit both return the file path in the "image" extra. A null intent from
		// either falls through to the else branch instead.
		if( (requestCode == CameraActivity.ID || requestCode == HeadEditActivity.ID) && data != null ) {
			String file_path = data.getStringExtra("image");
			if (!TextUtils.isEmpty(file_path)) {
				WritableNativeMap image = new WritableNativeMap();
				image.putString("UserSelectHead", file_path);
				SendAppEvent("image", image);
			}

		} else {
			// 分享 activety
			WeiboManger weibo = ManagerFactory.getInstance().getManager(WeiboManger.class);
			// Other results are offered to both Weibo and QQ, each of which may ignore codes it
			// does not own.
			weibo.onActivityResult(requestCode, resultCode, data);
			QQManger qq = ManagerFactory.getInstance().getManager(QQManger.class);
			qq.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void onDestroy() {
		LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mReceiver);
	}

	private void InitTask() {
		BackgroundHandler.PostOnBackThread(new Runnable() {
			@Override
			public void run() {

				WritableMap payways = Arguments.createMap();
				WritableArray share = Arguments.createArray();

				UmengRegistrar.getRegistrationId(mActivity);
				// Alipay is always reported as available; only the WeChat entries depend on the
				// installed app.
				payways.putBoolean("alipay", true);

				IWXAPI wxmgr = WXAPIFactory.createWXAPI(mActivity, null);
				if(wxmgr.isWXAppInstalled() ) {
					share.pushString("wechat_timeline");
					share.pushString("wechat");
					payways.putBoolean("weixin", true);
				} else {
					payways.putBoolean("weixin", false);
				}

				// The share list is "wechat_timeline", "wechat", "qq", "weibo" when WeChat is
				// installed, otherwise just "qq", "weibo".
				share.pushString("qq");
				share.pushString("weibo");


				WritableMap data = Arguments.createMap();
				data.putMap("payways", payways);
				data.putArray("share", share);

				SendAppEvent("native_init_info", data);

			}
		});
	}

	private void SendAppEvent(String name, Object data) {
		// Events sent before the React context is stored, or when the emitter module is null, are
		// dropped without notice.
		if (mReactContext != null) {
			RCTNativeAppEventEmitter app_event = mReactContext.getJSModule(RCTNativeAppEventEmitter.class);
			if (app_event != null) {
				app_event.emit(name, data);
			}
		}
	}

	/**
	 * Caches builders by notification id, so repeated progress broadcasts for one URL update the
	 * same builder.
	 */
	HashMap<Integer, NotificationCompat.Builder> mNotifyBuilerMap = new HashMap<>();
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals(ACTION_PAY_CALLBACK)) {
				// A missing "success" extra counts as success, and the "info" map is then filled
				// with order 0-price defaults where extras are absent.
				boolean success = intent.getBooleanExtra("success", true);

				WritableMap data = Arguments.createMap();
				data.putString("payway", intent.getStringExtra("payway"));
				data.putBoolean("success", success);
				data.putString("msg", intent.getStringExtra("msg"));
				if (success) {
					WritableMap info = Arguments.createMap();
					info.putString("order", intent.getStringExtra("order_number"));
					info.putDouble("price", intent.getDoubleExtra("price", 0));
					info.putDouble("point_use", intent.getDoubleExtra("point_use", 0));
					data.putMap("info", info);
				}

				SendAppEvent("PayCallback", data);
			} else if (intent.getAction().equals(ACTION_UPGRADE)) {

				boolean app_upgrade = intent.getBooleanExtra("app_upgrade", false);
				String url = intent.getStringExtra("url");
				String name = intent.getStringExtra("name");
				// Progress arrives as a float percentage and is rounded, so 42.6 becomes 43.
				int progress = Math.round(intent.getFloatExtra("progress", 0));
				long size = intent.getLongExtra("size", 0);
				int status = intent.getIntExtra("status", 0);

				// Downloads that are not app upgrades are only logged and get no notification.
				if( !app_upgrade ) {
					DLog.i(TAG, url + " : " + progress + "% - " + size + " - s:" + status);

				} else {

					// The same URL always hashes to the same id, so each notify replaces that
					// download's earlier notification.
					int notifyId = KSystemUtils.superFastHash(url);
					NotificationManager nmgr = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);

					NotificationCompat.Builder notify_builer = mNotifyBuilerMap.get(notifyId);
					if( notify_builer == null ) {
						notify_builer = new NotificationCompat.Builder(mActivity);
						mNotifyBuilerMap.put(notifyId, notify_builer);
					}

					// Clearing the content intent first drops any open-file action left by an
					// earlier completed run of this builder.
					notify_builer.setContentIntent(null);
					notify_builer.setContentText(name);

					notify_builer.setAutoCancel(true);
					notify_builer.setContentIntent(null);
					notify_builer.setSmallIcon(android.R.drawable.stat_sys_download);

					// status: 0/1 开始, 2 下载中, 5 完成, 其它为取消
					if( status == DownloadStatus.DOWNLOAD_STATUS_PREPARE || status == DownloadStatus.DOWNLOAD_STATUS_START ) {
						notify_builer.setContentTitle("开始下载");
					} else if( status == DownloadStatus.DOWNLOAD_STATUS_DOWNLOADING ) {
						notify_builer.setContentTitle("正在下载");
						// 设置进度
						notify_builer.setProgress( 100, progress, false);
						notify_builer.setContentText(getBytesDownloaded(progress, size) );
					} else if( status == DownloadStatus.DOWNLOAD_STATUS_COMPLETED ) {

						boolean file_ok = intent.getBooleanExtra("file_ok", false);
						String file_path = intent.getStringExtra("file_path");
						// A completed download without a usable file has its notification removed,
						// and the method returns before notify.
						if( file_ok && !TextUtils.isEmpty(file_path) ) {

							final Intent ifile = FileUtils.OpenIntentForFile(mActivity, new File(file_path));
							if( ifile != null) {
								// FLAG_UPDATE_CURRENT lets a matching pending intent take the
								// newest file intent's extras.
								PendingIntent file_open = PendingIntent.getActivity(mActivity, 0, ifile, PendingIntent.FLAG_UPDATE_CURRENT);
								notify_builer.setContentIntent(file_open);
							}
							notify_builer.setContentTitle("下载完成");
							notify_builer.setSmallIcon(android.R.drawable.stat_sys_download_done);
						} else {
							nmgr.cancel(notifyId);
							return;
						}
					} else {
						// Any status not matched above is shown as cancelled.
						notify_builer.setContentTitle("下载取消");
						notify_builer.setSmallIcon(android.R.drawable.stat_sys_download);
					}
					nmgr.notify(notifyId, notify_builer.build());
				}

			}
		}
	};


	private static String getBytesDownloaded(int progress, long totalBytes) {

		// The product is taken in long before dividing. For example, 40% of 3,000,000 gives
		// 1,200,000, shown as "1.2/3.0 MB". 30% of 5000 gives "1.5/5.0 Kb", and 30% of 900 gives
		// "270/900". The units are decimal, using powers of 1000.
		long bytesCompleted = totalBytes * progress/100;
		if( totalBytes >= 1000000 ) {
			return String.format(Locale.ENGLISH, "%.1f", (float) bytesCompleted/1000000 ) + "/" +
					String.format(Locale.ENGLISH, "%.1f", (float) totalBytes/1000000 ) + " MB";
		} else if( totalBytes >= 1000 ) {
			return String.format(Locale.ENGLISH, "%.1f", (float) bytesCompleted/1000 ) + "/" +
					String.format(Locale.ENGLISH, "%.1f", (float) totalBytes/1000 ) + " Kb";
		} else {
			return bytesCompleted + "/" + totalBytes;
		}
	}

	private static final String TAG = MainController.class.getSimpleName();
	/**
	 * The unsigned shift clears the sign bit, so ID is non-negative.
	 */
	public static final long ID = KSystemUtils.superFastHash(TAG) >>> 1;

	/**
	 * The actions are prefixed with the class's simple name, giving "MainController.pay_callback"
	 * and "MainController.upgrade". Senders must use these same constants.
	 */
	public static final String ACTION_PAY_CALLBACK = TAG + ".pay_callback";
	public static final String ACTION_UPGRADE = TAG + ".upgrade";

	private ReactContext mReactContext;
	private Activity mActivity;

}
