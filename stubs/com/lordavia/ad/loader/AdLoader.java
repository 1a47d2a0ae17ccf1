/*
 * STAND-IN for the ad SDK's full-screen (splash) ad loader (see AdManager): there is no ad network, so
 * loadAd reports onAdFailed on the main thread and the caller goes on to its fallback.
 */
package com.lordavia.ad.loader;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public class AdLoader {
    private final String provider;
    private final String placementId;
    private int displayMode;
    private AdLoaderListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public AdLoader(String provider, String placementId) {
        this.provider = provider;
        this.placementId = placementId;
    }

    public void setDisplayMode(int mode) {
        this.displayMode = mode;
    }

    public void setListener(AdLoaderListener listener) {
        this.listener = listener;
    }

    public void loadAd(Activity activity, ViewGroup container) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onAdFailed("no ad available for " + provider + " " + placementId);
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }

    public interface AdLoaderListener {
        void onAdClosed();

        void onAdFailed(String msg);

        void onAdShown();
    }
}
