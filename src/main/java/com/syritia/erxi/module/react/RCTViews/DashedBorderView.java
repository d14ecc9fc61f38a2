/*
 * Custom View that strokes up to four straight lines along its own edges, each side in its own
 * color, all sharing one Paint whose dash pattern and stroke width come from React props. The
 * setters only update state, and onDraw reads that state each time the view is drawn, reusing one
 * Path for every side.
 */
package com.syritia.erxi.module.react.RCTViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.DisplayMetrics;
import android.view.View;

import com.facebook.react.bridge.ReadableArray;

import java.util.Arrays;

class DashedBorderView extends View
{
    private Path path;
    private Paint paint;
    /**
     * The default of all zeros draws no side until colors are set.
     */
    private Integer[] mColor = {0, 0, 0, 0};

    public DashedBorderView(Context context) {
        super(context);
        this.init(context);
    }

    /**
     * Colors are ordered top, right, bottom, left, as onDraw reads them. A null array keeps the
     * previous colors; a side with no color (0) is not drawn.
     */
    public void setBorderColors(ReadableArray color) {
        if (color != null) {
            // At least four slots, so onDraw can read indexes 0 to 3 even when fewer colors
            // arrive; missing sides stay 0.
            mColor = new Integer[Math.max(4, color.size())];
            Arrays.fill(mColor, 0);

            for (int i = 0; i < color.size(); i++) {
                mColor[i] = color.getInt(i);
            }
        }
    }

    public void setLineDashPattern(ReadableArray color) {
        if (color != null) {

            float[] c = new float[color.size()];

            for (int i = 0; i < color.size(); i++) {
                // Values are used as raw pixels, not scaled by density: [4, 2] gives 4 px dashes
                // with 2 px gaps. DashPathEffect needs at least two intervals.
                c[i] = color.getInt(i);
            }

            paint.setPathEffect(new DashPathEffect(c, 0));
        }
    }

    public void setLineWidth(float line_width) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float densityDpi = dm.density;
        // Width is in dp, scaled to pixels and never below 1 px: 0.5 at density 1.5 gives 0.75,
        // which is raised to 1.
        paint.setStrokeWidth(Math.max(1, densityDpi * line_width));
    }

    private void init(Context context) {
        paint = new Paint();
        // STROKE draws only the line along each path, which is all a single segment needs.
        paint.setStyle(Paint.Style.STROKE);
        path = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getMeasuredHeight();
        int width = getMeasuredWidth();

        //上边,右边,下边,左边
        if (mColor[0] != 0) {
            paint.setColor(mColor[0]);
            //画顶边线线
            path.reset();
            path.moveTo(0, 0);
            path.lineTo(width, 0);
            canvas.drawPath(path, paint);
        }

        if (mColor[1] != 0) {
            paint.setColor(mColor[1]);
            path.reset();
            path.moveTo(width, 0);
            path.lineTo(width, height);
            canvas.drawPath(path, paint);
        }

        if (mColor[2] != 0) {
            paint.setColor(mColor[2]);
            path.reset();
            path.moveTo(0, height);
            path.lineTo(width, height);
            canvas.drawPath(path, paint);
        }

        if (mColor[3] != 0) {
            paint.setColor(mColor[3]);
            path.reset();
            path.moveTo(0, 0);
            path.lineTo(0, height);
            canvas.drawPath(path, paint);
        }
    }
}
