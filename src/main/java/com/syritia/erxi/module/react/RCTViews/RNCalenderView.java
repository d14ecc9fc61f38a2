/*
 * Draws a month-view calendar that pages vertically between months and lets the user pick days
 * that pass a list of validity rules. Dates are kept in java.util.Date's form, as years since 1900
 * and 0-based months. mContentOffset, in pixels, picks the shown month as the whole number of
 * inner heights it spans from the reference month. Touches go to a GestureDetector: scrolling
 * moves the offset, lifting the finger snaps it to the nearest month with an animation, and taps
 * select days. Month changes and selection changes are reported through IListener, set with
 * SetListener.
 */
package com.syritia.erxi.module.react.RCTViews;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.facebook.react.uimanager.PixelUtil;
import com.syritia.erxi.R;
import com.syritia.erxi.base.utils.KSystemUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import javax.annotation.Nullable;

class RNCalenderView extends View implements GestureDetector.OnGestureListener
{
    /**
     * Resolves to "RNCalenderView", which feeds the hash for ID.
     */
    private final static String TAG = new Object() { }.getClass().getEnclosingClass().getSimpleName();
    /**
     * The unsigned shift clears the sign bit, so ID is never negative.
     */
    public final static long ID = KSystemUtils.superFastHash(TAG) >>> 1;

    private static final int DAYS_TITLE_SP = 12;

    /**
     * Holds the reference date as year since 1900, 0-based month and day of month; the constructor
     * replaces the initial values with today.
     */
    private int[] mDate = new int[]{14, 2, 8};

    private TextPaint mTextPaint;
    /**
     * Vertical scroll in pixels; each inner height (view height minus vertical padding) of offset
     * moves one month from mDate's month.
     */
    private float mContentOffset = -1;


    private int mSelectColor = 0;
    private IListener mListener = null;

    private boolean mDayMutliSelect = false;
    private boolean mExcludeBefore = true;
    private ArrayList<?> mValidedDate;
    /**
     * Selection as nested Bundles: a four-digit year string, then a 0-based month string, then a
     * day-of-month string mapped to a boolean.
     */
    private Bundle mSelectDays;
    private ObjectAnimator mSnapAnimator = null;

    public RNCalenderView(Context context) {
        super(context);
        mTextPaint = new TextPaint();
        mTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        InitGesture();
        setCurrent(0d);
    }

    public void setExcludeBefore(boolean excludeBefore) {
        mExcludeBefore = excludeBefore;
    }

    public void setMutliSelect(boolean multiSelect) {
        mDayMutliSelect = multiSelect;
    }

    public void setValidDate(ArrayList<?> date) {
        // Shallow copy: later changes to the caller's list do not reach the view, but the maps
        // inside are shared.
        mValidedDate = (ArrayList<?>) date.clone();
    }

    private boolean isValidDate(int year, int month, int day) {
        // Without rules, no date is selectable.
        if (mValidedDate == null) {
            return false;
        }

        Date current = new Date(mDate[0], mDate[1], mDate[2]);
        Date target = new Date(year, month, day);
        // Both dates are local midnights, so with mExcludeBefore the reference day itself still
        // passes and only earlier days fail.
        if (mExcludeBefore && target.getTime() < current.getTime()) {
            return false;
        }

        // Each rule is a map, and the first rule the date passes makes it valid. Null entries, and
        // rules with a missing, short or reversed date_range, are skipped.
        for (int i = 0; i < mValidedDate.size(); i++) {
            Map<?, ?> dateInfo = (Map<?, ?>) mValidedDate.get(i);
            if (!(dateInfo instanceof Map<?, ?>)) { continue; }
            ArrayList<Double> date_range = (ArrayList<Double>) dateInfo.get("date_range");
            if (!(date_range instanceof ArrayList) || date_range.size() < 2) {
                continue;
            }
            if (date_range.get(0) > date_range.get(1)) {
                continue;
            }

            // date_range holds epoch milliseconds as Doubles, and both ends are inclusive.
            if (target.getTime() < date_range.get(0)) {
                continue;
            }

            if (target.getTime() > date_range.get(1)) {
                continue;
            }

            // Optional weekday filter using Date.getDay values, with 0 for Sunday: a day list of
            // [1, 2] limits the rule to Mondays and Tuesdays.
            ArrayList<Double> days = (ArrayList<Double>) dateInfo.get("day");
            if (days instanceof ArrayList) {
                int dd = target.getDay();
                boolean day_ok = false;
                for (int j = 0; j < days.size(); j++) {
                    if (dd == days.get(j)) {
                        day_ok = true;
                        break;
                    }
                }

                if (!day_ok) {
                    continue;
                }
            }

            // Optional list of excluded days; each matches only when it equals the target's local
            // midnight in milliseconds exactly.
            ArrayList<Double> exclude_date = (ArrayList<Double>) dateInfo.get("exclude_date");
            if (exclude_date instanceof ArrayList) {
                long time = target.getTime();
                boolean time_ok = true;

                for (int j = 0; j < exclude_date.size(); j++) {
                    if (time == exclude_date.get(j)) {
                        time_ok = false;
                        break;
                    }
                }

                if (time_ok) {
                    return true;
                }
            }
            else {
                return true;
            }
        }

        return false;
    }

    public void setSelectColor(@Nullable Integer color) {
        if (color == null) {
            // Null falls back to the app's orange color resource.
            mSelectColor = this.getResources().getColor(R.color.orange);
        }
        else {
            mSelectColor = color;
        }
    }

    public void setCurrent(Double current) {
        // Zero means now; otherwise the value is epoch milliseconds, kept only to the day.
        Date date = current.longValue() == 0 ? new Date() : new Date(current.longValue());
        mDate[0] = date.getYear();
        mDate[1] = date.getMonth();
        mDate[2] = date.getDate();
    }

    private void SelectDay(int year, int month, int date) {
        // year arrives in Date form, so 1900 is added for the key: 124 becomes "2024".
        String year_key = Integer.toString(year + 1900);
        String month_key = Integer.toString(month);
        String date_key = Integer.toString(date);

        if (mSelectDays == null) {
            mSelectDays =new Bundle();
        }

        if (mDayMutliSelect) {
            Bundle months = mSelectDays.getBundle(year_key);
            if (months == null) {
                mSelectDays.putBundle(year_key, new Bundle());
                months = mSelectDays.getBundle(year_key);
            }

            Bundle dates = months.getBundle(month_key);
            if (dates == null) {
                months.putBundle(month_key, new Bundle());
                dates = months.getBundle(month_key);
            }

            // Multi-select toggles the day and keeps every other selected day.
            dates.putBoolean(date_key, dates.getBoolean(date_key) ? false : true);
        }
        else {
            // Single-select starts a fresh Bundle, so only this day remains and it is always set
            // to true; tapping it again keeps it selected.
            mSelectDays = new Bundle();

            mSelectDays.putBundle(year_key, new Bundle());
            Bundle months = mSelectDays.getBundle(year_key);

            months.putBundle(month_key, new Bundle());
            Bundle dates = months.getBundle(month_key);

            dates.putBoolean(date_key, dates.getBoolean(date_key) ? false : true);
        }

        if (mListener != null) {
            // The listener receives the live Bundle, not a copy.
            mListener.onDaySelect(mSelectDays);
        }

        invalidate();
    }

    private boolean isDaySelect(int year, int month, int date) {
        if (mSelectDays == null) {
            // The first lookup creates the empty Bundle and reports nothing selected.
            mSelectDays =new Bundle();
            return false;
        }

        String year_key = Integer.toString(year + 1900);
        String month_key = Integer.toString(month);
        String date_key = Integer.toString(date);

        Bundle months = mSelectDays.getBundle(year_key);
        if (months == null) {
            // Missing year and month levels are created empty, so plain lookups while drawing add
            // empty entries to the Bundle the listener sees.
            mSelectDays.putBundle(year_key, new Bundle());
            months = mSelectDays.getBundle(year_key);
        }

        Bundle dates = months.getBundle(month_key);
        if (dates == null) {
            months.putBundle(month_key, new Bundle());
            dates = months.getBundle(month_key);
        }

        return dates.getBoolean(date_key) ? true : false;
    }

    public void setContentOffset(float offset) {

        // This is also the setter ObjectAnimator calls for the "contentOffset" property during the
        // snap; it redraws only on a real change.
        if (mContentOffset != offset) {
            mContentOffset = offset;
            invalidate();
        }
    }

    public void SetListener(IListener listener) {
        mListener = listener;
    }

    private void NotifyMonthSelect() {
        if (mListener != null) {
            float h = getHeight() - getPaddingTop() - getPaddingBottom();
            int month_offset = Math.round(mContentOffset / h);
            // Date normalizes month overflow: a month of 11 plus an offset of 1 becomes January of
            // the next year.
            Date current = new Date(mDate[0], mDate[1] + month_offset, 1);
            mListener.onMonthSelect(current.getYear() + 1900, current.getMonth());
        }
    }

    @Override
    public int getMinimumHeight() {
        return 100;
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.translate(getPaddingLeft(), getPaddingTop());
        DrawCalender(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

    }

    private void DrawCalender(Canvas canvas) {
        // Scrolling shifts the drawing up by the offset, and each month is then placed one inner
        // height below the previous one.
        canvas.translate(0, -mContentOffset);
        float h = getHeight() - getPaddingTop() - getPaddingBottom();

        int center_offset = Math.round(mContentOffset / h);
        // The nearest month and its two neighbors are drawn, so a partly scrolled view shows the
        // edge of the next or previous month.
        DrawMonth(canvas, center_offset - 1);
        DrawMonth(canvas, center_offset);
        DrawMonth(canvas, center_offset + 1);

    }

    private void DrawMonth(Canvas canvas, int month_offset) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();

        canvas.save();
        canvas.translate(0, month_offset * h);

        int normal_dark = this.getResources().getColor(R.color.normal_dark);
        int lighter_dark = 0x1f000000;

        int year = mDate[0];
        int month = mDate[1] + month_offset;
        int day = 1;

        Date start_date = new Date(year, month, day);

        // The weekday of the 1st, 0 for Sunday, is the first cell's index; day d sits at cell
        // start_day + d - 1 in a grid of 7 columns and 6 rows.
        int start_day = start_date.getDay(); // start day represent the first day place

        int day_count = RNCalenderView.MonthDayCount(year, month);

        // Example: if the 1st falls on a Wednesday, start_day is 3, and day 10 is cell 12, column
        // 5 of row 1.
        for (int i = start_day; i < day_count + start_day; i++) {
            day = i - start_day + 1;
            //high light select day
            if (isDaySelect(start_date.getYear(), start_date.getMonth(), day)) {
                mTextPaint.setColor(mSelectColor);
                // A zero-size rect at the cell center, widened by 0.4 of a cell on each side into
                // a pill 0.8 of a cell wide and high, with a radius of half its height.
                RectF select_bk = new RectF(
                        (0.5f + i % 7) * w / 7,
                        (0.5f + (float)Math.floor(i / 7)) * h / 6,
                        (0.5f + i % 7) * w / 7,
                        (0.5f + (float)Math.floor(i / 7)) * h / 6
                );

                select_bk.inset(-w / 7 * 0.4f, -h / 6 * 0.4f);

                canvas.drawRoundRect(select_bk, select_bk.height() / 2, select_bk.height() / 2, mTextPaint);
                // Selected days get white text over the filled pill.
                mTextPaint.setColor(0xffffffff);
            }
            else {
                // Unselected days are dark when selectable and faint otherwise.
                mTextPaint.setColor(isValidDate(year, month, day) ? normal_dark : lighter_dark);
            }
            String str = Integer.toString(i - start_day + 1);

            mTextPaint.setTextSize(PixelUtil.toPixelFromSP(DAYS_TITLE_SP));

            Paint.FontMetrics metrics = mTextPaint.getFontMetrics();

            // The text baseline sits at the cell center plus the font descent.
            canvas.drawText(str,
                    (0.5f + i % 7) * w / 7,
                    (0.5f + (float)Math.floor(i / 7)) * h / 6 + metrics.descent,
                    mTextPaint
            );
        }

        canvas.restore();
    }

    private void InitGesture() {
        final GestureDetector gesture_dector = new GestureDetector(getContext(), this);
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                gesture_dector.onTouchEvent(event);
                // Keeps a scrolling parent from taking over the gesture once it starts here.
                RNCalenderView.this.getParent().requestDisallowInterceptTouchEvent(true);

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    float h = getHeight() - getPaddingTop() - getPaddingBottom();
                    float startv = mContentOffset;
                    // The snap target is the nearest whole month: with h 600 and an offset of 780,
                    // endv is 600, and the 180 px move takes 500 × 0.3 = 150 ms.
                    float endv = Math.round(mContentOffset / h) * h;
                    long duration = (long) (500 * Math.abs((endv - startv) / h));

                    // Already on a month boundary, so the month is reported at once instead of
                    // after the animation.
                    if (duration != 0) {
                        ObjectAnimator anim = ObjectAnimator.ofFloat(RNCalenderView.this, "contentOffset", startv, endv);
                        mSnapAnimator = anim;
                        anim.setDuration(duration);
                        anim.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // Reports the month only after the snap lands on it.
                                NotifyMonthSelect();
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });

                        anim.start();
                    }
                    else {
                        NotifyMonthSelect();
                    }
                }

                return true;
            }
        });
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // A new drag takes over from a running snap, which then neither moves nor reports a month.
        if (mSnapAnimator != null) {
            mSnapAnimator.removeAllListeners();
            mSnapAnimator.cancel();
        }
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();

        // The grid is drawn inside the padding, so the tap is moved by it as well.
        float x = (e.getX() - getPaddingLeft()) / (w / 7);
        float y = (e.getY() - getPaddingTop()) / (h / 6);

        int month_offset = Math.round(mContentOffset / h);
        int year = mDate[0];
        int month = mDate[1] + month_offset;
        int day = 1;

        Date start_date = new Date(year, month, day);
        int start_day = start_date.getDay(); // start day represent the first day place
        int day_count = RNCalenderView.MonthDayCount(year, month);
        // Cells are numbered from 1 here, so the day is index - start_day: with start_day 3, a tap
        // in column 3 of row 0 gives index 4, which is day 1.
        int index = (int)Math.floor(y) * 7 + (int)Math.floor(x) + 1;

        // Taps on blank cells before the 1st or after the last day are consumed without selecting
        // anything.
        if (index <= start_day || index - start_day > day_count) {
            return true; // we should consume this event
        }

        // Only dates that pass isValidDate can be selected.
        if (isValidDate(start_date.getYear(), start_date.getMonth(), index - start_day)) {
            SelectDay(start_date.getYear(), start_date.getMonth(), index - start_day);
        }

        return true; // we should consume this event
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        // month1 and month2 differ when the offset crosses a whole multiple of h: with h 600,
        // moving from 590 to 610 gives 1 and then 2.
        int month1 = Math.round((0.5f * h + mContentOffset) / h);
        int month2 = Math.round((0.5f * h + mContentOffset + distanceY) / h);

        if (month1 != month2) {
            NotifyMonthSelect();
        }

        // distanceY is positive when the finger moves up, which raises the offset and moves toward
        // later months.
        setContentOffset(mContentOffset + distanceY);

        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Flings are not handled; the snap on finger lift settles the offset.
        return false;
    }

    private static int MonthDayCount(int year, int month) {
        // Date normalizes the month first, so month 12 of one year counts as January of the next.
        Date date = new Date(year, month, 1);
        boolean isLeapYear;
        // Gregorian rule: 2024 and 2000 are leap years, 2100 is not.
        isLeapYear = ((date.getYear() + 1900) % 4 == 0 && (date.getYear() + 1900) % 100 != 0 || (date.getYear() + 1900) % 400 == 0);
        int[] MonthS = new int[]{31, isLeapYear ? 29 : 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        return MonthS[date.getMonth()];
    }




    /**
     * onMonthSelect gets a four-digit year and a 0-based month; onDaySelect gets the selection
     * Bundle described above.
     */
    public interface IListener {
        void onMonthSelect(int year, int month);
        void onDaySelect(Bundle days);
    }
}
