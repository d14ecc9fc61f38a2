package com.syritia.erxi.module.react.RCTViews;

import android.webkit.WebView;

import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.uimanager.ThemedReactContext;

/**
 * The WebView of AutoHeightWebView. It follows the host's resume, pause and destroy, and when auto
 * height is on it reports the page's height through the "_RNJS" interface once a page finishes.
 */
public class ReactWebView extends WebView implements LifecycleEventListener {

    private static final String REPORT_HEIGHT_JS =
            "_RNJS.ReportHeight(Math.max(document.body.scrollHeight, document.documentElement.scrollHeight));";

    private boolean mAutoHeight = true;

    public ReactWebView(ThemedReactContext reactContext) {
        super(reactContext);
    }

    public void setAutoHeight(boolean autoHeight) {
        mAutoHeight = autoHeight;
    }

    public void callInjectedJavaScript() {
        if (mAutoHeight) {
            evaluateJavascript(REPORT_HEIGHT_JS, null);
        }
    }

    @Override
    public void onHostResume() {
        onResume();
    }

    @Override
    public void onHostPause() {
        onPause();
    }

    @Override
    public void onHostDestroy() {
        destroy();
    }
}
