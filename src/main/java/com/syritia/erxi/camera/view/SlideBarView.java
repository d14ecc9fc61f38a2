/*
 * Draws a horizontal slider: a minus sign centred on the left padding edge, a plus sign on the
 * right, a 2-pixel white track between them, and a 20-pixel round knob placed along the track by
 * the progress. SetProgress clamps the value to 0..1 and redraws.
 */
package com.syritia.erxi.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

public class SlideBarView extends View {

    private TextPaint mTextPaint;
    private float mProgress = 0;

    public SlideBarView(Context context) {
        super(context);
        init(null, 0);
    }

    public SlideBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public SlideBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // Set up a default TextPaint object
        mTextPaint = new TextPaint();
        mTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // Text size is in pixels. Centre alignment makes each drawText x the glyph's centre.
        mTextPaint.setTextSize(50);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);

    }

    public float GetProgress()
    {
        return mProgress;
    }

    public void SetProgress(float progress)
    {
        // Clamped to 0..1: 1.4 becomes 1 and -0.2 becomes 0.
        mProgress = Math.max(0, Math.min(progress, 1));
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final String minus = "－";
        final String plus = "＋";

        // TODO: consider storing these as member variables to reduce
        // allocations per draw cycle.
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();

        // The canvas size, not the view size, bounds the drawing; padding is taken off below.
        int contentWidth = canvas.getWidth();
        int contentHeight = canvas.getHeight();

        // Ascent is negative and descent positive, so subtracting their half-sum centres the text
        // vertically. With ascent -46, descent 12 and height 100 the baseline is 50 + 17 = 67. The
        // height is halved in integer arithmetic.
        float textBaseY = contentHeight / 2 - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
        Rect b1 = new Rect();
        mTextPaint.getTextBounds(minus, 0, minus.length(), b1);
        canvas.drawText(minus, paddingLeft, (int)textBaseY, mTextPaint);
        Rect b2 = new Rect();
        mTextPaint.getTextBounds(plus, 0, plus.length(), b2);
        canvas.drawText(plus, contentWidth - paddingRight, (int)textBaseY, mTextPaint);
        float padding_h = 0;
        float h = 2;
        // The track runs from the minus glyph's width past the left padding to the plus glyph's
        // width before the right padding. It is h pixels tall, centred vertically and shifted by
        // the top padding, and is drawn in the white text paint.
        RectF line_rc = new RectF(b1.width() + paddingLeft + padding_h, paddingTop +  (contentHeight - h) / 2, contentWidth  - paddingRight -  padding_h - b2.width(), paddingTop + (contentHeight + h) / 2);
        canvas.drawRect(line_rc, mTextPaint);

        Paint paint = new Paint();
        paint.setColor(0xFFAFAF00);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        float size = 20;
        // The knob centre moves linearly along the track: left 40, width 400 and progress 0.25 put
        // it at 140.
        float center_x = line_rc.left + line_rc.width() * mProgress;
        float center_y = line_rc.centerY();

        // A square of side size with corner radius size/2, which draws as a circle.
        RectF part = new RectF(center_x - size / 2, center_y - size / 2, center_x + size / 2, center_y + size / 2);
        canvas.drawRoundRect(part, size / 2, size / 2,paint);

    }
}
