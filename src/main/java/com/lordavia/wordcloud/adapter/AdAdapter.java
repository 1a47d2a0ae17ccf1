/*
 * Base adapter that holds an optional AdListener; subclasses bind ad rows through it and skip ad
 * binding when it is null.
 */
package com.lordavia.wordcloud.adapter;

import com.lordavia.ad.listener.AdListener;

public abstract class AdAdapter extends BaseRecyclerAdapter {
    private AdListener adListener;

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public AdListener getAdListener() {
        return adListener;
    }


}
