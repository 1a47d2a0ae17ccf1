/*
 * Robolectric tests of the watermark editor, with native graphics on a 360x640 dp mdpi screen
 * where one dp is one pixel. setUp mounts external storage, registers the media provider, grants
 * read permission and starts MainActivity. Each test then opens an EditFragment, blank through the
 * create button or from a file through createWordCloud, and drives it with clicks, synthetic
 * touches and the colour picker. Helpers find fragments by tag, read a sticker's TextMark through
 * the private sticker manager, and map the sticker bitmap's corners through its matrix so touches
 * land on the corner handles.
 */
package com.lordavia.watermark.component.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;
import com.flask.colorpicker.slider.AlphaSlider;
import com.github.danielnilsson9.colorpickerview.view.ColorPickerView;
import com.lordavia.image.ImageFetcher;
import com.lordavia.watermark.component.ColorPickerActivity;
import com.lordavia.watermark.entity.TextMark;
import com.lordavia.watermark.manager.WidgetManager;
import com.lordavia.watermark.widget.StickerView;
import com.lordavia.wordcloud.R;
import com.lordavia.wordcloud.component.MainActivity;
import com.lordavia.wordcloud.component.fragment.PhotoPreviewFragment;
import com.lordavia.wordcloud.data.FontRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The watermark editor's jobs, driven from MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class EditFragmentTest {
    /** 8x6, two frames: red left half, blue right half, a green 2x2 at (1,1); then all yellow. */
    private static final String GIF = "R0lGODlhCAAGAIEAAP8AAAAA/wD/AP//ACH5BAQKAAAALAAAAAAIAAYAAAINhBEZIILKnFpnnpfuLAAh"
            + "+QQECgAAACwAAAAACAAGAAACBpyPqct9BQA7";
    private MainActivity activity;

    @Before
    public void setUp() {
        // Marked mounted before MainActivity is built; the tests write into and list the public
        // Pictures folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // Granted up front so the photo list can read the media store with no permission prompt.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs what MainActivity posted while starting, before any test clicks.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background tasks post back to it). */
    private static void until(BooleanSupplier condition) throws InterruptedException {
        // Polls every 5 ms for at most 10 s. Each pass drains the main looper, where background
        // tasks deliver their results, and the timeout fails the test rather than hanging it.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
            idle();
        }
    }

    private Fragment fragment(String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static <V extends View> V view(Fragment f, int id) {
        return f.getView().findViewById(id);
    }

    private EditFragment openBlank() {
        activity.findViewById(R.id.btn_create_your_own).performClick();
        idle();
        // idle() runs only posts already due; idleFor moves the paused looper's clock a second
        // ahead so delayed posts run as well before the fragment is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return (EditFragment) fragment("EditFragment");
    }

    private EditFragment open(File file) throws InterruptedException {
        activity.createWordCloud(Uri.fromFile(file));
        idle();
        EditFragment editor = (EditFragment) fragment("EditFragment");
        // The image decodes in the background, so the editor is ready only once the photo view
        // holds a drawable.
        until(() -> ((ImageView) view(editor, R.id.photo)).getDrawable() != null);
        return editor;
    }

    private static Bitmap photo(EditFragment editor) {
        // Assumes the photo view shows a BitmapDrawable; any other drawable fails the cast.
        return ((BitmapDrawable) ((ImageView) view(editor, R.id.photo)).getDrawable()).getBitmap();
    }

    private static File png(File file, int w, int h, int color) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // PNG is lossless, so every pixel keeps exactly this colour when decoded again, which the
        // pixel checks rely on.
        b.eraseColor(color);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static ViewGroup stickers(EditFragment editor) {
        return view(editor, R.id.sticker_container);
    }

    private static TextMark mark(EditFragment editor, View sticker) {
        // stickerManager is private; entities are looked up by the sticker view's tag as a string.
        WidgetManager manager = ReflectionHelpers.getField(editor, "stickerManager");
        return (TextMark) manager.getEntity(sticker.getTag().toString());
    }

    /** The text editor's save button, the one action added to its header. */
    private void saveText() {
        ViewGroup actions = view(fragment("TextMarkEditFragment"), R.id.action_container);
        actions.getChildAt(actions.getChildCount() - 1).performClick();
        // Saving closes the text editor; idling lets that finish before callers read the sticker
        // container.
        idle();
    }

    private StickerView addText(EditFragment editor, String text) {
        view(editor, R.id.btn_add_text).performClick();
        idle();
        ((EditText) view(fragment("TextMarkEditFragment"), R.id.tv_mark)).setText(text);
        saveText();
        ViewGroup container = stickers(editor);
        // A new sticker is appended, so it is the container's last child.
        return (StickerView) container.getChildAt(container.getChildCount() - 1);
    }

    /** Answers the colour picker the activity just started, through ColorPickerActivity itself. */
    private void pickColor(int color) {
        // Robolectric only records the start. The recorded intent builds a real
        // ColorPickerActivity, and its result code and intent are handed back to MainActivity as
        // if the picker had finished.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        ColorPickerActivity picker = Robolectric.buildActivity(ColorPickerActivity.class, request).setup().get();
        ((ColorPickerView) picker.findViewById(R.id.colorpickerview__color_picker_view)).setColor(color);
        picker.findViewById(R.id.btn_ok).performClick();
        shadowOf(activity).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
    }

    /** Corners (clockwise from top-left) and centre of the sticker's bitmap on screen. */
    private static float[] points(StickerView sticker) {
        Bitmap b = sticker.getInnerBitmap();
        float w = b.getWidth(), h = b.getHeight();
        // Five x,y pairs: 0-1 top-left, 2-3 top-right, 4-5 bottom-right, 6-7 bottom-left, 8-9
        // centre.
        float[] p = {0, 0, w, 0, w, h, 0, h, w / 2, h / 2};
        // mapPoints rewrites p in place through the matrix the sticker returns.
        sticker.getMatrix().mapPoints(p);
        return p;
    }

    /** Draws the view once, as a frame on screen would (StickerView takes its hit points there). */
    private static void frame(View v) {
        // A throwaway bitmap of the view's own size; only the effects of drawing on the view
        // matter.
        v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private static void touch(View v, int action, float x, float y) {
        // Down and event times are 0 with no meta state; x and y are in the view's own
        // coordinates.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        v.dispatchTouchEvent(event);
        // Returns the event to the pool once dispatched.
        event.recycle();
    }

    private static void tap(View v, float x, float y) {
        frame(v);
        // Draws first, then sends a down and an up at the same point, with no move between.
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        touch(v, MotionEvent.ACTION_UP, x, y);
        idle();
    }

    private static void drag(View v, float x, float y, float toX, float toY) {
        frame(v);
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        // A single move straight to the target, so the handler sees the whole offset at once.
        touch(v, MotionEvent.ACTION_MOVE, toX, toY);
        touch(v, MotionEvent.ACTION_UP, toX, toY);
    }

    /** b is a turned like a (mirrored across x and/or y), judged by the alpha of every pixel. */
    private static void assertTurned(Bitmap a, Bitmap b, boolean x, boolean y) {
        assertEquals(a.getWidth(), b.getWidth());
        int opaque = 0;
        for (int i = 0; i < a.getWidth(); i++) {
            for (int j = 0; j < a.getHeight(); j++) {
                int alpha = Color.alpha(a.getPixel(i, j));
                // Counts clearly opaque pixels so that a pair of empty bitmaps cannot pass.
                opaque += alpha > 128 ? 1 : 0;
                // Mirroring across x pairs column i with width-1-i, so in an 8 px wide bitmap
                // column 0 is checked against column 7; alpha may differ by 2.
                assertEquals(alpha, Color.alpha(b.getPixel(x ? a.getWidth() - 1 - i : i, y ? a.getHeight() - 1 - j : j)), 2);
            }
        }
        assertTrue(opaque > 0);
    }

    @Test
    public void opensBlankCanvasOrTheImageAndGifFirstFrame() throws Exception {
        EditFragment blank = openBlank();
        Bitmap canvas = photo(blank);
        // A blank editor gets a 1024 px canvas filled white.
        assertEquals(1024, canvas.getWidth());
        assertEquals(Color.WHITE, canvas.getPixel(512, 512));
        // The sticker container covers the image as shown: 360 px wide, square.
        assertEquals(360, stickers(blank).getLayoutParams().width);
        assertEquals(360, stickers(blank).getLayoutParams().height);
        // The canvas colour button shows for a blank canvas and is hidden once an image is opened.
        assertEquals(View.VISIBLE, view(blank, R.id.btn_bitmap_color).getVisibility());

        File gif = new File(activity.getCacheDir(), "two.gif");
        try (FileOutputStream out = new FileOutputStream(gif)) {
            // The GIF is decoded from base64 into the cache folder.
            out.write(Base64.decode(GIF, Base64.DEFAULT));
        }
        // Leaves the blank editor; the one-second idle lets the pop settle before the next editor
        // opens.
        activity.getSupportFragmentManager().popBackStackImmediate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        EditFragment editor = open(gif);
        Bitmap first = photo(editor);
        assertEquals(8, first.getWidth());
        assertEquals(6, first.getHeight());
        // One pixel in each region of the first frame; the later frame's colour at any of them
        // would fail.
        assertEquals(Color.RED, first.getPixel(0, 0));
        assertEquals(Color.BLUE, first.getPixel(7, 5));
        assertEquals(Color.GREEN, first.getPixel(2, 2));
        assertEquals(View.GONE, view(editor, R.id.btn_bitmap_color).getVisibility());
    }

    @Test
    public void addsTextWithSizeFontAndColourCentred() throws Exception {
        EditFragment editor = openBlank();
        view(editor, R.id.btn_add_text).performClick();
        idle();
        Fragment text = fragment("TextMarkEditFragment");
        assertTrue(text instanceof TextMarkEditFragment);
        ((EditText) view(text, R.id.tv_mark)).setText("Hello watermark");
        ((RadioGroup) view(text, R.id.radio_text_size)).check(R.id.radio_size_bigger);
        RecyclerView fonts = view(text, R.id.text_style_fonts);
        // Row 2 is the third entry of FontRepository's list, the serif family, as the font
        // assertion below checks.
        fonts.getChildAt(2).performClick();
        view(text, R.id.img_text_color).performClick();
        // The picker is answered with red, and the colour swatch's background then shows it.
        pickColor(Color.RED);
        assertEquals(Color.RED, ((ColorDrawable) view(text, R.id.img_text_color).getBackground()).getColor());
        saveText();

        // Saving removes the text editor and adds exactly one sticker.
        assertNull(fragment("TextMarkEditFragment"));
        assertEquals(1, stickers(editor).getChildCount());
        StickerView sticker = (StickerView) stickers(editor).getChildAt(0);
        TextMark mark = mark(editor, sticker);
        assertEquals("Hello watermark", mark.getText());
        // The bigger size option gives a text size of 100.
        assertEquals(100, mark.getTextSize());
        assertEquals(FontRepository.getFontItems().get(2).fontName, mark.getFontPath());
        assertEquals(Color.RED, mark.getTextColor());
        // With the font cleared, render draws the default typeface, so a sticker bitmap that
        // differs from it shows the chosen font was applied.
        mark.setFontPath(null);
        assertFalse(sticker.getInnerBitmap().sameAs(mark.render(activity)));
        assertTrue(sticker.isSelected());
        // Wider than the canvas, so it is shrunk, and still centred.
        float[] p = points(sticker);
        // p[2]-p[0] is the top edge's length on screen, below the 360 px container width.
        assertTrue(p[2] - p[0] < 360);
        // 180,180 is the middle of the 360 px square container.
        assertEquals(180f, p[8], 1f);
        assertEquals(180f, p[9], 1f);

        // A picture of the editor with its text sticker.
        View root = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // Walks up from the compiled test class to the test-classes folder and writes the picture
        // into that folder's parent.
        File dir = new File(getClass().getResource("EditFragmentTest.class").toURI());
        while (!dir.getName().equals("test-classes")) {
            dir = dir.getParentFile();
        }
        dir = dir.getParentFile();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "watermark-editor.png"))) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void editsAndCopiesTextSticker() throws Exception {
        EditFragment editor = openBlank();
        StickerView sticker = addText(editor, "Hi");
        // Turned both ways first: the edit keeps both flips.
        float[] p = points(sticker);
        // A tap on the top-right corner mirrors across x, one on the bottom-left across y; points
        // are read again before the second tap.
        tap(sticker, p[2], p[3]);
        p = points(sticker);
        tap(sticker, p[6], p[7]);

        view(editor, R.id.action_edit).performClick();
        idle();
        Fragment text = fragment("TextMarkEditFragment");
        assertEquals("Hi", ((EditText) view(text, R.id.tv_mark)).getText().toString());
        ((EditText) view(text, R.id.tv_mark)).setText("Hello");
        saveText();

        assertEquals(1, stickers(editor).getChildCount());
        assertEquals("Hello", mark(editor, sticker).getText());
        // Rendering the unflipped mark and mirroring it on both axes must give the sticker's
        // bitmap, and the centre stays at 180.
        assertTurned(mark(editor, sticker).render(activity), sticker.getInnerBitmap(), true, true);
        assertEquals(180f, points(sticker)[8], 1f);
        // A new text of the same size keeps both flips too.
        view(editor, R.id.action_edit).performClick();
        idle();
        ((EditText) view(fragment("TextMarkEditFragment"), R.id.tv_mark)).setText("olleH");
        saveText();
        assertTurned(mark(editor, sticker).render(activity), sticker.getInnerBitmap(), true, true);

        view(editor, R.id.action_copy).performClick();
        idle();
        assertEquals(2, stickers(editor).getChildCount());
        View copy = stickers(editor).getChildAt(1);
        assertEquals("olleH", mark(editor, copy).getText());
        // The copy carries its own tag, so it has its own entity in the manager.
        assertNotEquals(sticker.getTag(), copy.getTag());
    }

    @Test
    public void stickerGestures() throws Exception {
        EditFragment editor = openBlank();
        StickerView sticker = addText(editor, "Hi");
        view(editor, R.id.layout_workplace).performClick();
        // Clicking the empty workplace deselects the sticker and hides the copy action.
        assertFalse(sticker.isSelected());
        assertEquals(View.GONE, view(editor, R.id.action_copy).getVisibility());

        float[] p = points(sticker);
        tap(sticker, p[8], p[9]);
        // A tap on the centre selects it again and brings the copy action back.
        assertTrue(sticker.isSelected());
        assertEquals(View.VISIBLE, view(editor, R.id.action_copy).getVisibility());

        drag(sticker, p[8], p[9], p[8] + 30, p[9] + 20);
        float[] q = points(sticker);
        // Moving the finger from the centre by (30, 20) moves the centre by the same amount,
        // within half a pixel.
        assertEquals(p[8] + 30, q[8], 0.5f);
        assertEquals(p[9] + 20, q[9], 0.5f);

        // The corner handle, moved a quarter turn round the centre and half as far again.
        float dx = q[4] - q[8], dy = q[5] - q[9];
        // The finger goes to the centre plus 1.5 times the corner offset turned a quarter: offset
        // (40, 10) gives (-15, 60). The corner must follow it within a pixel, so one drag both
        // turns and scales the sticker.
        drag(sticker, q[4], q[5], q[8] - 1.5f * dy, q[9] + 1.5f * dx);
        float[] r = points(sticker);
        assertEquals(q[8] - 1.5f * dy, r[4], 1f);
        assertEquals(q[9] + 1.5f * dx, r[5], 1f);

        Bitmap before = sticker.getInnerBitmap();
        tap(sticker, r[2], r[3]);
        // Top-right mirrors left to right; bottom-left, next, mirrors top to bottom.
        assertTurned(before, sticker.getInnerBitmap(), true, false);
        before = sticker.getInnerBitmap();
        tap(sticker, r[6], r[7]);
        assertTurned(before, sticker.getInnerBitmap(), false, true);

        // The top-left corner removes the sticker; with none left, the save action turns
        // INVISIBLE.
        tap(sticker, r[0], r[1]);
        assertEquals(0, stickers(editor).getChildCount());
        assertEquals(View.INVISIBLE, view(editor, R.id.action_save).getVisibility());
    }

    @Test
    public void addsPhotoSticker() throws Exception {
        File image = png(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "WordCloud/pic.png"),
                120, 80, Color.MAGENTA);
        // Added to the media store first so the editor's photo list has a row to show.
        ImageFetcher.getInstance().addImage(activity, Uri.fromFile(image));
        EditFragment editor = openBlank();
        view(editor, R.id.btn_add_photo).performClick();
        idle();
        Fragment photos = fragment("PhotoFragment");
        RecyclerView list = view(photos, R.id.list1);
        // The list fills in the background.
        until(() -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        until(() -> stickers(editor).getChildCount() == 1);
        StickerView sticker = (StickerView) stickers(editor).getChildAt(0);
        assertEquals(120, sticker.getInnerBitmap().getWidth());
        assertEquals(Color.MAGENTA, sticker.getInnerBitmap().getPixel(60, 40));
        // Picking a photo closes the photo list.
        assertFalse(photos.isAdded());
        // A copy is the caller's own: recycling it leaves the sticker's bitmap whole.
        sticker.copyBitmap(true).recycle();
        assertFalse(sticker.getInnerBitmap().isRecycled());
    }

    @Test
    public void backgroundColourAndStickerOpacity() throws Exception {
        EditFragment editor = openBlank();
        view(editor, R.id.btn_bitmap_color).performClick();
        pickColor(Color.BLUE);
        // The canvas is repainted blue and the button shows the new colour.
        assertEquals(Color.BLUE, photo(editor).getPixel(10, 10));
        assertEquals(Color.BLUE, ((ColorDrawable) view(editor, R.id.btn_bitmap_color).getBackground()).getColor());
        // With a blue canvas, the editor's own background is the dark preview colour.
        assertEquals(activity.getResources().getColor(R.color.preview_mark_background_dark),
                ((ColorDrawable) editor.getView().getBackground()).getColor());

        StickerView sticker = addText(editor, "Hi");
        AlphaSlider slider = view(editor, R.id.v_alpha_slider);
        assertEquals(View.VISIBLE, slider.getVisibility());
        // Reduces to width/2, the slider's middle: for a 300x20 slider, 10 + 140 = 150. Half of
        // 255 rounds to 128.
        float half = slider.getHeight() / 2f + (slider.getWidth() - slider.getHeight()) / 2f;
        touch(slider, MotionEvent.ACTION_DOWN, half, 5);
        touch(slider, MotionEvent.ACTION_UP, half, 5);
        assertEquals(128, sticker.getStickerAlpha());
        // Selected again, the slider shows the sticker's opacity on its 0..1 scale.
        view(editor, R.id.layout_workplace).performClick();
        float[] p = points(sticker);
        tap(sticker, p[8], p[9]);
        // 128/255 is about 0.502.
        assertEquals(128 / 255f, slider.getValue(), 0.01f);
    }

    @Test
    public void savesAtSourceSizeIntoMediaStoreAndOpensPreview() throws Exception {
        EditFragment editor = open(png(new File(activity.getCacheDir(), "green.png"), 200, 150, Color.GREEN));
        // The image keeps its 200 px source width in the editor, not the 1024 px of a blank
        // canvas.
        assertEquals(200, photo(editor).getWidth());
        addText(editor, "Hi");
        view(editor, R.id.action_save).performClick();
        // Saving runs in the background and ends by showing the preview, found by the tag
        // EditPhotoFragment.
        until(() -> fragment("EditPhotoFragment") != null);
        assertTrue(fragment("EditPhotoFragment") instanceof PhotoPreviewFragment);

        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "WordCloud").listFiles();
        // Exactly one PNG lands in Pictures/WordCloud, at the source's 200x150.
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".png"));
        Bitmap picture = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(200, picture.getWidth());
        assertEquals(150, picture.getHeight());
        // A corner pixel keeps the source colour; row 75, the vertical middle where the centred
        // text sits, must have at least one other pixel.
        assertEquals(Color.GREEN, picture.getPixel(2, 2));
        int text = 0;
        for (int x = 0; x < 200; x++) {
            text += picture.getPixel(x, 75) != Color.GREEN ? 1 : 0;
        }
        assertTrue(text > 0);
        // The saved path must have exactly one media-store row.
        try (Cursor c = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Images.Media.DATA + "=?", new String[]{saved[0].getAbsolutePath()}, null)) {
            assertEquals(1, c.getCount());
        }
    }

    @Test
    public void saveThatWritesNoFileIsNoSuccess() throws Exception {
        EditFragment editor = openBlank();
        addText(editor, "Hi");
        // A folder stands where the picture would go, so the file cannot be opened for writing.
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "WordCloud/taken.jpg").mkdirs());
        // fileName is private; pointing it at the folder's name sends the save there.
        ReflectionHelpers.setField(editor, "fileName", "taken.jpg");
        view(editor, R.id.action_save).performClick();
        // The latest dialog now is the progress dialog the save shows; the wait is for it to
        // close.
        Dialog progress = ShadowDialog.getLatestDialog();
        until(() -> !progress.isShowing());
        // No preview opens when nothing was written.
        assertNull(fragment("EditPhotoFragment"));
        // The work still counts as unsaved: back asks first.
        view(editor, R.id.action_back).performClick();
        idle();
        // Back shows a new dialog, not the progress one, and the editor stays.
        assertNotEquals(progress, ShadowDialog.getLatestDialog());
        assertTrue(editor.isAdded());
    }

    @Test
    public void backWithUnsavedWorkAsks() {
        EditFragment editor = openBlank();
        addText(editor, "Hi");
        view(editor, R.id.action_back).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // The dialog's message is the exit-without-saving warning.
        assertEquals(activity.getString(R.string.confirm_to_exit_without_save),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertTrue(editor.isAdded());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming with the positive button removes the editor.
        assertNull(fragment("EditFragment"));
    }
}
