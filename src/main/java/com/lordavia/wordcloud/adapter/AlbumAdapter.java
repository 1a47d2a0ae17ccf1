/*
 * Shows albums mixed with native ad rows and a footer, choosing the view type from each item: null
 * gives 2 (footer), an ad item gives 1 and any other item gives 0. The view type indexes
 * getLayoutIds, so that array's order must match these numbers. Album rows show the name, a
 * formatted count and a cover that Picasso loads, crops to fit and shows a blank placeholder for
 * until it arrives.
 */
package com.lordavia.wordcloud.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.lordavia.util.FileNamer;
import com.lordavia.core.config.AppConfig;
import com.lordavia.wordcloud.R;
import com.lordavia.wordcloud.model.AlbumItem;
import com.lordavia.wordcloud.model.GalleryItem;

public class AlbumAdapter extends AdAdapter {
    private int thumbnailSize = 0;
    private Picasso imageLoader;

    public AlbumAdapter(Context context) {
        thumbnailSize = context.getResources().getDimensionPixelSize(R.dimen
            .thumbnail_size);
        imageLoader = Picasso.with(context);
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
            return new AlbumViewHolder(view);
        }
        return new BaseViewHolder(view);
    }

    @Override
    public void bindViewHolder(BaseViewHolder holder, int position) {
        // getItemViewType hands off to getViewType, so the row types here are the ones chosen
        // above.
        int viewType = getItemViewType(position);
        if (viewType == 1) {
            if (getAdListener() != null) {
                ViewGroup adContainer = (ViewGroup) holder.itemView;
                // When useQqAds() is true and the item view has children, the ad is bound into its
                // first child instead of the item view itself. Without a listener, ad rows are
                // left unbound.
                if (AppConfig.getInstance().useQqAds() && adContainer.getChildCount() > 0) {
                    adContainer = (ViewGroup) adContainer.getChildAt(0);
                }
                getAdListener().bindAd(adContainer, position);
            }
        } else if (viewType == 0) {
            AlbumItem albumItem = getItem(position);
            AlbumViewHolder albumViewHolder = (AlbumViewHolder) holder;
            albumViewHolder.title.setText(albumItem.getName());
            // The subtitle is hidden when the formatted count is empty, so it takes no space.
            String numberText = FileNamer.format(albumItem.getCount());
            imageLoader.load(albumItem.getCover()).fit().placeholder(R.drawable
                    .photo_blank).centerCrop().into(albumViewHolder.thumbnail);

            albumViewHolder.subtitle.setText(numberText);
            albumViewHolder.subtitle.setVisibility(TextUtils.isEmpty(numberText) ? View.GONE :
                    View.VISIBLE);
        }
    }


    @Override
    public int[] getLayoutIds() {
        // Index 0 is the album row, 1 the native ad and 2 the footer, matching the values
        // getViewType returns.
        return new int[]{R.layout.item_album, R.layout.item_native_ad, R
                .layout.layout_banner_footer};
    }


    private final class AlbumViewHolder extends BaseViewHolder {
        ImageView thumbnail = findView(R.id.thumbnail);
        TextView title = findView(R.id.title);
        TextView subtitle = findView(R.id.subtitle);


        AlbumViewHolder(View view) {
            super(view);
        }
    }
}
