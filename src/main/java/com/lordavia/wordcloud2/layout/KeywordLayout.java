package com.lordavia.wordcloud2.layout;

import com.lordavia.wordcloud2.SizeProvider;
import com.lordavia.wordcloud2.size.LinearSizeProvider;

/**
 * Style 1: the first word (the keyword) large, the others a third of it and smaller; all words
 * level.
 */
public class KeywordLayout extends FillLayout {

	@Override
	protected SizeProvider createSizeProvider(int count) {
		final SizeProvider others = new LinearSizeProvider(getMaxSize() / 3, getMinSize() * 2, count - 1);
		return new SizeProvider() {
			@Override
			public float getWordSize(int position) {
				return position == 0 ? getMaxSize() : others.getWordSize(position - 1);
			}
		};
	}

	@Override
	public float getRotationChance() {
		return 0f;
	}
}
