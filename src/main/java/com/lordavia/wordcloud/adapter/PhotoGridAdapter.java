/*
 * Grid version of the photo list that keeps each photo's aspect ratio: the thumbnail view is sized
 * so its longer side equals itemSize and is centered in its cell. Type rules, image sources, the
 * check mark and the PNG badge match the photo list. Ad rows are bound into the item view itself,
 * with no child lookup.
 */
package com.lordavia.wordcloud.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.picasso.RequestCreator;
import com.lordavia.wordcloud.R;
import com.lordavia.wordcloud.model.GalleryItem;
import com.lordavia.wordcloud.model.PhotoItem;

public class PhotoGridAdapter extends PhotoBaseAdapter {
    public PhotoGridAdapter(Context context, int mode) {
        super(context, mode);
        multiSelect = true;
    }

    @Override
    public int getViewType(int position) {
        GalleryItem item = getItem(position);
        return item == null ? 2 : (item.isAd() ? 1 : 0);
    }

    @Override
    public BaseViewHolder createViewHolder(View view, int viewType) {
        if (viewType == 1) {
            return new AdViewHolder(view);
        }
        if (viewType == 0) {
            return new PhotoGridViewHolder(view);
        }
        return new BaseViewHolder(view);
    }

    @Override
    public void bindViewHolder(BaseViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == 0) {
            PhotoGridViewHolder viewHolder = (PhotoGridViewHolder) holder;
            final PhotoItem photoItem = getItem(position);
            RequestCreator requestCreator;
            if (photoItem.getPath().startsWith("file:///android_drawable")) {
                //从drawable资源加载
                requestCreator = picasso.load((int) photoItem.getId());
            } else {
                //从sdcard中加载
                String ext = photoItem.getPath().substring(Math.max(0, photoItem.getPath().lastIndexOf(".")));
                // PNGs with a known size under 400 KB load from the full path; all others,
                // including size 0 or a path with no dot, load the thumbnail.
                if (ext.equalsIgnoreCase(".png") && photoItem.getSize() > 0 && photoItem.getSize() < 400 * 1024) {
                    requestCreator = picasso.load(photoItem.getPath());
                } else {
                    requestCreator = picasso.load(photoItem.getThumbnail());
                }
            }
            // For example, with itemSize 300, a 4000×3000 photo gives ratio 0.75 and 300×225, and
            // a 3000×4000 photo gives 225×300. The int cast truncates.
            int w = itemSize;
            int height = itemSize;
            if (photoItem.getWidth() > 0 && photoItem.getHeight() > 0) {
                if (photoItem.getWidth() > photoItem.getHeight()) {
                    float ratio = (float) photoItem.getHeight() / photoItem.getWidth();
                    height = (int) (w * ratio);
                } else {
                    float ratio = (float) photoItem.getWidth() / photoItem.getHeight();
                    w = (int) (height * ratio);
                }
                // No crop is needed, since the target size already has the photo's proportions.
                requestCreator.resize(w, height);
            } else {
                // When the dimensions are unknown, the request falls back to the square size plus
                // the centerCrop() call used by PhotoAdapter.
                requestCreator.resize(w, height).centerCrop();
            }
            // The image view gets the same size as the request, so the scaled image fills it
            // exactly. These params take effect only inside a RelativeLayout parent.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, height);
            // Centers the thumbnail in its parent.
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            viewHolder.thumbnail.setLayoutParams(layoutParams);

            if (!fadeEnabled) {
                requestCreator.noFade();
            }

            requestCreator.into(viewHolder.thumbnail);

            viewHolder.checkedView.setVisibility(isEditMode() && selectedPositions.contains
                    (position) ? View.VISIBLE : View.GONE);
            viewHolder.pngView.setVisibility(photoItem.isPng() ? View.VISIBLE : View
                    .GONE);

        } else {
            if (viewType == 1) {
                if (getAdListener() != null) {
                    ViewGroup adContainer = (ViewGroup) holder.itemView;
                    // Unlike the list adapter, the ad is always bound into the item view itself.
                    getAdListener().bindAd(adContainer, position);
                }
            }
        }
    }

    @Override
    public int[] getLayoutIds() {
        // Index 0 is the grid photo row, 1 the native ad and 2 the footer, matching getViewType.
        return new int[]{R.layout.item_photo_grid, R.layout.item_native_ad, R
                .layout.layout_banner_footer};
    }

    private final class PhotoGridViewHolder extends BaseViewHolder {
        ImageView thumbnail = findView(R.id.thumbnail);
        View checkedView = findView(R.id.img_checked);
        View pngView = findView(R.id.tv_png);

        PhotoGridViewHolder(View itemView) {
            super(itemView);
        }
    }
}
