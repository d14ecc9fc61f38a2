/*
 * Crop editor that draws a bitmap in a movable, scalable rectangle, dims everything outside a
 * centered circle, and cuts out the bitmap pixels under that circle. A layout listener sizes the
 * square circle bound and fits the picture's rectangle inside it. Touch events go to a gesture
 * detector for one finger, which pans the rectangle, or to a scale detector for two or more, which
 * resizes it about its center. onDraw paints the picture, then the mask and caption. getClipBitmap
 * maps the circle's bounds from view coordinates back into bitmap pixels.
 */
package com.syritia.erxi.HeadEdit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.syritia.erxi.R;

public class HeadEditView extends View
        implements View.OnTouchListener,
                    GestureDetector.OnGestureListener,
                    ScaleGestureDetector.OnScaleGestureListener{
    private GestureDetector     mGestureDetector    = null;
    private ScaleGestureDetector mScaleDetector = null;

    private Bitmap              mPicture            = null;
    /**
     * Square bound of the circular hole, in view coordinates, recomputed on each layout change.
     */
    private RectF               mMaskBound          = new RectF();
    /**
     * Where the whole bitmap is drawn, in view coordinates; onScroll offsets it and onScale
     * resizes it.
     */
    private RectF               mBitmapRenderBound  = new RectF();

    public HeadEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        InitDrawPos();
        InitGesture();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        DrawPicture(canvas);
        DrawMask(canvas);
    }

    public void SetBitmap(Bitmap bitmap){
        mPicture = bitmap;
        if(mPicture == null){
        }
        invalidate();
    }

    private void DrawMask(Canvas canvas){
        //画出MASK
        Path path   = new Path();
        // The radii are half the width and height, and the bound is square, so the rounded rect is
        // a circle.
        path.addRoundRect(mMaskBound, mMaskBound.width()/2, mMaskBound.height()/2, Path.Direction.CW);
        // DIFFERENCE limits later drawing to outside the circle, so the dim fill (alpha 100 of 255)
        // leaves the hole clear.
        canvas.clipPath(path, Region.Op.DIFFERENCE);
        canvas.drawARGB(100, 0, 0, 0);
        //画出文字:
        String title = "裁切";
        TextPaint textPaint = new TextPaint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(40f);
        textPaint.setAntiAlias(true);

        // Moves the caption down by an eighth of the height left over after the mask, e.g. (1600 -
        // 1000) / 8 = 75 px; the earlier clip still applies, so text shows only outside the
        // circle.
        canvas.translate(0, (canvas.getHeight() - mMaskBound.height()) / 8);
        StaticLayout layout = new StaticLayout(title, textPaint, canvas.getWidth() - 10,
                Layout.Alignment.ALIGN_CENTER, 1.3f, 0, false);
        layout.draw(canvas);
    }

    private void DrawPicture(Canvas canvas){
        if(mPicture != null){
            Paint mBitmapPaint = new Paint();
            mBitmapPaint.setAntiAlias(true);
            // The full bitmap is stretched into the render bound; its aspect ratio holds only
            // because the layout listener sized the bound to match.
            canvas.drawBitmap(mPicture, new Rect(0, 0, mPicture.getWidth(), mPicture.getHeight()), mBitmapRenderBound, mBitmapPaint);
        }
    }

    private void InitDrawPos(){
        this.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                //初始化mMaskBound, 1. 圆形遮盖区Rect, 2. 遮盖区的四边留点空隙
                RectF v_bound = new RectF(0,0,getWidth(), getHeight());
                // Side is the smaller view dimension minus the padding, e.g. a 1080x1600 view with
                // 80 px padding gives 1000, so the mask spans x 40..1040 and y 300..1300.
                float side_length = Math.min(v_bound.width(), v_bound.height())
                        - getResources().getDimension(R.dimen.head_edit_padding_horizontal);
                mMaskBound.set(
                        v_bound.left + (v_bound.width() - side_length)/2,
                        v_bound.top + (v_bound.height() - side_length)/2,
                        v_bound.left + (v_bound.width() + side_length)/2,
                        v_bound.top + (v_bound.height() + side_length)/2
                );
                if(mPicture == null){
                    return;
                }
                //初始化mBitmapRenderBound
                float picture_w = mPicture.getWidth();
                float picture_h = mPicture.getHeight();
                float ratio     = picture_w/picture_h;
                // A picture wider than the mask takes the mask's width, e.g. 2000x1000 (ratio 2 >
                // 1) becomes 1000x500; a taller one takes the mask's height.
                if(ratio > mMaskBound.width() / mMaskBound.height()){
                    picture_w = mMaskBound.width();
                    picture_h = picture_w / ratio;
                } else{
                    picture_h = mMaskBound.height();
                    picture_w = picture_h * ratio;
                }
                mBitmapRenderBound.set(mMaskBound);
                // A negative inset grows the mask-sized copy to the fitted size around the same
                // center, e.g. dy = -(500 - 1000) / 2 = 250 turns y 300..1300 into 550..1050.
                mBitmapRenderBound.inset(-(picture_w - mBitmapRenderBound.width()) / 2, -(picture_h - mBitmapRenderBound.height()) / 2);
            }
        });
    }

    private void InitGesture(){
        mGestureDetector = new GestureDetector(getContext(), this); //手势检查
        mScaleDetector = new ScaleGestureDetector(getContext(), this);//双指滑动
        setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent detector) {
        final int pointerCount = detector.getPointerCount();
        boolean handled = false;
        if(pointerCount == 1){
            //单手指
            handled = mGestureDetector.onTouchEvent(detector);
        }
        // Once the scale detector takes a multi-finger event, a cancel is fed to the gesture
        // detector so the first finger's scroll stops panning during the pinch; the event itself
        // is changed to ACTION_CANCEL.
        if(!handled && pointerCount >= 2){
            handled = mScaleDetector.onTouchEvent(detector);
            if(handled){
                detector.setAction(MotionEvent.ACTION_CANCEL);
                mGestureDetector.onTouchEvent(detector);
            }
        }
        return handled;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true on down lets the gesture detector keep reporting scrolls for this
        // gesture.
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // The distances are previous minus current position, so they are negated to make the
        // picture follow the finger.
        mBitmapRenderBound.offset(-distanceX, -distanceY);
        invalidate();
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        final float scale_factor = detector.getScaleFactor();
        // Insetting by w(1 - f) / 2 on each side scales about the rectangle's center, not the
        // pinch focus, e.g. w = 1000 and f = 1.1 give -50, so the width becomes 1100.
        float xInc = mBitmapRenderBound.width()*(1 - scale_factor)/2;
        float yInc = mBitmapRenderBound.height()*(1 - scale_factor)/2;
        mBitmapRenderBound.inset(xInc, yInc);
        invalidate();
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {

    }

    public Bitmap getClipBitmap(){
        Bitmap result = null;
        if(mPicture == null){
            return result;
        }

        RectF render_rc = new RectF(mBitmapRenderBound);
        RectF select_rc = new RectF(mMaskBound);
        // Both rectangles are shifted so the drawn picture's top-left corner becomes the origin.
        render_rc.offset(-mBitmapRenderBound.left, -mBitmapRenderBound.top);
        select_rc.offset(-mBitmapRenderBound.left, -mBitmapRenderBound.top);
        // The ratio is bitmap pixels per view pixel, taken from the width alone, e.g. a 2000 px
        // wide bitmap drawn 1000 px wide gives 2.
        float ratio = mPicture.getWidth() / render_rc.width();
        // The intersection clips the circle's square to the drawn picture; if they do not overlap,
        // the result stays null.
        if(select_rc.intersect(render_rc)){
            select_rc.set(select_rc.left * ratio, select_rc.top * ratio, select_rc.right * ratio, select_rc.bottom * ratio);
            // Clamps the scaled rectangle to the bitmap's real size, so it cannot reach past the
            // bitmap's edges.
            if(select_rc.intersect(0, 0, mPicture.getWidth(), mPicture.getHeight())){
                // The result is the rectangle around the circle; the round shape exists only in
                // the drawn mask.
                result = Bitmap.createBitmap(mPicture,Math.round(select_rc.left), Math.round(select_rc.top),
                        Math.round(select_rc.width()), Math.round(select_rc.height()));
            }
        }
        return result;
    }
}
