/*
 * STAND-IN for the ad SDK's list-ad loader (see AdManager): only its load listener is used.
 */
package com.lordavia.ad.display;

public class AdLoader {

    public interface OnAdLoadListener {
        void onAdLoaded(int resCode);
    }
}
