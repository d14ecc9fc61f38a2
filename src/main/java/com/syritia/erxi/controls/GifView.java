/*
 * Plays an animated picture from a raw resource inside a view, using the platform Movie decoder.
 * SetGifData decodes the resource and asks for layout and redraw. onMeasure then sizes the view to
 * the movie's frame plus padding, and onDraw picks the frame for the time elapsed since the first
 * drawn frame. Each drawn frame invalidates the view again, so frames keep coming while a movie is
 * set.
 */
package com.syritia.erxi.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

public class GifView extends View {
    /**
     * While null, the view measures to padding only and draws nothing of its own.
     */
    private Movie mGifData = null;
    /**
     * Uptime of the first drawn frame; 0 means no frame has been drawn yet.
     */
    private long mDrawStartTime;

    public GifView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Draws through a software layer, so Movie frames go to a software canvas.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        DrawPicture(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredWidth = mGifData != null ? mGifData.width():0;
        int desiredHeight = mGifData != null ? mGifData.height(): 0;

        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();

        desiredWidth += paddingLeft + paddingRight;
        desiredHeight += paddingTop + paddingBottom;

        // Example: a 100x50 movie with 10 px padding on each side wants 120x70, raised to any
        // larger suggested minimum; resolveSizeAndState then fits it to the parent's spec.
        desiredWidth = Math.max(desiredWidth, getSuggestedMinimumWidth());
        desiredHeight = Math.max(desiredHeight, getSuggestedMinimumHeight());

        int widthSize = View.resolveSizeAndState(desiredWidth, widthMeasureSpec,0);
        int heightSize = View.resolveSizeAndState(desiredHeight, heightMeasureSpec, 0);

        setMeasuredDimension(widthSize, heightSize);
    }


    /**
     * Decodes on the calling thread, then measures to the GIF's size and starts drawing it.
     */
    public void SetGifData(final int resID) {
        InputStream is = getResources().openRawResource(resID);
        mGifData = Movie.decodeStream(is);
        try { is.close(); } catch (IOException e) { }
        requestLayout();
        invalidate();
    }

    private void DrawPicture(Canvas canvas) {
        if (mGifData != null) {
            canvas.drawColor(Color.WHITE);
            long now = SystemClock.uptimeMillis();
            if (mDrawStartTime == 0) {
                mDrawStartTime = now;
            }
            // Elapsed time wraps on the duration, e.g. 2500 ms elapsed with a 1000 ms movie draws
            // the frame at 500 ms. A still picture reports duration 0 and stays at time 0.
            int relTime = mGifData.duration() > 0 ? (int)((now - mDrawStartTime) % mGifData.duration()) : 0;
            mGifData.setTime(relTime);
            mGifData.draw(canvas, 0, 0);
            invalidate();
        }
    }

}
