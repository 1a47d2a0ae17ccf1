package com.lordavia.wordcloud.component.fragment;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.android.providers.media.MediaProvider;
import com.lordavia.image.ImageFetcher;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Media store stand-in, saved pictures and waiting for the app's background work, for the photo tests. */
final class PhotoTestSupport {
    private PhotoTestSupport() {
    }

    /** Registers the media store stand-in and grants storage reading, as a device has them. */
    static Application setUp() {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        return app;
    }

    /** Writes a w x h picture of one colour into folder (under Pictures), taken at time, and enters it into the media store. */
    static File save(String folder, String name, int w, int h, int color, long time) throws Exception {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folder);
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        file.setLastModified(time);
        ImageFetcher.getInstance().addImage(RuntimeEnvironment.getApplication(), Uri.fromFile(file));
        return file;
    }

    static File save(String name, int w, int h, long time) throws Exception {
        return save("WordCloud", name, w, h, time % 2 == 0 ? Color.BLUE : Color.RED, time);
    }

    static int mediaRows() {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            return c.getCount();
        }
    }

    /** Runs the main looper (frames, results of background tasks and image loads) until done holds. */
    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }
}
