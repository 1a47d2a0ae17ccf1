/*
 * Checks the my-works grid that MainActivity's my-works button opens. It covers thumbnail shapes
 * taken from file names, the manage, select and delete flow, the empty state, and the pager the
 * grid opens. Each test first writes pictures with PhotoTestSupport.save. openMyWorks then builds
 * the activity, opens the page and waits for the expected row count, which is one more than the
 * pictures, and it sets the activity, page and list fields that cell and the tests read. The
 * leaving test holds queued AsyncTask work until the page has been popped, and the drawing test
 * renders the window into a PNG file.
 */
package com.lordavia.wordcloud.component.fragment;

import static com.lordavia.wordcloud.component.fragment.PhotoTestSupport.mediaRows;
import static com.lordavia.wordcloud.component.fragment.PhotoTestSupport.save;
import static com.lordavia.wordcloud.component.fragment.PhotoTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordavia.wordcloud.R;
import com.lordavia.wordcloud.component.DrawCloudActivity;
import com.lordavia.wordcloud.component.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** "My works": PhotoFragment2 type 11 as the main page's button opens it. */
@RunWith(RobolectricTestRunner.class)
public class PhotoFragment2Test {
    private MainActivity activity;
    private PhotoFragment2 page;
    private RecyclerView list;

    @Before
    public void setUp() {
        PhotoTestSupport.setUp();
    }

    /**
     * rows counts every adapter item, footer included. The wait also needs the last row to be
     * bound, so tests can read any cell right away.
     */
    private void openMyWorks(final int rows) {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.btn_my_works).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("PhotoFragment") != null);
        page = (PhotoFragment2) activity.getSupportFragmentManager().findFragmentByTag("PhotoFragment");
        list = page.getView().findViewById(R.id.list1);
        waitFor(() -> list.getAdapter().getItemCount() == rows && list.findViewHolderForAdapterPosition(rows - 1) != null);
    }

    /** The row at position once the list has laid it out (after a data change it has none until then). */
    private View cell(int position) {
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void listsSavedPicturesInTwoColumnsShapedByTheirNamesAndOpensThePagerAtOne() throws Exception {
        // The names carry width and height: 400x200 for the older picture, 200x400 for the newest.
        save("wc_1_400_200.png", 400, 200, 1000);
        save("wc_2_200_400.png", 200, 400, 2000);
        openMyWorks(3); // two pictures and the footer row

        // This grid has two columns, whereas the album's photo grid used three.
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        ViewGroup.LayoutParams newest = cell(0).findViewById(R.id.thumbnail).getLayoutParams();
        ViewGroup.LayoutParams older = cell(1).findViewById(R.id.thumbnail).getLayoutParams();
        // The newest picture (200x400) is listed first, so its thumbnail is twice as tall as it is
        // wide. The older 400x200 picture is twice as wide as it is tall.
        assertEquals(newest.width * 2, newest.height);
        assertEquals(older.height * 2, older.width);
        assertEquals(View.GONE, page.getView().findViewById(R.id.btn_empty_tips).getVisibility());

        // Tapping cell 1 opens the pager under the tag GifViewPagerFragment, holding both pictures
        // and showing item 1, the same index as the tapped cell.
        cell(1).performClick();
        waitFor(() -> {
            PhotoPagerFragment pager = (PhotoPagerFragment) activity.getSupportFragmentManager().findFragmentByTag("GifViewPagerFragment");
            ViewPager viewPager = pager == null || pager.getView() == null ? null : pager.getView().findViewById(R.id.pager);
            return viewPager != null && viewPager.getAdapter().getCount() == 2 && viewPager.getCurrentItem() == 1;
        });
    }

    @Test
    public void longPressSelectsAndDeleteAfterTheConfirmRemovesFileRowAndCell() throws Exception {
        // A picture row with no file, so no thumbnail: thumbnail ids no longer line up with picture ids.
        ContentValues noFile = new ContentValues();
        noFile.put(MediaStore.Images.Media.TITLE, "no file");
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, noFile);
        File older = save("wc_1_400_200.png", 400, 200, 1000);
        File newest = save("wc_2_200_400.png", 200, 400, 2000);
        openMyWorks(3);
        ViewGroup actions = page.getView().findViewById(R.id.action_container);
        // The action bar's first three children are delete, cancel and manage, in that order.
        View delete = actions.getChildAt(0);
        View cancel = actions.getChildAt(1);
        View manage = actions.getChildAt(2);

        // Manage enters selection mode and shows delete; cancel leaves that mode, hiding delete
        // and showing manage again.
        manage.performClick();
        assertEquals(View.VISIBLE, delete.getVisibility());
        cancel.performClick();
        assertEquals(View.GONE, delete.getVisibility());
        assertEquals(View.VISIBLE, manage.getVisibility());

        // A long press also enters selection and selects the pressed cell, the newest picture. The
        // check mark and the "1 selected" subtitle show this.
        cell(0).performLongClick();
        assertEquals(View.VISIBLE, cell(0).findViewById(R.id.img_checked).getVisibility());
        assertEquals("1 selected", ((TextView) page.getView().findViewById(R.id.action_sub_title)).getText().toString());
        delete.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Two items remain: the older picture and the footer.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertFalse(newest.exists());
        assertTrue(older.exists());
        // Two media rows stay: the older picture and the file-less row inserted at the start.
        assertEquals(2, mediaRows());
        // After the delete the page leaves selection mode, so manage shows again.
        assertEquals(View.VISIBLE, manage.getVisibility());
        // The deleted work's thumbnail row goes (picture 3), the other work's (picture 2) stays.
        assertEquals(0, thumbnailRows(3));
        assertEquals(1, thumbnailRows(2));
    }

    /**
     * Counts the thumbnail rows whose IMAGE_ID equals imageId. Try-with-resources closes the
     * cursor.
     */
    private static int thumbnailRows(long imageId) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                null, MediaStore.Images.Thumbnails.IMAGE_ID + "=?", new String[]{Long.toString(imageId)}, null)) {
            return c.getCount();
        }
    }

    @Test
    public void picturesWhoseNamesGiveNoSizeAreListedAsSquares() throws Exception {
        save("picture", 400, 200, 1000); // no dot
        save("my_cat_big_photo.png", 400, 200, 2000); // words where the size goes
        // Three rows again: both pictures and the footer.
        openMyWorks(3);
        for (int i = 0; i < 2; i++) {
            // When no size can be read from a name, the cell's thumbnail is square.
            ViewGroup.LayoutParams square = cell(i).findViewById(R.id.thumbnail).getLayoutParams();
            assertEquals(square.width, square.height);
        }
    }

    @Test
    public void leavingBeforeTheListLoadsEndsTheLoadQuietly() {
        List<Runnable> queued = new ArrayList<>();
        // The executor is swapped before the activity is built, so the grid's query is held in
        // queued.
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.btn_my_works).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("PhotoFragment") != null);
        // Pops the page while its query is still waiting in queued.
        activity.popToBackStack();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("PhotoFragment") == null);
        // There is no assertion: the test passes if the held query finishes without throwing once
        // the page is gone.
        for (Runnable task : new ArrayList<>(queued)) task.run(); // the query runs after the page has gone
    }

    @Test
    public void withNoPicturesTheTipsShowAndOpenTheEditor() {
        // Only one row, the footer, because no pictures were saved.
        openMyWorks(1);
        TextView tips = page.getView().findViewById(R.id.btn_empty_tips);
        assertEquals(View.VISIBLE, tips.getVisibility());
        assertEquals(activity.getString(R.string.art_work_tips), tips.getText().toString());

        // The tips text also acts as a button that starts DrawCloudActivity.
        tips.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DrawCloudActivity.class.getName(), started.getComponent().getClassName());
    }

    /** Draws the grid of two saved pictures into my-works.png in the build directory. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void drawsTheGridOfTwoPictures() throws Exception {
        PhotoTestSupport.save("WordCloud", "wc_1_400_200.png", 400, 200, Color.rgb(230, 80, 60), 1000);
        PhotoTestSupport.save("WordCloud", "wc_2_300_300.png", 300, 300, Color.rgb(60, 120, 230), 2000);
        openMyWorks(3);
        // Waits for both thumbnails to be set, since they load asynchronously and drawing earlier
        // would capture empty cells.
        waitFor(() -> ((ImageView) cell(0).findViewById(R.id.thumbnail)).getDrawable() != null
                && ((ImageView) cell(1).findViewById(R.id.thumbnail)).getDrawable() != null);

        View root = activity.getWindow().getDecorView();
        // Renders the whole window into an ARGB bitmap the size of the decor view.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        int[] at = new int[2];
        // Gets the window position of the older picture's thumbnail (cell 1), so its centre can be
        // sampled in the screenshot.
        cell(1).findViewById(R.id.thumbnail).getLocationInWindow(at);
        View older = cell(1).findViewById(R.id.thumbnail);
        // The centre must match the older picture's colour, rgb(230, 80, 60), exactly, with no
        // tolerance as in near.
        assertEquals(Color.rgb(230, 80, 60), shot.getPixel(at[0] + older.getWidth() / 2, at[1] + older.getHeight() / 2));
        // robolectric.properties sits on the test classpath, and the file goes two directory
        // levels above it.
        File out = new File(new File(getClass().getClassLoader().getResource("robolectric.properties").toURI())
                .getParentFile().getParentFile(), "my-works.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // Writes the screenshot as PNG; since PNG is lossless, the quality value of 100 has no
            // effect.
            shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }
}
