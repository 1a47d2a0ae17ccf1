/*
 * Single-select list of color swatches, where each item is an int color. The selected row's parent
 * view is marked selected and its delete button shown. Other rows keep the button INVISIBLE, so it
 * still takes up layout space. Every delete button forwards its clicks to the child click
 * listener.
 */
package com.lordavia.wordcloud.adapter;

import android.view.View;

import com.lordavia.wordcloud.R;

public class ColorAdapter extends SelectionAdapter {

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (childClickListener != null) {
                childClickListener.onChildClick(v);
            }
        }
    };

    @Override
    public int getViewType(int position) {
        return 0;
    }

    @Override
    public BaseViewHolder createViewHolder(View view, int viewType) {
        return new ColorViewHolder(view);
    }

    @Override
    public void bindViewHolder(BaseViewHolder holder, int position) {
        ColorViewHolder viewHolder = (ColorViewHolder) holder;
        // The item is unboxed to int here, so a null item throws.
        int item = getItem(position);
        viewHolder.colorView.setBackgroundColor(item);
        View parent = (View) viewHolder.colorView.getParent();
        // The selected state goes on the swatch's parent view, not on the swatch itself.
        parent.setSelected(position == selectedPosition);
        viewHolder.deleteButton.setOnClickListener(clickListener);
        viewHolder.deleteButton.setVisibility(position == selectedPosition ?  View.VISIBLE : View.INVISIBLE);

    }

    @Override
    public int[] getLayoutIds() {
        return new int[]{R.layout.item_color};
    }

    private final class ColorViewHolder extends BaseViewHolder {
        View deleteButton = findView(R.id.item_delete);
        View colorView = findView(R.id.item_color);

        public ColorViewHolder(View itemView) {
            super(itemView);
        }
    }
}
