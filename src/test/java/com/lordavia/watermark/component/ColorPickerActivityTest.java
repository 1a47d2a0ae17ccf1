/*
 * Robolectric tests of ColorPickerActivity's result: it is started with a colour in "output_color"
 * and a "_caller" tag; OK finishes with RESULT_OK and an intent carrying the picked colour and the
 * same tag, and cancel finishes with RESULT_CANCELED and no intent.
 */
package com.lordavia.watermark.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;

import com.github.danielnilsson9.colorpickerview.view.ColorPickerView;
import com.lordavia.wordcloud.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ColorPickerActivityTest {

    private ColorPickerActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ColorPickerActivity.class)
                .putExtra("output_color", Color.RED).putExtra("_caller", "EditFragment");
        // setup() runs create, start and resume, so the layout exists before the tests look up
        // views.
        return Robolectric.buildActivity(ColorPickerActivity.class, intent).setup().get();
    }

    @Test
    public void okReturnsPickedColourAndCaller() {
        ColorPickerActivity picker = start();
        ColorPickerView view = picker.findViewById(R.id.colorpickerview__color_picker_view);
        // The picker opens on the colour passed in the request.
        assertEquals(Color.RED, view.getColor());
        view.setColor(Color.BLUE);
        picker.findViewById(R.id.btn_ok).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(Color.BLUE, result.getIntExtra("output_color", 0));
        // The tag passes from request to result unchanged.
        assertEquals("EditFragment", result.getStringExtra("_caller"));
    }

    @Test
    public void cancelReturnsNoResult() {
        ColorPickerActivity picker = start();
        picker.findViewById(R.id.btn_cancel).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        // Cancel sets no result intent at all, not an empty one.
        assertNull(shadowOf(picker).getResultIntent());
    }
}
