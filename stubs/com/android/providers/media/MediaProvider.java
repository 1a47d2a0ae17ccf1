/*
 * Routes "media" URIs through MATCHER to two SQLite tables and accepts any volume name in place of
 * "*". Because the helper's database has no name, it lives in memory and is lost with the
 * provider, unlike the system's store, which persists on disk.
 */
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the system's media store (authority "media"), which Robolectric does not have: a
 * plain ContentProvider over SQLite with the two tables the app reads and writes,
 * external/images/media (_id, _data, _display_name, title, mime_type, _size, width, height,
 * orientation, datetaken, date_added, date_modified) and external/images/thumbnails (_id, image_id,
 * kind, _data, width, height). Like the system's, it makes an image's mini thumbnail (at most
 * 512x384, JPEG under DCIM/.thumbnails) when the image is inserted or updated. Deleting a row leaves
 * the files alone. Tests and the start runner register it for "media".
 */
public class MediaProvider extends ContentProvider {
    private static final int IMAGES = 1;
    private static final int IMAGE_ID = 2;
    private static final int THUMBNAILS = 3;
    private static final int THUMBNAIL_ID = 4;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI("media", "*/images/media", IMAGES);
        MATCHER.addURI("media", "*/images/media/#", IMAGE_ID);
        MATCHER.addURI("media", "*/images/thumbnails", THUMBNAILS);
        MATCHER.addURI("media", "*/images/thumbnails/#", THUMBNAIL_ID);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
                        + " title TEXT, mime_type TEXT, _size INTEGER, width INTEGER, height INTEGER,"
                        + " orientation INTEGER DEFAULT 0, datetaken INTEGER, date_added INTEGER, date_modified INTEGER)");
                db.execSQL("CREATE TABLE thumbnails (_id INTEGER PRIMARY KEY AUTOINCREMENT, image_id INTEGER,"
                        + " kind INTEGER, _data TEXT, width INTEGER, height INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static String table(Uri uri) {
        int match = MATCHER.match(uri);
        if (match == IMAGES || match == IMAGE_ID) return "images";
        if (match == THUMBNAILS || match == THUMBNAIL_ID) return "thumbnails";
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    /** A URI ending in an id narrows the selection to that row. */
    private static String where(Uri uri, String selection) {
        int match = MATCHER.match(uri);
        if (match != IMAGE_ID && match != THUMBNAIL_ID) return selection;
        String byId = "_id=" + ContentUris.parseId(uri);
        return selection == null ? byId : byId + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return helper.getReadableDatabase().query(table(uri), projection, where(uri, selection), selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        // Returns null for every URI, unlike the system's media store, which reports the image
        // MIME types for its image URIs.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        long id = helper.getWritableDatabase().insert(table, null, values);
        if (id < 0) return null;
        if (table.equals("images")) makeThumbnail(id, values.getAsString(MediaStore.Images.Media.DATA));
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete(table(uri), where(uri, selection), selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String table = table(uri);
        int count = helper.getWritableDatabase().update(table, values, where(uri, selection), selectionArgs);
        if (count > 0 && MATCHER.match(uri) == IMAGE_ID && values.containsKey(MediaStore.Images.Media.DATA)) {
            makeThumbnail(ContentUris.parseId(uri), values.getAsString(MediaStore.Images.Media.DATA));
        }
        return count;
    }

    /** Writes the image's mini thumbnail and its row (the image's existing row is updated). */
    private void makeThumbnail(long imageId, String path) {
        if (path == null) return;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) return;
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= 512 || options.outHeight / (options.inSampleSize * 2) >= 384) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) return;
        float scale = Math.min(1f, Math.min(512f / bitmap.getWidth(), 384f / bitmap.getHeight()));
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/.thumbnails");
        File file = new File(dir, imageId + ".jpg");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            thumb.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Thumbnails.IMAGE_ID, imageId);
        values.put(MediaStore.Images.Thumbnails.KIND, MediaStore.Images.Thumbnails.MINI_KIND);
        values.put(MediaStore.Images.Thumbnails.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Thumbnails.WIDTH, thumb.getWidth());
        values.put(MediaStore.Images.Thumbnails.HEIGHT, thumb.getHeight());
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db.update("thumbnails", values, "image_id=?", new String[]{Long.toString(imageId)}) == 0) {
            db.insert("thumbnails", null, values);
        }
    }
}
