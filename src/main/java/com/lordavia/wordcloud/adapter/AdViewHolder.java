/*
 * Holder for ad rows. Field initializers run after super(itemView), so findView already sees the
 * item view when adContainer is looked up.
 */
package com.lordavia.wordcloud.adapter;

import android.view.View;
import android.widget.LinearLayout;

import com.lordavia.wordcloud.R;

/**
 * 广告holder
 */

public class AdViewHolder extends BaseViewHolder {

    public LinearLayout adContainer = findView(R.id.ad_container);

    public AdViewHolder(View itemView) {
        super(itemView);
    }
}
