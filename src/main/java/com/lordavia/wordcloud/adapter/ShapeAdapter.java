/*
 * Binds Mask items into square thumbnail cells, each sized to the size given at construction. Each
 * cell's image is loaded through Picasso from the mask's thumbnail, or from its data path when
 * there is none. Only the row at selectedPosition is marked selected. A delete button appears only
 * on masks whose isSelected() is true, and its taps go to childClickListener with the tapped view.
 */
package com.lordavia.wordcloud.adapter;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lordavia.util.DisplayUtil;
import com.lordavia.wordcloud.R;
import com.lordavia.wordcloud.dblib.Mask;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class ShapeAdapter extends EditableAdapter {

    /**
     * 缩略图大小
     */
    protected int thumbnailSize = 0;
    protected Picasso imageLoader;
    private int thumbSize = 0;

    private View.OnClickListener deleteClickListener;
    public ShapeAdapter(Context context, int size) {
        thumbnailSize = size;
        imageLoader = Picasso.with(context);
        // Fixed decode size for the loaded image, converted from 42 dp; it is separate from
        // thumbnailSize, which sizes the ImageView itself.
        thumbSize = DisplayUtil.dpToPx(context, 42.0F);
        multiSelect = false;
        // One listener is shared by every delete button and passes the tapped view on, so the
        // receiver must work out the row from the view.
        deleteClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (childClickListener != null) {
                    childClickListener.onChildClick(v);
                }
            }
        };
    }

    @Override
    public BaseViewHolder createViewHolder(View view, int viewType) {
        return new ShapeViewHolder(view);
    }

    @Override
    public void bindViewHolder(BaseViewHolder viewHolder, int position) {
        ShapeViewHolder holder = (ShapeViewHolder) viewHolder;
        Mask imageItem = getItem(position);

        //设置缩略图的宽高
        holder.shapeImage.setLayoutParams(new FrameLayout.LayoutParams(thumbnailSize, thumbnailSize));
        String thumbPath = imageItem.getThumbnail() == null ? imageItem.getDataPath() : imageItem.getThumbnail();
        boolean asset = imageItem.getDataPath().startsWith("file:///android_asset");

        RequestCreator request = imageLoader.load(thumbPath);
        request.resize(thumbSize, thumbSize);
        // centerInside scales the decoded image to fit inside the square without cropping it.
        request.centerInside();
        request.into(holder.shapeImage);

        // setSelected lets the item layout's state drawables highlight only the current
        // selectedPosition row; recycled rows are reset here too.
        holder.itemView.setSelected(position == selectedPosition);
        //设置是否可删除 (a Mask that is "selected" is one the user added)
        if (imageItem.isSelected()) {
            holder.deleteView.setVisibility(View.VISIBLE);
            holder.deleteView.setOnClickListener(deleteClickListener);
        }else {
            holder.deleteView.setVisibility(View.GONE);
        }

    }

    @Override
    public int[] getLayoutIds() {
        return new int[]{R.layout.item_shape};
    }

    @Override
    public int getViewType(int position) {
        return 0;
    }

    private final class ShapeViewHolder extends BaseViewHolder {

        ImageView shapeImage;
        View      deleteView;
        ShapeViewHolder(View itemView) {
            super(itemView);
            shapeImage = findView(R.id.shape1);
            deleteView = findView(R.id.item_delete);
        }
    }
}
