package com.lordavia.wordcloud2.color;

import com.lordavia.wordcloud2.ColorGenerator;

import java.util.Random;

/**
 * Gives the words the colours of a palette, picked at random.
 */
public class ColorPalette extends ColorGenerator {
	private Integer[] colors = new Integer[0];
	private Random random = new Random();

	public void setColors(Integer[] colors) {
		this.colors = colors;
	}

	/**
	 * A colour of the palette; black while the palette is empty.
	 */
	@Override
	public int getColor() {
		if (colors.length == 0) {
			return 0xFF000000;
		}
		return colors[random.nextInt(colors.length)];
	}
}
