/*
 * React Native bridge module that lets JavaScript call native features: toasts, social share and
 * login, avatar capture or editing, photo album listing, reverse geocoding, Alipay and WeChat
 * payment, and app upgrade. It keeps no state of its own, and each method reads the current
 * activity at the moment it runs. UI work is posted to the UI thread through ThreadUtils and
 * blocking work goes to BackgroundHandler. Results return to JavaScript through a Callback, except
 * Alipay, which reports by local broadcast, and WXPay, Upgrade and NetWorkChange, which return
 * nothing here.
 */
package com.syritia.erxi.module.react;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.syritia.erxi.HeadEdit.HeadEditActivity;
import com.syritia.erxi.MainController;
import com.syritia.erxi.base.utils.BackgroundHandler;
import com.syritia.erxi.base.utils.CustomToast;
import com.syritia.erxi.base.utils.DLog;
import com.syritia.erxi.base.utils.KNetUtils;
import com.syritia.erxi.base.utils.ThreadUtils;
import com.syritia.erxi.camera.CameraActivity;
import com.syritia.erxi.manager.DialogShowManager;
import com.syritia.erxi.manager.ManagerFactory;
import com.syritia.erxi.manager.UpgraderManger;
import com.syritia.erxi.manager.social.ISocial;
import com.syritia.erxi.manager.social.qq.QQManger;
import com.syritia.erxi.manager.social.weibo.WeiboManger;
import com.syritia.erxi.manager.social.weichat.WechatManger;
import com.syritia.erxi.module.pay.alipay.AlipayUtils;
import com.syritia.erxi.module.pay.alipay.PayResult;
import com.syritia.erxi.module.pay.wxpay.WXPayUtils;
import com.syritia.erxi.module.react.utils.RNData;

import java.util.HashMap;
import java.util.Map;

public class NativeNotification extends ReactContextBaseJavaModule{
    private static final String TAG = "NativeNotification";
    public NativeNotification(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JavaScript finds this module by this exact string, so renaming it breaks every caller on
        // the JS side.
        return "NativeNotification";
    }

    @ReactMethod
    public void ShowTip(final String message){
        // React methods do not run on the UI thread, so the toast is posted there before it is
        // shown.
        ThreadUtils.postOnUiThread(new Runnable() {
            @Override
            public void run() {
                CustomToast.showLong(getCurrentActivity(), message);
            }
        });
    }

    @ReactMethod
    public void Share(String platform, String title, String content, String image_url, String share_url, final Callback callback){
        // Maps the platform key to its manager class; both WeChat keys share one manager, and the
        // boolean passed to shareUrl below tells timeline sharing apart from chat sharing.
        Map<String, Class<?>> info = new HashMap<String, Class<?>>();
        info.put("wechat_timeline", WechatManger.class);
        info.put("wechat", WechatManger.class);
        info.put("qq", QQManger.class);
        info.put("weibo", WeiboManger.class);
        Class<?> manager = info.get(platform);
        // An unknown key such as "facebook", or a null platform (HashMap.get(null) gives null
        // here), reports false at once without touching any manager.
        if (manager == null){
            callback.invoke(false);
        }
        else{
            // The unchecked cast assumes every class in the map implements ISocial, which holds
            // for the three entries above.
            ISocial social = ManagerFactory.getInstance().getManager((Class<ISocial>) manager);
            social.shareUrl(getCurrentActivity(), title, content, share_url, image_url,
                    platform.equals("wechat_timeline"),
                    new ISocial.IListener() {
                        @Override
                        public void onFinish(Boolean success, Object... args) {
                            callback.invoke(success);
                        }
                    });
        }
    }

    @ReactMethod
    public void ThirdPartyLogin(String platform, final Callback callback){
        // Same lookup as Share but without the timeline key, so "wechat_timeline" is rejected as a
        // login platform.
        Map<String, Class<?>> info = new HashMap<String, Class<?>>();
        info.put("wechat", WechatManger.class);
        info.put("qq", QQManger.class);
        info.put("weibo", WeiboManger.class);
        Class<?> manager = info.get(platform);
        if (manager == null){
            callback.invoke(false);
        }
        else{
            ISocial social = ManagerFactory.getInstance().getManager((Class<ISocial>) manager);
            social.Login(getCurrentActivity(), new ISocial.IListener() {
                @Override
                public void onFinish(Boolean success, Object... args) {
                    // The second callback argument is the listener's first extra value only when
                    // login succeeded and at least one extra was supplied; otherwise JS receives
                    // null.
                    callback.invoke(success, success && args.length > 0 ? args[0] : null);
                }
            });
        }
    }

    @ReactMethod
    public void SelectHead(final String content_path){
        ThreadUtils.postOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = getCurrentActivity();
                // A null path opens the camera to take a new picture; a non-null path opens the
                // editor on that existing image.
                Class<?> targetClass = (content_path == null) ? CameraActivity.class : HeadEditActivity.class;
                ComponentName componentName = new ComponentName(activity.getPackageName(),
                        targetClass.getName());
                // makeMainActivity builds an explicit intent for the chosen component with the
                // main action and launcher category.
                Intent intent = Intent.makeMainActivity(componentName);

                if (content_path != null){
                    intent.putExtra("image_uri", content_path);
                    DLog.i(TAG, "Select Head : " + content_path);
                }
                // The two request codes let the activity's result handler tell a camera result
                // from an edit result.
                activity.startActivityForResult(intent, (content_path == null) ? CameraActivity.ID : HeadEditActivity.ID);
            }
        });
    }

    @ReactMethod
    public void RetrivalPhotoGroupnames(Callback callback){
        ContentResolver cr = getCurrentActivity().getContentResolver();
        Cursor cs = null;
        WritableNativeArray groups = new WritableNativeArray();
        WritableNativeMap result = new WritableNativeMap();
        // 该String数组表示要查询那些字段，这些字段则对应字段名称
        try {
            // The projection returns one row per album with its image count and the highest image
            // _ID, aliased back to _ID so the same column lookup finds the cover image.
            String[] PROJECTION = {
                    "Distinct " + MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                    "COUNT("+MediaStore.Images.Media._ID + ") as count",
                    "MAX ("+MediaStore.Images.Media._ID + ") as "+MediaStore.Images.Media._ID
            };
            // 获取 图片文件的存储地址的Uri
            Uri sourceImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            // The provider wraps the selection in parentheses, so the closing and opening
            // parentheses here turn the query into "(width > 0) GROUP BY (bucket name)", yielding
            // one row per album that skips images with no width.
            String SELECTION = MediaStore.Images.Media.WIDTH + " > 0) "+
                    " GROUP BY (" + MediaStore.Images.Media.BUCKET_DISPLAY_NAME;
            String SORT_ORDER = MediaStore.Images.Media.DATE_MODIFIED + " DESC ";
            cs = cr.query(sourceImageUri, PROJECTION, SELECTION, null, SORT_ORDER);
            // 判断结果集不为空
            if (null != cs) {
                while (cs.moveToNext() ) {
                    WritableNativeMap photo = new WritableNativeMap();
                    String name = cs.getString(cs.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                    String cover_id = cs.getString(cs.getColumnIndex(MediaStore.Images.Media._ID));
                    int count = cs.getInt(cs.getColumnIndex("count"));
                    Uri cover = Uri.withAppendedPath( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cover_id);
                    photo.putString("name", name);
                    photo.putString("cover", cover.toString());
                    photo.putInt("count", count);
                    groups.pushMap(photo);
                }
            }
        } catch(Exception e) {
            // Any query failure is only logged; the callback still fires below with whatever rows
            // were read before the error.
            DLog.e(TAG, e.getMessage());
        } finally {
            if( cs != null){
                cs.close();
            }
        }
        // success is true only if at least one album was found, so an empty photo library is
        // reported the same way as a failed query.
        result.putBoolean("success", groups.size() > 0);
        result.putArray("data", groups);
        callback.invoke(result);
    }

    @ReactMethod
    public void Geocoder(final ReadableMap params, final Callback callback){
        // A missing "coords" map fails immediately with "param error" and no geocoder is created.
        ReadableMap coords = params.hasKey("coords") ? params.getMap("coords") : null;
        if (coords == null){
            WritableNativeMap result = new WritableNativeMap();
            result.putBoolean("success", false);
            result.putString("message", "param error");
            callback.invoke(result);
        }
        else{
            // The listener is registered before reverseGeoCode starts, so the result cannot arrive
            // unobserved. Only the reverse branch invokes the callback, once per call, and then
            // destroys the search.
            final GeoCoder search = GeoCoder.newInstance();
            search.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
                @Override
                public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
                }

                @Override
                public void onGetReverseGeoCodeResult(ReverseGeoCodeResult geo_result) {
                    WritableNativeMap result = new WritableNativeMap();
                    // Success needs a non-null result, no search error, and an address detail;
                    // anything else produces the failure message.
                    if (geo_result != null &&
                            geo_result.error == SearchResult.ERRORNO.NO_ERROR &&
                            geo_result.getAddressDetail()!= null) {
                        ReverseGeoCodeResult.AddressComponent address = geo_result.getAddressDetail();
                        result.putBoolean("success", true);
                        result.putString("province", address.province);
                        result.putString("city", address.city);
                    }
                    else{
                        result.putBoolean("success", false);
                        result.putString("message", "未能找到结果");
                    }
                    callback.invoke(result);
                    // The search is destroyed only after the callback fires, releasing the
                    // geocoder created for this single lookup.
                    search.destroy();
                }
            });

            double latitude = coords.getDouble("latitude");
            double longitude = coords.getDouble("longitude");
            // LatLng takes latitude first, so the two values are read from coords and passed in
            // that order.
            LatLng ptCenter = new LatLng(latitude, longitude);
            search.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));
        }
    }

    @ReactMethod
    public void AliPay(final ReadableMap params){
        // PayTask.pay blocks until the payment flow ends, so the whole payment runs on a
        // background thread rather than the thread that called this method.
        BackgroundHandler.PostOnBackThread(new Runnable() {
            @Override
            public void run() {
                Map map = RNData.toMap(params);
                String payInfo = AlipayUtils.MakePayInfo(map);
                // The outcome never goes back through a callback; this intent, carrying the pay
                // way, order number, price and points used, is what listeners of the pay action
                // receive.
                Intent i = new Intent(MainController.ACTION_PAY_CALLBACK);
                i.putExtra("payway", "alipay");
                // These casts require the converted map to hold order_number as a String and price
                // and point_use as Double values.
                i.putExtra("order_number", (String)map.get("order_number"));
                i.putExtra("price", (Double)map.get("price"));
                i.putExtra("point_use", (Double)map.get("point_use"));
                // When no pay info could be built from the parameters, the SDK is never called and
                // a parameter error is reported instead.
                if (TextUtils.isEmpty(payInfo)){
                    i.putExtra("success", false);
                    i.putExtra("msg", "参数错误！");
                }else{
                    PayTask alipay = new PayTask(getCurrentActivity());
                    String result = alipay.pay(payInfo, true);
                    PayResult payResult = new PayResult(result);

                    String resultStatus = payResult.getResultStatus();

                    // 判断resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        i.putExtra("success", true);
                        i.putExtra("msg", "支付成功");
                        DLog.i(TAG, "支付成功");
                    } else {
                        // A pending confirmation ("8000") is still reported as unsuccessful; only
                        // "9000" sets success to true.
                        i.putExtra("success", false);
                        // “8000”代表支付结果确认中
                        if (TextUtils.equals(resultStatus, "8000")) {
                            i.putExtra("msg", "支付结果确认中");
                            DLog.i(TAG, "支付结果确认中");
                        } else {
                            // 其他值判断为支付失败
                            i.putExtra("msg", "支付失败");
                            DLog.i(TAG, "支付失败:" + resultStatus);
                        }
                    }
                }
                // The broadcast is sent on every path, so each AliPay call produces exactly one
                // result intent.
                LocalBroadcastManager.getInstance(getReactApplicationContext()).sendBroadcast(i);
            }
        });
    }

    @ReactMethod
    public void WXPay(final ReadableMap params){
        BackgroundHandler.PostOnBackThread(new Runnable() {
            @Override
            public void run() {
                Map map = RNData.toMap(params);
                // Unlike AliPay, nothing is broadcast or returned here; whatever result reporting
                // exists happens inside WXPayUtils.
                WXPayUtils.Pay(getCurrentActivity(), map);
            }
        });
    }

    @ReactMethod
    public void Upgrade(final ReadableMap params){
        // Upgrades are attempted only on Wi-Fi; on any other network, or with none, the request is
        // dropped after a log line.
        if (KNetUtils.getNetworkState(getReactApplicationContext()) != ConnectivityManager.TYPE_WIFI){
            DLog.i(TAG, "Notice: 只有在WIFI环境下才能更新");
            return;
        }
        // All three keys must be present; the task itself reads params again when doUpgradeTask
        // runs.
        if(params.hasKey("app_upgrade") && params.hasKey("url") && params.hasKey("md5")){
            DLog.i(TAG, "Upgrade begin: >>>>>>>>>>>>>>>>>");
            final Runnable upgrade_task = new Runnable() {
                @Override
                public void run() {
                    UpgraderManger upgrader = ManagerFactory.getInstance().getManager(UpgraderManger.class);
                    upgrader.doUpgradeTask(getCurrentActivity(), params);
                }
            };
            // When app_upgrade is true the user is asked first; when false the upgrade starts in
            // the background without asking.
            if (params.getBoolean("app_upgrade")){
                ThreadUtils.postOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Context context = getCurrentActivity();
                        // With no current activity, no dialog is shown and so the upgrade never
                        // starts for this request.
                        if (context != null){
                            DialogInterface.OnClickListener li = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Only the positive button starts the upgrade; the neutral
                                    // ignore button just closes the dialog.
                                    switch (which){
                                        case DialogInterface.BUTTON_POSITIVE:
                                            BackgroundHandler.PostOnBackThread(upgrade_task);
                                            break;
                                        default:
                                            break;
                                    }
                                    dialog.dismiss();
                                }
                            };
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setTitle("程序有新的更新！");
                            builder.setMessage( params.hasKey("message")
                                    ? params.getString("message") : null);
                            builder.setPositiveButton("确定", li);
                            builder.setNeutralButton("忽略", li);
                            DialogShowManager alert_manager = ManagerFactory.getInstance().getManager(DialogShowManager.class);
                            // The dialog is passed to DialogShowManager instead of being shown
                            // directly, so that manager decides how it is displayed.
                            alert_manager.ShowDialog(builder.create(), true);
                        }
                    }
                });
            }
            else{
                BackgroundHandler.PostOnBackThread(upgrade_task);
            }
        }
        else{
            DLog.i(TAG, "Upgrade Value Malform");
        }
    }

    @ReactMethod
    public void NetWorkChange(String type){
        // Forwards every network change to the upgrader with the current activity; the type string
        // is only logged.
        UpgraderManger upgrader = ManagerFactory.getInstance().getManager(UpgraderManger.class);
        upgrader.NetWorkChange(getCurrentActivity());
        DLog.i(TAG, "network changed: " + type);
    }
}
