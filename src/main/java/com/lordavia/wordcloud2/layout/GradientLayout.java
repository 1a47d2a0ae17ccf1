package com.lordavia.wordcloud2.layout;

import com.lordavia.wordcloud2.SizeProvider;
import com.lordavia.wordcloud2.size.LinearSizeProvider;

/**
 * Style 0: sizes fall evenly from the first word to the last; one word in ten is turned to any
 * angle.
 */
public class GradientLayout extends FillLayout {

	@Override
	protected SizeProvider createSizeProvider(int count) {
		return new LinearSizeProvider(getMaxSize(), getMinSize() * 2, count);
	}
}
