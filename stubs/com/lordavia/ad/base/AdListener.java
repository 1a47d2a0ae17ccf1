/*
 * STAND-IN for the ad SDK's list ad (see AdManager): it binds ad rows like listener.AdListener, but no
 * ad is available, so it loads nothing and reports no state change.
 */
package com.lordavia.ad.base;

import android.support.v7.widget.RecyclerView;

public class AdListener extends com.lordavia.ad.listener.AdListener {
    private final String provider;
    private final String placementId;
    private String placement;
    private AdUnit.AdStateListener stateListener;

    public AdListener(String provider, String placementId) {
        this.provider = provider;
        this.placementId = placementId;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    public void bindTo(RecyclerView recyclerView, int count) {
    }

    public void setAdStateListener(AdUnit.AdStateListener listener) {
        this.stateListener = listener;
    }

    @Override
    public void release() {
        stateListener = null;
    }
}
