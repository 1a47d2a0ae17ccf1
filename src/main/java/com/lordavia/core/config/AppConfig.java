package com.lordavia.core.config;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lordavia.core.analytics.AnalyticsConfig;

/**
 * The build's channel (store) and ad platform, set once by init, and the channel, ad and feature
 * flags derived from them. Channel names are "store[_variant]", e.g. "huawei_free", "qq",
 * "facebook", "xiaomi"; a "_location" variant asks only for location at start; "test"/"debug" in
 * the name turn on those modes. The ad platform is the ad SDK's key ("gdt" is Tencent's, i.e. qq ads).
 */
public class AppConfig {
    private static AppConfig instance;
    private final String channel;
    private final String adPlatform;

    private AppConfig(String channel, String adPlatform) {
        this.channel = channel;
        this.adPlatform = adPlatform;
    }

    public static void init(String channel, String adPlatform) {
        instance = new AppConfig(channel, adPlatform);
    }

    public static AppConfig getInstance() {
        return instance;
    }

    public String getChannel() {
        return channel;
    }

    public AnalyticsConfig getAnalyticsConfig() {
        return new AnalyticsConfig("wordcloud_" + adPlatform, channel);
    }

    // ---- modes
    public boolean isTestMode() {
        return channel.contains("test");
    }

    public boolean isDebugMode() {
        return channel.contains("debug");
    }

    public boolean isAdDebug() {
        return isTestMode() || isDebugMode();
    }

    // ---- channels
    public boolean isQqChannel() {
        return channel.startsWith("qq");
    }

    public boolean isHuaweiChannel() {
        return channel.startsWith("huawei");
    }

    public boolean isFacebookChannel() {
        return channel.startsWith("facebook");
    }

    public boolean isXiaomiChannel() {
        return channel.startsWith("xiaomi");
    }

    /** Huawei's store wants location at start (PermissionDialog lists it for huawei). */
    public boolean isLocationChannel() {
        return isHuaweiChannel();
    }

    /** A "_location" variant asks only for location, and lets the splash go on while it is asked. */
    public boolean isLocationOnlyChannel() {
        return channel.endsWith("_location");
    }

    public boolean isRestrictedChannel() {
        return isLocationOnlyChannel();
    }

    public boolean isFacebook() {
        return isFacebookChannel();
    }

    public boolean isQq() {
        return isQqChannel();
    }

    public boolean isXiaomi() {
        return isXiaomiChannel();
    }

    // ---- ads
    public boolean useAdmob() {
        return "admob".equals(adPlatform);
    }

    public boolean useQqAds() {
        return "gdt".equals(adPlatform) || "qq".equals(adPlatform);
    }

    public boolean useOppoAds() {
        return "oppo".equals(adPlatform);
    }

    public boolean useXiaomiAds() {
        return "xiaomi".equals(adPlatform);
    }

    public boolean isAdEnabled() {
        return adPlatform != null && adPlatform.length() > 0;
    }

    /** Channels whose own ad network runs the ads. */
    public boolean isPrimaryAdChannel() {
        return isQqChannel() || isFacebookChannel();
    }

    public boolean isSecondaryAdChannel() {
        return isXiaomiChannel();
    }

    public boolean isFacebookAdEnabled() {
        return isAdEnabled() && isFacebookChannel();
    }

    public boolean isQqAdEnabled() {
        return isAdEnabled() && useQqAds();
    }

    public boolean isXiaomiAdEnabled() {
        return isAdEnabled() && useXiaomiAds();
    }

    // ---- features
    /** Free builds offer the pro version. */
    public boolean isDownloadEnabled() {
        return channel.endsWith("_free");
    }

    public boolean isMoreAppEnabled() {
        return true;
    }

    public boolean isRateEnabled() {
        return true;
    }

    public boolean isNeedRate() {
        return isRateEnabled();
    }

    public boolean isHelpEnabled() {
        return true;
    }

    // ---- intents
    /** Opens the package's store page in the browser, where it can be downloaded at once. */
    public void downloadDirectly(Context ctx, String packageName) {
        ctx.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
    }

    /** Searches the store for another app by its name. */
    public void openOtherApp(Context ctx, String appName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=" + Uri.encode(appName)));
        try {
            ctx.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ctx.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/search?q=" + Uri.encode(appName))));
        }
    }

    /** Opens the package's page in the store app, or in the browser when there is none. */
    public void goToStore(Context ctx, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        try {
            ctx.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            downloadDirectly(ctx, packageName);
        }
    }

    /** A mail to the address, its subject naming the app and version, through a chooser with the given title. */
    public void sendFeedback(Activity activity, String email, String chooserTitle, String appName,
                             String versionCode, String versionName) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        intent.putExtra(Intent.EXTRA_SUBJECT, appName + " " + versionName + " (" + versionCode + ")");
        activity.startActivity(Intent.createChooser(intent, chooserTitle));
    }
}
