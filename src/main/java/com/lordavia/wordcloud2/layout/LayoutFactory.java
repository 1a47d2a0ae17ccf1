package com.lordavia.wordcloud2.layout;

import com.lordavia.wordcloud2.WordLayout;

/**
 * The layout for WordCloudSetting.textLayoutStyle: 0 sizes falling evenly, 1 one large keyword,
 * 2 random sizes.
 */
public class LayoutFactory {

	public static WordLayout createLayout(int textLayoutStyle) {
		switch (textLayoutStyle) {
			case 1:
				return new KeywordLayout();
			case 2:
				return new RandomSizeLayout();
			default:
				return new GradientLayout();
		}
	}
}
