/*
 * Lists fonts in single- or multi-select mode with a footer row, where a null last item is the
 * footer. A row shows either an icon, when getIconResId() is non-zero, with the name hidden, or
 * the name drawn in its own typeface from TypefaceManager. selectFont maps a font name to a row
 * and refreshes it, and getSelectedFontName maps the selected row back to a font name.
 */
package com.lordavia.wordcloud.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordavia.common.TypefaceManager;
import com.lordavia.wordcloud.R;
import com.lordavia.wordcloud.data.font.FontItem;

/**
 * 字体列表适配器
 */
public class FontAdapter extends SelectionAdapter {
    private Context context;

    public FontAdapter(Context context, boolean multiSelect) {
        this.context = context;
        this.multiSelect = multiSelect;
        // -1 means nothing is selected yet, which makes getSelectedFontName return null.
        selectedPosition = -1;
    }


    @Override
    public int getViewType(int position) {
        // Only a null item at the very last position is the footer. For example, with 10 items and
        // null at index 9, row 9 gets type 1.
        return getItem(position) == null && position == getItemCount() - 1 ? 1 : 0;
    }

    @Override
    public BaseViewHolder createViewHolder(View view, int viewType) {
        // Both view types get a FontViewHolder; bindViewHolder fills in only type 0.
        return new FontViewHolder(view);
    }

    @Override
    public void bindViewHolder(BaseViewHolder holder, int position) {
        int itemViewType = getItemViewType(position);
        if (itemViewType == 0) {
            FontItem item = getItem(position);
            FontViewHolder viewHolder = (FontViewHolder) holder;
            viewHolder.nameView.setText(item.displayName);
            // Multi-select shows the check mark from the position set; single-select compares
            // against selectedPosition.
            if (multiSelect) {
                viewHolder.checkedView.setVisibility(selectedPositions.contains(position) ?
                        View.VISIBLE : View.INVISIBLE);
            } else {
                viewHolder.checkedView.setVisibility(selectedPosition == position ? View.VISIBLE :
                        View.INVISIBLE);
            }
            if (item.getIconResId() != 0) {
                viewHolder.iconView.setImageResource(item.getIconResId());
                viewHolder.nameView.setVisibility(View.GONE);
                viewHolder.iconView.setVisibility(View.VISIBLE);
            } else {
                Typeface typeface = TypefaceManager.getInstance().getTypeface(item.fontName);
                viewHolder.nameView.setTypeface(typeface);
                viewHolder.nameView.setVisibility(View.VISIBLE);
                viewHolder.iconView.setVisibility(View.GONE);
            }

        }
    }

    /**
     * 设置选中字体，自动高亮选中的item
     *
     * @param fontName
     */
    public void selectFont(String fontName) {
        // A null or empty name selects the row whose displayName is "sans-serif". Null rows (the
        // footer) are skipped. If nothing matches, the previous selectedPosition stays in place.
        boolean isDefaultFont = TextUtils.isEmpty(fontName);
        int oldPosition = selectedPosition;
        for (int i = 0; i < getItemCount(); i++) {
            FontItem item = getItem(i);
            // The first matching row wins, so a duplicate later in the list is never selected.
            if (isDefaultFont && item != null && "sans-serif".equals(item.displayName)) {
                selectedPosition = i;
                break;
            }
            if (!isDefaultFont && item != null && fontName.equals(item.fontName)) {
                selectedPosition = i;
                break;
            }
        }
        // The newly selected row is redrawn, and so is a previously highlighted other row.
        if (oldPosition >= 0 && oldPosition != selectedPosition) {
            notifyItemChanged(oldPosition);
        }
        // The bounds check keeps -1, when nothing has ever been selected, from being passed to
        // notifyItemChanged.
        if (selectedPosition >= 0 && selectedPosition < getItemCount()) {
            notifyItemChanged(selectedPosition);
        }
    }

    @Override
    public int[] getLayoutIds() {
        return new int[]{R.layout.item_font, R.layout.layout_banner_footer};
    }


    /**
     * Returns the fontName of the selected row. The default font is matched by displayName in
     * selectFont, so its fontName here can differ from "sans-serif".
     */
    public String getSelectedFontName() {
        if (selectedPosition < 0) {
            return null;
        } else {
            FontItem item = getItem(selectedPosition);
            return item.fontName;
        }
    }

    private final class FontViewHolder extends BaseViewHolder {
        TextView nameView = findView(R.id.tv_text);
        ImageView iconView = findView(R.id.tv_icon);
        View checkedView = findView(R.id.img_checked);

        FontViewHolder(View itemView) {
            super(itemView);
        }
    }
}
