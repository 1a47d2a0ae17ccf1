/*
 * Lists color palettes divided by section header rows and a tip row. The positions of these extra
 * rows live in sectionPositions, which callers must keep in step with the item list through
 * addSectionPosition and removeSectionPosition. Palette rows show their colors and background
 * color, always show an edit button, and show a delete button only when item.isSelected() is true;
 * edit and delete clicks both go to the child click listener.
 */
package com.lordavia.wordcloud.adapter;

import android.view.View;
import android.widget.TextView;

import com.lordavia.wordcloud.R;
import com.lordavia.wordcloud.dblib.ColorPlate;
import com.lordavia.wordcloud.widget.ColorPlateView;

import java.util.ArrayList;
import java.util.List;

public class ColorPalletAdapter extends SelectionAdapter {
    /**
     * Positions of the non-palette rows; the first two entries are treated as headers and any
     * later ones as tips.
     */
    private List<Integer> sectionPositions = new ArrayList<>();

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
        // For example, with [0, 5, 9], positions 0 and 5 are headers (1), 9 is a tip (2) and all
        // others are palettes (0). get(1) is reached only when the position is in the list but is
        // not its first entry, so the list then has at least two entries.
        if (sectionPositions.contains(position)) {
            return position == sectionPositions.get(0) ||
                    position == sectionPositions.get(1) ? 1 : 2;
        }
        return 0;
    }

    @Override
    public BaseViewHolder createViewHolder(View view, int viewType) {
        return viewType == 0 ? new ColorPalletViewHolder(view) : new BaseViewHolder(view);
    }

    @Override
    public void bindViewHolder(BaseViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == 0) {
            ColorPalletViewHolder viewHolder = (ColorPalletViewHolder) holder;
            ColorPlate item = getItem(position);
            viewHolder.colorPlate.setColors(item.getColors());
            // Row highlight follows the adapter's selectedPosition, while the delete button
            // follows the item's own isSelected() flag.
            viewHolder.itemView.setSelected(position == selectedPosition);
            viewHolder.backgroundColorView.setBackgroundColor(item.getBackgroundColor());
            viewHolder.deleteButton.setVisibility(item.isSelected() ? View.VISIBLE : View.GONE);
            viewHolder.editButton.setVisibility(View.VISIBLE);

            viewHolder.deleteButton.setOnClickListener(clickListener);
            viewHolder.editButton.setOnClickListener(clickListener);
        } else if (viewType == 1) {
            ((TextView) holder.itemView).setText(position == 0 ? R.string.app_theme : R.string
                    .my_theme);
        } else if (viewType == 2) {
            ((TextView) holder.itemView).setText(R.string.pallet_tips_create);
        }
    }


    @Override
    public int[] getLayoutIds() {
        // Index 0 is the palette row, 1 the section header and 2 the tip, matching getViewType.
        return new int[]{R.layout.item_color_pallet_big, R.layout
                .item_section_title, R.layout.item_section_tip};
    }


    /**
     * 该标题在加入的时候调用
     *
     * @param position
     */
    public void addSectionPosition(int position) {
        sectionPositions.add(position);
    }

    /**
     * 删除标题
     *
     * @param position
     */
    public void removeSectionPosition(int position) {
        // Boxing makes this call List.remove(Object), which removes the stored value; with an int
        // it would call remove(int) and remove by index instead.
        sectionPositions.remove(new Integer(position));
    }

    private final class ColorPalletViewHolder extends BaseViewHolder {
        View deleteButton = findView(R.id.item_delete);
        View editButton = findView(R.id.item_edit);
        ColorPlateView colorPlate = findView(R.id.item_color);
        View backgroundColorView = findView(R.id.item_background_color);


        ColorPalletViewHolder(View itemView) {
            super(itemView);
        }
    }

}
