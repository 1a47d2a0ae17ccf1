/*
 * Opens the my-works grid, taps its first cell and tests the pager that appears under the tag
 * GifViewPagerFragment. It covers swiping and sharing, deleting after the confirm, and what share
 * and delete do before the pager's pictures have loaded. openPagerAtFirst fills the activity,
 * grid, pager and actions fields, which page, deleteShown and the tests then use. The overload
 * that takes a list swaps the AsyncTask executor only after the grid has loaded, so the grid fills
 * normally and only the pager's load is held.
 */
package com.lordavia.wordcloud.component.fragment;

import static com.lordavia.wordcloud.component.fragment.PhotoTestSupport.mediaRows;
import static com.lordavia.wordcloud.component.fragment.PhotoTestSupport.save;
import static com.lordavia.wordcloud.component.fragment.PhotoTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.lordavia.wordcloud.R;
import com.lordavia.wordcloud.component.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The pager of my works, opened by tapping a picture in the grid. */
@RunWith(RobolectricTestRunner.class)
public class PhotoPagerFragmentTest {
    private MainActivity activity;
    private RecyclerView grid;
    private ViewPager pager;
    private ViewGroup actions;

    @Before
    public void setUp() {
        PhotoTestSupport.setUp();
    }

    private void openPagerAtFirst() {
        openPagerAtFirst(null);
        // Waits for both pictures to reach the pager. The queued overload skips this wait because
        // its load never runs.
        waitFor(() -> pager.getAdapter().getCount() == 2);
    }

    /** With queued, the pager's load is held there (not run) once the grid has loaded. */
    private void openPagerAtFirst(List<Runnable> queued) {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.btn_my_works).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("PhotoFragment") != null);
        grid = activity.getSupportFragmentManager().findFragmentByTag("PhotoFragment").getView().findViewById(R.id.list1);
        waitFor(() -> grid.getAdapter().getItemCount() == 3 && grid.findViewHolderForAdapterPosition(0) != null);
        if (queued != null) ShadowPausedAsyncTask.overrideExecutor(queued::add);
        // Cell 0 is the newest picture, so the pager opens on it.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(() -> page() != null && page().getView() != null);
        pager = page().getView().findViewById(R.id.pager);
        actions = page().getView().findViewById(R.id.action_container);
    }

    private PhotoPagerFragment page() {
        return (PhotoPagerFragment) activity.getSupportFragmentManager().findFragmentByTag("GifViewPagerFragment");
    }

    private void deleteShown() {
        // The first action is delete, and the positive button of its confirm dialog is then
        // pressed.
        actions.getChildAt(0).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void swipesAndSharesTheShownPicture() throws Exception {
        save("wc_1_400_200.png", 400, 200, 1000);
        // Saved with the smaller last argument, so it is the older picture and sits at pager item
        // 1.
        File older = save("wc_2_200_400.png", 200, 400, 500);
        openPagerAtFirst();

        pager.setCurrentItem(1); // what a swipe does
        // Waits until the resumed child fragment's photoUri is the older file, so that share acts
        // on that picture.
        waitFor(() -> {
            for (android.support.v4.app.Fragment f : page().getChildFragmentManager().getFragments()) {
                if (f.isResumed() && Uri.fromFile(older).equals(f.getArguments().getParcelable("photoUri"))) return true;
            }
            return false;
        });

        // The second action is share. It starts a chooser that wraps a send intent with the file
        // as EXTRA_STREAM.
        actions.getChildAt(1).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(older), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void beforeThePicturesLoadShareAndDeleteDoNothingAndLeavingEndsTheLoadQuietly() throws Exception {
        save("wc_1_400_200.png", 400, 200, 1000);
        save("wc_2_200_400.png", 200, 400, 500);
        List<Runnable> queued = new ArrayList<>();
        openPagerAtFirst(queued);

        actions.getChildAt(1).performClick();
        // Before the pictures load, share starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        deleteShown();
        // Delete before the load removes nothing, so both media rows stay.
        assertEquals(2, mediaRows());
        activity.popToBackStack();
        waitFor(() -> page() == null);
        // There is no assertion: the held load must finish without throwing after the pager has
        // gone.
        for (Runnable task : new ArrayList<>(queued)) task.run(); // the query runs after the pager has gone
    }

    @Test
    public void deleteAfterTheConfirmTellsTheGridAndGoesBackWhenTheLastGoes() throws Exception {
        File newest = save("wc_1_400_200.png", 400, 200, 1000);
        File older = save("wc_2_200_400.png", 200, 400, 500);
        openPagerAtFirst();

        // Deleting the first picture updates both views: the pager keeps one page, and the grid
        // keeps the older picture plus its footer.
        deleteShown();
        waitFor(() -> pager.getAdapter().getCount() == 1 && grid.getAdapter().getItemCount() == 2);
        assertFalse(newest.exists());
        assertEquals(1, mediaRows());

        // Deleting the last picture closes the pager, and the grid underneath shows its empty
        // tips.
        deleteShown();
        waitFor(() -> page() == null);
        assertFalse(older.exists());
        assertEquals(0, mediaRows());
        View tips = activity.getSupportFragmentManager().findFragmentByTag("PhotoFragment").getView().findViewById(R.id.btn_empty_tips);
        assertEquals(View.VISIBLE, tips.getVisibility());
    }
}
