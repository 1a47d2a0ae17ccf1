/*
 * STAND-IN for the ad SDK's event listener (see AdManager): hears ad events, and logs failures.
 */
package com.lordavia.ad;

import android.util.Log;

public class AdEventListener {

    public void onAdFailed(String platform, String message) {
        Log.d("AdEventListener", platform + ": " + message);
    }
}
