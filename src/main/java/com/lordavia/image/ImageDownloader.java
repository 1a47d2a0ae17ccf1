/*
 * Lets Picasso load two kinds of app URIs from local storage. canHandleRequest picks them out by
 * scheme and path shape, and load decodes the matching bitmap and reports it as loaded from disk.
 * A missing or undecodable image is thrown as an IOException.
 */
package com.lordavia.image;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;
import java.util.List;

/**
 * Picasso request handler for the app's own image URIs:
 * "thumb:///<id>/<orientation>", the media store's mini thumbnail of image <id>, turned upright by
 * <orientation> degrees, and "file:///android_drawable/<resId>", a drawable resource.
 */
public class ImageDownloader extends RequestHandler {
    private final Context context;

    public ImageDownloader(Context context) {
        // The application context is kept, so holding this handler does not keep an activity
        // alive.
        this.context = context.getApplicationContext();
    }

    @Override
    public boolean canHandleRequest(Request data) {
        Uri uri = data.uri;
        return uri != null && ("thumb".equals(uri.getScheme())
                || "file".equals(uri.getScheme()) && uri.getPathSegments().size() == 2
                && "android_drawable".equals(uri.getPathSegments().get(0)));
    }

    @Override
    public Result load(Request request, int networkPolicy) throws IOException {
        List<String> segments = request.uri.getPathSegments();
        if ("file".equals(request.uri.getScheme())) {
            // Segment 1 must be a decimal resource id; anything else throws NumberFormatException.
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), Integer.parseInt(segments.get(1)));
            if (bitmap == null) {
                throw new IOException("cannot decode " + request.uri);
            }
            return new Result(bitmap, Picasso.LoadedFrom.DISK);
        }

        long id = Long.parseLong(segments.get(0));
        int orientation = segments.size() > 1 ? Integer.parseInt(segments.get(1)) : 0;
        String path = null;
        // The media store is asked for the file path of the image's MINI_KIND thumbnail; when no
        // row comes back, path stays null and the load fails below.
        Cursor cursor = MediaStore.Images.Thumbnails.queryMiniThumbnail(context.getContentResolver(), id,
                MediaStore.Images.Thumbnails.MINI_KIND, new String[]{MediaStore.Images.Thumbnails.DATA});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            throw new IOException("no thumbnail for " + request.uri);
        }
        if (orientation % 360 != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(orientation);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return new Result(bitmap, Picasso.LoadedFrom.DISK);
    }
}
