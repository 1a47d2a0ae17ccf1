/*
 * Holder for an ad row; its constructor looks up the ad container view in the inflated layout.
 */
package com.lordavia.wordcloud.adapter;

import android.view.View;
import android.widget.LinearLayout;

import com.lordavia.wordclouds.R;

public class NativeAdViewHolder extends BaseRecyclerViewHolder {
    public NativeAdViewHolder(View itemView){
        super(itemView);
        LinearLayout mAdContainerLayout = findView(R.id.ad_container);
    }
}
