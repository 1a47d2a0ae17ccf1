/*
 * Lets the user pick a color in a dialog-style screen and hands it back to the launching activity.
 * onCreate reads the "_caller" tag and a starting "output_color"; OK returns both under the same
 * keys with RESULT_OK, and any other click closes without setting a result.
 */
package com.lordavia.watermark.component;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.github.danielnilsson9.colorpickerview.view.ColorPickerView;
import com.lordavia.wordcloud.R;
import com.lordavia.wordcloud.component.BaseActivity;

public class ColorPickerActivity extends BaseActivity implements View.OnClickListener {


    private ColorPickerView colorPicker;
    private String caller;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_color_picker;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_ok) {
            int color = colorPicker.getColor();
            Intent ret = new Intent();
            // The caller tag is passed back unchanged from the incoming extras, and it is null
            // when none was sent.
            ret.putExtra("_caller", caller);
            ret.putExtra("output_color", color);
            setResult(RESULT_OK, ret);
        }

        // Runs for both buttons; after cancel no result is set, so the launcher gets the
        // activity's default result.
        finish();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        colorPicker = (ColorPickerView) findView(R.id.colorpickerview__color_picker_view);
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            caller = bundle.getString("_caller");
            // Without this extra the picker starts on white.
            int color = bundle.getInt("output_color", Color.WHITE);
            colorPicker.setColor(color);
        }

        findViewById(R.id.btn_ok).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);

        // Touches outside the window do not close it, so only the two buttons end the screen.
        setFinishOnTouchOutside(false);

    }
}
