/*
 * Robolectric tests of HeadEditActivity. A PNG passed as bytes under "image" and dragged 60 px
 * left comes back cropped to the part still under the mask. A JPEG passed by URI under "image_uri"
 * with a rotate-90 EXIF tag comes back upright and scaled to the screen. With no picture, OK shows
 * an error toast and stays, while cancel finishes.
 */
package com.syritia.erxi.HeadEdit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;

import com.syritia.erxi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/** The crop screen shows the picture it is given and returns the part under the mask. */
@RunWith(RobolectricTestRunner.class)
public class HeadEditActivityTest {

    /**
     * setup() runs the activity to resumed; idling the main looper then runs work posted
     * meanwhile, before the test reads views.
     */
    private static HeadEditActivity open(Intent intent) {
        HeadEditActivity a = Robolectric.buildActivity(HeadEditActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** Presses OK and decodes the PNG whose path comes back with result code 1. */
    private static Bitmap ok(HeadEditActivity a) {
        a.findViewById(R.id.ok).performClick();
        // The result intent carries the path of the saved crop under "image".
        assertEquals(1, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
        String path = shadowOf(a).getResultIntent().getStringExtra("image");
        return BitmapFactory.decodeFile(path);
    }

    private static void touch(HeadEditView v, int action, float x) {
        // Every event sits at y 200, so only x moves and each drag is horizontal.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 200, 0));
    }

    @Test
    public void bytesPictureDraggedIsCropped() {
        // A 200x100 picture, 2:1, encoded as PNG bytes.
        Bitmap picture = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        HeadEditActivity a = open(new Intent().putExtra("image", png.toByteArray()));
        HeadEditView v = a.findViewById(R.id.head_edit_view);
        // The 2:1 picture fills the mask's width; moving it 60 px left leaves (side - 60) px of it
        // under the mask.
        float side = Math.min(v.getWidth(), v.getHeight())
                - a.getResources().getDimension(R.dimen.head_edit_padding_horizontal);
        // Drag from x 200 to x 140: 60 px to the left.
        touch(v, MotionEvent.ACTION_DOWN, 200);
        touch(v, MotionEvent.ACTION_MOVE, 140);
        touch(v, MotionEvent.ACTION_UP, 140);
        Bitmap saved = ok(a);
        // Width is the picture's 200 px times the mask share still covered; e.g. side 400 gives
        // 200 * 340 / 400 = 170. Height keeps all 100 px, since a horizontal drag leaves the
        // picture's full height inside the mask.
        assertEquals(Math.round(200 * (side - 60) / side), saved.getWidth());
        assertEquals(100, saved.getHeight());
    }

    @Test
    public void uriPictureScaledAndUpright() throws Exception {
        // An 800x400 JPEG whose EXIF tag asks for a 90-degree turn.
        File jpeg = new File(RuntimeEnvironment.getApplication().getCacheDir(), "wide.jpg");
        FileOutputStream out = new FileOutputStream(jpeg);
        Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        ExifInterface exif = new ExifInterface(jpeg.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // The picture arrives as a file URI string, not as bytes.
        HeadEditActivity a = open(new Intent().putExtra("image_uri", Uri.fromFile(jpeg).toString()));
        Bitmap saved = ok(a);
        int screen = a.getResources().getDisplayMetrics().widthPixels;
        // Turned upright the picture is 400x800 (1:2); the crop comes back half the screen width
        // wide and a full screen width tall, e.g. 240x480 on a 480 px screen.
        assertEquals(screen / 2, saved.getWidth());
        assertEquals(screen, saved.getHeight());
    }

    @Test
    public void noPictureAndCancel() {
        // No "image" or "image_uri" extra, so there is no picture to crop.
        HeadEditActivity a = open(new Intent());
        a.findViewById(R.id.ok).performClick();
        // OK without a picture shows this toast instead of returning a result.
        assertEquals("图片区域选择错误", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        a.findViewById(R.id.cancel_action).performClick();
        assertTrue(a.isFinishing());
    }
}
