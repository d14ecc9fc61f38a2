package com.syritia.erxi.camera.util.gles;

import android.animation.TimeInterpolator;
import android.os.SystemClock;
import android.view.animation.LinearInterpolator;

/**
 * A value animation driven by the frames of the GL thread instead of a looper: each OnFrame
 * moves the value by the time elapsed since start.
 */
public class GLTimer {

    public interface OnAnimatListener {
        void OnAnimationStart(float start_v);

        void OnAnimationUpdate(float last_v, float new_v);

        void OnAnimationEnd(float end_v);
    }

    private final float mFrom;
    private final float mTo;
    private final long mDuration;
    private final OnAnimatListener mListener;
    private TimeInterpolator mInterpolator = new LinearInterpolator();
    private long mStartTime;
    private float mValue;
    private boolean mRunning = false;

    private GLTimer(float from, float to, long duration, OnAnimatListener listener) {
        mFrom = from;
        mTo = to;
        mDuration = duration;
        mListener = listener;
    }

    public static GLTimer ValeOf(float from, float to, long duration, OnAnimatListener listener) {
        return new GLTimer(from, to, duration, listener);
    }

    public void setInterpolator(TimeInterpolator interpolator) {
        mInterpolator = interpolator;
    }

    public void start() {
        mStartTime = SystemClock.uptimeMillis();
        mValue = mFrom;
        mRunning = true;
        mListener.OnAnimationStart(mFrom);
    }

    public boolean isRunning() {
        return mRunning;
    }

    /**
     * Reports the move from the last value to the one for the time now; at the end the value is
     * exactly the end value and the timer stops.
     */
    public void OnFrame() {
        if (!mRunning) {
            return;
        }
        float fraction = Math.min(1f, (SystemClock.uptimeMillis() - mStartTime) / (float) mDuration);
        float last = mValue;
        mValue = fraction >= 1f ? mTo : mFrom + (mTo - mFrom) * mInterpolator.getInterpolation(fraction);
        mListener.OnAnimationUpdate(last, mValue);
        if (fraction >= 1f) {
            mRunning = false;
            mListener.OnAnimationEnd(mTo);
        }
    }
}
