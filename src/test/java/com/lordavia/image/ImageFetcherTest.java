package com.lordavia.image;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.android.providers.media.MediaProvider;
import com.squareup.picasso.Request;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** Saved pictures in the media store, and their thumbnails as the album list loads them. */
@RunWith(RobolectricTestRunner.class)
public class ImageFetcherTest {
    private Application app;
    private File file;

    @Before
    public void setUp() throws Exception {
        // Registers the media provider under the "media" authority, so content resolver calls in
        // this test reach a real table.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        app = RuntimeEnvironment.getApplication();
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "WordCloud");
        dir.mkdirs();
        // Wider than tall, so a quarter turn shows up as swapped width and height.
        file = new File(dir, "wc_1_400_200.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void savingTheSameFileAgainKeepsOneMediaRow() {
        Uri first = ImageFetcher.getInstance().addImage(app, Uri.fromFile(file));
        Uri again = ImageFetcher.getInstance().addImage(app, Uri.fromFile(file));
        assertEquals(first, again);
        assertEquals(first, ImageFetcher.getInstance().getContentUri(app, Uri.fromFile(file)));
        // One row after two adds: the second add returned the first row's URI instead of inserting
        // another.
        assertEquals(1, app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null).getCount());
    }

    @Test
    public void aThumbnailIsTurnedByTheOrientationInItsUri() throws Exception {
        // No addImage call comes first here, so the test needs getContentUri alone to give a row
        // for the file.
        Uri uri = ImageFetcher.getInstance().getContentUri(app, Uri.fromFile(file));
        ImageDownloader downloader = new ImageDownloader(app);
        // Same form as PhotoItem.getThumbnail: the row id, which is the content URI's last
        // segment, then the orientation in degrees.
        Request upright = new Request.Builder(Uri.parse("thumb:///" + uri.getLastPathSegment() + "/0")).build();
        Request turned = new Request.Builder(Uri.parse("thumb:///" + uri.getLastPathSegment() + "/90")).build();

        Bitmap bitmap = downloader.load(upright, 0).getBitmap();
        assertEquals(400, bitmap.getWidth());
        assertEquals(200, bitmap.getHeight());
        bitmap = downloader.load(turned, 0).getBitmap();
        assertEquals(200, bitmap.getWidth());
        assertEquals(400, bitmap.getHeight());
    }
}
