/*
 * A touch x maps to a value by subtracting half the height and dividing by width less height, then
 * clamping to 0..1. With width 300 and height 40, x 20 gives 0 and x 280 gives 1. The track is
 * drawn over that same span.
 */
package com.flask.colorpicker.slider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for QuadFlask colorpicker's AlphaSlider (that library is served only from JitPack): a
 * horizontal 0..1 slider whose track fades from transparent to the set colour. Dragging moves the
 * handle; the listener hears the value when the finger lifts, as the library's slider does.
 */
public class AlphaSlider extends View {
    private float value = 1f;
    private int color = Color.WHITE;
    private OnValueChangedListener listener;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AlphaSlider(Context context) {
        this(context, null);
    }

    public AlphaSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        handlePaint.setStyle(Paint.Style.STROKE);
        handlePaint.setStrokeWidth(4);
        handlePaint.setColor(Color.DKGRAY);
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public void setValue(float value) {
        this.value = Math.max(0f, Math.min(1f, value));
        invalidate();
    }

    public float getValue() {
        return value;
    }

    public void setOnValueChangedListener(OnValueChangedListener listener) {
        this.listener = listener;
    }

    private float trackStart() {
        return getHeight() / 2f;
    }

    private float trackLength() {
        return Math.max(1f, getWidth() - getHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                setValue((event.getX() - trackStart()) / trackLength());
                if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
                    listener.onValueChanged(value);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        float start = trackStart();
        float end = start + trackLength();
        trackPaint.setShader(new LinearGradient(start, 0, end, 0, color & 0x00FFFFFF, color | 0xFF000000, Shader.TileMode.CLAMP));
        canvas.drawRect(start, cy - getHeight() / 6f, end, cy + getHeight() / 6f, trackPaint);
        canvas.drawCircle(start + value * trackLength(), cy, getHeight() / 3f, handlePaint);
    }
}
