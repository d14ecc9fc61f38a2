/*
 * Creates a CalenderView through React's UIManagerModule, lays it out at 700 x 600 showing
 * December 2015, then taps day cells and reads the onCalenderDaySelected events sent to JS. The
 * cell for a day is found from the weekday of the month's first day, as in a seven-column grid.
 * Valid-date rules and options set through the view manager decide which taps produce an event.
 */
package com.syritia.erxi.module.react.RCTViews;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.uimanager.UIManagerModule;
import com.syritia.erxi.MainActivity;
import com.syritia.erxi.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Date;
import java.util.List;

/** CalenderView, 700 x 600 px, so each day cell is 100 x 100. */
@RunWith(RobolectricTestRunner.class)
public class CalenderViewTest {

    private MainActivity main;
    private RNCalenderViewManager m;
    private RNCalenderView v;

    @Before
    public void start() {
        main = TestApp.startMain().get();
        UIManagerModule ui = TestApp.module(main, UIManagerModule.class);
        // View tag 9 comes back as the first value of every selection event.
        v = (RNCalenderView) ui.createView(9, "CalenderView");
        m = (RNCalenderViewManager) ui.getViewManager("CalenderView");
        new FrameLayout(main).addView(v);
        v.layout(0, 0, 700, 600);
        // Month 11 is December, so the current date is December 10, 2015.
        m.setCurrent(v, day(2015, 11, 10));
    }

    private static double day(int y, int month, int d) {
        // This Date constructor takes years since 1900 and a 0-based month in the default time
        // zone; the milliseconds are passed as a JS number.
        return new Date(y - 1900, month, d).getTime();
    }

    private static WritableArray list(double... values) {
        WritableArray a = Arguments.createArray();
        for (double x : values) {
            a.pushDouble(x);
        }
        return a;
    }

    private void validDate(WritableArray range, WritableArray days, WritableArray exclude) {
        WritableMap rule = Arguments.createMap();
        rule.putArray("date_range", range);
        if (days != null) {
            rule.putArray("day", days);
            rule.putArray("exclude_date", exclude);
        }
        WritableArray a = Arguments.createArray();
        a.pushMap(rule);
        m.setValidDate(v, a);
    }

    private void touch(int action, float x, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Taps the cell of that day on the month page shown; the selection JS then got, or null. */
    private String tap(int y, int month, int d) {
        int n = TestApp.viewEvents(main, "onCalenderDaySelected").size();
        // For example, December 1, 2015 is a Tuesday (2), so the 15th is cell 16: row 2, column 2,
        // tapped at (250, 250) with no padding.
        int i = new Date(y - 1900, month, 1).getDay() + d - 1;
        float x = v.getPaddingLeft() + i % 7 * 100 + 50;
        float top = v.getPaddingTop() + i / 7 * 100 + 50;
        touch(MotionEvent.ACTION_DOWN, x, top);
        touch(MotionEvent.ACTION_UP, x, top);
        List<Object[]> e = TestApp.viewEvents(main, "onCalenderDaySelected");
        // Null when no new event arrived; otherwise the tag and the selection map of year to month
        // to day to flag.
        return e.size() == n ? null : e.get(n)[0] + " " + ((WritableNativeMap) e.get(n)[2]).toHashMap();
    }

    @Test
    public void tapSelectsSingleOrToggles() {
        validDate(list(day(2015, 11, 1), day(2015, 11, 31)), null, null);
        // In single-select mode, picking the 16th replaces the 15th.
        assertEquals("9 {2015={11={15=true}}}", tap(2015, 11, 15));
        assertEquals("9 {2015={11={16=true}}}", tap(2015, 11, 16));
        // The 5th is inside the range but before the current date, so by default it cannot be
        // picked.
        assertNull(tap(2015, 11, 5));
        m.setMutliSelect(v, true);
        assertEquals("9 {2015={11={16=true, 17=true}}}", tap(2015, 11, 17));
        // In multi-select mode taps add days, and tapping a picked day again reports it as false.
        assertEquals("9 {2015={11={16=false, 17=true}}}", tap(2015, 11, 16));
        // the grid lies inside the padding
        v.setPadding(100, 100, 0, 0);
        // The view grows by the padding, so the grid stays 700 x 600 and the taps are offset by
        // 100.
        v.layout(0, 0, 800, 700);
        assertEquals("9 {2015={11={16=false, 17=true, 20=true}}}", tap(2015, 11, 20));
    }

    @Test
    public void validDateRulesDecideTaps() {
        m.setExcludeBefore(v, false);
        // Allowed weekdays are 0 and 6: the 5th, a Saturday, passes; the 7th is a Monday, the 19th
        // is excluded and the 26th is past the range.
        validDate(list(day(2015, 11, 1), day(2015, 11, 20)), list(0, 6), list(day(2015, 11, 19)));
        assertEquals("9 {2015={11={5=true}}}", tap(2015, 11, 5));
        assertNull(tap(2015, 11, 7));
        assertNull(tap(2015, 11, 19));
        assertNull(tap(2015, 11, 26));
        assertEquals("9 {2015={11={20=true}}}", tap(2015, 11, 20));
    }

    @Test
    public void februaryDaysAndPagingAcrossYearEnd() {
        m.setExcludeBefore(v, false);
        validDate(list(day(2015, 0, 1), day(2016, 11, 31)), null, null);
        m.setCurrent(v, day(2015, 1, 1));
        // February 2015 starts on a Sunday and has 28 days, so cell 28 (row 4, column 0) holds no
        // day.
        assertNull(tap(2015, 1, 29));
        m.setCurrent(v, day(2016, 1, 1));
        assertEquals("9 {2016={1={29=true}}}", tap(2016, 1, 29));

        m.setCurrent(v, day(2015, 11, 10));
        // Dragging up 400 px pages forward from December 2015 into January 2016, month 0.
        touch(MotionEvent.ACTION_DOWN, 350, 500);
        touch(MotionEvent.ACTION_MOVE, 350, 300);
        touch(MotionEvent.ACTION_MOVE, 350, 100);
        touch(MotionEvent.ACTION_UP, 350, 100);
        // Idling for a second lets the page change finish and its event post.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        List<Object[]> e = TestApp.viewEvents(main, "onCalenderMonthChanged");
        WritableMap month = (WritableMap) e.get(e.size() - 1)[2];
        assertEquals(2016, month.getInt("year"));
        assertEquals(0, month.getInt("month"));
    }
}
