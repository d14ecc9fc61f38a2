/*
 * Implements QQ login and URL sharing over the Tencent SDK and reports each outcome to an
 * ISocial.IListener. Login and shareUrl each create a Tencent instance, start an SDK flow and park
 * its callback in mUIlistener. The host must then pass its activity result to onActivityResult,
 * which hands it to the SDK with that callback and clears it. Login chains two asynchronous steps:
 * the login response supplies the token and open id, and a follow-up user-info request builds the
 * profile map sent to the listener.
 */
package com.syritia.erxi.manager.social.qq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.react.bridge.WritableNativeMap;
import com.syritia.erxi.base.Constants;
import com.syritia.erxi.base.utils.KSystemUtils;
import com.syritia.erxi.manager.social.ISocial;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class QQMangerImpl extends QQManger {

    /**
     * Callback of the most recently started login or share. Starting a new flow replaces it, and
     * it is cleared after one activity result is forwarded.
     */
    private IUiListener mUIlistener = null;

    @Override
    public void doCreate() {

    }

    @Override
    public void doDestroy() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a started login or share leaves a pending callback; with none, the result is
        // ignored.
        if(null != mUIlistener){
            Tencent.onActivityResultData(requestCode, resultCode, data, mUIlistener);
            // Clearing keeps a later activity result from being routed to a flow that has already
            // finished.
            mUIlistener = null;
        }
    }

    @Override
    public void Login(final Activity activity, final ISocial.IListener listener) {
        // instanceof is false only for null here, so a null activity fails at once without
        // touching the SDK.
        if (!(activity instanceof Activity)) {
            listener.onFinish(false);
            return;
        }

        // The callback below captures this same instance, so the token set on it later is what
        // UserInfo reads through getQQToken.
        final Tencent tencent = Tencent.createInstance(Constants.QQ_APP_ID, activity);
        mUIlistener = new IUiListener() {
            @Override
            public void onError(UiError uiError) {
                listener.onFinish(false);
            }

            @Override
            public void onComplete(Object response) {
                if(null == response || TextUtils.isEmpty(response.toString())){
                    listener.onFinish(false);
                    return;
                }
                try {
                    JSONObject jsonResponse = new JSONObject(response.toString());
                    // getString throws JSONException when a key is absent, and the outer catch
                    // turns that into a failure; keys that are present but empty fail through the
                    // check below.
                    String access_token = jsonResponse.getString("access_token");
                    final String open_id = jsonResponse.getString("openid");
                    String expires = jsonResponse.getString("expires_in");
                    if(TextUtils.isEmpty(access_token) || TextUtils.isEmpty(open_id) || TextUtils.isEmpty(expires)) {
                        listener.onFinish(false);
                    } else {
                        // The open id and token must be set before getQQToken is read, or the
                        // user-info request carries no credentials.
                        tencent.setOpenId(open_id);
                        tencent.setAccessToken(access_token,expires);
                        UserInfo info = new UserInfo(activity, tencent.getQQToken());

                        info.getUserInfo(new IUiListener() {
                            @Override
                            public void onComplete(Object response) {
                                try {
                                    WritableNativeMap param = new WritableNativeMap();
                                    JSONObject jsonObject = new JSONObject(response.toString());

                                    // Profile map for the caller: account and password both derive
                                    // from open_id, and no QQ token is included.
                                    param.putString("type", "qq");
                                    param.putString("account", open_id);
                                    param.putString("password", KSystemUtils.md5Hex(open_id));
                                    // female is true only when gender equals "女"; any other value,
                                    // including a blank one, gives false.
                                    param.putBoolean("female", jsonObject.getString("gender").equals("女"));
                                    param.putString("avatar", jsonObject.getString("figureurl_2"));
                                    param.putString("nickname", jsonObject.getString("nickname"));
                                    param.putString("city", jsonObject.getString("city"));
                                    listener.onFinish(true, param);
                                } catch (JSONException e) {
                                    listener.onFinish(false);
                                }
                            }

                            @Override
                            public void onError(UiError uiError) {
                                listener.onFinish(false);
                            }

                            @Override
                            public void onCancel() {
                                listener.onFinish(false);
                            }
                        });
                    }
                } catch (Exception e) {
                    listener.onFinish(false);
                }

            }

            @Override
            public void onCancel() {
                listener.onFinish(false);
            }
        };

        // "all" is passed as the scope argument of the SDK login, and the result comes back
        // through onActivityResult.
        tencent.login(activity, "all", mUIlistener);
    }

    @Override
    public void shareUrl(Activity activity, String title, String description, String url, String imgUrl, boolean time_line, final IListener listener) {
        if (!(activity instanceof Activity)) {
            listener.onFinish(false);
            return;
        }
        Tencent tencent = Tencent.createInstance(Constants.QQ_APP_ID, activity);
        // The bundle keys are the Tencent share parameter names; time_line is not used by this
        // method.
        final Bundle bundle = new Bundle();
        bundle.putString("targetUrl", url);
        bundle.putString("imageUrl", imgUrl);
        bundle.putString("title", title);
        bundle.putString("summary", description);

        mUIlistener = new IUiListener() {
            @Override
            public void onComplete(Object response) {
                // Any completed share counts as success, and the response content is not
                // inspected.
                listener.onFinish(true);
            }

            @Override
            public void onError(UiError uiError) {
                listener.onFinish(false);
            }

            @Override
            public void onCancel() {
                listener.onFinish(false);
            }
        };
        tencent.shareToQQ(activity, bundle, mUIlistener);
    }
}
