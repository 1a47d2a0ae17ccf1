/*
 * STAND-IN for the maker's ad SDK (com.lordavia.ad), which cannot be had. It keeps the settings it is
 * given and hands out loaders, views and placement ids, but there is no ad network behind it: no ad is
 * ever available, so every ad path in the app goes on to its fallback (loaders report onAdFailed,
 * views come back null or stay empty, the ad count is 0).
 */
package com.lordavia.ad;

import android.app.Activity;
import android.content.Context;

import com.lordavia.ad.base.AdListener;
import com.lordavia.ad.display.AdDisplayer;
import com.lordavia.ad.loader.AdLoader;
import com.lordavia.ad.view.AdView;
import com.lordavia.ad.view.BannerAdView;

public class AdManager {
    private static final AdManager INSTANCE = new AdManager();

    private String platform;
    private int interval;
    private int timeout;
    private boolean debug;
    private AdEventListener eventListener;

    public static AdManager getInstance() {
        return INSTANCE;
    }

    public void setAdPlatform(String platform) {
        this.platform = platform;
    }

    public void setAdInterval(int interval) {
        this.interval = interval;
    }

    public void setAdTimeout(int seconds) {
        this.timeout = seconds;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setAdEventListener(AdEventListener listener) {
        this.eventListener = listener;
    }

    /** Sets the SDK up for a platform; a platform set before keeps precedence. */
    public void init(Context context, String defaultPlatform) {
        if (platform == null) platform = defaultPlatform;
    }

    /** The SDK is set up: ads may be asked for (and will fail). */
    public boolean isEnabled() {
        return platform != null;
    }

    /** Ads can be shown in lists and pages: only when one is available, which is never. */
    public boolean isAdEnabled() {
        return isEnabled() && getAdCount() > 0;
    }

    /** The number of ads available. */
    public int getAdCount() {
        return 0;
    }

    /** The kind of the available ad; 0 = none. */
    public int getAdType() {
        return 0;
    }

    public int getInterval() {
        return interval;
    }

    public Provider getProvider(String name) {
        return new Provider(name);
    }

    public Provider getDefaultProvider() {
        return new Provider(platform);
    }

    public Provider getNetwork(String name) {
        return getProvider(name);
    }

    public Provider getDefaultNetwork() {
        return getDefaultProvider();
    }

    public Provider getPlatformConfig(String name) {
        return getProvider(name);
    }

    public Provider getDefaultConfig() {
        return getDefaultProvider();
    }

    public Provider getConfig() {
        return getDefaultProvider();
    }

    public AdLoader createAdLoader(String provider, String placementId) {
        return new AdLoader(provider, placementId);
    }

    public AdLoader createDefaultAdLoader(String placementId) {
        return createAdLoader(platform, placementId);
    }

    public BannerAdView createBanner(Context context) {
        return new BannerAdView(context);
    }

    /** Shows an interstitial if one is loaded; none ever is. */
    public void showAd(Activity activity) {
        if (eventListener != null) eventListener.onAdFailed(platform, "no ad available");
    }

    /** A native ad view for the placement, or null when there is no ad. */
    public AdView createAdView(String provider, Activity activity, String placementId) {
        return null;
    }

    public AdView getAdView(String provider, Activity activity, String placementId) {
        return createAdView(provider, activity, placementId);
    }

    public AdView getDefaultAdView(Activity activity, String placementId) {
        return createAdView(platform, activity, placementId);
    }

    public AdListener createAd(String provider, Activity activity, String placementId) {
        return new AdListener(provider, placementId);
    }

    public AdListener createNetworkAd(String provider, Activity activity, String placementId) {
        return createAd(provider, activity, placementId);
    }

    public AdListener createDefaultAd(Activity activity, String placementId) {
        return createAd(platform, activity, placementId);
    }

    public AdDisplayer loadAd(String provider, Activity activity, String placementId) {
        return new AdDisplayer(provider, placementId);
    }

    public AdDisplayer loadNativeAd(String provider, Activity activity, String placementId) {
        return loadAd(provider, activity, placementId);
    }

    public AdDisplayer loadDefaultAd(Activity activity, String placementId) {
        return loadAd(platform, activity, placementId);
    }

    /** A provider's placement ids and units, named "provider/key". */
    public static class Provider {
        private final String name;

        Provider(String name) {
            this.name = name;
        }

        public String getPlacementId(String key) {
            return name + "/" + key;
        }

        public String getConfig(String key) {
            return getPlacementId(key);
        }

        public String getString(String key) {
            return getPlacementId(key);
        }

        public String getAdUnit(String key) {
            return getPlacementId(key);
        }

        public String getSplashPlacementId() {
            return getPlacementId("splash");
        }

        public String getDefaultPlacementId() {
            return getPlacementId("default");
        }

        public String getPlacementId() {
            return getDefaultPlacementId();
        }

        public String getAppId() {
            return getDefaultPlacementId();
        }

        public String getExitUnit() {
            return getPlacementId("exit_menu");
        }

        public String getBannerUnit() {
            return getPlacementId("banner");
        }
    }
}
