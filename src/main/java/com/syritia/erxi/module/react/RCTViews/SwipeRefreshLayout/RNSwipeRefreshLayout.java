/*
 * A React view group whose first child can be pulled down once it is scrolled to its top. Touch
 * events start a drag in startDrag, the finger's travel becomes an offset in moveTo, and moveTo
 * scrolls the whole view and builds a new immutable State each time the offset or state name
 * changes, passing it to the head. A release at or past the trigger distance starts a refresh and
 * notifies the listener; setRefreshing(true) holds the view open at the trigger, and
 * setRefreshing(false) animates it closed. While an animation runs or a refresh is on, no new drag
 * starts.
 */
package com.syritia.erxi.module.react.RCTViews.SwipeRefreshLayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.views.view.ReactViewGroup;

/**
 * Lets its content be pulled down while the content can't scroll up. The pull scrolls the whole
 * content down; the head hears every change of state and draws itself from it. Released past the
 * trigger distance it stays open and refreshes until setRefreshing(false).
 */
public class RNSwipeRefreshLayout extends ReactViewGroup {

    /**
     * The state names handed to the head in State.getStateString().
     */
    private static final String STATE_NORMAL = "normal";
    private static final String STATE_PULLING = "pulling";
    private static final String STATE_READY = "ready";
    private static final String STATE_REFRESHING = "refreshing";
    // The content follows the finger at half its speed.
    private static final float DRAG_RATE = .5f;
    /**
     * Duration in ms of each settle animation.
     */
    private static final int MOVE_DURATION = 300;

    private ThemedReactContext mReactContext;
    private CustomSwipeRefreshHeadLayout mHead;
    private OnRefreshListener mListener;
    private State mState;
    /**
     * Trigger distance in pixels, already scaled by screen density.
     */
    private int mTrigger;
    private boolean mRefreshing = false;
    private boolean mBeingDragged = false;
    /**
     * Y of the drag's start point; after a drag starts it is moved past the touch slop.
     */
    private float mInitialY;
    private int mTouchSlop;
    private ValueAnimator mAnimator;

    public RNSwipeRefreshLayout(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Must run before the State below is built, since the State captures mTrigger.
        setTriggerDistance(50);
        mState = new State(STATE_NORMAL, 0, mTrigger);
    }

    public void setReactContext(ThemedReactContext context) {
        mReactContext = context;
    }

    public void setSwipeRefreshHead(CustomSwipeRefreshHeadLayout head) {
        mHead = head;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    /**
     * Only a change acts: moveTo at the current offset renames the state (refreshing or not)
     * without moving, then the view animates to the trigger when starting or to 0 when stopping.
     */
    public void setRefreshing(boolean refreshing) {
        if (mRefreshing != refreshing) {
            mRefreshing = refreshing;
            moveTo(mState.getHeaderTop());
            animateTo(refreshing ? mTrigger : 0);
        }
    }

    public void setTriggerDistance(int triggerDistance) {
        // dp to px; e.g. 50 at density 2 gives 100 px. The current State keeps the old trigger
        // until the next moveTo.
        mTrigger = Math.round(triggerDistance * getResources().getDisplayMetrics().density);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Once a drag starts, intercepting takes the rest of the gesture from the child.
        return startDrag(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Also lets a drag begin from events that reach this view directly.
        startDrag(ev);
        if (mBeingDragged) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    // Offset is half the finger's travel past the start point, never negative;
                    // e.g. 200 px down gives top 100.
                    moveTo(Math.max(0, Math.round((ev.getY() - mInitialY) * DRAG_RATE)));
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mBeingDragged = false;
                    // At or past the trigger the view stays open and refreshes; short of it, it
                    // springs back to 0.
                    if (mState.getHeaderTop() >= mTrigger) {
                        setRefreshing(true);
                        if (mListener != null) {
                            mListener.onRefresh();
                        }
                    }
                    else {
                        animateTo(0);
                    }
                    break;
            }
        }
        // Consumes every event that reaches this view, so the gesture keeps coming here.
        return true;
    }

    /**
     * A downward move beyond the touch slop starts a drag, unless the content can scroll up, a
     * refresh is on or the head is still moving.
     */
    private boolean startDrag(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mInitialY = ev.getY();
            mBeingDragged = false;
        }
        else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !mBeingDragged && !mRefreshing
                && (mAnimator == null || !mAnimator.isRunning())
                && ev.getY() - mInitialY > mTouchSlop
                && !(getChildCount() > 0 && getChildAt(0).canScrollVertically(-1))) {
            // Shifts the start by the slop so the offset grows from 0 instead of jumping by the
            // slop.
            mInitialY += mTouchSlop;
            mBeingDragged = true;
        }
        return mBeingDragged;
    }

    /**
     * Cancels any running animation, then animates from the current offset; each frame passes
     * through moveTo, so the head hears every step.
     */
    private void animateTo(int top) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofInt(mState.getHeaderTop(), top);
        mAnimator.setDuration(MOVE_DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveTo((Integer) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    private void moveTo(int top) {
        // A negative scroll moves the content down by top pixels, revealing the space above it.
        scrollTo(0, -top);
        // Refreshing wins; then 0 or less is normal; ready needs an active drag at or past the
        // trigger, so a release animating down past the trigger shows pulling.
        String name = mRefreshing ? STATE_REFRESHING : top <= 0 ? STATE_NORMAL
                : mBeingDragged && top >= mTrigger ? STATE_READY : STATE_PULLING;
        // The head hears only real changes, and receives the State being replaced as lastState.
        if (top != mState.getHeaderTop() || !name.equals(mState.getStateString())) {
            State last = mState;
            mState = new State(name, top, mTrigger);
            if (mHead != null) {
                mHead.onStateChange(mState, last);
            }
        }
    }

    public interface CustomSwipeRefreshHeadLayout {
        void onStateChange(State currentState, State lastState);
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    /**
     * Immutable snapshot of the view's state, offset and trigger handed to the head.
     */
    public static class State {
        private final String mStateString;
        private final int mHeaderTop;
        private final int mTrigger;

        State(String stateString, int headerTop, int trigger) {
            mStateString = stateString;
            mHeaderTop = headerTop;
            mTrigger = trigger;
        }

        public String getStateString() {
            return mStateString;
        }

        /**
         * Offset over trigger; e.g. 75 of 100 px gives 0.75, and it exceeds 1 past the trigger.
         */
        public float getPercent() {
            return (float) mHeaderTop / mTrigger;
        }

        public int getHeaderTop() {
            return mHeaderTop;
        }

        public int getTrigger() {
            return mTrigger;
        }
    }
}
