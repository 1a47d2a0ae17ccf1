/*
 * Drives the word-cloud editor activity end to end under Robolectric with native graphics, through
 * its pages (display, words, word style, fonts, shapes, albums and colours), which are fragments
 * found by tag. Static helpers share the current activity and application. open starts the
 * activity with a stored setting and waits for the first preview bitmap. Each click or header
 * action is followed by idle, so background tasks and posted work finish before assertions. setUp
 * empties word groups, masks, colour plates and typefaces and stores a fresh setting, because the
 * database lasts between tests. drawn reads the setting handed to the display page, which shows
 * what a page's save passed on.
 */
package com.lordavia.wordcloud.component;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.SeekBar;
import android.graphics.Color;
import android.net.Uri;

import com.lordavia.image.ImageFetcher;
import com.lordavia.wordcloud.adapter.ColorPalletAdapter;
import com.lordavia.wordcloud.adapter.FontAdapter;
import com.lordavia.wordcloud.adapter.ShapeAdapter;
import com.lordavia.wordcloud.dblib.ColorPlate;
import com.lordavia.wordcloud.dblib.Mask;
import android.widget.EditText;
import android.view.MotionEvent;
import android.graphics.Typeface;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;

import com.github.danielnilsson9.colorpickerview.view.ColorPickerView;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;
import com.lordavia.wordcloud.adapter.WordAdapter;
import com.lordavia.wordcloud.dblib.WordGroup;
import com.lordavia.wordcloud2.WordInfo;

import com.android.providers.media.MediaProvider;
import com.lordavia.wordcloud.R;
import com.lordavia.wordcloud.component.fragment.DrawCloudFragment;
import com.lordavia.wordcloud.component.fragment.PhotoPreviewFragment;
import com.lordavia.wordcloud.dblib.WordCloudDao;
import com.lordavia.wordcloud.dblib.WordCloudSetting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

/** The word-cloud editor, started as MainActivity.openWordCloudEditor starts it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawCloudActivityTest {
    /**
     * Shared by the static helpers. Each open replaces it, so the helpers act on the activity
     * opened last.
     */
    static DrawCloudActivity activity;
    static Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Registered again for each test, before any activity queries media.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // the database outlives a test: start from a plain stored setting and no saved items
        WordCloudDao dao = WordCloudDao.getInstance(app);
        for (WordGroup g : dao.getWordGroups()) dao.deleteWordGroup(g.getGroupId());
        for (Mask m : dao.getMasks()) dao.deleteMask(m);
        for (ColorPlate p : dao.getColorPlates()) dao.deleteColorPlate(p.getGroupId());
        // A default setting is stored so that open() with no argument starts from known values.
        dao.saveSetting(new WordCloudSetting());
        dao.saveTypefaces(0, new ArrayList<>());
    }

    static DrawCloudActivity open() {
        // Passes whatever setting the DAO holds after setUp has reset it; the tests that want no
        // stored setting call open(null) instead.
        return open(WordCloudDao.getInstance(app).getSetting());
    }

    static DrawCloudActivity open(WordCloudSetting stored) {
        Intent intent = new Intent(app, DrawCloudActivity.class);
        // The setting travels in the _data extra. null is allowed, and the tests that pass it get
        // the bundled sample render.
        intent.putExtra("_data", stored);
        activity = Robolectric.buildActivity(DrawCloudActivity.class, intent).setup().get();
        // Setup alone is not enough, because background work produces the first preview; the
        // helper waits until the ImageView holds a bitmap.
        waitUntil(() -> preview() != null);
        return activity;
    }

    /** Runs the main looper (and its clock) while the background tasks work, until done holds. */
    static void waitUntil(BooleanSupplier done) {
        // At most 18000 rounds of 50 ms looper time, which is 15 minutes of virtual time and at
        // least 3 minutes of real sleeping, before giving up.
        for (int i = 0; i < 18000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The real sleep gives background threads time to progress, since advancing the looper
            // clock does not run them.
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        // A final half second runs work posted just as the condition came true, such as UI updates
        // that follow a result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Fails the test when the condition never held within the limit.
        assertTrue(done.getAsBoolean());
    }

    static void idle() {
        // An always-true condition exits the loop at once, leaving only the trailing 500 ms drain;
        // every click and action settles with this step.
        waitUntil(() -> true);
    }

    static Bitmap preview() {
        ImageView v = activity.findViewById(R.id.img_preview);
        // Returns null when the view is absent or holds no bitmap drawable, which lets waitUntil
        // poll for the first render.
        return v != null && v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap() : null;
    }

    static Fragment page(String tag) {
        // Finds a page by the tag it was added with; null means that page is not in the fragment
        // manager.
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The i-th header action button of the page. */
    static void action(String tag, int i) {
        ((ViewGroup) page(tag).getView().findViewById(R.id.action_container)).getChildAt(i).performClick();
        idle();
    }

    static void click(View v) {
        v.performClick();
        idle();
    }

    /** The setting the display page renders with. */
    static WordCloudSetting drawn() {
        // Reads the word_data parcelable from the display page's arguments, so a page's result can
        // be seen as soon as it is passed on, before anything reaches the database.
        return page("DrawCloudDisplayFragment").getArguments().getParcelable("word_data");
    }

    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static String message() {
        // Returns the text of the newest dialog's standard message view.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    static int colours(Bitmap b) {
        Set<Integer> set = new HashSet<>();
        // Samples every fourth pixel in each direction, so a 1024x1024 render gives 65536 samples;
        // the number of distinct values tells a drawn cloud from a flat picture.
        for (int y = 0; y < b.getHeight(); y += 4) for (int x = 0; x < b.getWidth(); x += 4) set.add(b.getPixel(x, y));
        return set.size();
    }

    @Test
    public void firstRenderRegenerateWithStyleThenBack() {
        // null means no stored setting is passed to the editor.
        open(null);
        // the first render shows the bundled sample picture and the shape is love
        assertEquals(256, preview().getWidth());
        assertEquals("file:///android_asset/mask/love.png", drawn().getShapeName());
        // Kept so the test can see when the preview is replaced; the check is by object identity,
        // not by content.
        Bitmap sample = preview();

        // the layout-style popup: the third style
        action("DrawCloudDisplayFragment", 0);
        // The first header action opens a popup rather than a page, so the test takes it from the
        // application shadow.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        click(popup.getContentView().findViewById(R.id.tv_style3));
        assertFalse(popup.isShowing());
        // The third entry in the popup is stored as 2, so the styles count from zero.
        assertEquals(2, drawn().getTextLayoutStyle());
        // The database write happens in the background, after the display page already holds the
        // value.
        waitUntil(() -> WordCloudDao.getInstance(app).getSetting().getTextLayoutStyle() == 2);
        // tv_tips becomes visible after the style change; tapping it starts the new render below.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_tips).getVisibility());

        // tapping the tip renders again, with that setting
        activity.findViewById(R.id.tv_tips).performClick();
        // while it renders, back does nothing
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        // While the render runs, back shows no dialog at all, not even the exit confirmation.
        assertNull(ShadowDialog.getLatestDialog());
        // Waits for a different Bitmap object in the preview.
        waitUntil(() -> preview() != sample);
        assertFalse(activity.isFinishing());
        assertEquals(1024, preview().getWidth());
        // More than 20 distinct sampled colours shows that words were drawn, rather than a blank
        // or single-colour image.
        assertTrue(colours(preview()) > 20);

        // back pops an open page
        click(activity.findViewById(R.id.btn_fonts));
        assertNotNull(page("FontFragment"));
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        // onKeyDown does not settle the looper, so idle runs the fragment pop before the check.
        idle();
        assertNull(page("FontFragment"));

        // on the display page the unsaved render is confirmed before leaving
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        idle();
        // The first back on the display page only raises the confirmation; the activity stays
        // open.
        assertFalse(activity.isFinishing());
        assertEquals(app.getString(R.string.confirm_to_exit_without_save), message());
        confirm();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void saveWritesPictureAndOpensPreview() {
        // The storage permission and a mounted state are both set before opening, so the save can
        // write to the public pictures directory.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        open(null);
        // The third header action is save. It ends on the preview page, so the test waits for that
        // page rather than for the file.
        action("DrawCloudDisplayFragment", 2);
        waitUntil(() -> page("EditPhotoFragment") != null);
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast.startsWith(app.getString(R.string.msg_save_to_success) + "\n"));
        // The success toast carries the saved path after a newline, and the path is taken from
        // there.
        File saved = new File(toast.substring(toast.indexOf('\n') + 1));
        assertTrue(saved.isFile());
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "WordCloud"), saved.getParentFile());
        // a new setting's opaque (black) background is saved as JPEG, named with its size
        assertTrue(saved.getName(), saved.getName().matches("wc_\\d+_256_256\\.jpg"));
        // The tag and the class differ here: the page tagged EditPhotoFragment is a
        // PhotoPreviewFragment.
        assertTrue(page("EditPhotoFragment") instanceof PhotoPreviewFragment);
        // The stored setting gets a media content id only after the save, so the test waits for
        // it.
        waitUntil(() -> WordCloudDao.getInstance(app).getSetting() != null
                && WordCloudDao.getInstance(app).getSetting().getMediaContentId() != null);
    }

    static RecyclerView list(String tag, int id) {
        // Finds a list by id inside the page's view, so the page must be showing.
        return page(tag).getView().findViewById(id);
    }

    static View row(RecyclerView rv, int pos) {
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so the
        // list is scrolled and idled first.
        rv.scrollToPosition(pos);
        idle();
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    static void typeWord(String text) {
        // The second header action on the words page opens the text dialog.
        action("WordsFragment", 1);
        Dialog d = ((DialogFragment) page("TextEditDialogFragment")).getDialog();
        ((EditText) d.findViewById(R.id.edit_text)).setText(text);
        // OK is tapped even for empty text, so the case where the dialog declines it is covered
        // too.
        click(d.findViewById(R.id.btn_ok));
    }

    static List<String> texts(List<WordInfo> words) {
        List<String> l = new ArrayList<>();
        for (WordInfo w : words) l.add(w.getWord());
        return l;
    }

    @Test
    public void wordsPageEditsSavesAndKeepsHistory() {
        WordCloudDao dao = WordCloudDao.getInstance(app);
        WordGroup old = new WordGroup();
        // This stored group is the one picked from history below, and the one deleted at the end.
        old.setWords(new ArrayList<>(Arrays.asList(new WordInfo("alpha"), new WordInfo("beta"), new WordInfo("gamma"))));
        dao.saveWordGroup(old);
        open();
        click(activity.findViewById(R.id.btn_texts));
        RecyclerView rv = list("WordsFragment", R.id.list1);
        // The RecyclerView holds a wrapping adapter; findWrappedAdapter reaches the WordAdapter
        // inside it.
        WordAdapter words = WrapperAdapterUtils.findWrappedAdapter(rv.getAdapter(), WordAdapter.class);
        waitUntil(() -> words.getItemCount() > 0);
        // The page starts on the sample words, not on the stored group.
        assertEquals(WordCloudSetting.loadSampleWords(app).size(), words.getItemCount());

        // history: a saved group loads into the list
        action("WordsFragment", 0);
        // The history popup lists saved groups, and row 0 is the group saved above.
        RecyclerView history = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.list2);
        click(row(history, 0));
        assertEquals(Arrays.asList("alpha", "beta", "gamma"), texts(words.getWords()));

        // add through the text dialog; empty text is not taken
        typeWord("");
        typeWord("delta");
        assertEquals(Arrays.asList("alpha", "beta", "gamma", "delta"), texts(words.getWords()));
        // delete, then move (what a drag does)
        click(row(rv, 1).findViewById(R.id.item_delete));
        // After beta is deleted the list is alpha, gamma, delta; moving index 2 to 0 gives delta,
        // alpha, gamma.
        words.onMoveItem(2, 0);
        assertEquals(Arrays.asList("delta", "alpha", "gamma"), texts(words.getWords()));

        // the style page brings the word back styled
        click(row(rv, 1).findViewById(R.id.item_design));
        View picker = page("WordStyleDesignFragment").getView().findViewById(R.id.colorpickerview__color_picker_view);
        // A touch down at one third across and three quarters down picks a colour. Its value is
        // read back from the picker rather than assumed.
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, picker.getWidth() / 3f, picker.getHeight() * 0.75f, 0));
        int colour = ((ColorPickerView) picker).getColor();
        click(page("WordStyleDesignFragment").getView().findViewById(R.id.radio_text_style_bold));
        // Row 2 of the style page's font list is serif, as the assertion below expects.
        click(row(list("WordStyleDesignFragment", R.id.list1), 2));
        // The first header action on the style page saves and closes it.
        action("WordStyleDesignFragment", 0);
        assertNull(page("WordStyleDesignFragment"));
        // After the move, index 1 is alpha, so the style landed on the word whose design button
        // was tapped.
        WordInfo styled = words.getWords().get(1);
        assertEquals("alpha", styled.getWord());
        assertEquals(colour, styled.getColor());
        assertEquals(Typeface.BOLD, styled.getTextStyle());
        assertEquals("serif", styled.getFontName());

        // save: a new group in the database, drawn next
        action("WordsFragment", 2);
        assertNull(page("WordsFragment"));
        List<WordGroup> groups = dao.getWordGroups();
        assertEquals(2, groups.size());
        // The groups come back in saving order: index 0 is the older group and index 1 the new
        // one.
        WordGroup saved = groups.get(1);
        assertEquals(Arrays.asList("delta", "alpha", "gamma"), texts(saved.getWords()));
        assertEquals(Typeface.BOLD, saved.getWords().get(1).getTextStyle());
        assertEquals(saved.getGroupId(), drawn().getWordGroupId());
        assertEquals(Arrays.asList("delta", "alpha", "gamma"), texts(drawn().getWords()));
        // The stored setting is updated to the new group's id in the background.
        waitUntil(() -> dao.getSetting() != null && dao.getSetting().getWordGroupId() == saved.getGroupId());

        // the page opens on the saved group; history deletes the old one
        click(activity.findViewById(R.id.btn_texts));
        WordAdapter again = WrapperAdapterUtils.findWrappedAdapter(list("WordsFragment", R.id.list1).getAdapter(), WordAdapter.class);
        // When reopened, the page loads the three words of the saved group.
        waitUntil(() -> again.getItemCount() == 3);
        action("WordsFragment", 0);
        history = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.list2);
        // Row 0 of history is the old group; deleting it leaves only the saved one, both in the
        // popup and in the database.
        click(row(history, 0).findViewById(R.id.item_delete));
        assertEquals(1, history.getAdapter().getItemCount());
        assertEquals(saved.getGroupId(), dao.getWordGroups().get(0).getGroupId());
    }

    @Test
    public void wordsPageLeftEarlyThenDraggedTypedAndStyled() throws Exception {
        open();
        // the page is left before its words have loaded
        List<Runnable> held = new ArrayList<>();
        // Each AsyncTask is held instead of run, so the words page is left while its load is still
        // pending.
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(held::add);
        click(activity.findViewById(R.id.btn_texts));
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        idle();
        // Normal execution is restored before the held tasks run, so they finish after the page is
        // gone, and the page must not come back.
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(null);
        for (Runnable r : held) r.run();
        idle();
        assertNull(page("WordsFragment"));

        click(activity.findViewById(R.id.btn_texts));
        RecyclerView rv = list("WordsFragment", R.id.list1);
        WordAdapter words = WrapperAdapterUtils.findWrappedAdapter(rv.getAdapter(), WordAdapter.class);
        // More than two words are needed for the move from 0 to 2.
        waitUntil(() -> words.getItemCount() > 2);
        // a dragged word keeps its id
        long id = words.getItemId(0);
        words.onMoveItem(0, 2);
        // The item id follows the word, not the position, across a drag.
        assertEquals(id, words.getItemId(2));
        // adding a word already listed, with a row selected, changes nothing
        List<String> before = texts(words.getWords());
        // A row is selected first, so the case of adding while a row is selected is covered.
        click(row(rv, 0));
        typeWord(before.get(1));
        assertEquals(before, texts(words.getWords()));

        // Enter in the text dialog (key down and up) sends the text once
        action("WordsFragment", 1);
        DialogFragment dialog = (DialogFragment) page("TextEditDialogFragment");
        List<Object> sent = new ArrayList<>();
        // The dialog's private callback field is replaced, through reflection, with a proxy that
        // records the second argument of every navigator call, so the number of sends can be
        // counted.
        java.lang.reflect.Field callback = com.lordavia.wordcloud.component.fragment.BaseDialogFragment.class.getDeclaredField("callback");
        callback.setAccessible(true);
        callback.set(dialog, java.lang.reflect.Proxy.newProxyInstance(WordCloudNavigator.class.getClassLoader(),
                new Class<?>[]{WordCloudNavigator.class}, (proxy, method, args) -> sent.add(args[1])));
        EditText edit = dialog.getDialog().findViewById(R.id.edit_text);
        edit.setText("omega");
        // Both key down and key up are sent, as a hardware Enter does, but only one send is
        // expected.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals(Arrays.asList("omega"), sent);

        // the style page is saved right after a colour change
        click(row(rv, 0).findViewById(R.id.item_design));
        View picker = page("WordStyleDesignFragment").getView().findViewById(R.id.colorpickerview__color_picker_view);
        // A touch at mid height changes the colour just before the save, which is the case this
        // part covers.
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, picker.getWidth() / 3f, picker.getHeight() / 2f, 0));
        action("WordStyleDesignFragment", 0);
        assertNull(page("WordStyleDesignFragment"));
    }

    @Test
    public void fontsPageSavesFontsAndSizeReadBackOnNextStart() {
        WordCloudDao dao = WordCloudDao.getInstance(app);
        open();
        click(activity.findViewById(R.id.btn_fonts));
        RecyclerView rv = list("FontFragment", R.id.list1);
        FontAdapter fonts = (FontAdapter) rv.getAdapter();
        // A new setting starts with only the first font selected.
        assertEquals(new HashSet<>(Arrays.asList(0)), fonts.getSelectedPositions());
        // another font, as many as before, and the automatic size
        click(row(rv, 0));
        click(row(rv, 2));
        SeekBar bar = page("FontFragment").getView().findViewById(R.id.seek_bar_size);
        TextView value = page("FontFragment").getView().findViewById(R.id.text_seek_value);
        bar.setProgress(30);
        // Progress 30 shows 50px and progress 40 later gives 60px, so the size is the progress
        // plus 20.
        assertEquals("50px", value.getText().toString());
        click(page("FontFragment").getView().findViewById(R.id.btn_resize));
        // The resize button clears the shown value for the automatic size, which the display page
        // receives as 0.
        assertEquals("", value.getText().toString());
        action("FontFragment", 0);
        Set<String> chosen = new HashSet<>(Arrays.asList("serif"));
        assertEquals(chosen, new HashSet<>(drawn().getTypefaces()));
        assertEquals(0, drawn().getKeywordTextSize());
        // The typefaces are stored under the id of the stored setting.
        assertEquals(chosen, new HashSet<>(dao.getTypefaces(dao.getSetting().getSettingId())));

        // a size of 60px
        click(activity.findViewById(R.id.btn_fonts));
        ((SeekBar) page("FontFragment").getView().findViewById(R.id.seek_bar_size)).setProgress(40);
        action("FontFragment", 0);
        assertEquals(60, drawn().getKeywordTextSize());
        // Waits for the background save before finishing, so the next start reads 60 back.
        waitUntil(() -> dao.getSetting().getKeywordTextSize() == 60);

        // open then starts a new activity, which reads the fonts and size back from the database.
        activity.finish();
        open();
        assertEquals(chosen, new HashSet<>(drawn().getTypefaces()));
        click(activity.findViewById(R.id.btn_fonts));
        // The selection comes back as position 2, the serif row.
        assertEquals(new HashSet<>(Arrays.asList(2)), ((FontAdapter) list("FontFragment", R.id.list1).getAdapter()).getSelectedPositions());
        assertEquals("60px", ((TextView) page("FontFragment").getView().findViewById(R.id.text_seek_value)).getText().toString());
    }

    static Bitmap shapesIcon() {
        // The shapes button's top compound drawable, at index 1, is the picture of the current
        // mask.
        return ((BitmapDrawable) ((TextView) activity.findViewById(R.id.btn_shapes)).getCompoundDrawables()[1]).getBitmap();
    }

    @Test
    public void shapesPagePicksDeletesAndAddsMasks() throws Exception {
        WordCloudDao dao = WordCloudDao.getInstance(app);
        Mask mine = new Mask();
        mine.setThumbnail("file:///android_asset/mask/star.png");
        mine.setDataPath("file:///mine/star.png");
        // A mask saved by the user shows first in the shapes list, with a delete button.
        dao.saveMask(mine);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "shape.png");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 40x40 PNG in the public pictures folder is the photo the album pages are expected
            // to list.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageFetcher.getInstance().addImage(app, Uri.fromFile(photo));
        open();
        // the shapes button shows the love mask: nothing at the top middle
        waitUntil(() -> shapesIcon() != null);
        // The love mask is transparent near the top middle; the circle picked next is opaque
        // there, which the later wait checks.
        assertEquals(0, Color.alpha(shapesIcon().getPixel(shapesIcon().getWidth() / 2, shapesIcon().getHeight() / 5)));

        click(activity.findViewById(R.id.btn_shapes));
        RecyclerView rv = list("ShapeFragment", R.id.list1);
        ShapeAdapter shapes = (ShapeAdapter) rv.getAdapter();
        // Six shapes: the user's mask plus the five that remain after it is deleted below.
        waitUntil(() -> shapes.getItemCount() == 6);
        String circle = "file:///android_asset/mask/circle.png";
        int at = 0;
        while (!((Mask) shapes.getItem(at)).getDataPath().equals(circle)) at++;
        click(row(rv, at));
        // The second header action on the shapes page applies the selection.
        action("ShapeFragment", 1);
        assertEquals(circle, drawn().getShapeName());
        waitUntil(() -> Color.alpha(shapesIcon().getPixel(shapesIcon().getWidth() / 2, shapesIcon().getHeight() / 5)) == 255);

        // the user's own mask can be deleted
        click(activity.findViewById(R.id.btn_shapes));
        RecyclerView rv2 = list("ShapeFragment", R.id.list1);
        ShapeAdapter shapes2 = (ShapeAdapter) rv2.getAdapter();
        waitUntil(() -> shapes2.getItemCount() == 6);
        // Row 0 is the user's mask, and its delete button is visible.
        assertEquals(View.VISIBLE, row(rv2, 0).findViewById(R.id.item_delete).getVisibility());
        click(row(rv2, 0).findViewById(R.id.item_delete));
        assertEquals(5, shapes2.getItemCount());
        assertEquals(0, dao.getMasks().size());

        // a photo picked from the albums becomes a mask, selected
        action("ShapeFragment", 0);
        RecyclerView albums = list("AlbumFragment", R.id.list1);
        waitUntil(() -> albums.getAdapter().getItemCount() > 0);
        click(row(albums, 0));
        RecyclerView photos = list("PhotoFragment", R.id.list1);
        waitUntil(() -> photos.getAdapter().getItemCount() > 0);
        click(row(photos, 0));
        // Picking a photo closes the album pages and returns to shapes, with the new mask first
        // and selected.
        assertNull(page("AlbumFragment"));
        assertEquals(1, dao.getMasks().size());
        assertEquals(Uri.fromFile(photo).toString(), dao.getMasks().get(0).getDataPath());
        assertEquals(6, shapes2.getItemCount());
        assertEquals(0, shapes2.getSelectedPosition());
        action("ShapeFragment", 1);
        assertEquals(Uri.fromFile(photo).toString(), drawn().getShapeName());
    }

    @Test
    public void palettePagePicksEditsAndDeletesPalettes() {
        WordCloudDao dao = WordCloudDao.getInstance(app);
        open();
        click(activity.findViewById(R.id.btn_colors));
        RecyclerView rv = list("ColorsFragment", R.id.list1);
        ColorPalletAdapter plates = (ColorPalletAdapter) rv.getAdapter();
        // Ten palettes are listed when the database has no stored plates.
        waitUntil(() -> plates.getItemCount() == 10);
        // Row 3 is kept as the palette the render is expected to use.
        ColorPlate monokai = plates.getItem(3);
        click(row(rv, 3));
        action("ColorsFragment", 1);
        assertEquals(monokai.getGroupId(), drawn().getColorGroupId());

        // the next render is in the palette's colours
        Bitmap sample = preview();
        click(activity.findViewById(R.id.tv_tips));
        waitUntil(() -> preview() != sample);
        Bitmap b = preview();
        // The corner pixel is the palette's background colour.
        assertEquals(monokai.getBackgroundColor(), b.getPixel(0, 0));
        Map<Integer, Integer> counts = new HashMap<>();
        // Counts every second pixel; once the background is removed, the most frequent colour must
        // be one of the palette's colours.
        for (int y = 0; y < b.getHeight(); y += 2) for (int x = 0; x < b.getWidth(); x += 2) counts.merge(b.getPixel(x, y), 1, Integer::sum);
        counts.remove(monokai.getBackgroundColor());
        int top = Collections.max(counts.entrySet(), Map.Entry.comparingByValue()).getKey();
        assertTrue(monokai.getColors().contains(top));

        // a palette of one's own: only the last colour stays, one is added, the background is set
        click(activity.findViewById(R.id.btn_colors));
        RecyclerView rv2 = list("ColorsFragment", R.id.list1);
        action("ColorsFragment", 0);
        View edit = page("ColorEditFragment").getView();
        RecyclerView chips = edit.findViewById(R.id.list_colors);
        waitUntil(() -> chips.getAdapter().getItemCount() > 1);
        while (chips.getAdapter().getItemCount() > 1) click(row(chips, 0).findViewById(R.id.item_delete));
        click(row(chips, 0).findViewById(R.id.item_delete));
        assertEquals(1, chips.getAdapter().getItemCount());
        assertEquals(app.getString(R.string.at_least_keep_one), ShadowToast.getTextOfLatestToast());
        click(edit.findViewById(R.id.btn_add_color));
        ColorPickerView picker = edit.findViewById(R.id.colorpickerview__color_picker_view);
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, picker.getWidth() / 2f, picker.getHeight() / 2f, 0));
        int chip = picker.getColor();
        idle();
        click(edit.findViewById(R.id.item_background_color));
        // The touch points are arbitrary, and the colours are read back from the picker.
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, picker.getHeight() * 0.9f, 0));
        int background = picker.getColor();
        idle();
        action("ColorEditFragment", 0);
        assertNull(page("ColorEditFragment"));
        List<ColorPlate> mine = dao.getColorPlates();
        assertEquals(1, mine.size());
        assertEquals(2, mine.get(0).getColors().size());
        // Index 1 is the added chip, after the one that was kept.
        assertEquals(chip, (int) mine.get(0).getColors().get(1));
        assertEquals(background, mine.get(0).getBackgroundColor());
        ColorPalletAdapter plates2 = (ColorPalletAdapter) rv2.getAdapter();
        // The new palette sits at position 9 and is selected; deleting it below leaves nine.
        assertEquals(10, plates2.getItemCount());
        assertEquals(9, plates2.getSelectedPosition());
        assertEquals(mine.get(0).getGroupId(), ((ColorPlate) plates2.getItem(9)).getGroupId());

        // deleting it asks first
        click(row(rv2, 9).findViewById(R.id.item_delete));
        // The message is confirm_to_delete, and nothing is removed until it is confirmed.
        assertEquals(app.getString(R.string.confirm_to_delete), message());
        assertEquals(10, plates2.getItemCount());
        confirm();
        assertEquals(9, plates2.getItemCount());
        assertEquals(0, dao.getColorPlates().size());
    }

    /**
     * Opens the shapes page and waits until its adapter holds count rows.
     */
    static RecyclerView shapesPage(int count) {
        click(activity.findViewById(R.id.btn_shapes));
        RecyclerView rv = list("ShapeFragment", R.id.list1);
        waitUntil(() -> rv.getAdapter().getItemCount() == count);
        return rv;
    }

    @Test
    public void shapesPageSavesNothingOnceTheChosenMaskIsDeleted() {
        Mask mine = new Mask();
        mine.setThumbnail("file:///android_asset/mask/star.png");
        mine.setDataPath("file:///mine/star.png");
        WordCloudDao.getInstance(app).saveMask(mine);
        open();
        click(row(shapesPage(6), 0)); // one's own mask becomes the shape
        action("ShapeFragment", 1);
        click(row(shapesPage(6), 0).findViewById(R.id.item_delete)); // it is deleted, the page left
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        idle();
        // Five rows are now listed, without the deleted mask.
        shapesPage(5);
        action("ShapeFragment", 1); // no shape of the list is selected
        assertNotNull(page("ShapeFragment"));
        // With nothing selected, apply keeps the page open, and the display page keeps the deleted
        // mask's path.
        assertEquals("file:///mine/star.png", drawn().getShapeName());
    }

    @Test
    public void displayPageWithoutSettingOpensStylesAndRendersNothing() {
        open(null);
        // A display page built with no setting replaces the current page under the tag Blank.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.page_container, DrawCloudFragment.newInstance(null), "Blank").commitNow();
        action("Blank", 0); // the style menu
        assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
        action("Blank", 1); // refresh
        // Refreshing without a setting starts no render.
        assertFalse(((DrawCloudFragment) page("Blank")).isRendering());
    }
}
