/*
 * Stand-in for the colour picker view of danielnilsson9's color-picker-view library (not served by
 * any registry here), written from its callers. A hue/brightness panel: across is the hue, the top
 * half runs from white to the full colour, the bottom half from the full colour to black. A touch
 * picks the colour under the finger and tells the listener.
 */
package com.github.danielnilsson9.colorpickerview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {

    public interface OnColorChangedListener {
        void onColorChanged(int newColor);
    }

    private final Paint panelPaint = new Paint();
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] hsv = {0f, 0f, 1f};
    private int alpha = 0xFF;
    private OnColorChangedListener listener;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    public int getColor() {
        return Color.HSVToColor(alpha, hsv);
    }

    public void setColor(int color) {
        alpha = Color.alpha(color);
        Color.colorToHSV(color, hsv);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++) {
            hues[i] = Color.HSVToColor(new float[]{i * 60f % 360f, 1f, 1f});
        }
        Shader across = new LinearGradient(0, 0, w, 0, hues, null, Shader.TileMode.CLAMP);
        Shader down = new LinearGradient(0, 0, 0, h, new int[]{Color.WHITE, Color.TRANSPARENT, Color.BLACK},
                null, Shader.TileMode.CLAMP);
        panelPaint.setShader(new ComposeShader(across, down, PorterDuff.Mode.SRC_OVER));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        canvas.drawRect(0, 0, w, h, panelPaint);
        // the mark sits where the current colour is on the panel
        float x = hsv[0] / 360f * w;
        float y = hsv[1] < 1f ? hsv[1] * h / 2f : h / 2f + (1f - hsv[2]) * h / 2f;
        markPaint.setColor(hsv[2] > 0.5f ? Color.BLACK : Color.WHITE);
        canvas.drawCircle(x, y, 8 * getResources().getDisplayMetrics().density, markPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int w = getWidth(), h = getHeight();
        if (w == 0 || h == 0) {
            return false;
        }
        float x = Math.max(0, Math.min(w, event.getX()));
        float y = Math.max(0, Math.min(h, event.getY()));
        hsv[0] = Math.min(359.9f, x / w * 360f);
        if (y < h / 2f) {
            hsv[1] = y / (h / 2f);
            hsv[2] = 1f;
        } else {
            hsv[1] = 1f;
            hsv[2] = 1f - (y - h / 2f) / (h / 2f);
        }
        invalidate();
        if (listener != null) {
            listener.onColorChanged(getColor());
        }
        return true;
    }
}
