/*
 * Base holder that looks up typed child views of the item view and sets or clears click and
 * long-click listeners that report the row's position. The position is captured when the listener
 * is set, so it stays at the value from the last bind until the row is bound again.
 */
package com.lordavia.wordcloud.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Unchecked cast: the receiving field's type decides V, and a wrong type throws
     * ClassCastException there.
     */
    protected <V extends View> V findView(int id) {
        return (V) itemView.findViewById(id);
    }

    public void setOnItemClickListener(final OnItemClickListener itemClickListener, final int
            position) {
        // A null listener clears any listener left on this recycled view from an earlier bind.
        if (itemClickListener == null) {
            itemView.setOnClickListener(null);
        } else {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(v, position);
                }
            });
        }
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    /**
     * 长按监听
     */
    public interface OnItemLongClickListener {
        boolean onItemLongClick(View view, int position);
    }

    public void setOnItemLongClickListener(final OnItemLongClickListener itemLongClickListener,
                                           final int position) {
        if (itemLongClickListener == null) {
            itemView.setOnLongClickListener(null);
        } else {
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The returned value decides whether the long click is consumed.
                    return itemLongClickListener.onItemLongClick(v, position);
                }
            });
        }

    }


}
