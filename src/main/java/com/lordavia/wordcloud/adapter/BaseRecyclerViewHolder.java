/*
 * ViewHolder base that wires item-level click and long-click callbacks to the root view and offers
 * a typed findViewById shortcut.
 */
package com.lordavia.wordcloud.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BaseRecyclerViewHolder extends RecyclerView.ViewHolder {

	public BaseRecyclerViewHolder(View itemView) {
		super(itemView);
	}

	/**
	 * 设置Item的点击事件的监听器
	 *
	 * @param listener
	 * @param position
	 */
	public void setItemClickListener(final OnItemClickListener listener, final int position) {
		// A null listener clears any handler left from a previous bind of this recycled view.
		if (null == listener) {
			this.itemView.setOnClickListener(null);
		} else {
			this.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The position is captured when the listener is set, so it is the one from the
					// latest bind.
					listener.onItemClick(v, position);
				}
			});
		}
	}

	/**
	 * 设置Item的长按事件的监听器
	 *
	 * @param listener
	 * @param position
	 */
	public void setItemLongClickListener(final OnItemLongClickListener listener, final int position) {
		if (null == listener) {
			this.itemView.setOnLongClickListener(null);
		} else {
			this.itemView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// The listener's return value tells Android whether the long click was
					// consumed.
					return listener.onItemLongClick(v,position);
				}
			});
		}
	}




	/**
	 * 快速地获取指定ID的View
	 * 由于this.itemView存在，所以可以直接返回findViewById的值
	 *
	 * @param id
	 * @param <V>
	 * @return
	 */
	@SuppressWarnings("unchecked")
	protected <V extends View> V findView(int id) {
		// The cast is unchecked, so asking for the wrong View subtype fails only where the result
		// is assigned.
		return (V) this.itemView.findViewById(id);
	}

	/**
	 * RecyclerView的Item的点击事件的监听器
	 */
	public interface OnItemClickListener {
		public void onItemClick(View itemView, int position);
	}

	/**
	 * RecyclerView的Item的长按点击事件的监听器
	 */
	public interface OnItemLongClickListener {
		public boolean onItemLongClick(View itemView, int position);
	}
}
