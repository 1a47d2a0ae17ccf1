/*
 * Generic RecyclerView adapter that keeps an untyped item list and routes the RecyclerView
 * callbacks to abstract hooks. getItemViewType goes to getViewType. onCreateViewHolder inflates a
 * layout picked from getLayoutIds and passes it to createViewHolder. onBindViewHolder calls
 * bindViewHolder and then attaches the click and long-click listeners with the row's position.
 * None of the list-changing methods notify the RecyclerView, so callers must do that after
 * changing items.
 */
package com.lordavia.wordcloud.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter {
    protected ArrayList items = new ArrayList<>();
    protected OnChildClickListener childClickListener;
    protected BaseViewHolder.OnItemClickListener itemClickListener;
    /**
     * 长按监听
     */
    protected BaseViewHolder.OnItemLongClickListener itemLongClickListener;

    public abstract int getViewType(int position);

    public abstract BaseViewHolder createViewHolder(View mItemView, int viewType);


    /**
     * With a single layout id, every view type inflates it; otherwise the view type is the array
     * index. For example, type 2 with {a, b, c} inflates c. A negative type, a null array or an
     * empty array gives null.
     */
    public BaseViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        int layoutId = 0;
        
        BaseViewHolder baseViewHolder = null;
        if (viewType >= 0 && getLayoutIds() != null) {
            int[] layoutIds = getLayoutIds();
            if (layoutIds.length >= 1) {
                layoutId = layoutIds.length == 1 ? layoutIds[0] : layoutIds[viewType];
                View mItemView = LayoutInflater.from(parent.getContext()).inflate(layoutId,
                        parent, false);
                baseViewHolder = createViewHolder(mItemView, viewType);
            }
        }
        return baseViewHolder;
    }

    public void insertItem(int index, Object object) {
        items.add(index, object);
    }

    public void setChildClickListener(OnChildClickListener childClickListener) {
        this.childClickListener = childClickListener;
    }

    public void setItemClickListener(BaseViewHolder.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setItemLongClickListener(BaseViewHolder.OnItemLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    public abstract void bindViewHolder(BaseViewHolder holder, int position);

    public void addItem(Object item) {
        items.add(item);
    }

    /**
     * A null list leaves the adapter empty rather than failing.
     */
    public void setItems(List data) {
        items.clear();
        if (null != data) {
            items.addAll(data);
        }
    }


    public abstract int[] getLayoutIds();


    /**
     * Unchecked cast: the caller's target type decides T, and a mismatch throws ClassCastException
     * where the result is assigned.
     */
    public <T> T getItem(int position) {
        return (T) items.get(position);
    }

    /**
     * Exceptions from binding are printed and swallowed, so one bad row does not crash the list.
     * Listeners are attached only if bindViewHolder returns normally, so a failed row keeps the
     * listeners from its previous use.
     */
    public void safeBindViewHolder(BaseViewHolder holder, int position) {
        try {
            bindViewHolder(holder, position);
            holder.setOnItemClickListener(itemClickListener, position);
            holder.setOnItemLongClickListener(itemLongClickListener, position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeItem(int position) {
        items.remove(position);
    }

    /**
     * Returns the live list, not a copy; changes made through it reach the adapter's data
     * directly.
     */
    public List getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return getViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        safeBindViewHolder((BaseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public interface OnChildClickListener {
        void onChildClick(View view);
    }


}
