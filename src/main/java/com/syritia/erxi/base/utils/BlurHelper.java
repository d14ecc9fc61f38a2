package com.syritia.erxi.base.utils;

import android.graphics.Bitmap;

/**
 * Box blur: each channel becomes the mean of the (2 * radius + 1) pixels around it, first along
 * rows, then along columns; pixels past the edge repeat the edge.
 */
public class BlurHelper {

    /**
     * Returns a new blurred bitmap; the input is left as it is.
     */
    public static Bitmap fastblur(Bitmap source, int radius) {
        int w = source.getWidth();
        int h = source.getHeight();
        int[] pixels = new int[w * h];
        int[] turned = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        // Each pass writes its rows as the columns of the other array, so the second pass blurs
        // the columns and turns the picture back.
        BlurRows(pixels, turned, w, h, radius);
        BlurRows(turned, pixels, h, w, radius);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    private static void BlurRows(int[] in, int[] out, int w, int h, int radius) {
        int div = radius * 2 + 1;
        int[] sum = new int[4];
        for (int y = 0; y < h; y++) {
            int row = y * w;
            sum[0] = sum[1] = sum[2] = sum[3] = 0;
            for (int i = -radius; i <= radius; i++) {
                Add(sum, in[row + Math.min(Math.max(i, 0), w - 1)], 1);
            }
            for (int x = 0; x < w; x++) {
                out[x * h + y] = (sum[0] / div) << 24 | (sum[1] / div) << 16 | (sum[2] / div) << 8 | sum[3] / div;
                // Slide the window: the pixel entering on the right in, the one leaving on the left out.
                Add(sum, in[row + Math.min(x + radius + 1, w - 1)], 1);
                Add(sum, in[row + Math.max(x - radius, 0)], -1);
            }
        }
    }

    private static void Add(int[] sum, int color, int sign) {
        sum[0] += sign * (color >>> 24);
        sum[1] += sign * ((color >> 16) & 0xff);
        sum[2] += sign * ((color >> 8) & 0xff);
        sum[3] += sign * (color & 0xff);
    }
}
