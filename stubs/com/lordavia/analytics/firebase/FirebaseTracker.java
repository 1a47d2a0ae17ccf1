/*
 * STAND-IN for the analytics service (Firebase), which is not rebuilt: it keeps the key and channel it
 * is given and sends nothing.
 */
package com.lordavia.analytics.firebase;

import android.content.Context;

public class FirebaseTracker {
    private static FirebaseTracker instance;
    private final Context context;
    private String appKey;
    private String channel;

    private FirebaseTracker(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        instance = new FirebaseTracker(context.getApplicationContext());
    }

    public static FirebaseTracker getInstance() {
        return instance;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }
}
