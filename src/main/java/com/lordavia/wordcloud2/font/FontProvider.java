package com.lordavia.wordcloud2.font;

import android.graphics.Typeface;

import java.util.List;
import java.util.Random;

/**
 * Gives each word one of the chosen typefaces, picked at random; null (the default typeface) when
 * none could be loaded.
 */
public class FontProvider {
	private List<Typeface> typefaces;
	private Random random = new Random();

	public FontProvider(List<Typeface> typefaces) {
		this.typefaces = typefaces;
	}

	public Typeface getTypeface() {
		if (typefaces == null || typefaces.isEmpty()) {
			return null;
		}
		return typefaces.get(random.nextInt(typefaces.size()));
	}
}
