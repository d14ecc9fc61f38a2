/*
 * A focus indicator image. FlowPoint moves it onto a point inside an AbsoluteLayout parent and
 * plays a 200 ms pop-in that scales from 1.3 to 1 and fades in; afterwards it starts the focusing
 * view animation from resources. FocusFinish clears that animation and schedules a fade-out a
 * second later. The pending hide runnable and the pop-in animator are kept in fields so a later
 * FlowPoint can cancel them.
 */
package com.syritia.erxi.camera.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.syritia.erxi.R;
import com.syritia.erxi.base.utils.ThreadUtils;

public class FocusView extends ImageView{

    private Runnable mDelayHide = null;
    private Animator mFocusStartAnimation = null;

    public FocusView(Context context) {
        super(context);
    }
    public FocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public FocusView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * Centers the view on (x, y) using its measured size, so the parent must use AbsoluteLayout
     * params. Any pending hide and any running pop-in animation are cancelled first; a cancelled
     * one's ani_finish_task is dropped. ani_finish_task is posted when the animation ends.
     */
    public void FlowPoint(float x, float y, Runnable ani_finish_task)
    {
        // Cancelling the earlier hide keeps its timer from fading out the indicator just placed.
        ThreadUtils.removeCallbacks(mDelayHide);
        float w = getMeasuredWidth();
        float h = getMeasuredHeight();
        AbsoluteLayout.LayoutParams param = (AbsoluteLayout.LayoutParams)getLayoutParams();
        // Top-left from the centre: an 80x80 view tapped at (200, 300) goes to (160, 260).
        param.x = Math.round(x - w / 2);
        param.y = Math.round(y - h / 2);
        setLayoutParams(param);

        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX",1.3f,1f);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY",1.3f,1f);
        PropertyValuesHolder alpa = PropertyValuesHolder.ofFloat("alpha",0,1);

        if(mFocusStartAnimation != null)
        {
            mFocusStartAnimation.removeAllListeners();
            mFocusStartAnimation.cancel();
            mFocusStartAnimation = null;
        }

        mFocusStartAnimation = ObjectAnimator.ofPropertyValuesHolder(this, pvhX, pvhY, alpa).setDuration(200);
        mFocusStartAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // After the pop-in, the resource view animation takes over until FocusFinish
                // clears it.
                Animation ani = AnimationUtils.loadAnimation(getContext(), R.anim.focusing);
                FocusView.this.startAnimation(ani);
                ThreadUtils.postOnUiThread(ani_finish_task);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Runs when this animator is cancelled while its listener is still attached;
                // FlowPoint removes the listeners before it cancels.
                ThreadUtils.postOnUiThread(ani_finish_task);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        mFocusStartAnimation.start();


    }
    public void FocusFinish()
    {
        clearAnimation();
        DelayHide();
    }

    /**
     * Replaces any earlier pending hide, so only the most recent one fires. After 1000 ms it
     * animates from the current values to scale 1.3 and alpha 0 over 200 ms.
     */
    private void DelayHide() {
        ThreadUtils.removeCallbacks(mDelayHide);
        mDelayHide = new Runnable() {
            @Override
            public void run() {
                PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX",1.3f);
                PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY",1.3f);
                PropertyValuesHolder alpa = PropertyValuesHolder.ofFloat("alpha",0);
                ObjectAnimator.ofPropertyValuesHolder(FocusView.this, pvhX, pvhY, alpa).setDuration(200).start();
            }
        };
        ThreadUtils.postOnUiThreadDelayed(mDelayHide, 1000);
    }
}
