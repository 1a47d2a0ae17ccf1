package com.lordavia.wordcloud.data;

import com.lordavia.wordcloud.data.font.FontItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The fonts offered by the font lists: the bundled ones in assets/fonts and the system families.
 */
public class FontRepository {

    public static List<FontItem> getFontItems() {
        List<FontItem> fonts = new ArrayList<>();
        fonts.add(new FontItem("HuaiKangWaWa", "assets:///fonts/HuaiKangWaWa.ttf"));
        fonts.add(new FontItem("sans-serif", "sans-serif"));
        fonts.add(new FontItem("serif", "serif"));
        fonts.add(new FontItem("monospace", "monospace"));
        return fonts;
    }
}
