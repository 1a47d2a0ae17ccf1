/*
 * Abstract base for edit adapters that show thumbnails: it keeps the requested thumbnail size, an
 * enabled flag that starts true, and a Picasso loader for the context.
 */
package com.lordavia.wordcloud.adapter;

import com.squareup.picasso.Picasso;

import android.content.Context;

public abstract class ThumbnailAdapter extends BaseEditAdapter {

    /**
     * 缩略图大小
     */
    protected int thumbnailSize = 0;
    protected boolean enabled   = true;
    protected Picasso imageLoader;


    public ThumbnailAdapter(Context context, int size) {
        thumbnailSize = size;
        imageLoader = Picasso.with(context);
    }

}
