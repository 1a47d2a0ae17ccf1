/*
 * Adds selection state: a single selectedPosition, where -1 means none, or a set of positions when
 * multiSelect is on. toggleSelection acts according to the mode and redraws only the rows whose
 * state changed.
 */
package com.lordavia.wordcloud.adapter;

import java.util.HashSet;
import java.util.Set;

public abstract class SelectionAdapter extends AdAdapter {
    protected int selectedPosition = -1;
    /**
     * 是否支持多选
     */
    protected boolean multiSelect = false;

    protected Set<Integer> selectedPositions = new HashSet<>();

    /**
     * Selecting the row that is already selected does nothing. Otherwise the previous row, if
     * there was one, and the new row are both redrawn.
     */
    private void updateSelectedPosition(int selected) {
        if (selectedPosition != selected) {
            int oldPosition = selectedPosition;
            selectedPosition = selected;
            if (oldPosition >= 0) {
                notifyItemChanged(oldPosition);
            }
            notifyItemChanged(selected);
        }
    }

    public void toggleSelection(int position) {
        if (multiSelect) {
            if (selectedPositions.contains(position)) {
                // position is boxed, so this is Set.remove(Object).
                selectedPositions.remove(position);
            } else {
                selectedPositions.add(position);
            }
            notifyItemChanged(position);
        } else {
            updateSelectedPosition(position);
        }
    }

    public int getSelectedPosition() {
        // In multi-select mode this returns some element of the set, in no fixed order, or 0 when
        // the set is empty; 0 is also a real position.
        return !multiSelect ? selectedPosition : selectedPositions.size() > 0 ?
                selectedPositions.iterator().next() : 0;
    }

    public Set<Integer> getSelectedPositions() {
        // Returns the live set, so changes made through it alter the adapter's selection without
        // any redraw.
        return selectedPositions;
    }
}
