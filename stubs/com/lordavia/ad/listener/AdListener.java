/*
 * STAND-IN for the ad SDK's list-ad binder (see AdManager): with no ad available, an ad row it is
 * asked to fill stays empty and hidden.
 */
package com.lordavia.ad.listener;

import android.view.View;
import android.view.ViewGroup;

public class AdListener {

    public void bindAd(ViewGroup container, int position) {
        container.setVisibility(View.GONE);
    }

    public void release() {
    }
}
