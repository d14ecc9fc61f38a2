/*
 * Stand-in for the Weibo SDK's RequestListener (closed library): the answer of a Weibo API
 * request, the body or the failure.
 */
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

public interface RequestListener {
    void onComplete(String response);

    void onWeiboException(WeiboException e);
}
