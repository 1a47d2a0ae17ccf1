/*
 * STAND-IN for the ad SDK's list-ad displayer (see AdManager): with no ad available it attaches
 * nothing and never reports a load.
 */
package com.lordavia.ad.display;

import android.support.v7.widget.RecyclerView;

public class AdDisplayer {
    private final String provider;
    private final String placementId;
    private AdLoader.OnAdLoadListener listener;

    public AdDisplayer(String provider, String placementId) {
        this.provider = provider;
        this.placementId = placementId;
    }

    public void attachTo(RecyclerView recyclerView, int count) {
    }

    public void setOnAdLoadListener(AdLoader.OnAdLoadListener listener) {
        this.listener = listener;
    }
}
