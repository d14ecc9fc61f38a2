/*
 * Lets the user crop a circular region from a picture and returns the saved crop to the caller.
 * onCreate binds the cancel, confirm and editor views, styles and wires the two buttons, then
 * loads the picture. The picture comes first from an "image_uri" extra, scaled to the screen width
 * and rotated by BitmapUtil, and otherwise from raw bytes in an "image" extra. Confirming asks the
 * editor for the clipped bitmap, writes it as a PNG through BitmapUtil, and finishes with the
 * saved path in the result intent's "image" extra.
 */
package com.syritia.erxi.HeadEdit;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.syritia.erxi.CommonActivity;
import com.syritia.erxi.R;
import com.syritia.erxi.base.utils.BitmapUtil;
import com.syritia.erxi.base.utils.CustomToast;
import com.syritia.erxi.base.utils.DLog;
import com.syritia.erxi.base.utils.KSystemUtils;

public class HeadEditActivity extends CommonActivity{
    /**
     * The anonymous object's enclosing class is this activity, so TAG is its simple name and
     * follows any rename of the class.
     */
    private static final String TAG = new Object() {
    }.getClass().getEnclosingClass().getSimpleName();
    /**
     * The unsigned shift by one clears the sign bit of the hash, so ID is never negative.
     */
    public static final int ID = KSystemUtils.superFastHash(TAG) >>> 1;

    private TextView    mCancelBtn = null;
    private TextView    mOk = null;
    private HeadEditView mHeadEditView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_head_edit);
        mHeadEditView = (HeadEditView)findViewById(R.id.head_edit_view);
        mCancelBtn = (TextView) findViewById(R.id.cancel_action);
        mOk = (TextView)findViewById(R.id.ok);
        // Both helpers use the views found above, so the findViewById calls must run first.
        InitControl();
        InitPicture();
    }

    @Override
    protected boolean StatusBarDarkMode() {
        return false;
    }

    private void InitPicture(){
        String content_path = getIntent().getStringExtra("image_uri");
        Bitmap picture = null;
        // The URI extra wins; the byte array is read only when no URI was given or the URI helpers
        // produced null, and SetBitmap receives null when both sources fail.
        if(content_path != null){
            Uri uri = Uri.parse(content_path);
            // The screen width in pixels is the width limit handed to the decoder.
            float max_width = getResources().getDisplayMetrics().widthPixels;
            picture = BitmapUtil.ImageFromUri(this, uri, max_width);
            picture = BitmapUtil.RotateImageIfRequired(this, picture, content_path);
        }

        if(picture == null){
            byte[] byteArray = getIntent().getByteArrayExtra("image");
            if(byteArray != null){
                picture = BitmapFactory.decodeByteArray(byteArray,0,byteArray.length);
            }
        }

        mHeadEditView.SetBitmap(picture);
    }

    private void InitControl(){
        // post defers the styling until after layout, because getMeasuredHeight is still 0 inside
        // onCreate and would give square corners.
        mCancelBtn.post(new Runnable() {
            @Override
            public void run() {
                float radius = mCancelBtn.getMeasuredHeight();
                GradientDrawable gd_enable = new GradientDrawable();//创建drawable
                gd_enable.setColor(getResources().getColor(R.color.light_dark));
                // Half the height as the corner radius gives pill-shaped ends, e.g. a 96 px tall
                // button gets 48 px corners.
                gd_enable.setCornerRadius(radius / 2);

                GradientDrawable gd_disable = new GradientDrawable();//创建drawable
                gd_disable.setColor(getResources().getColor(R.color.normal_dark));
                gd_disable.setCornerRadius(radius / 2);

                // A StateListDrawable uses the first entry whose states all match, so the order
                // matters: enabled+focused shows the normal color before pressed+enabled is tried,
                // and the empty set last is the fallback.
                StateListDrawable background = new StateListDrawable();
                background.addState(new int[]{android.R.attr.state_enabled,android.R.attr.state_focused}, gd_enable);
                background.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, gd_disable);
                background.addState(new int[] { android.R.attr.state_focused }, gd_disable);
                background.addState(new int[] { android.R.attr.state_pressed }, gd_disable);
                background.addState(new int[] { android.R.attr.state_enabled }, gd_enable);
                background.addState(new int[] {}, gd_enable);

                mCancelBtn.setBackground(background);
            }
        });
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No setResult is called here, so the caller receives RESULT_CANCELED with no
                // data.
                finish();
            }
        });

        mOk.post(new Runnable() {
            @Override
            public void run() {

                float radius = mOk.getMeasuredHeight();
                GradientDrawable gd_enable = new GradientDrawable();//创建drawable
                gd_enable.setColor(getResources().getColor(R.color.orange));
                gd_enable.setCornerRadius(radius / 2);

                GradientDrawable gd_disable = new GradientDrawable();//创建drawable
                // Pressed and focused states reuse the same orange run through adjustAlpha with
                // 0.8 rather than a second color resource.
                gd_disable.setColor(KSystemUtils.adjustAlpha(getResources().getColor(R.color.orange), 0.8f));
                gd_disable.setCornerRadius(radius / 2);

                StateListDrawable background = new StateListDrawable();
                background.addState(new int[]{android.R.attr.state_enabled,android.R.attr.state_focused}, gd_enable);
                background.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, gd_disable);
                background.addState(new int[] { android.R.attr.state_focused }, gd_disable);
                background.addState(new int[] { android.R.attr.state_pressed }, gd_disable);
                background.addState(new int[] { android.R.attr.state_enabled }, gd_enable);
                background.addState(new int[] {}, gd_enable);

                mOk.setBackground(background);
            }
        });

        mOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap bitmap = mHeadEditView.getClipBitmap();
                // getClipBitmap gives null when no picture is loaded or the circle lies off the
                // picture; the screen stays open so the user can move it.
                if(bitmap == null){
                    CustomToast.showLong(HeadEditActivity.this, "图片区域选择错误");
                } else {
                    //保存到本地
                    String bitmap_path = null;
                    try {
                        // uptimeMillis in the name keeps repeated saves apart, e.g.
                        // "HeadEditActivity-123456.png".
                        bitmap_path = BitmapUtil.SaveBitmap(HeadEditActivity.this,
                                TAG + "-" + SystemClock.uptimeMillis() + ".png", bitmap);
                        DLog.i(TAG, "Save Path: " + bitmap_path);
                    } catch (Exception e) {
                        // On any exception bitmap_path stays null, and the flow still goes on to
                        // set the result below.
                        DLog.i(TAG, e.getMessage());
                    }
                    Intent intent = new Intent();
                    intent.putExtra("image", bitmap_path);
                    // Callers must check for code 1, which is not RESULT_OK (-1). A failed save
                    // returns RESULT_CANCELED.
                    setResult(bitmap_path != null ? 1 : RESULT_CANCELED, intent);
                    finish();
                }
            }
        });
    }
}
