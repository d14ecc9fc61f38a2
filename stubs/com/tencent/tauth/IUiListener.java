/*
 * Stand-in for the QQ SDK's IUiListener (the SDK is a closed library that talks to the QQ app,
 * which is not on this machine; see Tencent): the answer of a login, share or user info request.
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError uiError);

    void onCancel();
}
