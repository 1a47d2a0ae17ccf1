package com.lordavia.wordcloud2;

import android.graphics.Color;

public abstract class ColorGenerator {

	/**
	 * Hue is uniform in [0, 360). Saturation is uniform in [70, 100) percent and value in
	 * [min, max) percent.
	 */
	protected static int randomHsvColor(int min, int max) {
		double hue, saturation, value;
		hue = 360 * Math.random();
		saturation = 30 * Math.random() + 70;
		value = (max - min) * Math.random() + min;
		return Color.HSVToColor(new float[]{(float) hue, (float) saturation / 100, (float) value / 100});
	}
	public abstract int getColor() ;
}
