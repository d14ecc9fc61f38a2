package com.syritia.erxi.module.react.RCTViews;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.facebook.infer.annotation.Assertions;
import com.facebook.react.uimanager.LayoutShadowNode;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.views.view.ReactViewGroup;
import com.facebook.react.views.view.ReactViewManager;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

public class RNNinePatchViewManger extends ReactViewManager {
    public static final String REACT_CLASS = "RCTNinePatchView";

    /**
     * The shadow nodes of this manager's views, made on another thread than the views; setImage
     * pads the one whose tag is the view's id.
     */
    private final Set<LayoutShadowNode> mNodes =
            Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<LayoutShadowNode, Boolean>()));
    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    public LayoutShadowNode createShadowNodeInstance() {
       LayoutShadowNode node = super.createShadowNodeInstance();
       mNodes.add(node);
       return node;
    }

    @ReactProp(name = "src")
    public void setImage(ReactViewGroup view, @Nullable String image) {
        Drawable drawable = getResourceDrawable(view.getContext(), image);
        if(drawable != null)
        {
            Rect rect = new Rect();
            LayoutShadowNode node = null;
            synchronized (mNodes) {
                for (LayoutShadowNode n : mNodes) {
                    if (n.getReactTag() == view.getId()) node = n;
                }
            }
            // getPadding returns true only when the drawable defines padding, as nine-patch images
            // do. Otherwise layout padding is left as it was. assertNotNull throws if the view has
            // no shadow node.
            if(drawable.getPadding(rect))
            {
                // spacing indices: 0 left, 1 top, 2 right, 3 bottom
                Assertions.assertNotNull(node).setPadding(0,rect.left);
                Assertions.assertNotNull(node).setPadding(1,rect.top);
                Assertions.assertNotNull(node).setPadding(2,rect.right);
                Assertions.assertNotNull(node).setPadding(3,rect.bottom);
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
