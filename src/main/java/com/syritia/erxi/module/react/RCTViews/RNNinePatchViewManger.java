package com.syritia.erxi.module.react.RCTViews;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.facebook.infer.annotation.Assertions;
import com.facebook.react.uimanager.LayoutShadowNode;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.views.view.ReactViewGroup;
import com.facebook.react.views.view.ReactViewManager;

import javax.annotation.Nullable;

public class RNNinePatchViewManger extends ReactViewManager {
    public static final String REACT_CLASS = "RCTNinePatchView";

    /**
     * Only the most recently created shadow node is kept, and setImage pads that node.
     */
    private LayoutShadowNode mNode = null;
    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    public LayoutShadowNode createShadowNodeInstance() {
       mNode = super.createShadowNodeInstance();
       return mNode;
    }

    @ReactProp(name = "src")
    public void setImage(ReactViewGroup view, @Nullable String image) {
        Drawable drawable = getResourceDrawable(view.getContext(), image);
        if(drawable != null)
        {
            Rect rect = new Rect();
            // getPadding returns true only when the drawable defines padding, as nine-patch images
            // do. Otherwise layout padding is left as it was. assertNotNull throws if no shadow
            // node has been created yet.
            if(drawable.getPadding(rect))
            {
                // spacing indices: 0 left, 1 top, 2 right, 3 bottom
                Assertions.assertNotNull(mNode).setPadding(0,rect.left);
                Assertions.assertNotNull(mNode).setPadding(1,rect.top);
                Assertions.assertNotNull(mNode).setPadding(2,rect.right);
                Assertions.assertNotNull(mNode).setPadding(3,rect.bottom);
            }
            view.setTranslucentBackgroundDrawable(drawable);
        }
    }

    private static int getResourceDrawableId(Context context, @Nullable String name) {
        if (name == null || name.isEmpty()) {
            return 0;
        }
        // For example, "Ic-Arrow" becomes "ic_arrow", which fits Android resource naming.
        name = name.toLowerCase().replace("-", "_");
        // getIdentifier returns 0 when no drawable has that name.
        int id = context.getResources().getIdentifier(
                name,
                "drawable",
                context.getPackageName());

        return id;
    }

    @Nullable
    private static Drawable getResourceDrawable(Context context, @Nullable String name) {
        int resId = getResourceDrawableId(context, name);
        // Unknown, null or empty names yield null, so setImage leaves the background and padding
        // unchanged.
        return resId > 0 ? context.getResources().getDrawable(resId) : null;
    }
}
