package com.syritia.erxi.base.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.opengl.GLES20;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.IntBuffer;

/**
 * Decoding, turning, saving and snapshotting of pictures.
 */
public class BitmapUtil {

    private static final String TAG = "BitmapUtil";

    /**
     * A plain path (no scheme) is read as a file; file and content uris go through the resolver.
     */
    private static InputStream OpenUri(Context context, Uri uri) throws IOException {
        if (uri.getScheme() == null) {
            uri = Uri.fromFile(new File(uri.getPath()));
        }
        return context.getContentResolver().openInputStream(uri);
    }

    /**
     * Decodes with the largest power-of-two sample that keeps the width at or above maxWidth, then
     * scales down to maxWidth. Null when the uri can't be read or decoded.
     */
    public static Bitmap ImageFromUri(Context context, Uri uri, float maxWidth) {
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            InputStream in = OpenUri(context, uri);
            BitmapFactory.decodeStream(in, null, opts);
            in.close();
            if (opts.outWidth <= 0) {
                return null;
            }
            opts.inJustDecodeBounds = false;
            opts.inSampleSize = 1;
            while (opts.outWidth / (opts.inSampleSize * 2) >= maxWidth) {
                opts.inSampleSize *= 2;
            }
            in = OpenUri(context, uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, opts);
            in.close();
            if (bitmap != null && bitmap.getWidth() > maxWidth) {
                int height = Math.max(1, Math.round(bitmap.getHeight() * maxWidth / bitmap.getWidth()));
                bitmap = Bitmap.createScaledBitmap(bitmap, (int) maxWidth, height, true);
            }
            return bitmap;
        } catch (Exception e) {
            DLog.e(TAG, "ImageFromUri " + uri + ": " + e);
            return null;
        }
    }

    /**
     * Turns the picture by the EXIF orientation of the file at path.
     */
    public static Bitmap RotateImageIfRequired(Context context, Bitmap img, String path) {
        if (img == null) {
            return null;
        }
        int orientation;
        try {
            InputStream in = OpenUri(context, Uri.parse(path));
            orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            in.close();
        } catch (Exception e) {
            return img;
        }
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return getRotateBitmap(img, 90);
            case ExifInterface.ORIENTATION_ROTATE_180:
                return getRotateBitmap(img, 180);
            case ExifInterface.ORIENTATION_ROTATE_270:
                return getRotateBitmap(img, 270);
            default:
                return img;
        }
    }

    /**
     * Writes the bitmap as PNG into the app's files directory and returns the file's path.
     */
    public static String SaveBitmap(Context context, String name, Bitmap bitmap) throws IOException {
        File file = new File(context.getFilesDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        try {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("compress failed: " + file);
            }
        } finally {
            out.close();
        }
        return file.getAbsolutePath();
    }

    public static Bitmap getRotateBitmap(Bitmap bitmap, int degrees) {
        if (bitmap == null || degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Must run on the GL thread. GL rows start at the bottom and each pixel is read as RGBA bytes,
     * so rows are flipped and red and blue swapped into ARGB.
     */
    public static Bitmap BitmapFromSurfaceView(int x, int y, int w, int h) {
        int[] pixels = new int[w * h];
        int[] upright = new int[w * h];
        GLES20.glReadPixels(x, y, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, IntBuffer.wrap(pixels));
        for (int i = 0; i < h; i++) {
            for (int j = 0; j < w; j++) {
                int p = pixels[i * w + j];
                upright[(h - i - 1) * w + j] = (p & 0xff00ff00) | ((p << 16) & 0x00ff0000) | ((p >> 16) & 0xff);
            }
        }
        return Bitmap.createBitmap(upright, w, h, Bitmap.Config.ARGB_8888);
    }

    /**
     * http(s) urls are downloaded, others read as file or content uris. A null or failing url
     * gives the app icon.
     */
    public static Bitmap getBitmapByUrl(Context context, String url) {
        Bitmap bitmap = null;
        if (url != null) {
            try {
                InputStream in = url.startsWith("http") ? new URL(url).openStream() : OpenUri(context, Uri.parse(url));
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                DLog.e(TAG, "getBitmapByUrl " + url + ": " + e);
            }
        }
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), context.getApplicationInfo().icon);
        }
        return bitmap;
    }

    /**
     * JPEG bytes of at most maxBytes: the quality is lowered first, then the picture halved.
     */
    public static byte[] BitmapToByteArray(Bitmap bitmap, boolean recycle, int maxBytes) {
        if (bitmap == null) {
            return null;
        }
        Bitmap current = bitmap;
        int quality = 100;
        byte[] data;
        while (true) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            current.compress(Bitmap.CompressFormat.JPEG, quality, out);
            data = out.toByteArray();
            if (data.length <= maxBytes || (current.getWidth() == 1 && current.getHeight() == 1)) {
                break;
            }
            if (quality > 40) {
                quality -= 20;
            } else {
                Bitmap smaller = Bitmap.createScaledBitmap(current, Math.max(1, current.getWidth() / 2),
                        Math.max(1, current.getHeight() / 2), true);
                if (current != bitmap) {
                    current.recycle();
                }
                current = smaller;
            }
        }
        if (current != bitmap) {
            current.recycle();
        }
        if (recycle) {
            bitmap.recycle();
        }
        return data;
    }

    /**
     * Draws the view into a bitmap of its size times scale.
     */
    public static Bitmap BitmapFromView(View view, float scale) {
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, (int) (view.getWidth() * scale)),
                Math.max(1, (int) (view.getHeight() * scale)), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(scale, scale);
        view.draw(canvas);
        return bitmap;
    }
}
