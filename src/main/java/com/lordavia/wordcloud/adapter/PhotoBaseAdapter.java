package com.lordavia.wordcloud.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.lordavia.wordcloud.R;
import com.squareup.picasso.Picasso;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Base of the photo grids: loads thumbnails of itemSize px with Picasso into the rows' "thumbnail"
 * views, fading them in unless fadeEnabled is off.
 */
public abstract class PhotoBaseAdapter extends EditableAdapter {
    protected Picasso picasso;
    protected int itemSize;
    protected boolean fadeEnabled = true;
    private final Loader loader = new Loader();

    public PhotoBaseAdapter(Context context, int itemSize) {
        this.picasso = Picasso.with(context);
        this.itemSize = itemSize;
    }

    public Loader getLoader() {
        return loader;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        View thumbnail = holder.itemView.findViewById(R.id.thumbnail);
        if (thumbnail instanceof ImageView) {
            loader.views.add((ImageView) thumbnail);
        }
    }

    /**
     * The thumbnail loads of this adapter's rows.
     */
    public final class Loader {
        private final Set<ImageView> views = Collections.newSetFromMap(new WeakHashMap<ImageView, Boolean>());

        /**
         * Cancels the loads still pending for the rows' image views.
         */
        public void cancel() {
            for (ImageView view : views) {
                picasso.cancelRequest(view);
            }
            views.clear();
        }
    }
}
