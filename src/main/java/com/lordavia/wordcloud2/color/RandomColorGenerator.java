package com.lordavia.wordcloud2.color;

import com.lordavia.wordcloud2.ColorGenerator;

/**
 * WordCloudConfig's default: a random colour of any hue, with value between min and max percent.
 */
public class RandomColorGenerator extends ColorGenerator {
	private int min;
	private int max;

	public RandomColorGenerator() {
		this(50, 100);
	}

	public RandomColorGenerator(int min, int max) {
		this.min = min;
		this.max = max;
	}

	@Override
	public int getColor() {
		return randomHsvColor(min, max);
	}
}
