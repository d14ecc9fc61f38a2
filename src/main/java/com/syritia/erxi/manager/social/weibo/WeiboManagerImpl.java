/*
 * Implements Weibo login and URL sharing over the Weibo SDK and reports outcomes to
 * ISocial.IListener. Sharing tags each request with a transaction string and stores the listener
 * under it in mListeners. The share response then reaches the host's onNewIntent, which looks up
 * and removes that listener. Login keeps its SsoHandler in mSsoHandler until the host forwards
 * onActivityResult; once authorized, the token is stored with AccessTokenKeeper and a profile
 * request builds the map sent to the listener. doCreate must run before shareUrl, because it
 * creates mListeners.
 */
package com.syritia.erxi.manager.social.weibo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.react.bridge.WritableNativeMap;
import com.syritia.erxi.base.Constants;
import com.syritia.erxi.base.utils.BitmapUtil;
import com.syritia.erxi.base.utils.DLog;
import com.syritia.erxi.base.utils.KSystemUtils;
import com.syritia.erxi.manager.social.ISocial;
import com.syritia.erxi.manager.social.weibo.sdk.AccessTokenKeeper;
import com.syritia.erxi.manager.social.weibo.sdk.UsersAPI;
import com.syritia.erxi.manager.social.weibo.sdk.models.User;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.utils.Utility;

import java.util.HashMap;

public class WeiboManagerImpl extends WeiboManger {

    private static final String TAG = "WeiboManagerImpl";
    /**
     * Size bound passed to BitmapUtil.BitmapToByteArray when encoding the bytes used for a share's
     * image and thumbnail.
     */
    private static int MAX_IMG_SIZE = 32768;
    /**
     * Share API of the share in progress. shareUrl sets it and the first response clears it, so
     * onNewIntent ignores intents when no share is pending.
     */
    private IWeiboShareAPI mWeiboApi = null;
    /**
     * Pending share listeners keyed by request transaction; an entry leaves the map when its
     * result is delivered.
     */
    private HashMap<String, IListener> mListeners;
    /**
     * Login handler, kept only until one activity result has been forwarded to it.
     */
    private SsoHandler mSsoHandler;

    @Override
    public void doCreate() {
        mListeners = new HashMap<>();
    }

    @Override
    public void doDestroy() {

    }

    @Override
    public void onNewIntent(Intent intent) {
        // Without a pending share API, the intent is ignored.
        if (mWeiboApi != null) {
            mWeiboApi.handleWeiboResponse(intent, new IWeiboHandler.Response() {

                @Override
                public void onResponse(BaseResponse baseResponse) {
                    mWeiboApi = null;
                    switch (baseResponse.errCode) {
                        default:
                            // The transaction echoed back in the response selects the listener. An
                            // unknown transaction finds nothing, and no one is notified.
                            IListener listener = mListeners.remove(baseResponse.transaction);
                            if (listener != null) {
                                // error code 0 means the share succeeded
                                listener.onFinish(baseResponse.errCode == 0);
                            }
                            break;
                    }

                }
            });

        }
    }

    @Override
    public void shareUrl(Activity activity, String title, String description, String url, String imgUrl, boolean time_line, IListener listener) {
        if (!(activity instanceof Activity)) {
            listener.onFinish(false);
            return;
        }
        // The transaction is the current millisecond count as text. It keys mListeners and travels
        // in the request so the response can be matched.
        String transaction = String.valueOf(System.currentTimeMillis());
        if (listener != null) {
            mListeners.put(transaction, listener);
        }
        // A new API is created and registered for each share, replacing any earlier one held for
        // onNewIntent.
        mWeiboApi = CreateAPI(activity);

        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        // The image is fetched from imgUrl and encoded once; the same bytes serve as both the
        // image and the webpage thumbnail.
        Bitmap bmp = BitmapUtil.getBitmapByUrl(activity, imgUrl);
        byte[] imageData = BitmapUtil.BitmapToByteArray(bmp, false, MAX_IMG_SIZE);

        TextObject textObject = new TextObject();

        // The title is wrapped in 【】, so "News" becomes "【News】"; the description is not part of
        // this text.
        textObject.text = "【" + title + "】";
        weiboMessage.textObject = textObject;

        ImageObject imageObject = new ImageObject();
        imageObject.imageData = imageData;
        weiboMessage.imageObject = imageObject;

        WebpageObject mediaObject = new WebpageObject();
        mediaObject.identify = Utility.generateGUID();
        // description fills both the title and the description of the webpage card, while title
        // appears only in the text object.
        mediaObject.title = description;
        mediaObject.description = description;
        mediaObject.thumbData = imageData;
        mediaObject.actionUrl = url;
        weiboMessage.mediaObject = mediaObject;

        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        request.transaction = transaction;
        request.multiMessage = weiboMessage;

        // With the app installed, the request goes straight to it and the result arrives through
        // onNewIntent. Otherwise the SDK gets the auth info and the stored token, if any.
        if (mWeiboApi.isWeiboAppInstalled()) {
            mWeiboApi.sendRequest(activity, request);
        } else {
            //自身信息。获取一个WeiboAuthInfo, 其中包括应用id、应用授权跳转的url和scope信息
            AuthInfo mAuthInfo = new AuthInfo(activity, "YOUR_WEIBO_APP_KEY", Constants.WEIBO_REDIRECT_URL,
                    Constants.WEIBO_SCOPE);
            Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(activity);
            // An empty token is passed when none has been stored.
            String token = "";
            if (accessToken != null) {
                token = accessToken.getToken();
            }
            mWeiboApi.sendRequest(activity, request, mAuthInfo, token, new WeiboAuthListener() {

                @Override
                public void onWeiboException(WeiboException arg0) {
                    // Failure and cancel both remove the pending listener and report false.
                    IListener l = mListeners.remove(transaction);
                    if (l != null) l.onFinish(false);
                }

                @Override
                public void onComplete(Bundle bundle) {
                    // onComplete only persists the returned token; the listener stays in
                    // mListeners and is not called here.
                    Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
                    AccessTokenKeeper.writeAccessToken(activity, newToken);

                }

                @Override
                public void onCancel() {
                    IListener l = mListeners.remove(transaction);
                    if (l != null) l.onFinish(false);
                }
            });
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The handler is forwarded one result and then dropped, so a later result cannot reach a
        // login that has finished.
        if(null != mSsoHandler){
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
            mSsoHandler = null;
        }
    }

    @Override
    public void Login(final Activity activity, final IListener listener) {
        if (!(activity instanceof Activity)) {
            listener.onFinish(false);
            return;
        }

        AuthInfo mAuthInfo = new AuthInfo(activity, "YOUR_WEIBO_APP_KEY", Constants.WEIBO_REDIRECT_URL,
                Constants.WEIBO_SCOPE);
        // The handler is kept in a field so onActivityResult can pass the authorization result
        // back to it.
        mSsoHandler = new SsoHandler(activity, mAuthInfo);
        mSsoHandler.authorize(new WeiboAuthListener(){
            @Override
            public void onComplete(Bundle bundle) {
                Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(bundle);
                // An invalid session fails without storing anything.
                if (accessToken.isSessionValid()) {
                    AccessTokenKeeper.writeAccessToken(activity, accessToken);

                    // The token is read back from AccessTokenKeeper after writing, and the uid for
                    // the profile request comes from it.
                    Oauth2AccessToken oAuthToken = AccessTokenKeeper.readAccessToken(activity);
                    UsersAPI mUsersAPI = new UsersAPI(activity, "YOUR_WEIBO_APP_KEY", oAuthToken);
                    // Long.parseLong throws NumberFormatException for a non-numeric uid, and
                    // nothing in this callback catches it.
                    long uid = Long.parseLong(oAuthToken.getUid());

                    mUsersAPI.show(uid, new RequestListener(){

                        @Override
                        public void onComplete(String response) {
                            // An empty response and a null parse result both report failure.
                            if(!TextUtils.isEmpty(response)){
                                User user = User.parse(response);
                                if(null != user){
                                    WritableNativeMap param = new WritableNativeMap();
                                    param.putString("type", "weibo");
                                    param.putString("account", user.idstr);
                                    param.putString("password", KSystemUtils.md5Hex(user.idstr));
                                    // female is true for any gender other than "m", so "f" and "n"
                                    // both give true.
                                    param.putBoolean("female", !user.gender.equals("m"));
                                    param.putString("avatar", user.avatar_large);
                                    param.putString("nickname", user.name);
                                    // city is always empty for Weibo logins, because the profile
                                    // map never fills it.
                                    param.putString("city", "");
                                    listener.onFinish(true, param);
                                } else {
                                    listener.onFinish(false);
                                }
                            } else {
                                listener.onFinish(false);
                            }
                        }

                        @Override
                        public void onWeiboException(WeiboException e) {
                            listener.onFinish(false);
                        }

                    });
                } else {
                    listener.onFinish(false);
                }
            }

            @Override
            public void onWeiboException(WeiboException e) {
                DLog.e(TAG, e.toString());
                listener.onFinish(false);
            }

            @Override
            public void onCancel() {
                DLog.e(TAG, "CANCEL");
                listener.onFinish(false);
            }
        });
    }

    private static IWeiboShareAPI CreateAPI(Activity act) {
        IWeiboShareAPI api = WeiboShareSDK.createWeiboAPI(act, "YOUR_WEIBO_APP_KEY");
        // registerApp is called before the instance is returned, so every caller receives a
        // registered API.
        api.registerApp();
        return api;
    }
}
