/*
 * Builds a 1024x1024 setting like the editor's starting one and inspects the generated bitmap
 * pixel by pixel. The checks are: painted pixels stay inside the heart, every palette colour
 * appears, layout styles 1 and 2 each paint enough opaque pixels, an overridden background reaches
 * the corner, and an empty word list gives null. Native graphics mode makes Robolectric rasterise
 * for real, so the pixel counts are meaningful.
 */
package com.lordavia.wordcloud2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.lordavia.wordcloud.dblib.ColorPlate;
import com.lordavia.wordcloud.dblib.WordCloudSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * WordCloudGenerator.generate as DrawCloudFragment calls it, with the setting DrawCloudActivity
 * starts from: the sample words, the love mask, the bundled font and the default palette 5.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WordCloudGeneratorTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * No colour group is set, so the setting's default group 5 (asserted in the first test)
     * supplies the palette.
     */
    private WordCloudSetting sampleSetting(int textLayoutStyle) {
        WordCloudSetting setting = new WordCloudSetting();
        setting.setWidth(1024);
        setting.setHeight(1024);
        setting.setShapeName("file:///android_asset/mask/love.png");
        setting.setTypefaces(new ArrayList<>(Arrays.asList("assets:///fonts/HuaiKangWaWa.ttf")));
        setting.setWords(WordCloudSetting.loadSampleWords(context));
        setting.setTextLayoutStyle(textLayoutStyle);
        return setting;
    }

    /**
     * Pixels come back in a flat row-major array, so pixel (x, y) is at index y * width + x.
     */
    private static int[] pixels(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    @Test
    public void drawsTheSampleWordsInThePaletteInsideTheHeart() throws IOException {
        WordCloudSetting setting = sampleSetting(0);
        assertEquals(5, setting.getColorGroupId());
        Bitmap cloud = WordCloudGenerator.getInstance().generate(context, setting);

        assertEquals(1024, cloud.getWidth());
        assertEquals(1024, cloud.getHeight());
        // The heart as the generator fits it: 1024 less 16 dp padding, centred.
        Bitmap heart = BitmapFactory.decodeStream(context.getAssets().open("mask/love.png"));
        // 1024 less 16 padding is 1008, and the offset of 8 on each side centres it. For example,
        // cloud pixel (8, 8) maps to mask index 0. Scaling without filtering keeps the mask's
        // alpha as in the source.
        int[] mask = pixels(Bitmap.createScaledBitmap(heart, 1008, 1008, false));
        int[] drawn = pixels(cloud);
        Set<Integer> palette = new HashSet<>(ColorPlate.getDefaultPalette().getColors());
        Set<Integer> coloursSeen = new HashSet<>();
        int inPalette = 0;
        int outside = 0;
        for (int y = 0; y < 1024; y++) {
            for (int x = 0; x < 1024; x++) {
                int pixel = drawn[y * 1024 + x];
                // Fully transparent pixels are unpainted and skipped. Any painted pixel outside
                // the heart's opaque area is counted as outside.
                if (Color.alpha(pixel) == 0) {
                    continue;
                }
                boolean inHeart = x >= 8 && y >= 8 && x < 1016 && y < 1016 && Color.alpha(mask[(y - 8) * 1008 + x - 8]) != 0;
                if (!inHeart) {
                    outside++;
                } else if (palette.contains(pixel)) {
                    inPalette++;
                    coloursSeen.add(pixel);
                }
            }
        }
        assertEquals(0, outside);
        // 50000 of the 1048576 pixels, about 5%, sets a floor so that a nearly empty cloud fails.
        assertTrue("palette pixels: " + inPalette, inPalette > 50000);
        // Every palette colour must show up at least once, and any colour seen was already checked
        // as a member.
        assertEquals(palette, coloursSeen);
    }

    @Test
    public void everyLayoutStyleGivesAPicture() {
        for (int style = 1; style <= 2; style++) {
            Bitmap cloud = WordCloudGenerator.getInstance().generate(context, sampleSetting(style));
            assertNotNull(cloud);
            int drawn = 0;
            for (int pixel : pixels(cloud)) {
                // Only fully opaque pixels count, so partly transparent glyph edges do not inflate
                // the total.
                if (Color.alpha(pixel) == 255) {
                    drawn++;
                }
            }
            assertTrue("style " + style + " pixels: " + drawn, drawn > 50000);
        }
    }

    @Test
    public void anOverriddenBackgroundFillsThePicture() {
        WordCloudSetting setting = sampleSetting(0);
        setting.setOverrideBackground(true);
        setting.setBackgroundColor(Color.BLUE);
        // Pixel (0, 0) lies in the padding outside the heart, so only the overriding background
        // can colour it.
        assertEquals(Color.BLUE, WordCloudGenerator.getInstance().generate(context, setting).getPixel(0, 0));
    }

    @Test
    public void noWordsGiveNoPicture() {
        WordCloudSetting setting = sampleSetting(0);
        setting.setWords(new ArrayList<WordInfo>());
        // An empty word list yields null rather than an empty bitmap.
        assertNull(WordCloudGenerator.getInstance().generate(context, setting));
    }
}
