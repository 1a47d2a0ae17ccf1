package com.lordavia.wordcloud.data.font;

/**
 * A font the user can pick: the name shown in the list and the name TypefaceManager resolves
 * ("assets:///fonts/X.ttf" or a family such as "sans-serif").
 */
public class FontItem {
    public String displayName;
    public String fontName;
    private int iconResId;

    public FontItem(String displayName, String fontName) {
        this.displayName = displayName;
        this.fontName = fontName;
    }

    /**
     * A picture of the name to show instead of the text; 0 draws the name in its own typeface.
     */
    public int getIconResId() {
        return iconResId;
    }
}
