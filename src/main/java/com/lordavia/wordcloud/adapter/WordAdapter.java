/*
 * Backs a drag-sortable RecyclerView list of WordInfo entries. The drag library checks
 * onCheckCanStartDrag and onCheckCanDrop, then calls onMoveItem, which reorders the list and marks
 * it modified. addWord, removeWord, setWord and setWordText also set modified, while setWords
 * loads a list without doing so, so isModified reports edits made since construction. Only
 * onMoveItem notifies the RecyclerView; callers of the other mutators must refresh the list
 * themselves. Taps on a row, its delete button or its design button all reach one
 * ItemClickListener with the tapped view.
 */
package com.lordavia.wordcloud.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;
import com.lordavia.common.TypefaceManager;
import com.lordavia.util.DisplayUtil;
import com.lordavia.wordcloud.R;
import com.lordavia.wordcloud2.WordInfo;

import java.util.ArrayList;
import java.util.List;

public class WordAdapter extends RecyclerView.Adapter<WordAdapter.WordViewHolder> implements DraggableItemAdapter<WordAdapter.WordViewHolder> {

    private List<WordInfo>  words    = new ArrayList<>();
    private boolean         modified = false;
    public  ItemClickListener listener;

    int textSize = 0;

    public List<WordInfo> getWords() {
        return words;
    }

    private View.OnClickListener itemClickListener;

    public WordAdapter(Context context) {
        // Stable IDs come from getItemId, so a row keeps its identity while it is dragged and
        // moved.
        setHasStableIds(true);
        // Default text size in pixels, used for words whose weight is 0.
        textSize = DisplayUtil.dpToPx(context, 16.0F);

        itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v);
                }
            }
        };
    }

    @Override
    public void onItemDragStarted(int i) {

    }

    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        // Remove-then-insert shifts the items in between: with [A, B, C], moving 0 to 2 removes A
        // to give [B, C], then inserts it at 2, giving [B, C, A].
        WordInfo wordInfo = words.remove(fromPosition);
        words.add(toPosition, wordInfo);
        notifyItemMoved(fromPosition, toPosition);
        modified = true;
    }

    @Override
    public void onItemDragFinished(int i, int i1, boolean b) {

    }

    public void setWord(int pos, WordInfo word) {
        if (pos < words.size() && pos >= 0) {
            words.set(pos, word);
        }
        modified = true;
    }

    public void setWordText(int pos, String name) {
        if (pos < words.size() && pos >= 0) {
            words.get(pos).setWord(name);
        }
        modified = true;
    }

    /**
     * Together, this true, the null range below and true for starting a drag let any row be
     * dragged from any touch point and dropped at any position.
     */
    @Override
    public boolean onCheckCanDrop(int i, int i1) {
        return true;
    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(WordViewHolder wordViewHolder, int i) {
        return null;
    }

    @Override
    public boolean onCheckCanStartDrag(WordViewHolder wordViewHolder, int i, int i1, int i2) {
        return true;
    }

    @Override
    public int getItemCount() {
        return words.size();
    }

    @Override
    public long getItemId(int position) {
        // The ID is the word's own hash, so it moves with the word. Positions outside the list use
        // the hash of a fixed string instead.
        return position < words.size() && position >= 0 ? words.get(position).hashCode() : "WORDCLOUD".hashCode();
    }

    @NonNull
    @Override
    public WordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View viewItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_text_sortable, parent, false);
        return new WordViewHolder(viewItem);

    }

    public void setItemClickListener(ItemClickListener l) {
        listener = l;
    }

    @Override
    public void onBindViewHolder(@NonNull WordViewHolder holder, int position) {
        if (position < words.size() && position >= 0) {
            WordInfo item = words.get(position);
            // Numbers are shown 1-based, so position 0 shows 1. Below, a colour of 0 falls back to
            // dark grey and a weight of 0 falls back to textSize, with the weight applied as a
            // pixel size.
            holder.numberText.setText(Integer.toString(position + 1));

            //设置颜色
            // WordInfo keeps the colour in color, the size in weight and the style in textStyle.
            holder.wordText.setTextColor(item.getColor() != 0 ? item.getColor() : Color.DKGRAY);

            //设置字体大小
            holder.wordText.setTextSize(TypedValue.COMPLEX_UNIT_PX,item.getWeight() != 0 ? item.getWeight() : textSize);

            // A font name picks a typeface from TypefaceManager. Only the four standard Typeface
            // styles are passed on, so any other textStyle value falls back to 0, the normal
            // style.
            if (item.getFontName() != null) {
                int style = 0;
                switch (item.getTextStyle()) {
                    case Typeface.NORMAL:
                    case Typeface.BOLD:
                    case Typeface.ITALIC:
                    case Typeface.BOLD_ITALIC:
                        style = item.getTextStyle();
                        break;
                    default:
                        //其他样式不支持
                        break;
                }

                //设置文字样式
                holder.wordText.setTypeface(Typeface.create(TypefaceManager.getInstance().getTypeface(item.getFontName()), style));
            } else {
                // Without a font name the default typeface is set explicitly, so a recycled row
                // does not keep a previous word's font.
                holder.wordText.setTypeface(Typeface.DEFAULT);
            }

            holder.wordText.setText(words.get(position).getWord());
            // All three views share one listener; the receiver tells them apart by the view it is
            // given.
            holder.itemView.setOnClickListener(itemClickListener);
            holder.deleteView.setOnClickListener(itemClickListener);
            holder.designView.setOnClickListener(itemClickListener);

            holder.deleteView.setVisibility(View.VISIBLE);
            holder.designView.setVisibility(View.VISIBLE);
        } else {
            // Positions outside the list give a blank row; INVISIBLE keeps the buttons' space in
            // the layout.
            holder.numberText.setText("");
            holder.wordText.setText("");
            holder.deleteView.setVisibility(View.INVISIBLE);
            holder.designView.setVisibility(View.INVISIBLE);
        }
    }

    public void addWord(String word) {
        words.add(new WordInfo(word));
        modified = true;
    }

    public void removeWord(int pos) {
        // pos must lie inside the list, since List.remove throws IndexOutOfBoundsException
        // otherwise.
        words.remove(pos);
        modified = true;
    }

    /**
     * 设置数据源
     */
    public void setWords(List<WordInfo> list) {
        // Copies the entries into the adapter's own list and leaves modified unchanged; the
        // WordInfo objects themselves are shared with the caller's list.
        words.clear();
        words.addAll(list);
    }

    public boolean isModified() {
        return modified;
    }

    static final class WordViewHolder extends AbstractDraggableItemViewHolder {
        TextView numberText;
        TextView wordText;
        View deleteView;
        View designView;
        WordViewHolder(View itemView) {
            super(itemView);
            numberText = itemView.findViewById(R.id.tv_num);
            wordText = itemView.findViewById(R.id.text1);
            deleteView = itemView.findViewById(R.id.item_delete);
            designView = itemView.findViewById(R.id.item_design);
        }
    }

    public interface ItemClickListener {
        /**
         * item被点击了
         */
        void onItemClick(View view);

    }

    /**
     * Exact, case-sensitive comparison over every word in order.
     */
    public boolean containsWord(String text) {
        for (WordInfo word : words) {
            if (word.getWord().equals(text)) {
                return true;
            }
        }
        return false;
    }
}
