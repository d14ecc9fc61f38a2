/*
 * Robolectric tests that drive the pull-to-refresh layout with synthetic touch sequences and check
 * the states it reports to JS, its onPullRefresh event and how far it scrolls. start() mounts tag
 * 11 with a trigger distance of 50 and refreshing off, then adds one clickable child that claims
 * it can scroll up only while contentScrolled is set. drag sends a down, then moves, then an up at
 * the given y values. idle advances the main looper by a second so any settling finishes before
 * the scroll and the last state are read.
 */
package com.syritia.erxi.module.react.RCTViews.SwipeRefreshLayout;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.UIManagerModule;
import com.syritia.erxi.MainActivity;
import com.syritia.erxi.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** PullRefreshLayout around a content view that takes touches; trigger 50 dp = 50 px (mdpi). */
@RunWith(RobolectricTestRunner.class)
public class PullRefreshLayoutTest {

    private MainActivity main;
    private RefreshLayoutViewManager m;
    private RNSwipeRefreshLayout v;
    /**
     * When true, the content reports it can scroll in the negative direction, and the second test
     * expects no pull then.
     */
    private boolean contentScrolled;

    @Before
    public void start() {
        main = TestApp.startMain().get();
        UIManagerModule ui = TestApp.module(main, UIManagerModule.class);
        v = (RNSwipeRefreshLayout) ui.createView(11, "PullRefreshLayout");
        m = (RefreshLayoutViewManager) ui.getViewManager("PullRefreshLayout");
        m.setTriggerDistance(v, 50);
        m.setRefreshing(v, false);
        View content = new View(main) {
            @Override
            public boolean canScrollVertically(int direction) {
                return direction < 0 && contentScrolled;
            }
        };
        content.setClickable(true);
        v.addView(content);
        // Laid out 100 x 300 so touches at x 50 land on it.
        content.layout(0, 0, 100, 300);
    }

    private void drag(float... ys) {
        for (int i = 0; i < ys.length; i++) {
            // For example, drag(0, 20, 100, 200, 200) is down at y 0, moves to 20, 100 and 200,
            // and ends with up at 200.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 50, ys[i], 0));
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The states JS was told of, repeats folded. */
    private List<String> states() {
        List<String> out = new ArrayList<>();
        for (Object[] e : TestApp.viewEvents(main, "onPullRefreshState")) {
            String s = current(e).getString("state");
            // Consecutive equal states fold into one, so many move events in one state count once.
            if (out.isEmpty() || !out.get(out.size() - 1).equals(s)) {
                out.add(s);
            }
        }
        return out;
    }

    private static ReadableMap current(Object[] e) {
        return ((WritableMap) e[2]).getMap("current");
    }

    private String last() {
        List<Object[]> e = TestApp.viewEvents(main, "onPullRefreshState");
        ReadableMap c = current(e.get(e.size() - 1));
        // Joins state, header_top, percent and trigger of the newest event, e.g. "refreshing 50
        // 1.0 50".
        return c.getString("state") + " " + c.getInt("header_top") + " " + c.getDouble("percent") + " " + c.getInt("trigger");
    }

    @Test
    public void pullPastTriggerRefreshesUntilRefreshingFalse() {
        // A pull to y 200 goes through pulling and ready, and the release starts refreshing with
        // one onPullRefresh (refreshing true) to tag 11. Once settled, the header sits at 50 with
        // scrollY -50.
        drag(0, 20, 100, 200, 200);
        assertEquals(List.of("pulling", "ready", "refreshing"), states());
        List<Object[]> refresh = TestApp.viewEvents(main, "onPullRefresh");
        assertEquals(1, refresh.size());
        assertEquals(11, refresh.get(0)[0]);
        assertTrue(((WritableMap) refresh.get(0)[2]).getBoolean("refreshing"));
        idle();
        assertEquals("refreshing 50 1.0 50", last());
        assertEquals(-50, v.getScrollY());

        // Setting refreshing false returns the layout to normal, 0 and scrollY 0.
        m.setRefreshing(v, false);
        idle();
        assertEquals("normal 0 0.0 50", last());
        assertEquals(0, v.getScrollY());
    }

    @Test
    public void shortPullSpringsBackAndScrolledContentIsNotPulled() {
        // A pull to y 80 never reaches ready, so after release it springs back to normal with no
        // onPullRefresh.
        drag(0, 20, 80, 80);
        idle();
        assertEquals(List.of("pulling", "normal"), states());
        assertEquals(0, v.getScrollY());
        assertTrue(TestApp.viewEvents(main, "onPullRefresh").isEmpty());

        contentScrolled = true;
        // The count is taken before the drag because, while the content can scroll up, the same
        // kind of pull must add no state event at all.
        int n = TestApp.viewEvents(main, "onPullRefreshState").size();
        drag(0, 20, 200, 200);
        assertEquals(n, TestApp.viewEvents(main, "onPullRefreshState").size());
    }
}
