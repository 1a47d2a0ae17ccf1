package com.lordavia.wordcloud2.size;

import com.lordavia.wordcloud2.SizeProvider;

/**
 * Sizes falling evenly from maxSize at position 0 to minSize at position count-1; later
 * positions keep minSize.
 */
public class LinearSizeProvider extends SizeProvider {
	private float maxSize;
	private float minSize;
	private int count;

	public LinearSizeProvider() {
		this(100, 16, 30);
	}

	public LinearSizeProvider(float maxSize, float minSize, int count) {
		this.maxSize = maxSize;
		this.minSize = minSize;
		this.count = count;
	}

	@Override
	public float getWordSize(int position) {
		if (count <= 1 || position >= count - 1) {
			return position == 0 ? maxSize : minSize;
		}
		return maxSize - (maxSize - minSize) * position / (count - 1);
	}
}
