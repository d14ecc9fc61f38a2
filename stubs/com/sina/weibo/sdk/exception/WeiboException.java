/*
 * Stand-in for the Weibo SDK's WeiboException (closed library): a failed Weibo request or sign-in.
 */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
    public WeiboException(String message) {
        super(message);
    }
}
