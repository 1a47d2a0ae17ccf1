/*
 * Tracks selection in two modes: single-select keeps one index in selectedPosition, multi-select
 * keeps a set of indices. Each change calls notifyItemChanged so the affected rows rebind and show
 * their new state.
 */
package com.lordavia.wordcloud.adapter;

import java.util.HashSet;
import java.util.Set;

public abstract class BaseSelectableAdapter extends BaseAdViewAdapter {
	protected int selectedPosition=-1;//默认无选中
	protected boolean multiSelect =false;//默认不可以多选
	protected Set<Integer> selectedPositions = new HashSet<Integer>();//获取被选中的Position的集合


	/**
	 * 单选模式下设置选中的位置
	 * @param position
	 */
	private void setSelectedPosition(int position) {
		int oSelectedPosition = this.selectedPosition;
		if (oSelectedPosition != position) {
			this.selectedPosition = position;
			//notifyItemChanged()重新绑定当前item（重新调用bindViewHolder()方法）

			//取消选中
			if (oSelectedPosition >= 0) {
				notifyItemChanged(oSelectedPosition);
			}
			//选中
			notifyItemChanged(position);
		}
	}

	//获取选中的位置
	public int getSelectedPosition() {
		if(!multiSelect){
			return selectedPosition;
		}
		// In multi-select mode this returns whichever member the hash set yields first, or 0 when
		// the set is empty.
		if(selectedPositions.size()>0){
			return (int)selectedPositions.iterator().next();
		}
		return 0;
	}
	public Set<Integer> getSelectedPositions() {
		return selectedPositions;
	}


	/**
	 * 选中或取消选中图片
	 *
	 * @param position
	 */
	public void toggleSelection(int position) {
		if (multiSelect) {
			if (selectedPositions.contains(position)) {
				selectedPositions.remove(position);

			} else {
				selectedPositions.add(position);
			}
			notifyItemChanged(position);
		} else {
			setSelectedPosition(position);
		}
	}
}
