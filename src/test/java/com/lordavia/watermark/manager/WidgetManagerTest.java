/*
 * Checks under Robolectric, so that StickerView can be built from the application context, that
 * WidgetManager.getWidgets lists views in the order their marks were raised with moveToTop. Marks
 * added later come after them, and removed marks drop out.
 */
package com.lordavia.watermark.manager;

import static org.junit.Assert.assertEquals;

import com.lordavia.watermark.entity.TextMark;
import com.lordavia.watermark.widget.StickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WidgetManagerTest {

    /** The save draws stickers in this order, so it must follow the taps that brought them up. */
    @Test
    public void widgetsComeInTheOrderTheyWereBroughtToTop() {
        WidgetManager manager = new WidgetManager();
        StickerView[] views = new StickerView[3];
        TextMark[] marks = new TextMark[3];
        for (int i = 0; i < 3; i++) {
            views[i] = new StickerView(RuntimeEnvironment.getApplication());
            marks[i] = new TextMark();
            manager.add(views[i], marks[i]);
        }
        // Raising 0 and then 1 while 2 is removed leaves 0, 1 and the mark added next, in that
        // order. The next phase removes both raised marks, so only the marks added without a
        // moveToTop remain, in the order they were added.
        manager.moveToTop(marks[0].getMarkId());
        manager.moveToTop(marks[1].getMarkId());
        manager.remove(marks[2].getMarkId());
        TextMark last = new TextMark();
        StickerView lastView = new StickerView(RuntimeEnvironment.getApplication());
        manager.add(lastView, last);
        assertEquals(Arrays.asList(views[0], views[1], lastView), manager.getWidgets());
        // A mark added after others were removed still comes last.
        manager.remove(marks[0].getMarkId());
        manager.remove(marks[1].getMarkId());
        StickerView newest = new StickerView(RuntimeEnvironment.getApplication());
        manager.add(newest, new TextMark());
        assertEquals(Arrays.asList(lastView, newest), manager.getWidgets());
    }
}
