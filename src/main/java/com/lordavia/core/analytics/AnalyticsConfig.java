package com.lordavia.core.analytics;

/**
 * The analytics key and channel the app reports under.
 */
public class AnalyticsConfig {
    private final String appKey;
    private final String channel;

    public AnalyticsConfig(String appKey, String channel) {
        this.appKey = appKey;
        this.channel = channel;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getChannel() {
        return channel;
    }
}
