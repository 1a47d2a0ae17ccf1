/*
 * Adds an edit-mode flag and multi-selection helpers to SelectionAdapter; leaving edit mode clears
 * the selected positions.
 */
package com.lordavia.wordcloud.adapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class EditableAdapter extends SelectionAdapter {
    private boolean editMode = false;

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        if (!isEditMode()) {
            selectedPositions.clear();
        }
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Items come in the set's iteration order, which is not position order.
     */
    public <T> List<T> getSelectedItems() {
        List<T> items = new ArrayList<>();
        for (Integer position : selectedPositions) {
            T item = getItem(position);
            items.add(item);
        }
        return items;
    }

    public int getSelectedCount() {
        return selectedPositions.size();
    }

    /**
     * Positions are sorted ascending because each removal shifts later rows down by one, so the
     * count already removed is subtracted. For example, {5, 2} becomes [2, 5]: remove 2, then 5 −
     * 1 = 4. The RecyclerView is not notified here.
     */
    public void removeSelectedItems() {
        List<Integer> positions = new ArrayList<>();
        positions.addAll(new ArrayList<>(selectedPositions));
        //排序
        Collections.sort(positions, new Comparator<Integer>() {
            @Override
            public int compare(Integer o1, Integer o2) {
                return o1 - o2;
            }
        });
        int size = 0;
        for (Integer position : positions) {
            removeItem(position - size);
            size++;
        }
        selectedPositions.clear();
    }
}
