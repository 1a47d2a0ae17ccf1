/*
 * Sets up the application when its process starts: a shared Picasso image loader, the image
 * fetcher, app configuration, logging, analytics, ads and user data, in that order. AppConfig.init
 * runs before every later AppConfig.getInstance() call in onCreate, so the logging check, the
 * analytics keys and initAds all read the configured values. initAds picks one ad platform from
 * the config flags, applies its settings and then initialises the ad manager.
 */
package com.lordavia.wordcloud;

import android.net.Uri;

import com.squareup.picasso.Picasso;
import com.lordavia.image.ImageDownloader;
import com.lordavia.image.ImageFetcher;
import com.lordavia.ad.AdEventListener;
import com.lordavia.ad.AdManager;
import com.lordavia.analytics.firebase.FirebaseTracker;
import com.lordavia.core.CoreApplication;
import com.lordavia.core.analytics.AnalyticsConfig;
import com.lordavia.core.config.AppConfig;
import com.lordavia.userdata.UserDataManager;

public class WordCloudsApp extends CoreApplication {

    /**
     * The checks run in order and the first true flag wins. If no flag is true, no platform is
     * set, but the interval, debug flag and timeout are still applied and init is still called.
     */
    private void initAds() {
        if (AppConfig.getInstance().useAdmob()) {
            AdManager.getInstance().setAdPlatform("admob");
        } else if (AppConfig.getInstance().useQqAds()) {
            AdManager.getInstance().setAdPlatform("qq");
        } else if (AppConfig.getInstance().useOppoAds()) {
            AdManager.getInstance().setAdPlatform("oppo");
        } else if (AppConfig.getInstance().useXiaomiAds()) {
            AdManager.getInstance().setAdPlatform("xiaomi");
        }

        //腾讯广告
        AdManager adManager = AdManager.getInstance();
        // Interval, debug flag and timeout are set before init(...) is called, so they are already
        // set when it runs.
        adManager.setAdInterval(7);
        adManager.setDebug(AppConfig.getInstance().isAdDebug());
        adManager.setAdTimeout(15);
        adManager.init(getApplicationContext(), "gdt");
    }

    /**
     * 初始化ImageLoader
     */
    private void initImageLoader() {
        // Installs the process-wide Picasso instance. It adds ImageDownloader as an extra request
        // handler and prints the stack trace of any failed load. Picasso rejects this call once
        // its singleton already exists, so it runs first in onCreate, before any Picasso.with
        // call.
        Picasso.setSingletonInstance(new
                Picasso
                .Builder(this)
                .listener(new Picasso.Listener() {
                    @Override
                    public void onImageLoadFailed(Picasso picasso, Uri uri, Exception exception) {
                        exception.printStackTrace();
                    }
                })
                .addRequestHandler(new ImageDownloader(this))
                .build());
    }


    @Override
    public void onCreate() {
        super.onCreate();

        initImageLoader();
        ImageFetcher.init(this);
        AppConfig.init("huawei_free","gdt");

        // Logging is turned off unless test mode or debug mode is on.
        if (!AppConfig.getInstance().isTestMode() && !AppConfig.getInstance().isDebugMode()) {
            setLogEnabled(false);
        }
        AdManager.getInstance().setAdEventListener(new AdEventListener());

        //Analytics初始化
        AnalyticsConfig analyticsConfig = AppConfig.getInstance().getAnalyticsConfig();
        // The tracker gets the context first; the app key and channel from the analytics config
        // are set on it afterwards.
        FirebaseTracker.init(this);//初始化context
        FirebaseTracker.getInstance().setAppKey(analyticsConfig.getAppKey());
        FirebaseTracker.getInstance().setChannel(analyticsConfig.getChannel());
        initAds();

        //初始化用户数据管理类
        UserDataManager.getInstance().init(this);

    }
}
