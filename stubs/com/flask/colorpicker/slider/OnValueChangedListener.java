package com.flask.colorpicker.slider;

/**
 * Stand-in for QuadFlask colorpicker's slider listener (that library is served only from JitPack):
 * the slider's value, 0..1.
 */
public interface OnValueChangedListener {
    void onValueChanged(float value);
}
