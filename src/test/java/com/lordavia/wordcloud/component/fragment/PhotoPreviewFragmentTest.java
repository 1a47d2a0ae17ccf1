/*
 * Drives DrawCloudActivity end to end under Robolectric: a 400x200 picture is saved into the media
 * store, opened in the preview fragment, shared and then deleted. Native graphics mode makes the
 * bitmaps real, so the preview's ImageView gets an actual drawable. waitFor pumps the main looper,
 * which lets background loads and fragment transactions finish before each check.
 */
package com.lordavia.wordcloud.component.fragment;

import static com.lordavia.wordcloud.component.fragment.PhotoTestSupport.mediaRows;
import static com.lordavia.wordcloud.component.fragment.PhotoTestSupport.save;
import static com.lordavia.wordcloud.component.fragment.PhotoTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lordavia.wordcloud.R;
import com.lordavia.wordcloud.component.DrawCloudActivity;
import com.lordavia.wordcloud.dblib.WordCloudDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** The preview that the word-cloud editor opens with openImage after saving a picture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoPreviewFragmentTest {
    private DrawCloudActivity activity;

    /**
     * Looks the fragment up afresh on each call, so it returns null before the fragment is
     * attached and after it is removed; the waits below rely on both cases.
     */
    private PhotoPreviewFragment preview() {
        return (PhotoPreviewFragment) activity.getSupportFragmentManager().findFragmentByTag("EditPhotoFragment");
    }

    @Test
    public void showsTheSavedPictureSharesAndDeletesIt() throws Exception {
        Application app = PhotoTestSupport.setUp();
        File file = save("wc_1_400_200.png", 400, 200, 1000);
        Intent intent = new Intent(app, DrawCloudActivity.class);
        // Each test starts on an empty database, where getSetting gives null (as WordCloudDaoTest
        // asserts), so the activity is started with a null "_data" extra.
        intent.putExtra("_data", WordCloudDao.getInstance(app).getSetting());
        activity = Robolectric.buildActivity(DrawCloudActivity.class, intent).setup().get();

        activity.openImage(Uri.fromFile(file), true);
        // A drawable on the photo view means the image load has completed, so the progress
        // indicator can then be checked as hidden.
        waitFor(() -> preview() != null && preview().getView() != null
                && ((ImageView) preview().getView().findViewById(R.id.photo)).getDrawable() != null);
        assertEquals(View.GONE, preview().getView().findViewById(R.id.progress1).getVisibility());
        ViewGroup actions = preview().getView().findViewById(R.id.action_container);

        // The actions are reached by position: the assertions show that child 1 shares and child 0
        // deletes.
        actions.getChildAt(1).performClick();
        // The share click starts a chooser, and the ACTION_SEND intent is carried inside its
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));

        actions.getChildAt(0).performClick();
        // The media provider here leaves files alone on delete, so the file's absence shows that
        // the app removed it. mediaRows counts every image row, and only one was saved, so 0 means
        // that row went too.
        waitFor(() -> preview() == null || !preview().isAdded());
        assertFalse(file.exists());
        assertEquals(0, mediaRows());
    }
}
