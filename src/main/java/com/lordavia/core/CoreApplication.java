package com.lordavia.core;

import android.app.Application;

import com.lordavia.common.TypefaceManager;

/**
 * Base application of the maker's apps: holds the log switch and the splash hook.
 */
public class CoreApplication extends Application {
    private static boolean logEnabled = true;

    public static boolean isLogEnabled() {
        return logEnabled;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Lets TypefaceManager read the fonts in assets.
        TypefaceManager.init(this);
    }

    public void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    /**
     * Called each time the splash screen starts. Subclasses override it to act on a (re)launch.
     */
    public void onSplashStarted() {
    }
}
