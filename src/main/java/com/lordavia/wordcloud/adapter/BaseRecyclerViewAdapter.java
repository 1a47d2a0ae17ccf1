/*
 * Generic RecyclerView adapter holding an untyped item list. RecyclerView asks getItemViewType,
 * which forwards to getViewType; onCreateViewHolder then picks a layout from getLayoutIds,
 * inflates it and hands it to createViewHolder; onBindViewHolder calls onBindItem and attaches the
 * stored click and long-click listeners. The list-changing methods only edit the list and send no
 * change notifications.
 */
package com.lordavia.wordcloud.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerViewAdapter extends RecyclerView.Adapter<BaseRecyclerViewHolder> {
	protected ArrayList items;

	protected OnViewClickListener viewClickListener;
	protected BaseRecyclerViewHolder.OnItemClickListener itemClickListener;
	protected BaseRecyclerViewHolder.OnItemLongClickListener itemLongClickListener;


	public abstract BaseRecyclerViewHolder createViewHolder(View view , int viewType);

	public BaseRecyclerViewAdapter(){
		this.items = new ArrayList();
	}


	public void insertItem(int index,Object item) {
		items.add(index , item);
	}

	public void setViewClickListener(OnViewClickListener listener) {
		this.viewClickListener = listener;
	}

	public void setItemClickListener(BaseRecyclerViewHolder.OnItemClickListener listener) {
		this.itemClickListener = listener;
	}

	public void setItemLongClickListener(BaseRecyclerViewHolder.OnItemLongClickListener listener) {
		this.itemLongClickListener = listener;
	}

	public abstract void onBindItem(BaseRecyclerViewHolder rHolder,int position);

	public void addItem(Object item) {
		items.add(item);
	}

	// Access to items
	@SuppressWarnings("unchecked")
	public <I> I getItem(int position) {
		return (I) items.get(position);
	}

	public void removeItem(Object item) {
		items.remove(item);
	}

	public List getItems() {
		return items;
	}

	/**
	 * Copies the given list into the existing one, so later changes to the caller's list are not
	 * seen; null leaves the adapter empty.
	 */
	public void setItems(List items) {
		this.items.clear();
		if (null == items) {
			return;
		}
		this.items.addAll(items);
	}
	public void removeItemAt(int position) {
		items.remove(position);
	}


	public interface OnViewClickListener {
		public void onViewClick(View view);
	}


	// RecyclerView Creation
	@Override
	public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType < 0)
			return null;
		if(getLayoutIds() == null)
			return null;

		int layoutId = 0;

		int[] layoutIds = getLayoutIds();
		if (layoutIds.length < 1) {
			return null;
		}

		// A single layout serves every view type; otherwise viewType indexes the array, so with
		// ids {a, b} type 0 gets a and type 1 gets b, and types must stay below the array length.
		if (layoutIds.length == 1) {
			layoutId = layoutIds[0];
		}
		else{
			layoutId = layoutIds[viewType];
		}

		// 根据布局id填充View
		View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);

		// 根据不同的布局id,返回不同的ViewHolder
		return createViewHolder(itemView, viewType);
	}

	public abstract int[] getLayoutIds();

	@Override
	public void onBindViewHolder(BaseRecyclerViewHolder holder, int position) {

		// Exceptions from binding or listener setup are printed and not rethrown.
		try {
			onBindItem(holder, position);

			// 如果外部设置了点击事件
			holder.setItemClickListener(this.itemClickListener, position);
			holder.setItemLongClickListener(this.itemLongClickListener, position);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 返回指定位置Item的视图类型
	 *
	 * @param position
	 * @return
	 */
	public abstract int getViewType(int position);

	@Override
	public int getItemViewType(int position) {
		return getViewType(position);
	}

	@Override
	public int getItemCount() {
		return items.size();
	}


}
