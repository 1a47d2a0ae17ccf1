/*
 * STAND-IN for the ad SDK's ad unit (see AdManager): only its state listener is used.
 */
package com.lordavia.ad.base;

public class AdUnit {

    public interface AdStateListener {
        void onStateChanged(int status);
    }
}
