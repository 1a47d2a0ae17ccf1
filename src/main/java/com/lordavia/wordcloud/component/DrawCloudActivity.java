/*
 * Word-cloud editor screen that keeps one mutable WordCloudSetting, built from the "_data" intent
 * extra or from defaults, and shows it in a DrawCloudFragment. Four bottom buttons open option
 * panels for shapes, colors, words and fonts. Each panel reports back through a callback that
 * compares the choice with the setting, records the result in settingsChanged and usually calls
 * refreshDisplay. refreshDisplay clears the back stack and, when something changed, saves the
 * setting in the background and pushes it to the display fragment. Database access, mask
 * thumbnails and image saving run as AsyncTasks through TaskRunner and apply their results on the
 * UI thread, so the setting object is shared between these tasks and the callbacks.
 */
package com.lordavia.wordcloud.component;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lordavia.image.ImageFetcher;
import com.lordavia.util.FileNamer;
import com.lordavia.util.Logger;
import com.lordavia.util.TaskRunner;
import com.lordavia.util.Toaster;
import com.lordavia.wordcloud.R;
import com.lordavia.wordcloud.model.PhotoItem;
import com.lordavia.wordcloud.component.fragment.BaseCallbackFragment;
import com.lordavia.wordcloud.component.fragment.DrawCloudFragment;
import com.lordavia.wordcloud.component.fragment.FontFragment;
import com.lordavia.wordcloud.component.fragment.PaletteFragment;
import com.lordavia.wordcloud.component.fragment.ShapeFragment;
import com.lordavia.wordcloud.component.fragment.WordListFragment;
import com.lordavia.wordcloud.component.fragment.WordStyleFragment;
import com.lordavia.wordcloud.dblib.ColorPlate;
import com.lordavia.wordcloud.dblib.Mask;
import com.lordavia.wordcloud.dblib.WordCloudDao;
import com.lordavia.wordcloud.dblib.WordCloudSetting;
import com.lordavia.wordcloud2.WordInfo;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DrawCloudActivity extends WordCloudActivity implements View.OnClickListener, WordCloudFragmentCallback {

    /**
     * Asset mask used when a setting has no shape name, and restored by onSampleUsed.
     */
    private String defaultMaskPath = "file:///android_asset/mask/love.png";
    private TextView textsButton;
    private TextView shapesButton;
    private DrawCloudFragment displayFragment;
    /**
     * The bottom button currently marked selected, so onClick can deselect it when another button
     * is tapped.
     */
    private View selectedView;
    /**
     * Set by the option callbacks and read by refreshDisplay to decide whether to save and redraw.
     */
    private boolean settingsChanged = false;
    /**
     * The single setting object handed to the panels, the display fragment and the background
     * tasks; SaveSettingTask keeps this same reference, so it writes the fields as they are when
     * its background step runs.
     */
    private WordCloudSetting setting;

    /**
     * Fills the setting from the "_data" parcelable, or starts a new one with a black background
     * when there is no extra or it holds no setting, then fills in defaults for empty fields.
     */
    private void initSetting() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            setting = getIntent().getExtras().getParcelable("_data");
        } else {
            setting = null;
        }
        if (setting == null) {
            setting = new WordCloudSetting();
            setting.setOverrideBackground(false);
            setting.setBackgroundColor(Color.BLACK);
        }

        // The size is forced on every path, overwriting any size that came with the intent extra.
        setting.setWidth(1024);
        setting.setHeight(1024);

        // The ArrayList copy makes the default list resizable, unlike the fixed-size view returned
        // by Arrays.asList.
        if (setting.getTypefaces() == null || setting.getTypefaces().size() == 0) {
            setting.setTypefaces(new ArrayList<>(Arrays.asList("assets:///fonts/HuaiKangWaWa.ttf")));
        }
        if (TextUtils.isEmpty(setting.getShapeName())) {
            setting.setShapeName(defaultMaskPath);
        }
    }

    /**
     * Used for settings that already have an id; stored typefaces replace the current list only
     * when there is at least one, so the default from initSetting survives an empty result.
     */
    private void loadSavedWords() {
        TaskRunner.execute(new AsyncTask<Object, Object, Object>() {

            @Override
            protected Object doInBackground(Object... params) {
                WordCloudDao dao = WordCloudDao.getInstance(DrawCloudActivity.this);
                List<String> typefaces = dao.getTypefaces(setting.getSettingId());
                if (typefaces.size() > 0) {
                    setting.setTypefaces(typefaces);
                }
                List<WordInfo> words = dao.getWordsByGroup(setting.getWordGroupId());
                setting.setWords(words);
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                // The display fragment is added only after the background reads finish, so it is
                // created with the loaded words and fonts.
                addFragment(R.id.page_container, DrawCloudFragment.newInstance(setting), "DrawCloudDisplayFragment", false, false);
            }
        });
    }

    /**
     * The target size is read from the top compound drawable of textsButton; with no drawable it
     * stays 0x0, which MaskLoadTask turns into 64. Does nothing when the shape name is null.
     */
    private void updateMaskPreview() {
        String path = setting.getShapeName();
        if (path != null) {
            int width = 0, height = 0;
            Drawable[] compoundDrawables = textsButton.getCompoundDrawables();
            if (compoundDrawables[1] != null) {
                width = compoundDrawables[1].getIntrinsicWidth();
                height = compoundDrawables[1].getIntrinsicHeight();
            }
            TaskRunner.execute(new MaskLoadTask(path, width, height));
        }
    }

    /**
     * Caches the display fragment after the first successful lookup by its tag; returns null if it
     * is neither cached nor found.
     */
    private DrawCloudFragment findDisplayFragment() {
        if (displayFragment != null) {
            return displayFragment;
        } else {
            Fragment fragment = findFragment("DrawCloudDisplayFragment");
            if (fragment != null && fragment instanceof DrawCloudFragment) {
                displayFragment = (DrawCloudFragment) fragment;
            }
            return displayFragment;
        }
    }

    /**
     * The back stack is cleared on every call, so open panels close even when nothing changed;
     * saving and redrawing happen only when a change was flagged.
     */
    private void refreshDisplay() {
        clearBackStack();
        if (settingsChanged) {
            saveSetting();
            DrawCloudFragment fragment = findDisplayFragment();
            fragment.animateTips(true);
            fragment.setWordCloudSetting(setting);
        }
    }

    @Override
    public void onFontsSelected(int keywordTextSize, List<String> typefaces) {
        // The font lists and the keyword size are compared. The flag is only set here, never
        // cleared, so a change flagged earlier still triggers the redraw.
        if (setting.getTypefaces() == null && typefaces != null) {
            settingsChanged = true;
        } else if (setting.getTypefaces() != null && !setting.getTypefaces().equals(typefaces)) {
            settingsChanged = true;
        } else if (keywordTextSize != setting.getKeywordTextSize()) {
            settingsChanged = true;
        }

        if (settingsChanged) {
            setting.setKeywordTextSize(keywordTextSize);
            setting.setTypefaces(typefaces);
        }
        refreshDisplay();
    }

    @Override
    public void onPhotoSelected(PhotoItem photoItem) {
        // Two entries are popped with the immediate variant so that the ShapeFragment lookup below
        // sees the fragment state after both pops.
        getSupportFragmentManager().popBackStackImmediate();
        getSupportFragmentManager().popBackStackImmediate();
        Mask mask = new Mask();
        mask.setSelected(true);
        mask.setThumbnail(photoItem.getThumbnail());
        mask.setDataPath(photoItem.getDataPath());
        // The new mask is saved on the calling thread before it is shown in the shape panel.
        WordCloudDao.getInstance(this).saveMask(mask);
        Fragment fragment = findFragment("ShapeFragment");
        if (fragment != null && fragment instanceof ShapeFragment) {
            ((ShapeFragment) fragment).addShape(mask);
        }
    }

    @Override
    public void onColorSelected(ColorPlate colorPlate) {
        // The flag is assigned, not combined, so picking the palette already in use clears a
        // change flagged earlier.
        settingsChanged = colorPlate.getGroupId() != setting.getColorGroupId();
        if (settingsChanged) {
            setting.setBackgroundColor(colorPlate.getBackgroundColor());
            setting.setOverrideBackground(false);
            setting.setColorGroupId(colorPlate.getGroupId());
        }
        refreshDisplay();
    }

    @Override
    public void onColorSaved(ColorPlate colorPlate, boolean isNew) {
        // The saved palette is forwarded to the panel tagged "ColorsFragment" after the top entry
        // is popped.
        popToBackStack();
        Fragment fragment = findFragment("ColorsFragment");
        if (fragment instanceof BaseCallbackFragment) {
            ((BaseCallbackFragment) fragment).onColorSaved(colorPlate, isNew);
        }
    }

    @Override
    public void onWordSelected(WordInfo word) {
        popToBackStack();
        Fragment fragment = findFragment("WordsFragment");
        if (fragment.isAdded() && fragment instanceof WordListFragment) {
            ((WordListFragment) fragment).onWordSelected(word);
        }
    }

    @Override
    public void onDesignWord(WordInfo word, boolean isNew) {
        // The word style editor is put on the back stack, so popping returns to the previous
        // panel.
        replaceFragment(WordStyleFragment.newInstance(word, isNew), "WordStyleDesignFragment", true);
    }

    @Override
    public void saveImage(File dir, Bitmap bitmap) {
        // Transparent or missing background colors are saved as PNG
        boolean png = setting.getBackgroundColor() == 0 || Color.alpha(setting.getBackgroundColor()) < 255;
        // Example: Color.BLACK has alpha 255, giving ".jpg"; a color such as 0x80000000 has alpha
        // 128, giving ".png". The width and height go into the file name.
        String fileName = FileNamer.createFileName(false, png ? ".png" : ".jpg", bitmap.getWidth(), bitmap.getHeight());
        File file = new File(dir, fileName);
        TaskRunner.execute(new BitmapSaveTask(bitmap, file, png) {

            public void onSaved(Uri uri) {
                // The last segment of the content URI is stored as the media id, a photo-added
                // broadcast is sent, and the setting is saved with that id.
                setting.setMediaContentId(uri.getLastPathSegment());
                sendBroadcast(new Intent("com.lordavia.wordcloud.action.photo_add"));
                saveSetting();
            }

            // Runs from onPostExecute on the UI thread: shows the saved path, converts the file
            // URI to a content URI, records it, then opens the local file.
            protected void showSaveResult(Integer[] result) {
                Toaster.show(DrawCloudActivity.this, getString(R.string.msg_save_to_success) + "\n" + getFile().getAbsolutePath(), Toast.LENGTH_LONG);
                Uri localUri = Uri.fromFile(getFile());
                Uri imageUri = ImageFetcher.getInstance().getContentUri(DrawCloudActivity.this, localUri);
                onSaved(imageUri);
                openImage(localUri, true);
            }

            @Override
            protected void onPostExecute(Integer[] o) {
                showSaveResult(o);
            }
        });
    }

    @Override
    public void onWordsSaved(boolean changed, int wordGroupId, List<WordInfo> words) {
        // The words and group id are written even when changed is false, but they reach the
        // display only when a later call marks a change.
        settingsChanged = changed;
        setting.setWordGroupId(wordGroupId);
        setting.setWords(words);
        refreshDisplay();
    }

    @Override
    public void onStyleSelected(int textLayoutStyle) {
        settingsChanged = textLayoutStyle != setting.getTextLayoutStyle();
        if (settingsChanged) {
            setting.setTextLayoutStyle(textLayoutStyle);
            refreshDisplay();
        }
    }

    @Override
    public void onShapeSelected(String shapeName) {
        // initSetting guarantees a non-empty shape name, so equals is called on a non-null value;
        // the preview is refreshed before the display is.
        settingsChanged = !setting.getShapeName().equals(shapeName);
        if (settingsChanged) {
            setting.setShapeName(shapeName);
            updateMaskPreview();
        }
        refreshDisplay();
    }

    @Override
    public void onSampleUsed(boolean sampleUsed) {
        if (sampleUsed && !setting.getShapeName().equals(defaultMaskPath)) {
            setting.setShapeName(defaultMaskPath);
            updateMaskPreview();
        }
    }

    /**
     * Writes the setting to the database on a background thread without waiting for the result.
     */
    public void saveSetting() {
        TaskRunner.execute(new SaveSettingTask(setting));
    }

    /**
     * Loads the mask image in the background and shows it as the top drawable of shapesButton.
     */
    private final class MaskLoadTask extends AsyncTask {

        private int width = 0, height = 0;
        private String maskPath;

        MaskLoadTask(String maskPath, int width, int height) {
            this.maskPath = maskPath;
            this.width = width;
            this.height = height;
        }

        protected Bitmap loadMask(Object... params) {
            // Example: a 48x40 drawable gives a 48x48 request; 0x0 gives 64x64. The mask is always
            // resized to a square.
            int w = Math.max(width, height);
            w = w == 0 ? 64 : w;
            Bitmap bitmap = null;
            try {
                // Picasso's get() blocks until the image is loaded, which is why this runs in
                // doInBackground; a failure is logged and yields null.
                bitmap = Picasso.with(DrawCloudActivity.this).load(maskPath)
                        .resize(w, w).get();
            } catch (IOException e) {
                Logger.error("DrawCloudActivity", e.getMessage());
            }
            return bitmap;
        }

        /**
         * A null bitmap leaves the current preview unchanged.
         */
        protected void showMask(Bitmap bitmap) {
            if (bitmap != null) {
                Drawable dr = new BitmapDrawable(getResources(), bitmap);
                dr.setBounds(0, 0, dr.getMinimumWidth(), dr.getMinimumHeight());
                shapesButton.setCompoundDrawablesWithIntrinsicBounds(null, dr, null, null);
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadMask(params);
        }

        @Override
        protected void onPostExecute(Object o) {
            showMask((Bitmap) o);
        }
    }

    private final class SaveSettingTask extends AsyncTask<Object, Object, Object> {
        WordCloudSetting setting;

        SaveSettingTask(WordCloudSetting setting) {
            this.setting = setting;
        }

        @Override
        protected Object doInBackground(Object... params) {
            WordCloudDao.getInstance(DrawCloudActivity.this).saveSetting(setting);
            return null;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.equals(selectedView)) {
            v.setSelected(!v.isSelected());
        } else {
            v.setSelected(true);
            if (selectedView != null) {
                selectedView.setSelected(false);
            }
            selectedView = v;
        }
        clearBackStack();
        if (v.getId() == R.id.btn_shapes) {
            addFragment(R.id.page_container, ShapeFragment.newInstance(setting.getShapeName()), "ShapeFragment");
        } else if (v.getId() == R.id.btn_colors) {
            addFragment(R.id.page_container, PaletteFragment.newInstance(setting.getColorGroupId()), "ColorsFragment");
        } else if (v.getId() == R.id.btn_texts) {
            addFragment(R.id.page_container, WordListFragment.newInstance(setting.getWordGroupId(), setting.getKeywordTextSize()), "WordsFragment");
        } else if (v.getId() == R.id.btn_fonts) {
            // The font panel gets a copy of the typeface list, so its edits reach the setting only
            // through onFontsSelected.
            addFragment(R.id.page_container, FontFragment.newInstance(setting.getSettingId(), setting.getKeywordTextSize(), setting.getTypefaces() == null ? null : new ArrayList<>(setting.getTypefaces())), "FontFragment");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_draw_word;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initSetting();
        shapesButton = (TextView) findView(R.id.btn_shapes);
        shapesButton.setOnClickListener(this);
        textsButton = (TextView) findView(R.id.btn_texts);
        textsButton.setOnClickListener(this);
        findView(R.id.btn_colors).setOnClickListener(this);
        findView(R.id.btn_fonts).setOnClickListener(this);
        updateMaskPreview();
        if (setting.getSettingId() > 0) {
            loadSavedWords();
        } else {
            addFragment(R.id.page_container, DrawCloudFragment.newInstance(setting), "DrawCloudDisplayFragment", false, false);
        }
    }
}
