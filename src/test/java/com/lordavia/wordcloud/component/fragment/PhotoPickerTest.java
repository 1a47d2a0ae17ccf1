/*
 * Checks PhotoFragment2 used as a picker from two places. One is the watermark editor's add-photo
 * button; the other is the word-cloud shape page's add button, reached through the album list. The
 * list helper waits for a page by tag, then for its adapter to reach the expected count with row 0
 * bound, and returns the RecyclerView. A pick from the watermark editor must add one sticker and
 * close the picker. A pick for the shapes must store a selected mask whose data path is the picked
 * file, and the album page must close.
 */
package com.lordavia.wordcloud.component.fragment;

import static com.lordavia.wordcloud.component.fragment.AlbumFragmentTest.view;
import static com.lordavia.wordcloud.component.fragment.PhotoTestSupport.save;
import static com.lordavia.wordcloud.component.fragment.PhotoTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.lordavia.wordcloud.R;
import com.lordavia.wordcloud.component.DrawCloudActivity;
import com.lordavia.wordcloud.component.MainActivity;
import com.lordavia.wordcloud.dblib.Mask;
import com.lordavia.wordcloud.dblib.WordCloudDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

/** PhotoFragment2 as a picker: type 12 for the watermark editor, type 13 for the word-cloud shapes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoPickerTest {

    private static RecyclerView list(android.support.v4.app.FragmentActivity activity, String tag, int rows) {
        waitFor(() -> view(activity, tag) != null);
        RecyclerView list = view(activity, tag).findViewById(R.id.list1);
        waitFor(() -> list.getAdapter().getItemCount() == rows && list.findViewHolderForAdapterPosition(0) != null);
        return list;
    }

    @Test
    public void type12HandsThePickedPictureToTheWatermarkEditor() throws Exception {
        PhotoTestSupport.setUp();
        save("wc_1_400_200.png", 400, 200, 1000);
        pickFirstForTheWatermarkEditor();
    }

    /** The sample picture (drawable 2130837717) stands in an empty list, and can be picked too. */
    @Test
    public void type12WithNoPicturesOffersTheSample() {
        PhotoTestSupport.setUp();
        pickFirstForTheWatermarkEditor();
    }

    private void pickFirstForTheWatermarkEditor() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.btn_create_your_own).performClick();
        waitFor(() -> view(activity, "EditFragment") != null);
        // The sticker container is looked up before the picker opens, so its child count can be
        // watched after the pick.
        ViewGroup stickers = view(activity, "EditFragment").findViewById(R.id.sticker_container);
        view(activity, "EditFragment").findViewById(R.id.btn_add_photo).performClick();

        // Both watermark tests expect 2 rows, with or without a saved picture, and tap row 0.
        list(activity, "PhotoFragment", 2).findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(() -> stickers.getChildCount() == 1);
        // Once the pick is made, the picker is removed.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("PhotoFragment"));
    }

    @Test
    public void type13HandsThePickedPictureToTheShapesAsAMask() throws Exception {
        pickFirstAsAMask("wc_1_400_200.png");
    }

    /** A picture with no dot in its name is listed and picked all the same. */
    @Test
    public void type13PicksAPictureWithNoDotInItsName() throws Exception {
        pickFirstAsAMask("picture");
    }

    private void pickFirstAsAMask(String name) throws Exception {
        Application app = PhotoTestSupport.setUp();
        File file = save(name, 400, 200, 1000);
        Intent intent = new Intent(app, DrawCloudActivity.class);
        intent.putExtra("_data", WordCloudDao.getInstance(app).getSetting());
        DrawCloudActivity activity = Robolectric.buildActivity(DrawCloudActivity.class, intent).setup().get();
        activity.findViewById(R.id.btn_shapes).performClick();
        waitFor(() -> view(activity, "ShapeFragment") != null);
        ((ViewGroup) view(activity, "ShapeFragment").findViewById(R.id.action_container)).getChildAt(0).performClick();
        // The first row of the album list leads to the photo page, which also has to show 2 rows
        // before its row 0 is tapped.
        list(activity, "AlbumFragment", 2).findViewHolderForAdapterPosition(0).itemView.performClick();

        list(activity, "PhotoFragment", 2).findViewHolderForAdapterPosition(0).itemView.performClick();
        // After the pick, the album page is gone as well.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("AlbumFragment") == null);
        List<Mask> masks = WordCloudDao.getInstance(app).getMasks();
        Mask mask = null;
        // Picks the mask whose data path is the file URI built from the saved file. If none
        // matches, mask stays null and the next line fails the test.
        for (Mask m : masks) if (("file://" + file.getPath()).equals(m.getDataPath())) mask = m;
        assertEquals("thumb:///1/0", mask.getThumbnail());
        // The new mask is also marked as selected.
        assertTrue(mask.isSelected());
    }
}
