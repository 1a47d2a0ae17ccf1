/*
 * Shows photos in multi-select mode with native ad rows and a footer, using the same type rule as
 * the album list: null gives 2, an ad gives 1 and any other item gives 0. Each photo is loaded by
 * Picasso into an itemSize square from a drawable resource id, the full file path or its
 * thumbnail. In edit mode a check mark marks selected rows, and a badge marks PNGs. picasso,
 * itemSize and fadeEnabled are inherited fields.
 */
package com.lordavia.wordcloud.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.RequestCreator;
import com.lordavia.core.config.AppConfig;
import com.lordavia.wordcloud.R;
import com.lordavia.wordcloud.model.GalleryItem;
import com.lordavia.wordcloud.model.PhotoItem;

public class PhotoAdapter extends PhotoBaseAdapter {

    public PhotoAdapter(Context context, int mode) {
        super(context, mode);
        // Set after super(...), so multi-select is on whatever the base constructor left.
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
            return new PhotoViewHolder(view);
        }
        return new BaseViewHolder(view);
    }

    @Override
    public void bindViewHolder(BaseViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == 0) {
            PhotoViewHolder viewHolder = (PhotoViewHolder) holder;
            PhotoItem photoItem = getItem(position);

            RequestCreator requestCreator;
            // This path prefix marks a bundled drawable; the item's id, cast to int, is used as
            // the resource id.
            if (photoItem.getPath().startsWith("file:///android_drawable")) {
                //从drawable资源加载
                requestCreator = picasso.load((int) photoItem.getId());
            } else {
                //从sdcard中加载
                String ext = photoItem.getPath().substring(Math.max(0, photoItem.getPath().lastIndexOf(".")));
                // PNGs with a known size under 400 KB (409600 bytes) load from the full path.
                // Every other file, including size 0 or a path with no dot, loads the thumbnail.
                if (ext.equalsIgnoreCase(".png") && photoItem.getSize() > 0 && photoItem.getSize() < 400 * 1024) {
                    requestCreator = picasso.load(photoItem.getPath());
                } else {
                    requestCreator = picasso.load(photoItem.getThumbnail());
                }
            }
            // The image is resized to an itemSize square and centerCrop fills it without
            // distortion.
            requestCreator.resize(itemSize, itemSize).centerCrop();
            // noFade turns off Picasso's fade-in for this load.
            if (!fadeEnabled) {
                requestCreator.noFade();
            }

            requestCreator.into(viewHolder.thumbnail);

            // The check mark shows only in edit mode; outside it, stale selections stay hidden.
            viewHolder.checkedView.setVisibility(isEditMode() && selectedPositions.contains
                    (position) ? View.VISIBLE : View.GONE);
            viewHolder.pngView.setVisibility(photoItem.isPng() ? View.VISIBLE : View
                    .GONE);

        } else {
            if (viewType == 1) {
                if (getAdListener() != null) {
                    ViewGroup adContainer = (ViewGroup) holder.itemView;
                    // When useQqAds() is true and the item view has children, the ad goes into its
                    // first child, the same rule as in the album list.
                    if (AppConfig.getInstance().useQqAds() && adContainer.getChildCount() > 0) {
                        adContainer = (ViewGroup) adContainer.getChildAt(0);
                    }
                    getAdListener().bindAd(adContainer, position);
                }
            }
        }
    }

    @Override
    public int[] getLayoutIds() {
        // Index 0 is the photo row, 1 the native ad and 2 the footer, matching getViewType.
        return new int[]{R.layout.item_photo, R.layout.item_native_ad, R
                .layout.layout_banner_footer};
    }
}
