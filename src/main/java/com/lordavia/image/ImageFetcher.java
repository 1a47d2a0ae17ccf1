/*
 * Registers the app's image files in the MediaStore images table, so the gallery and photo lists
 * can find them, and looks them up there by absolute path. addImage builds a row from the file's
 * header and attributes, then updates the existing row or inserts a new one. getContentUri returns
 * an existing row without rewriting it, and both methods rely on findImage's path query. init must
 * run before getInstance returns anything but null.
 */
package com.lordavia.image;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Keeps the app's saved images in the media store, so the gallery and the photo lists find them.
 */
public class ImageFetcher {
    private static ImageFetcher instance;

    public static void init(Context context) {
        // The context is not stored; each method takes its own.
        instance = new ImageFetcher();
    }

    public static ImageFetcher getInstance() {
        return instance;
    }

    /**
     * Enters (or refreshes) the image file at fileUri in the media store and returns its content URI.
     */
    public Uri addImage(Context context, Uri fileUri) {
        File file = new File(fileUri.getPath());
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read, so width, height and MIME type come without decoding pixels. If
        // the file cannot be decoded, outMimeType stays null.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);

        String name = file.getName();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        // The title is the name without its last extension: "wc_1_640_480.jpg" gives
        // "wc_1_640_480". A name whose only dot is at position 0, such as ".x", keeps the whole
        // name.
        values.put(MediaStore.Images.Media.TITLE, name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name);
        // When the header yields no type, the extension decides: ".png" in any case gives
        // image/png, and any other name gives image/jpeg.
        values.put(MediaStore.Images.Media.MIME_TYPE, options.outMimeType != null ? options.outMimeType
                : name.toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg");
        values.put(MediaStore.Images.Media.SIZE, file.length());
        values.put(MediaStore.Images.Media.WIDTH, options.outWidth);
        values.put(MediaStore.Images.Media.HEIGHT, options.outHeight);
        values.put(MediaStore.Images.Media.ORIENTATION, 0);
        // DATE_TAKEN is in milliseconds, while DATE_ADDED and DATE_MODIFIED are in seconds, hence
        // the division by 1000 for those two only.
        values.put(MediaStore.Images.Media.DATE_TAKEN, file.lastModified());
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.Images.Media.DATE_MODIFIED, file.lastModified() / 1000);

        // Looking up the path first means saving the same file again refreshes its row instead of
        // adding a second one.
        Uri uri = findImage(context, file);
        if (uri != null) {
            context.getContentResolver().update(uri, values, null, null);
            return uri;
        }
        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * The media-store content URI of the image file at fileUri; a file not there yet is entered first.
     */
    public Uri getContentUri(Context context, Uri fileUri) {
        Uri uri = findImage(context, new File(fileUri.getPath()));
        // An existing row is returned as it is; only a file not yet listed goes through addImage.
        return uri != null ? uri : addImage(context, fileUri);
    }

    private Uri findImage(Context context, File file) {
        Uri uri = null;
        // The DATA column must equal the absolute path exactly, and the _ID of the first matching
        // row is appended to the images content URI.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=?",
                new String[]{file.getAbsolutePath()}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
            }
            cursor.close();
        }
        return uri;
    }
}
