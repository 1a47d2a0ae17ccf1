package com.lordavia.wordcloud.adapter;

import a.c.d.f;
import a.d.a.y;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lordavia.wordcloud.dblib.ImageItem;
import com.lordavia.wordclouds.R;

/**
 * Shape picker tiles with single selection; a tile shows a delete button only when its item is
 * deletable.
 */
public class ShapeAdapter extends ThumbnailAdapter {

    private int thumbSize = 0;

    private View.OnClickListener deleteClickListener;
    public ShapeAdapter(Context context, int size) {
        super(context, size);
        thumbSize = f.a(context, 42.0F);
        multiSelect = false;
        // One listener is shared by every delete button and passes on the tapped view, so the
        // receiver works out the item from that view.
        deleteClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewClickListener != null) {
                    viewClickListener.onViewClick(v);
                }
            }
        };
    }

    @Override
    public BaseRecyclerViewHolder createViewHolder(View view, int viewType) {
        return new ShapeViewHolder(view);
    }

    @Override
    public void bindViewHolder(BaseRecyclerViewHolder viewHolder, int position) {
        ShapeViewHolder holder = (ShapeViewHolder) viewHolder;
        ImageItem imageItem = (ImageItem) getItem(position);

        //设置缩略图的宽高
        holder.shapeImage.setLayoutParams(new FrameLayout.LayoutParams(thumbnailSize, thumbnailSize));
        // Falls back to the full image path when no thumbnail path is stored.
        String thumbPath = imageItem.getThumbPath() == null ? imageItem.getPath() : imageItem.getThumbPath();
        boolean asset = imageItem.getPath().startsWith("file:///android_asset");

        y request = imageLoader.b(thumbPath);
        request.a(thumbSize, thumbSize);
        request.b();
        request.a(holder.shapeImage);

        // Only the tile at selectedPosition is marked selected, which also clears the state on
        // recycled views.
        holder.itemView.setSelected(position == selectedPosition);
        //设置是否可删除
        if (imageItem.isDeletable()) {
            holder.deleteView.setVisibility(View.VISIBLE);
            holder.deleteView.setOnClickListener(deleteClickListener);
        }else {
            // Hidden explicitly so a recycled holder from a deletable item does not keep showing
            // its button.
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

    private final class ShapeViewHolder extends BaseRecyclerViewHolder {

        ImageView shapeImage;
        View      deleteView;
        ShapeViewHolder(View itemView) {
            super(itemView);
            shapeImage = (ImageView) findView(R.id.shape1);
            deleteView = findView(R.id.item_delete);
        }
    }
}
