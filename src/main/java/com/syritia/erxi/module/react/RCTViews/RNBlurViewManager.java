/*
 * Creates BlurView containers whose background is a blurred, downscaled snapshot of the activity's
 * content view, taken when each view is created. The snapshot is taken on the calling thread and
 * blurred by BlurHelper on a background thread. The resulting drawable is then set back on the UI
 * thread.
 */
package com.syritia.erxi.module.react.RCTViews;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;

import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.views.view.ReactViewGroup;
import com.facebook.react.views.view.ReactViewManager;
import com.syritia.erxi.base.utils.BackgroundHandler;
import com.syritia.erxi.base.utils.BitmapUtil;
import com.syritia.erxi.base.utils.BlurHelper;
import com.syritia.erxi.base.utils.ThreadUtils;

public class RNBlurViewManager extends ReactViewManager {
    public static final String REACT_CLASS = "BlurView";

    private Activity mActivity = null;

    public RNBlurViewManager(Activity content) {
        mActivity = content;
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    public ReactViewGroup createViewInstance(ThemedReactContext context) {
        View activity_view = mActivity.findViewById(android.R.id.content);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        float densityDpi = dm.density;

        // The downscale factor grows with density: at density 3, fac is 9 and the scale passed is
        // 1/9, so blurring handles far fewer pixels.
        float fac = 3f * densityDpi;
        final Bitmap snapshot = BitmapUtil.BitmapFromView(activity_view, 1f / fac);
        final ReactViewGroup blur_view = new ReactViewGroup(context);

        // With no snapshot, the view is returned without a blurred background.
        if (snapshot != null) {
            BackgroundHandler.PostOnBackThread(new Runnable() {
                @Override
                public void run() {
                    Bitmap new_image = BlurHelper.fastblur(snapshot, 20);
                    final Drawable drawable = new BitmapDrawable(mActivity.getResources(), new_image);

                    ThreadUtils.postOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Views may only be changed on the UI thread, so the drawable is
                            // handed back there. The blur shows the screen as it was at creation
                            // and is not refreshed.
                            blur_view.setTranslucentBackgroundDrawable(drawable);
                        }
                    });
                }
            });
        }

        return blur_view;
    }
}
