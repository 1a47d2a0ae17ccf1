package com.lordavia.wordcloud2.layout;

import com.lordavia.wordcloud2.SizeProvider;

import java.util.Random;

/**
 * Style 2: the first word large, the others at random sizes; a third of the words stand upright
 * (turned -90 or 90 degrees).
 */
public class RandomSizeLayout extends FillLayout {
	private Random random = new Random();

	@Override
	protected SizeProvider createSizeProvider(int count) {
		return new SizeProvider() {
			@Override
			public float getWordSize(int position) {
				float min = getMinSize() * 2;
				return position == 0 ? getMaxSize() : min + random.nextFloat() * (getMaxSize() / 2 - min);
			}
		};
	}

	@Override
	public float getRotationChance() {
		return 0.3f;
	}

	@Override
	public float getRotationSteps() {
		return 2f;
	}
}
