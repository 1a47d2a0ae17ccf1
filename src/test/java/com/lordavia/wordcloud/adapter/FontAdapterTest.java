package com.lordavia.wordcloud.adapter;

import static org.junit.Assert.assertEquals;

import com.lordavia.wordcloud.data.FontRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The text sticker's font list, as TextMarkEditFragment fills it when ads add a footer row. */
@RunWith(RobolectricTestRunner.class)
public class FontAdapterTest {
    @Test
    public void selectFontPassesOverTheFooterRow() {
        FontAdapter fonts = new FontAdapter(RuntimeEnvironment.getApplication(), false);
        fonts.setItems(FontRepository.getFontItems());
        fonts.addItem(null); // the banner footer
        fonts.selectFont("serif");
        assertEquals(2, fonts.getSelectedPosition());
        fonts.selectFont("assets:///fonts/Other.ttf"); // a font not in the list keeps the selection
        assertEquals(2, fonts.getSelectedPosition());
    }
}
