/*
 * Field-only record with no behavior: a cell list, spans, offsets, text and font sizes, four
 * margins and a scale factor.
 */
package com.lordavia.wordcloud2;

import java.util.List;

public class PlacementState {
	protected List<Integer[]> cells;
	protected int spanWidth;
	protected int spanHeight;
	protected float dx;
	protected float dy;
	protected float textWidth;
	protected float textHeight;
	protected float fontSize;
	protected int[] margins = new int[4];
	protected int scaleFactor;
}
