package com.lordavia.wordcloud2.util;

/**
 * The built-in masks: the file names in assets/mask/, the love shape first.
 */
public class MaskUtils {
	private static final String[] MASK_FILES = {"love.png", "circle.png", "star.png", "triangle.png", "square.png"};

	public static String[] getMaskFiles() {
		return MASK_FILES;
	}
}
