package com.lordavia.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The "skip" counter shown over a splash ad.
 */
public class SkipCounterView extends TextView {

    public SkipCounterView(Context context) {
        super(context);
    }

    public SkipCounterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
