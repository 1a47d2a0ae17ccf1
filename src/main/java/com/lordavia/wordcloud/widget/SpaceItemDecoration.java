/*
 * Sets per-item gaps in a grid of spanCount columns, taking an item's column as adapter position
 * modulo spanCount and treating positions below spanCount as the first row.
 */
package com.lordavia.wordcloud.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView item space
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
	private boolean includeEdge;
	private int space;
	private int spanCount;

	public SpaceItemDecoration(int spanCount, int space, boolean includeEdge) {
		this.spanCount = spanCount;
		this.space = space;
		this.includeEdge = includeEdge;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		int position = parent.getChildAdapterPosition(view); // item position

		int column = position % spanCount; // item column

		if (includeEdge) {
			outRect.left = space;
			if (column == spanCount - 1) outRect.right = space;
			if (position < spanCount) outRect.top = space;
			outRect.bottom = space; // item bottom
		} else {
			// Without edges only inner gaps appear: e.g. spanCount 3, position 4 is column 1 in
			// the second row, so it gets both left and top space.
			if (column != 0) outRect.left = space;
			if (position >= spanCount) outRect.top = space; // item top
		}
	}
}
