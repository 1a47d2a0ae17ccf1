package com.lordavia.wordcloud2;

import java.util.List;

/**
 * Placement data for one word. margins always holds four ints.
 */
public class PlacementState {
	protected List<Integer[]> rects;
	protected int left;
	protected int top;
	protected float width;
	protected float height;
	protected float rotation;
	protected float weight;
	protected float density;
	protected int[] margins = new int[4];
	protected int index;
}
