package com.lordavia.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap helpers: bounded decoding of an image uri, the displayed rect of an ImageView's drawable
 * and drawable-to-bitmap.
 */
public class BitmapUtil {

    /**
     * Decodes the image at uri (a file path, file:// or content:// uri) so that it fits within
     * maxWidth x maxHeight (a limit of 0 or less is no limit), keeping its aspect ratio. Returns
     * null when it can't be read.
     */
    public static Bitmap decodeBitmap(Context context, String uri, int maxWidth, int maxHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = open(context, uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            int width = options.outWidth, height = options.outHeight;
            float fit = 1f;
            if (maxWidth > 0 && maxHeight > 0) {
                fit = Math.min(1f, Math.min((float) maxWidth / width, (float) maxHeight / height));
            }
            // The largest power-of-two sample that still decodes at least the fitted size.
            int sample = 1;
            while (width / (sample * 2) >= width * fit && height / (sample * 2) >= height * fit) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            in = open(context, uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            if (bitmap != null && fit < 1f) {
                int w = Math.max(1, Math.round(width * fit));
                int h = Math.max(1, Math.round(height * fit));
                if (w < bitmap.getWidth() || h < bitmap.getHeight()) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
                }
            }
            return bitmap;
        } catch (IOException | SecurityException e) {
            Logger.error("BitmapUtil", "decode " + uri + ": " + e.getMessage());
            return null;
        }
    }

    private static InputStream open(Context context, String uriString) throws IOException {
        Uri uri = Uri.parse(uriString);
        String scheme = uri.getScheme();
        if (scheme == null || "file".equals(scheme)) {
            return new FileInputStream(uri.getPath());
        }
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("no stream");
        }
        return in;
    }

    /**
     * {left, top, width, height} of the drawable as the image matrix shows it in the view.
     */
    public static int[] getImageBounds(ImageView imageView) {
        int[] bounds = new int[4];
        Drawable drawable = imageView.getDrawable();
        if (drawable != null) {
            float[] values = new float[9];
            imageView.getImageMatrix().getValues(values);
            bounds[0] = imageView.getPaddingLeft() + Math.round(values[Matrix.MTRANS_X]);
            bounds[1] = imageView.getPaddingTop() + Math.round(values[Matrix.MTRANS_Y]);
            bounds[2] = Math.round(drawable.getIntrinsicWidth() * values[Matrix.MSCALE_X]);
            bounds[3] = Math.round(drawable.getIntrinsicHeight() * values[Matrix.MSCALE_Y]);
        }
        return bounds;
    }

    /**
     * The drawable's own bitmap for a BitmapDrawable, otherwise the drawable drawn at its intrinsic
     * size.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }
}
