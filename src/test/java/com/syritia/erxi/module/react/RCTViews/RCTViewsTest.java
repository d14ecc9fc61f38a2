/*
 * Robolectric tests that build the app's native views through UIManagerModule.createView by tag
 * and name, as a JS render would, then set props through each view's manager and check what the
 * views load, draw and report back. Each test gets a freshly started MainActivity in start() and
 * takes the UIManagerModule from it. Events sent to JS are read with TestApp.viewEvents, and each
 * entry is an array whose first element is the view's tag and whose third is the event map. The
 * dash border case records paths on a recording Canvas, and the nine-patch case also checks the
 * padding of the shadow node that has the view's tag.
 */
package com.syritia.erxi.module.react.RCTViews;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import com.baidu.mapapi.map.MapView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.views.view.ReactViewGroup;
import com.syritia.erxi.MainActivity;
import com.syritia.erxi.R;
import com.syritia.erxi.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/** The app's views mounted as JS mounts them, props set through their managers. */
@RunWith(RobolectricTestRunner.class)
public class RCTViewsTest {

    /**
     * Kept so a test can drive the activity lifecycle, e.g. pause() to reach the web view's
     * onPause.
     */
    private ActivityController<MainActivity> host;
    private MainActivity main;
    private UIManagerModule ui;

    @Before
    public void start() {
        host = TestApp.startMain();
        main = host.get();
        ui = TestApp.module(main, UIManagerModule.class);
    }

    @Test
    public void webViewLoadsUrlSendsLinksAndHeight() {
        ReactWebView web = (ReactWebView) ui.createView(7, "AIBHTMLWebView");
        AutoHeightWebView m = (AutoHeightWebView) ui.getViewManager("AIBHTMLWebView");
        ShadowWebView s = shadowOf(web);
        // A null source loads about:blank, read back through the shadow's last loaded URL.
        m.setSource(web, null);
        assertEquals("about:blank", s.getLastLoadedUrl());
        m.setSource(web, "http://127.0.0.1/a.html");
        assertEquals("http://127.0.0.1/a.html", s.getLastLoadedUrl());

        // The page already loaded is not overridden; any other URL is overridden and instead gives
        // exactly one onLink event to tag 7 carrying that url.
        assertFalse(s.getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1/a.html"));
        assertTrue(s.getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1/b.html"));
        List<Object[]> links = TestApp.viewEvents(main, "onLink");
        assertEquals(1, links.size());
        assertEquals(7, links.get(0)[0]);
        assertEquals("http://127.0.0.1/b.html", ((WritableMap) links.get(0)[2]).getString("url"));

        // With auto height off, a finished page evaluates no script; with it on, the script calls
        // _RNJS.ReportHeight, and the interface registered under _RNJS turns 123.5 into an
        // onChangeHeight event with contentHeight 123.5.
        m.setAutoHeight(web, false);
        s.getWebViewClient().onPageFinished(web, "http://127.0.0.1/a.html");
        assertNull(s.getLastEvaluatedJavascript());
        m.setAutoHeight(web, true);
        s.getWebViewClient().onPageFinished(web, "http://127.0.0.1/a.html");
        assertTrue(s.getLastEvaluatedJavascript().contains("_RNJS.ReportHeight("));
        ((AutoHeightWebView.WebAppInterface) s.getJavascriptInterface("_RNJS")).ReportHeight(123.5f);
        Object[] height = TestApp.viewEvents(main, "onChangeHeight").get(0);
        assertEquals(7, height[0]);
        assertEquals(123.5, ((WritableMap) height[2]).getDouble("contentHeight"), 0);

        host.pause();
        assertTrue(s.wasOnPauseCalled());
    }

    @Test
    public void mapViewsMount() {
        // BaiduMapView mounts a MapView, while RCTMap mounts a bare View whose id is its tag, 4.
        assertTrue(ui.createView(3, "BaiduMapView") instanceof MapView);
        View map = ui.createView(4, "RCTMap");
        assertEquals(View.class, map.getClass());
        assertEquals(4, map.getId());
    }

    /**
     * xhdpi is density 2, so a line width of 3 comes out as a 6.0 stroke, and 0.2 comes out as
     * 1.0.
     */
    @Test
    @Config(qualifiers = "xhdpi")
    public void dashBorderDrawsColouredSidesOnly() {
        DashedBorderView v = (DashedBorderView) ui.createView(5, "DashBorderView");
        RNDashBorderViewManager m = (RNDashBorderViewManager) ui.getViewManager("DashBorderView");
        v.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 100, 40);
        // With no colours set, no side is drawn.
        assertTrue(draw(v).isEmpty());
        // fewer than four colours: the sides left out are not drawn
        WritableArray two = Arguments.createArray();
        // One colour gives one path.
        two.pushInt(0xffff0000);
        m.setBorderColors(v, two);
        assertEquals(1, draw(v).size());
        WritableArray colors = Arguments.createArray();
        // Sides with colour 0 are skipped, so only the red top at y 0 and the green bottom at y 40
        // are drawn, each spanning x 0 to 100.
        for (int c : new int[]{0xffff0000, 0, 0xff00ff00, 0}) {
            colors.pushInt(c);
        }
        m.setBorderColors(v, colors);
        m.setLineWidth(v, 3);

        List<String> lines = draw(v);
        assertEquals(List.of("ffff0000 6.0 [0.0,0.0][100.0,0.0]", "ff00ff00 6.0 [0.0,40.0][100.0,40.0]"), lines);
        m.setLineWidth(v, 0.2f);
        assertTrue(draw(v).get(0).contains(" 1.0 "));
    }

    /**
     * Logs one line per drawPath call: the paint colour in hex, the stroke width and the path's
     * bounds, e.g. "ffff0000 6.0 [0.0,0.0][100.0,0.0]" for the top side.
     */
    private static List<String> draw(View v) {
        final List<String> lines = new ArrayList<>();
        v.draw(new Canvas() {
            @Override
            public void drawPath(Path path, Paint paint) {
                RectF r = new RectF();
                path.computeBounds(r, true);
                lines.add(Integer.toHexString(paint.getColor()) + " " + paint.getStrokeWidth() + " " + r.toShortString());
            }
        });
        return lines;
    }

    @Test
    public void ninePatchSetsNamedDrawableAsBackground() {
        ReactViewGroup v = (ReactViewGroup) ui.createView(6, "RCTNinePatchView");
        RNNinePatchViewManger m = (RNNinePatchViewManger) ui.getViewManager("RCTNinePatchView");
        // A name with no drawable leaves the background null, and after a known name has been set,
        // an unknown one keeps the earlier background.
        m.setImage(v, "No-Such-Image");
        assertNull(v.getBackground());
        m.setImage(v, "Luanch-Image");
        assertEquals(R.drawable.luanch_image, shadowOf(v.getBackground()).getCreatedFromResId());
        m.setImage(v, "No-Such-Image");
        assertEquals(R.drawable.luanch_image, shadowOf(v.getBackground()).getCreatedFromResId());

        // a drawable with padding pads this view's own layout node, not the one made last
        ui.createView(8, "RCTNinePatchView");
        Resources res = v.getResources();
        // Any drawable id yields a red ColorDrawable inset by 5 on every side, so the background
        // has padding 5.
        Resources padded = new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
            @Override
            public Drawable getDrawable(int id) {
                return new InsetDrawable(new ColorDrawable(Color.RED), 5);
            }
        };
        // A second view with the same tag, 6, whose context supplies the padded resources; the 5
        // must reach the shadow node for tag 6 at padding index 1 and leave tag 8 at 0.
        ReactViewGroup same = new ReactViewGroup(new ContextWrapper(v.getContext()) {
            @Override
            public Resources getResources() {
                return padded;
            }
        });
        same.setId(6);
        m.setImage(same, "Luanch-Image");
        assertEquals(5f, ui.getShadowNode(6).getPadding(1), 0);
        assertEquals(0f, ui.getShadowNode(8).getPadding(1), 0);
    }
}
