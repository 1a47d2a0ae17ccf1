/*
 * Turns a WordCloudSetting into a word cloud bitmap: generate caches resources, loads and scales
 * the mask, picks colors, loads fonts, and runs a layout, each step writing into the one shared
 * WordCloudConfig. It then draws the mask centered on a canvas padded by a fixed margin and hands
 * that canvas with the config to WordCloudRenderer. A nonzero background color is finally painted
 * beneath the rendered result. The mask, padding, cached setting and config persist on the
 * instance between calls, so a skipped or failed mask load reuses the previous mask. The mask must
 * be loaded before anything is sized, because the canvas and layout sizes come from its
 * dimensions.
 */
package com.lordavia.wordcloud2;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.net.Uri;

import com.lordavia.common.TypefaceManager;
import com.lordavia.util.BitmapUtil;
import com.lordavia.util.DisplayUtil;
import com.lordavia.util.Logger;
import com.lordavia.wordcloud.dblib.ColorPlate;
import com.lordavia.wordcloud.dblib.WordCloudDao;
import com.lordavia.wordcloud.dblib.WordCloudSetting;
import com.lordavia.wordcloud2.color.ColorPalette;
import com.lordavia.wordcloud2.font.FontProvider;
import com.lordavia.wordcloud2.layout.LayoutFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class WordCloudGenerator {
    /**
     * Created lazily by getInstance and reused, so cached state carries across generate calls.
     */
    private static WordCloudGenerator instance;

    private WordCloudConfig config;
    private WordCloudDao dataStore;
    private AssetManager assets;
    /**
     * Remembers the last applied background color and override flag; applySetting compares its
     * color group id against the requested one.
     */
    private WordCloudSetting setting;
    /**
     * Scaled mask from the latest successful load; kept when a later load is skipped or fails.
     */
    private Bitmap maskBitmap;
    private Context context;
    /**
     * Zero until initResources sets it to 16 dp in pixels; subtracted when scaling the mask and
     * added back to size the canvas.
     */
    private int padding = 0;

    /**
     * Keeps the words inside the mask's shape, which WordCloudConfig ignores by default, and leaves
     * cell highlighting off.
     */
    public WordCloudGenerator() {
        config = new WordCloudConfig();
        config.ignoreShape = false;
        config.highlightCells = false;
        setting = new WordCloudSetting();
    }

    /**
     * Fits the bitmap inside the size less padding with one uniform ratio, keeping its aspect:
     * e.g. a 200x100 mask, a 532x332 target and 32 px padding give min(2.5, 3.0) = 2.5 and a
     * 500x250 result.
     */
    private Bitmap scaleMask(Bitmap bitmap, int width, int height) {
        width -= padding;
        height -= padding;
        float xScale = (float)width / bitmap.getWidth();
        float yScale = (float)height / bitmap.getHeight();
        float ratio = Math.min(xScale, yScale);
        return Bitmap.createScaledBitmap(bitmap, (int)(bitmap.getWidth() * ratio), (int)(bitmap.getHeight() * ratio), false);
    }

    public static WordCloudGenerator getInstance() {
        if(instance == null){
            instance = new WordCloudGenerator();
        }
        return instance;
    }

    /**
     * The canvasSide argument is given to the layout, and the layout's getCellSize() is then
     * stored as config.cellSize.
     */
    private void applyLayout(int keywordTextSize, List<WordInfo> words, int textLayoutStyle, int canvasSide) {
        WordLayout layout = LayoutFactory.createLayout(textLayoutStyle);
        Logger.debug("DrawHelper", layout.getClass().getSimpleName());
        layout.setCanvasSide(canvasSide);

        // The list is copied so the placeholder is not appended to the caller's list, but the
        // WordInfo objects are shared, so the weight and position changes below reach the caller's
        // words.
        List<WordInfo> wordswithPlaceholder = new ArrayList<>(words);
        WordInfo firstWord = wordswithPlaceholder.get(0);
        // The first word's weight is replaced by keywordTextSize only when it is already at least
        // 20.
        if (firstWord.getWeight() >= 20) {
            firstWord.setWeight(keywordTextSize);
        }
        int pos = 0;
        String shortestWord = words.get(0).getWord();
        for (WordInfo item : wordswithPlaceholder) {
            item.setPosition(pos);
            // The first word is only the starting value; later words replace it when strictly
            // shorter, so ties keep the earlier one, e.g. cloud, hi, ok yields hi.
            shortestWord = pos > 0 && shortestWord.length() > item.getWord().length() ? item.getWord() : shortestWord;
            pos++;
        }
        // Appended after positions are assigned, so this new entry has only the text, with weight
        // 0 and position 0.
        wordswithPlaceholder.add(new WordInfo(shortestWord));

        // The layout's result, cell size, size provider and rotation values overwrite the shared
        // config for this run.
        config.words = layout.layout(wordswithPlaceholder);
        config.cellSize = layout.getCellSize();
        config.sizeProvider = layout.getSizeProvider();
        config.rotationChance = layout.getRotationChance();
        config.rotationStep = layout.getRotationSteps();
        wordswithPlaceholder.clear();
    }

    /**
     * Store, assets and padding are fetched once and cached; only the context is replaced on every
     * call.
     */
    private void initResources(Context context) {
        if (dataStore == null) {
            dataStore = WordCloudDao.getInstance(context);
        }
        if (this.assets == null) {
            this.assets = context.getAssets();
        }
        if (this.padding == 0) {
            this.padding = DisplayUtil.dpToPx(context, 16.0F);
        }
        this.context = context;
    }

    private void applySetting(WordCloudSetting setting) {
        ColorPlate colorPlate = null;
        // The store is queried only when the requested color group differs from the cached one;
        // otherwise the search goes straight to the built-in palettes.
        if (setting.getColorGroupId() != this.setting.getColorGroupId()) {
            colorPlate = dataStore.getColorPlate(setting.getColorGroupId());
        }
        if (colorPlate == null || colorPlate.getColors() == null) {
            for (ColorPlate item : ColorPlate.getPalettes()) {
                if (item.getGroupId() == setting.getColorGroupId()) {
                    colorPlate = item;
                    break;
                }
            }
        }
        // Fallback order is stored plate, then built-in palette with a matching group id, then the
        // default palette.
        if (colorPlate == null || colorPlate.getColors() == null || colorPlate.getColors().size() == 0) {
            colorPlate = ColorPlate.getDefaultPalette();
        }
        // Unless the setting overrides it, writes the palette background into the caller's setting
        // object.
        if (!setting.isOverrideBackground()) {
            setting.setBackgroundColor(colorPlate.getBackgroundColor());
        }
        this.setting.setBackgroundColor(setting.getBackgroundColor());
        ColorPalette palette = new ColorPalette();
        palette.setColors(colorPlate.getColors().toArray(new Integer[0]));
        this.setting.setOverrideBackground(setting.isOverrideBackground());
        config.colorGenerator = palette;
        // With override the setting's own background is used, otherwise the palette's background.
        config.backgroundColor = setting.isOverrideBackground() ? this.setting.getBackgroundColor() : colorPlate.getBackgroundColor();
    }

    private void loadMask(String maskName, int width, int height) {
        boolean exception = false;
        InputStream maskStream = null;
        // When the name matches the cached setting's shape name the load is skipped and the
        // current maskBitmap is kept.
        if (!maskName.equals(this.setting.getShapeName())) {
            Uri uri = Uri.parse(maskName);
            Bitmap bitmap = null;
            if (uri.getPathSegments().get(0).equals("android_asset")) {
                try {
                    maskStream = assets.open("mask/" + uri.getLastPathSegment());
                } catch (IOException e) {
                    Logger.error("DrawHelper", "decode asset file:" + e.getMessage());
                    exception = true;
                }
                if (!exception) {
                    bitmap = BitmapFactory.decodeStream(maskStream);
                    try {
                        maskStream.close();
                    } catch (IOException ignored) {
                    }
                }
            } else {
                bitmap = BitmapUtil.decodeBitmap(context, uri.toString(), 100, 100);
            }
            // A failed open or decode leaves the previous mask in place.
            if (bitmap != null) {
                this.maskBitmap = scaleMask(bitmap, width, height);
            }
        }
    }

    private void loadFonts(List<String> fontNames) {
        // A null or empty list keeps the previous font provider; names that resolve to no typeface
        // are dropped, so the new provider can receive an empty list.
        if (fontNames != null && fontNames.size() > 0) {
            List<Typeface> typefaces = new ArrayList<>();
            for (String font : fontNames) {
                Typeface typeface = TypefaceManager.getInstance().getTypeface(font);
                if (typeface != null) {
                    typefaces.add(typeface);
                }
            }
            config.fontProvider = new FontProvider(typefaces);
        }
    }

    /**
     * Here the parameter named config is the WordCloudSetting, while this.config is the shared
     * WordCloudConfig; returns null when there are no words or no mask is available.
     */
    public Bitmap generate(Context context, WordCloudSetting config) {
        initResources(context);
        Bitmap result = null;
        if (config.getWords().size() == 0) {
            return null;
        }
        loadMask(config.getShapeName(), config.getWidth(), config.getHeight());
        if (maskBitmap == null) {
            return null;
        }
        // Canvas is the mask size plus padding on each axis, e.g. a 500x250 mask with 32 px
        // padding gives 532x282, and the layout receives the larger side, 532.
        int safeWidth = maskBitmap.getWidth() + padding;
        int safeHeight = maskBitmap.getHeight() + padding;
        applySetting(config);
        // font
        loadFonts(config.getTypefaces());
        applyLayout(config.getKeywordTextSize(), config.getWords(), config.getTextLayoutStyle(), Math.max(safeWidth, safeHeight));

        WordCloudRenderer render;
        Bitmap bitmap = Bitmap.createBitmap(safeWidth, safeHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.save();
        // Integer halves of the padding center the mask, e.g. 32 px padding shifts it 16 px on
        // each axis.
        canvas.translate((safeWidth - maskBitmap.getWidth()) / 2, (safeHeight - maskBitmap.getHeight()) / 2);
        canvas.drawBitmap(maskBitmap, 0, 0, null);
        canvas.restore();
        render = new WordCloudRenderer(bitmap, this.config);
        bitmap = render.generate();
        // A nonzero color fills a new bitmap with the render drawn on top; zero returns the render
        // as is.
        if (this.config.backgroundColor != 0) {
            Bitmap backgroundBmp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(backgroundBmp);
            canvas.drawColor(this.config.backgroundColor);
            canvas.drawBitmap(bitmap, 0, 0, null);
            result = backgroundBmp;
        } else {
            result = bitmap;
        }
        return result;
    }
}
