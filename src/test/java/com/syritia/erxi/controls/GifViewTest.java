package com.syritia.erxi.controls;

import static org.junit.Assert.assertEquals;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** GifView draws a still picture (a movie of duration 0). Robolectric decodes no GIF, so the movie is set as SetGifData would. */
@RunWith(RobolectricTestRunner.class)
public class GifViewTest {

    @Test
    public void stillPictureDraws() {
        GifView v = new GifView(RuntimeEnvironment.getApplication(), null);
        Movie still = ReflectionHelpers.callConstructor(Movie.class, from(long.class, 1L));
        assertEquals(0, still.duration());
        ReflectionHelpers.setField(v, "mGifData", still);
        v.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
    }
}
