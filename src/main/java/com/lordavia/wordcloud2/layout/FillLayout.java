package com.lordavia.wordcloud2.layout;

import com.lordavia.wordcloud2.SizeProvider;
import com.lordavia.wordcloud2.WordInfo;
import com.lordavia.wordcloud2.WordLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * What the three layouts share. canvasSide is set by WordCloudGenerator.
 * layout() returns a new list of copies, so the caller's words keep their weights: first the words
 * in order, each without a size of its own (weight 0) sized by the subclass's SizeProvider, then the
 * words again, smaller and smaller, to fill the shape, and last the filler word that
 * WordCloudGenerator appends (the shortest) at the smallest size, for the gaps left.
 */
abstract class FillLayout extends WordLayout {
	private SizeProvider sizeProvider;

	/**
	 * The canvas is split into 256 cells a side: 4 px for a 1024 px canvas.
	 */
	@Override
	public int getCellSize() {
		return Math.max(2, canvasSide / 256);
	}

	protected float getMaxSize() {
		return canvasSide / 9f;
	}

	protected float getMinSize() {
		return Math.max(12f, canvasSide / 64f);
	}

	/**
	 * Sizes of the given words, by position.
	 */
	protected abstract SizeProvider createSizeProvider(int count);

	@Override
	public SizeProvider getSizeProvider() {
		return sizeProvider;
	}

	@Override
	public List<WordInfo> layout(List<WordInfo> words) {
		List<WordInfo> result = new ArrayList<>();
		if (words.isEmpty()) {
			return result;
		}
		int count = Math.max(1, words.size() - 1);
		sizeProvider = createSizeProvider(count);
		for (int i = 0; i < count; i++) {
			WordInfo word = new WordInfo(words.get(i));
			if (word.getWeight() <= 0) {
				word.setWeight(sizeProvider.getWordSize(i));
			}
			add(result, word);
		}
		float minSize = getMinSize();
		int fillCount = canvasSide / 6;
		for (int i = 0; i < fillCount; i++) {
			WordInfo word = new WordInfo(words.get(i % count));
			word.setWeight(minSize + minSize * 1.5f * (fillCount - i) / fillCount);
			add(result, word);
		}
		for (int i = 0; i < fillCount / 3; i++) {
			WordInfo word = new WordInfo(words.get(words.size() - 1));
			word.setWeight(minSize);
			add(result, word);
		}
		return result;
	}

	private void add(List<WordInfo> result, WordInfo word) {
		word.setPosition(result.size());
		result.add(word);
	}
}
