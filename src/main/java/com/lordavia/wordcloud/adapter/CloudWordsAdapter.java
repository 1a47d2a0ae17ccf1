/*
 * Shows each WordGroup as a row listing its first words, with one layout and one view type for all
 * rows. Clicks on a row's delete view go to the shared clickListener, which forwards the clicked
 * view to the outer OnViewClickListener if one is set.
 */
package com.lordavia.wordcloud.adapter;

import android.view.View;
import android.widget.TextView;

import com.lordavia.wordcloud.dblib.WordGroup;
import com.lordavia.wordcloud2.WordInfo;
import com.lordavia.wordclouds.R;

public class CloudWordsAdapter extends BaseRecyclerViewAdapter {
    private View.OnClickListener clickListener = null;
    public CloudWordsAdapter(){

        // Created once and reused for every row's delete view; it reads viewClickListener at click
        // time, so a listener set later still applies.
        clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (CloudWordsAdapter.this.viewClickListener != null) {
                    CloudWordsAdapter.this.viewClickListener.onViewClick(view);
                }
            }
        };
    }

    @Override
    public BaseRecyclerViewHolder createViewHolder(View view, int viewType) {
        return new CloudWordViewHolder(view);
    }

    @Override
    public void onBindItem(BaseRecyclerViewHolder rHolder, int position) {
        CloudWordViewHolder holder = (CloudWordViewHolder) rHolder;
        WordGroup group = getItem(position);
        // At most three words are shown; a group of five shows words 0, 1 and 2 on separate lines,
        // then a line with "...".
        int size = Math.min(3, group.getWords().size());
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < size; i++) {
            WordInfo word = (WordInfo) group.getWords().get(i);
            sb.append(word.getText());
            // No newline follows the last shown word, so the ellipsis line or the end of the text
            // comes directly after it.
            if (i < size - 1) {
                sb.append("\n");
            }
        }
        if (group.getWords().size() > size) {
            sb.append("\n");
            sb.append("...");
        }
        holder.textView.setText(sb.toString());
        holder.deleteView.setOnClickListener(clickListener);
    }

    @Override
    public int[] getLayoutIds() {
        return new int[]{
                R.layout.item_text
        };
    }

    @Override
    public int getViewType(int position) {
        return 0;
    }

    private static final class CloudWordViewHolder extends BaseRecyclerViewHolder {
        TextView textView;
        View deleteView;

        CloudWordViewHolder(View itemView) {
            super(itemView);
            textView = findView(R.id.text1);

            deleteView = findView(R.id.item_delete);

        }
    }
}
