/*
 * Registers a React Native view manager that creates JavaScript-enabled WebViews and turns page
 * activity into two direct events. Navigation away from the URL first loaded is stopped in the
 * WebViewClient and reported as onLink with the target url. Page script reports its height through
 * the _RNJS bridge object, and WebAppInterface forwards that as onChangeHeight. Both events go
 * through the UIManager's event dispatcher, keyed by the view's id, and their names must match the
 * constants exported to JavaScript.
 */
package com.syritia.erxi.module.react.RCTViews;

import android.os.SystemClock;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.EventDispatcher;
import com.syritia.erxi.module.react.utils.ReactEvent;

import java.net.URL;
import java.util.Map;

import javax.annotation.Nullable;

public class AutoHeightWebView extends SimpleViewManager<ReactWebView>
{
    /**
     * Resolves to the enclosing class's simple name, AutoHeightWebView.
     */
    private final static String TAG = new Object() { }.getClass().getEnclosingClass().getSimpleName();

    public static final String REACT_CLASS = "AIBHTMLWebView";
    private static final String BLANK_URL = "about:blank";


    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    public ReactWebView createViewInstance(final ThemedReactContext reactContext) {
        ReactWebView webView = new ReactWebView(reactContext);
        // The view itself is the lifecycle listener, so it receives the host's resume, pause and
        // destroy callbacks.
        reactContext.addLifecycleEventListener(webView);
        webView.setVerticalScrollBarEnabled(false);
        // JavaScript must be on for page script to reach the _RNJS object added below.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new WebAppInterface(reactContext,webView), "_RNJS");
        return webView;
    }

    @Override
    protected void addEventEmitters(final ThemedReactContext reactContext, final ReactWebView webView) {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                boolean take_over = false;
                try {
                    URL _new_url = new URL(url);
                    // new URL throws when the original URL is null or malformed; the catch then
                    // leaves take_over false and the WebView loads the link itself.
                    URL _old_url = new URL(webView.getOriginalUrl());
                    take_over = !_new_url.equals(_old_url);
                } catch (Exception e) {

                }

                if (take_over) {
                    WritableMap event_args = Arguments.createMap();
                    event_args.putString("url", url);

                    ReactEvent event = new ReactEvent(webView.getId(), SystemClock.uptimeMillis(), "onLink", event_args);
                    EventDispatcher eventDispatcher = reactContext.getNativeModule(UIManagerModule.class).getEventDispatcher();
                    eventDispatcher.dispatchEvent(event);
                }
                // Returning true cancels the WebView's own navigation, so JavaScript decides what
                // to do with the link.
                return take_over;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                ((ReactWebView)view).callInjectedJavaScript();
                super.onPageFinished(view, url);
            }
        });
    }

    @ReactProp(name = "url")
    public void setSource(ReactWebView view, @Nullable String source) {
        if (source == null) {
            // A null url loads about:blank, so the previous page does not stay visible.
            view.loadUrl(BLANK_URL);
        }
        else {
            view.loadUrl(source);
        }
    }

    @ReactProp(name = "autoHeight", defaultBoolean = true)
    public void setAutoHeight(ReactWebView view, boolean auto_height) {
        view.setAutoHeight(auto_height);
    }

    @Nullable
    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        // Maps each native event name to the prop that receives it in JavaScript; the keys must
        // match the names passed to ReactEvent.
        return MapBuilder.<String, Object>builder()
                .put("onLink", MapBuilder.of("registrationName", "onLink"))
                .put("onChangeHeight", MapBuilder.of("registrationName", "onChangeHeight"))
                .build();
    }

    //注入到JS运行的接口方法
    public static class WebAppInterface {
        View mView = null;
        ThemedReactContext mContext;

        // Instantiate the interface and set the context
        WebAppInterface(ThemedReactContext c, View v) {
            mContext = c;
            mView = v;
        }

        // 实现接口定义
        @JavascriptInterface
        public void ReportHeight(float height) {

            //通知高度
            WritableMap event_args = Arguments.createMap();
            // Page script calls this as _RNJS.ReportHeight(h). Android runs such calls on a
            // background thread, not the UI thread, and the height is passed on unchanged as
            // contentHeight.
            event_args.putDouble("contentHeight", height);

            // mView's id routes the event to the matching JavaScript component.
            ReactEvent event = new ReactEvent(mView.getId(), SystemClock.uptimeMillis(), "onChangeHeight", event_args);
            EventDispatcher eventDispatcher = mContext.getNativeModule(UIManagerModule.class).getEventDispatcher();
            eventDispatcher.dispatchEvent(event);
        }
    }
}
