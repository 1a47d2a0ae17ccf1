/*
 * STAND-IN for the ad SDK's native ad view (see AdManager). AdManager never hands one out, since no ad
 * is available; the type exists for its callers.
 */
package com.lordavia.ad.view;

import android.view.ViewGroup;

public interface AdView {
    void setAdCount(int count);

    void setPlacement(String placement);

    void showIn(ViewGroup container);

    void destroy();
}
