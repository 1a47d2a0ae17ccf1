/*
 * Drives the word-cloud editor through Robolectric to check the album list. Each test builds
 * DrawCloudActivity with the stored setting, opens the shape page, presses its first action and
 * then reads the album page it opens. Pictures are written with PhotoTestSupport.save before the
 * activity starts, and waitFor polls each condition because the lists and thumbnails fill
 * asynchronously. The view helper finds a page's root view by fragment tag, and PhotoPickerTest
 * reuses it. The second test holds the background load in a list through ShadowPausedAsyncTask, so
 * that load runs only after the page has been popped.
 */
package com.lordavia.wordcloud.component.fragment;

import static com.lordavia.wordcloud.component.fragment.PhotoTestSupport.save;
import static com.lordavia.wordcloud.component.fragment.PhotoTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordavia.wordcloud.R;
import com.lordavia.wordcloud.component.DrawCloudActivity;
import com.lordavia.wordcloud.dblib.WordCloudDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/** The album list that the shape page's add button opens (showAlbum(13)) in the word-cloud editor. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumFragmentTest {
    /**
     * Storage read permission the album page asks for. The first test denies it at the start so
     * that both the request and the empty list before the grant can be seen.
     */
    private static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;

    /**
     * Finds a TextView in a row by id. The generic return of findViewById lets callers skip a
     * cast.
     */
    private TextView text(View row, int id) {
        return row.findViewById(id);
    }

    @Test
    public void asksForStorageThenListsFoldersWithCountAndThumbnailAndOpensOne() throws Exception {
        Application app = PhotoTestSupport.setUp();
        // Denied first so that opening the album page has to ask for it. The list stays empty
        // until the grant is replayed further down.
        shadowOf(app).denyPermissions(READ);
        // Two pictures go in WordCloud and one in Trips, so the album rows should show the counts
        // 2 and 1.
        save("WordCloud", "wc_1_400_200.png", 400, 200, Color.RED, 1000);
        save("WordCloud", "wc_2_400_200.png", 400, 200, Color.RED, 2000);
        save("Trips", "beach.png", 300, 300, Color.GREEN, 3000);
        Intent intent = new Intent(app, DrawCloudActivity.class);
        // The editor needs the stored setting under _data, as the main screen passes it.
        intent.putExtra("_data", WordCloudDao.getInstance(app).getSetting());
        DrawCloudActivity activity = Robolectric.buildActivity(DrawCloudActivity.class, intent).setup().get();
        activity.findViewById(R.id.btn_shapes).performClick();
        waitFor(() -> view(activity, "ShapeFragment") != null);
        ViewGroup shapeActions = view(activity, "ShapeFragment").findViewById(R.id.action_container);
        // The first child of the shape page's action bar is the button that opens the album list.
        shapeActions.getChildAt(0).performClick();
        waitFor(() -> view(activity, "AlbumFragment") != null);
        RecyclerView list = view(activity, "AlbumFragment").findViewById(R.id.list1);

        // The permission request made when the album page opened. Its request code must be 10, the
        // same code passed back with the grant below.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(10, request.requestCode);
        assertEquals(0, list.getAdapter().getItemCount());
        shadowOf(app).grantPermissions(READ);
        // Calls the activity's result callback directly with the grant, so the page can go on and
        // load its folders.
        activity.onRequestPermissionsResult(10, new String[]{READ}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Waits until the adapter reports 3 items and until row 1 also has a view holder, because
        // binding happens after the count changes.
        waitFor(() -> list.getAdapter().getItemCount() == 3 && list.findViewHolderForAdapterPosition(1) != null);

        // Trips comes first even though it holds fewer pictures, so the order is not by picture
        // count.
        View trips = list.findViewHolderForAdapterPosition(0).itemView;
        View words = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Trips", text(trips, R.id.title).getText().toString());
        assertEquals("1", text(trips, R.id.subtitle).getText().toString());
        assertEquals("WordCloud", text(words, R.id.title).getText().toString());
        assertEquals("2", text(words, R.id.subtitle).getText().toString());
        // Uses near rather than an exact match, because the decoded centre pixel may drift a few
        // levels from the saved colour.
        waitFor(() -> near(centre(trips), Color.GREEN) && near(centre(words), Color.RED)); // JPEG thumbnails

        // Tapping the WordCloud row opens the photo grid for that folder, under the tag
        // PhotoFragment.
        words.performClick();
        waitFor(() -> view(activity, "PhotoFragment") != null);
        PhotoFragment2 photos = (PhotoFragment2) activity.getSupportFragmentManager().findFragmentByTag("PhotoFragment");
        RecyclerView grid = photos.getView().findViewById(R.id.list1);
        // The folder's grid uses three columns, unlike the two-column my-works grid.
        waitFor(() -> grid.getAdapter().getItemCount() == 3);
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals("WordCloud", text(photos.getView(), R.id.action_title).getText().toString());
    }

    @Test
    public void leavingBeforeTheAlbumsLoadEndsTheLoadQuietly() {
        Application app = PhotoTestSupport.setUp();
        Intent intent = new Intent(app, DrawCloudActivity.class);
        intent.putExtra("_data", WordCloudDao.getInstance(app).getSetting());
        DrawCloudActivity activity = Robolectric.buildActivity(DrawCloudActivity.class, intent).setup().get();
        activity.findViewById(R.id.btn_shapes).performClick();
        waitFor(() -> view(activity, "ShapeFragment") != null);
        List<Runnable> queued = new ArrayList<>();
        // From here on, each AsyncTask adds its runnable to queued instead of running it, so the
        // album query is held back.
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        ((ViewGroup) view(activity, "ShapeFragment").findViewById(R.id.action_container)).getChildAt(0).performClick();
        waitFor(() -> view(activity, "AlbumFragment") != null);
        // Leaves the album page while its load is still sitting in queued.
        activity.popToBackStack();
        waitFor(() -> view(activity, "AlbumFragment") == null);
        // There is no assertion here: the test passes as long as running the stale load throws
        // nothing.
        for (Runnable task : new ArrayList<>(queued)) task.run(); // the query runs after the page has gone
    }

    /**
     * Adds up the absolute red, green and blue differences and counts a total under 12 as near.
     * For example, (250,0,0) against pure red gives 5+0+0=5, which is near.
     */
    private static boolean near(int a, int b) {
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b)) + Math.abs(Color.blue(a) - Color.blue(b)) < 12;
    }

    /** The view of the page under tag, null before it has one. */
    static View view(android.support.v4.app.FragmentActivity activity, String tag) {
        android.support.v4.app.Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment == null ? null : fragment.getView();
    }

    /** The colour in the middle of the row's thumbnail, 0 while it shows none. */
    private static int centre(View row) {
        Drawable drawable = ((ImageView) row.findViewById(R.id.thumbnail)).getDrawable();
        // Returns 0 for a drawable that is not a bitmap. Against red or green, 0 gives a
        // difference of 255, so waitFor keeps polling until a bitmap arrives.
        if (!(drawable instanceof BitmapDrawable)) return 0;
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        // Samples the centre pixel; for a 300x300 bitmap that is (150,150).
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }
}
