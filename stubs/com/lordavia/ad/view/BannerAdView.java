/*
 * STAND-IN for the ad SDK's banner (see AdManager): no ad ever loads, so it stays an empty, hidden view.
 */
package com.lordavia.ad.view;

import android.content.Context;
import android.view.View;

public class BannerAdView extends View {
    private String adUnit;

    public BannerAdView(Context context) {
        super(context);
        setVisibility(GONE);
    }

    public void loadAd(String adUnit) {
        this.adUnit = adUnit;
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
        adUnit = null;
    }
}
