/*
 * Exercises four picture features through MainActivity. SelectHead opens the camera or the
 * head-edit screen, and the edited path comes back as an "image" app event. Albums are listed from
 * a content provider registered under the "media" authority. A mounted BlurView gets a background
 * bitmap whose size is checked. BlurHelper.fastblur is run on a two-colour strip. PictureStore
 * reads from a static SQLite database that a test must create and fill before the provider answers
 * queries.
 */
package com.syritia.erxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.UIManagerModule;
import com.syritia.erxi.HeadEdit.HeadEditActivity;
import com.syritia.erxi.base.utils.BlurHelper;
import com.syritia.erxi.camera.CameraActivity;
import com.syritia.erxi.module.react.NativeNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/** The head picture and the albums through NativeNotification, and BlurView mounted by RN. */
@RunWith(RobolectricTestRunner.class)
public class PicturesTest {

    /** Stand-in for the device's picture store: the images table behind MediaStore.Images. */
    public static class PictureStore extends ContentProvider {
        /**
         * Shared by every PictureStore instance; albumsNewestFirst assigns it before building the
         * provider, so query must not run before that.
         */
        static SQLiteDatabase db;

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Like the platform's provider, the selection is put in parentheses.
            return db.query("images", projection, "(" + selection + ")", args, null, null, order);
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String selection, String[] args) { return 0; }
    }

    @Test
    public void selectHead() {
        MainActivity main = TestApp.startMain().get();
        NativeNotification nn = TestApp.module(main, NativeNotification.class);
        ShadowActivity sa = shadowOf(main);
        // A null uri starts CameraActivity for result, while a file uri starts HeadEditActivity
        // with that uri as image_uri. waitFor is needed because the start only appears after
        // main-looper work has run.
        nn.SelectHead(null);
        TestApp.waitFor(() -> sa.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult camera = sa.getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), camera.intent.getComponent().getClassName());
        assertEquals(CameraActivity.ID, camera.requestCode);

        nn.SelectHead("file:///sdcard/DCIM/a.jpg");
        TestApp.waitFor(() -> sa.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult edit = sa.getNextStartedActivityForResult();
        assertEquals(HeadEditActivity.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals("file:///sdcard/DCIM/a.jpg", edit.intent.getStringExtra("image_uri"));
        assertEquals(HeadEditActivity.ID, edit.requestCode);

        // A camera result alone emits no image event. Only the head-edit result carrying an image
        // extra produces one event, whose UserSelectHead is that path.
        main.onActivityResult(CameraActivity.ID, 1, new Intent());
        assertTrue(TestApp.appEvents(main, "image").isEmpty());
        main.onActivityResult(HeadEditActivity.ID, 1, new Intent().putExtra("image", "/data/head.png"));
        List<Object> images = TestApp.appEvents(main, "image");
        assertEquals(1, images.size());
        assertEquals("/data/head.png", ((ReadableMap) images.get(0)).getString("UserSelectHead"));
    }

    @Test
    public void albumsNewestFirst() {
        MainActivity main = TestApp.startMain().get();
        NativeNotification nn = TestApp.module(main, NativeNotification.class);
        PictureStore.db = SQLiteDatabase.create(null);
        PictureStore.db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, bucket_display_name TEXT,"
                + " width INTEGER, date_modified INTEGER)");
        Robolectric.buildContentProvider(PictureStore.class).create("media");
        List<ReadableMap> answers = new ArrayList<>();
        nn.RetrivalPhotoGroupnames(args -> answers.add((ReadableMap) args[0]));
        // With the table still empty, the first answer reports success false.
        assertFalse(answers.get(0).getBoolean("success"));

        // Each row is name, width, date_modified, and ids 1 to 4 follow insertion order. Broken
        // has width 0 and is left out even though it is newest. QQ (300) comes before Camera
        // (200). Camera counts 2 and its cover is row 3, its newest picture, giving .../media/3.
        Object[][] rows = {{"Camera", 10, 100}, {"QQ", 10, 300}, {"Camera", 10, 200}, {"Broken", 0, 400}};
        for (Object[] row : rows) {
            PictureStore.db.execSQL("INSERT INTO images (bucket_display_name, width, date_modified)"
                    + " VALUES (?, ?, ?)", row);
        }
        nn.RetrivalPhotoGroupnames(args -> answers.add((ReadableMap) args[0]));
        assertTrue(answers.get(1).getBoolean("success"));
        ReadableArray albums = answers.get(1).getArray("data");
        assertEquals(2, albums.size());
        assertEquals("QQ", albums.getMap(0).getString("name"));
        assertEquals(1, albums.getMap(0).getInt("count"));
        ReadableMap camera = albums.getMap(1);
        assertEquals("Camera", camera.getString("name"));
        assertEquals(2, camera.getInt("count"));
        assertEquals("content://media/external/images/media/3", camera.getString("cover"));
    }

    @Test
    public void blurView() {
        MainActivity main = TestApp.startMain().get();
        View screen = main.findViewById(android.R.id.content);
        // The view is created through the UI manager with tag 7. Its background bitmap is set
        // later, hence waitFor.
        View blur = TestApp.module(main, UIManagerModule.class).createView(7, "BlurView");
        TestApp.waitFor(() -> blur.getBackground() != null);
        Bitmap background = ((BitmapDrawable) blur.getBackground()).getBitmap();
        // A third of the screen in dp.
        float fac = 3 * main.getResources().getDisplayMetrics().density;
        assertEquals((int) (screen.getWidth() / fac), background.getWidth());
        assertEquals((int) (screen.getHeight() / fac), background.getHeight());
    }

    @Test
    public void fastblurSmoothsAnEdge() {
        // The 80 pixels form a 20x4 bitmap. In every row, columns 0 to 9 are black and 10 to 19
        // white, so the edge lies between columns 9 and 10.
        int[] pixels = new int[80];
        for (int i = 0; i < 80; i++) {
            pixels[i] = i % 20 < 10 ? Color.BLACK : Color.WHITE;
        }
        Bitmap edge = Bitmap.createBitmap(pixels, 20, 4, Bitmap.Config.ARGB_8888);
        // Radius 2 gives a 5-pixel window. Column 7 spans 5..9, all black, so it stays black.
        // Column 8 spans 6..10, with one white pixel, giving 0x33 per channel. Column 12 spans
        // 10..14 and stays white. Rows are identical, so row 2 is representative.
        Bitmap out = BlurHelper.fastblur(edge, 2);
        // Over 5 pixels the grey rises by a fifth of white per step; far from the edge nothing changes.
        int[] expected = {Color.BLACK, 0xff333333, 0xff666666, 0xff999999, 0xffcccccc, Color.WHITE};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], out.getPixel(7 + i, 2));
        }
        // Checks that fastblur left its argument's black pixel at column 9 unchanged.
        assertEquals(Color.BLACK, edge.getPixel(9, 2));
    }
}
