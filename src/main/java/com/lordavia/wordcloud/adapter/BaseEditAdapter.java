/*
 * Adds an edit-mode flag and bulk operations to the selection set kept by BaseSelectableAdapter.
 * Leaving edit mode clears that set, and selected positions are turned back into items through
 * getItem.
 */
package com.lordavia.wordcloud.adapter;

import com.lordavia.wordcloud.model.EditableItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 支持编辑模式的Adapter
 */
public abstract class BaseEditAdapter extends BaseSelectableAdapter {
	private boolean editMode=false;

	public void setEditMode(boolean mode) {
		this.editMode = mode;
		if (!isEditMode()) {
			// Only switching edit mode off clears the selection; switching it on keeps any
			// existing selected positions.
			selectedPositions.clear();
		}
	}

	public void deleteItems(List<EditableItem> selection){
		for (EditableItem item:selection) {
			removeItem(item);
		}
		selectedPositions.clear();
	}



	//获取选中的Item集合
	public <T> List<T> getSelectedItems() {
		List<T> selectedItems = new ArrayList<>();
		for (int position : selectedPositions) {
			T item = getItem(position);
			selectedItems.add(item);
		}
		return selectedItems;
	}


	/**
	 *
	 * @return 返回当前选中的Item总数
	 */
	public int getSelectedCount() {
		return selectedPositions.size();
	}

	public boolean isEditMode() {
		return editMode;
	}
}
