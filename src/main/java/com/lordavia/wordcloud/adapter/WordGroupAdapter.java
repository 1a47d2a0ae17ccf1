/*
 * Lists word groups. Each row shows up to three words, one per line, plus a "..." line when more
 * remain, and a delete button that forwards its clicks to the child click listener.
 */
package com.lordavia.wordcloud.adapter;

import android.view.View;
import android.widget.TextView;

import com.lordavia.wordcloud.R;
import com.lordavia.wordcloud.dblib.WordGroup;

public class WordGroupAdapter extends BaseRecyclerAdapter {

    private View.OnClickListener clickListener = null;

    public WordGroupAdapter() {
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (childClickListener != null) {
                    childClickListener.onChildClick(v);
                }
            }
        };
    }

    @Override
    public int getViewType(int position) {
        return 0;
    }

    @Override
    public BaseViewHolder createViewHolder(View view, int viewType) {
        return new WordGroupViewHolder(view);
    }

    @Override
    public void bindViewHolder(BaseViewHolder holder, int position) {
        WordGroupViewHolder viewHolder = (WordGroupViewHolder) holder;
        WordGroup item = getItem(position);
        // For example, words a to e give "a\nb\nc\n...", two words give "a\nb" and no words give
        // empty text.
        int length = Math.min(3, item.getWords().size());
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < length; i++) {
            builder.append(item.getWords().get(i).getWord());
            if (i < length - 1) {
                builder.append("\n");
            }
        }
        if (item.getWords().size() > length) {
            builder.append("\n...");
        }
        viewHolder.text.setText(builder.toString());
        // The listener gets only the clicked button's view, not the row position, so the caller
        // has to work out which group it belongs to.
        viewHolder.deleteButton.setOnClickListener(clickListener);

    }

    @Override
    public int[] getLayoutIds() {
        return new int[]{R.layout.item_text};
    }

    private final static class WordGroupViewHolder extends BaseViewHolder {
        TextView text = findView(R.id.text1);
        View deleteButton = findView(R.id.item_delete);

        WordGroupViewHolder(View itemView) {
            super(itemView);
        }
    }
}
