/*
 * Stand-in for the colour utilities of the QuadFlask colour picker library (not served by any
 * registry here), written from its callers: only lightnessOfColor is used.
 */
package com.flask.colorpicker;

import android.graphics.Color;

public class Utils {

    /**
     * The HSV value (0..1) of a colour: 1 for white and bright colours, 0 for black.
     */
    public static float lightnessOfColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        return hsv[2];
    }
}
