package com.lordavia.wordcloud2;

/**
 * Base abstract class for size generators
 *
 */
public abstract class SizeProvider {

	/**
	 * @param position 单词位置
	 * @return 单词大小
	 */
	public abstract float getWordSize(int position);
}
