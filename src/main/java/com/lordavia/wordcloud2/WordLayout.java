package com.lordavia.wordcloud2;

import java.util.List;

/**
 * Base abstract class for word layout
 *
 */
public abstract class WordLayout {
	
	/**
	 * Default limit until setMaxWords is called.
	 */
	protected int maxWords = 1024;

	/**
	 * 最大可放词数
	 */
	public abstract int getMaxWords();

	/**
	 * 安排词云的位置
	 * @param words
	 * @return 安排过的词云
	 */
	public abstract List<WordInfo> layout(List<WordInfo> words);

	/**
	 * Set max count of words
	 * @param maxWords
	 */
	public void setMaxWords(int maxWords) {
		this.maxWords = maxWords;
	}

	/**
	 * 获取字体大小
	 */
	public abstract SizeProvider getSizeProvider();

	/**
	 * Default rotation chance and rotation steps, which subclasses may override.
	 */
	public float getRotationChance() {
		return 0.1f;
	}

	public float getRotationSteps(){
		return 0f;
	}
}
