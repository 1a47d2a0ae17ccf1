package com.lordavia.wordcloud2;

import java.util.List;

/**
 * Base abstract class for word layout
 *
 */
public abstract class WordLayout {
	
	/**
	 * Canvas side in pixels until setCanvasSide is called.
	 */
	protected int canvasSide = 1024;

	/**
	 * Side in pixels of one grid cell the renderer places words on.
	 */
	public abstract int getCellSize();

	/**
	 * 安排词云的位置
	 * @param words
	 * @return 安排过的词云
	 */
	public abstract List<WordInfo> layout(List<WordInfo> words);

	/**
	 * Set the canvas side in pixels
	 * @param canvasSide
	 */
	public void setCanvasSide(int canvasSide) {
		this.canvasSide = canvasSide;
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
