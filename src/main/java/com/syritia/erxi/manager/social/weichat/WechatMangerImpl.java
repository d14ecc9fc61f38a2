/*
 * WeChat login and sharing built on the WeChat SDK's IWXAPI. Each outgoing request gets a
 * transaction ID from the current time in milliseconds, and its listener is stored under that ID
 * in mListeners; onResp removes it by resp.transaction to report the outcome. A share response
 * reports success when errCode is 0, while a successful login response fetches user info on a
 * worker thread and hands a map to the listener on the UI thread. doCreate must run before any
 * request or response, since it creates the listener map.
 */
package com.syritia.erxi.manager.social.weichat;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.facebook.react.bridge.WritableNativeMap;
import com.syritia.erxi.base.utils.BitmapUtil;
import com.syritia.erxi.base.utils.DLog;
import com.syritia.erxi.base.utils.KSystemUtils;
import com.syritia.erxi.base.utils.ThreadUtils;
import com.syritia.erxi.manager.social.ISocial;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WechatMangerImpl extends WechatManger {
    private static final String TAG = WechatMangerImpl.class.getSimpleName();
    /**
     * Size limit passed to BitmapUtil.BitmapToByteArray for thumbnails; 0x8000 equals 32768.
     */
    private static final int MAX_IMG_SIZE = 0x8000;
    /**
     * Pending listeners keyed by transaction ID; requests add entries and onResp removes them, so
     * a second response with the same ID finds no listener.
     */
    private HashMap<String, IListener> mListeners;

    public void doCreate() {
        this.mListeners = new HashMap<>();
    }

    public void doDestroy() {
    }

    public void onReq(BaseReq req) {
    }

    public void onResp(BaseResp resp) {
        boolean ret = false;
        IListener listener = this.mListeners.remove(resp.transaction);
        if(listener != null) {
            // Share response: errCode 0 reports true, any other code reports false.
            if(resp.getClass() == SendMessageToWX.Resp.class) {
                if(resp.errCode == 0) {
                    ret = true;
                }

                listener.onFinish(ret);
            }
            else if(resp.getClass() == SendAuth.Resp.class) {
                // On a successful login the auth code is handed to WechatUseInfoLoader on a new
                // thread, and the result is posted back to the UI thread for the listener.
                if(resp.errCode == 0) {
                    String code = ((SendAuth.Resp)resp).code;
                    Thread thread = new Thread(new Runnable() {
                        public void run() {
                            WechatUseInfoLoader loader = new WechatUseInfoLoader(code);
                            final JSONObject info = loader.WXGetAccessToken();
                            ThreadUtils.postOnUiThread(new Runnable() {
                                public void run() {
                                    // A null result from the loader reports false.
                                    if(info == null) {
                                        listener.onFinish(false);
                                    }
                                    else {
                                        // The unionid becomes the account and its md5Hex digest
                                        // the password; female is true for any sex value other
                                        // than 1, so 2 and 0 both give true.
                                        WritableNativeMap map = new WritableNativeMap();

                                        try {
                                            String type = "wechat";
                                            map.putString("type",type);
                                            map.putString("account", info.getString("unionid"));
                                            map.putString("password", KSystemUtils.md5Hex(info.getString("unionid")));
                                            map.putBoolean("female", info.getInt("sex") != 1);
                                            map.putString("avatar", info.getString("headimgurl"));
                                            map.putString("nickname", info.getString("nickname"));
                                            map.putString("city", info.getString("city"));
                                        }
                                        catch(JSONException e) {
                                            e.printStackTrace();
                                            listener.onFinish(false);
                                            return;
                                        }

                                        listener.onFinish(true, map);
                                    }

                                }
                            });
                        }
                    });
                    thread.start();
                    // Wait for the user info request to finish
                    try {
                        // join holds onResp until the worker ends, but the listener call is posted
                        // to the UI thread, so it may run after onResp returns.
                        thread.join();
                    }
                    catch(InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                else {
                    // Reached only when errCode is nonzero, so ret stays false and the listener
                    // receives false.
                    if(resp.errCode == 0) {
                        ret = true;
                    }

                    listener.onFinish(ret);
                }
            }
        }

        // Logged for every response, including those with no pending listener.
        DLog.d(TAG, "WX share receive " + (resp.errCode == 0?"ok":"error") + " ID: " + resp.transaction);
    }

    private static IWXAPI CreateWXAPI(Context context) {
        return WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
    }

    /**
     * Loads the thumbnail from imgUrl and passes true for isRecycleThumb, since the bitmap is
     * created here and not used afterwards.
     */
    public void shareUrl(Activity context, String title, String description, String url, String imgUrl, boolean time_line, IListener listener) {
        if(!(context instanceof Activity)) {
            listener.onFinish(false);
        }
        else {
            Bitmap bmp = BitmapUtil.getBitmapByUrl(context, imgUrl);
            this.shareUrl(context, title, description, url, bmp, true, time_line, listener);
        }
    }

    public void Login(Activity context, IListener listener) {
        if(!(context instanceof Activity)) {
            listener.onFinish(false);
        }
        else {
            // The same timestamp is the auth state and the transaction ID, which is how onResp
            // finds this listener.
            String id = String.valueOf(System.currentTimeMillis());
            if(listener != null) {
                this.mListeners.put(id, listener);
            }

            IWXAPI api = CreateWXAPI(context);
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = id;
            req.transaction = id;
            api.sendReq(req);
        }
    }

    /**
     * Shares plain text; content fills both the text object and the message description.
     */
    public void shareText(Context context, String title, String content, boolean time_line, IListener listener) {
        if(context == null) {
            DLog.e(TAG, "share param can't be null");
        }
        else {
            String id = String.valueOf(System.currentTimeMillis());
            // Without a listener the request is still sent, and onResp only logs the reply.
            if(listener != null) {
                this.mListeners.put(id, listener);
            }

            IWXAPI api = CreateWXAPI(context);
            WXTextObject textObj = new WXTextObject();
            textObj.text = content;
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = textObj;
            msg.description = content;
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = id;
            req.message = msg;
            // Scene 1 posts to the timeline, 0 to a chat session.
            req.scene = time_line?1:0;
            boolean ret = api.sendReq(req);
            DLog.d(TAG, "WX share send " + (ret?"ok":"error"));
        }
    }

    /**
     * Common link-sharing path; isRecycleThumb is forwarded to BitmapUtil for the caller's
     * thumbnail.
     */
    private void shareUrl(Context context, String title, String description, String url, Bitmap thumb, boolean isRecycleThumb, boolean time_line, IListener listener) {
        if(context == null || url == null) {
            DLog.e(TAG, "share param can't be null");
        }
        else {
            String id = String.valueOf(System.currentTimeMillis());
            if(listener != null) {
                this.mListeners.put(id, listener);
            }

            IWXAPI api = CreateWXAPI(context);
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = title;
            msg.description = description;
            // A missing or already recycled thumbnail is replaced by BitmapUtil's bitmap for a
            // null URL, converted with recycling enabled.
            if(thumb != null && !thumb.isRecycled()) {
                msg.thumbData = BitmapUtil.BitmapToByteArray(thumb, isRecycleThumb, MAX_IMG_SIZE);
            }
            else {
                Bitmap defaultThumb = BitmapUtil.getBitmapByUrl(context, null);
                msg.thumbData = BitmapUtil.BitmapToByteArray(defaultThumb, true, MAX_IMG_SIZE);
            }

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = id;
            req.message = msg;
            req.scene = time_line?1:0;
            // sendReq only reports whether the request was handed to WeChat; the outcome arrives
            // later in onResp.
            boolean ret = api.sendReq(req);
            DLog.d(TAG, "WX share send " + (ret?"ok":"error") + " ID: " + req.transaction);
        }
    }
}
