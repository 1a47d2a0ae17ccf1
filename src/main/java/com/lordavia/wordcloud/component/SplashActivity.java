/*
 * Launch screen that asks for startup permissions, shows a splash ad and then opens MainActivity
 * at most once. The permissions asked for depend on the app channel, and location-only builds
 * start the ad while the location request is still open. Ad closed, ad failed, the ad timeout, the
 * no-ad delay and the permission outcomes all end in navigateToMain, except the settings redirect,
 * which finishes without it. navigateToMain records that the ad phase is over and proceeds only
 * when it has not launched yet and no permission answer is pending. A main-looper Handler runs the
 * 2-second no-ad delay and the 5-second ad timeout.
 */
package com.lordavia.wordcloud.component;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.lordavia.ad.AdManager;
import com.lordavia.ad.loader.AdLoader;
import com.lordavia.util.PermissionUtils;
import com.lordavia.core.CoreApplication;
import com.lordavia.core.config.AppConfig;
import com.lordavia.core.view.SkipCounterView;
import com.lordavia.wordcloud.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SplashActivity extends FragmentActivity implements PermissionDialogListener {

    /**
     * Posts to the main looper, so both delayed runnables run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable navigateRunnable = new Runnable() {
        @Override
        public void run() {
            navigateToMain();

        }
    };
    // Gives up waiting for the splash ad once the timeout expires
    private Runnable adTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (adLoader != null && !adLoader.isLoaded()) {
                cancelNavigate();
                navigateToMain();
            }
        }
    };
    private boolean adStarted = false;
    /**
     * Set by the first successful navigateToMain so later calls return early.
     */
    private boolean launched = false;
    private int adBackgroundColor = 0;

    private LaunchState launchState;
    /**
     * Held weakly so the ad listener does not keep the container view alive.
     */
    private WeakReference<ViewGroup> adContainerRef;
    private SkipCounterView skipCounter;
    private ShimmerFrameLayout shimmerLayout;
    private AdLoader adLoader;

    /**
     * Cancels an earlier post first, so at most one delayed navigation is queued.
     */
    private void scheduleNavigate(long delayMs) {
        cancelNavigate();
        handler.postDelayed(navigateRunnable, delayMs);
    }

    /**
     * Any denied entry fails the check; an empty array counts as all granted.
     */
    private boolean allGranted(int[] grantResults) {
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) return false;
        }
        return true;
    }

    private void startAds() {
        // The color is read before loading, so onAdShown can apply it later.
        adBackgroundColor = ContextCompat.getColor(this, R.color.ad_background_splash);
        AdManager adManager = AdManager.getInstance();
        if (adManager.isEnabled()) {
            ViewGroup adContainer;
            // The ad container and provider are chosen by channel, and each channel uses its own
            // splash placement id.
            if (AppConfig.getInstance().isFacebookChannel()) {
                adContainer = (LinearLayout) findViewById(R.id.ad_container);
                adLoader = adManager.createAdLoader("facebook", adManager.getProvider("facebook").getPlacementId("splash"));
            } else {
                if (AppConfig.getInstance().isQqChannel()) {
                    adContainer = (RelativeLayout) findViewById(R.id.splash_ad_container);
                    adLoader = adManager.createAdLoader("qq", adManager.getProvider("qq").getSplashPlacementId());
                } else {
                    adContainer = (RelativeLayout) findViewById(R.id.splash_ad_container);
                    adLoader = adManager.createDefaultAdLoader(adManager.getDefaultProvider().getSplashPlacementId());
                }
            }
            adContainerRef = new WeakReference<>(adContainer);
            adLoader.setDisplayMode(2);
            adLoader.setListener(new AdLoader.AdLoaderListener() {
                @Override
                public void onAdClosed() {
                    cancelAdTimeout();
                    navigateToMain();
                }

                @Override
                public void onAdFailed(String msg) {
                    Log.e("SplashActivity", msg);
                    shimmerLayout.stopShimmerAnimation();
                    cancelAdTimeout();
                    navigateToMain();
                }

                @Override
                public void onAdShown() {
                    shimmerLayout.stopShimmerAnimation();
                    cancelAdTimeout();
                    // For the first channel branch, the parent of the ad container gets the splash
                    // ad background color once the ad is visible.
                    if (AppConfig.getInstance().isFacebookChannel() && adContainerRef != null && adContainerRef.get() != null) {
                        ((View) adContainerRef.get().getParent()).setBackgroundColor(adBackgroundColor);
                    }
                }
            });
            adLoader.loadAd(this, adContainer);
            // The timeout is queued after loadAd, so a slow ad is abandoned after 5000 ms.
            scheduleAdTimeout();
        } else {
            // With ads disabled, MainActivity opens after a fixed 2000 ms.
            scheduleNavigate(2000);
        }
    }

    private void scheduleAdTimeout() {
        handler.postDelayed(adTimeoutRunnable, 5000);
    }

    private void cancelAdTimeout() {
        handler.removeCallbacks(adTimeoutRunnable);
    }

    private void cancelNavigate() {
        handler.removeCallbacks(navigateRunnable);
    }

    /**
     * adFinished is recorded even when the launch is held back, so a later permission answer can
     * complete it.
     */
    private void navigateToMain() {
        launchState.adFinished = true;
        if (launched || launchState.permissionPending) return;
        launched = true;
        startActivity(new Intent(SplashActivity.this, MainActivity.class));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    /**
     * Shared between the ad path and the permission path: navigation waits until the ad phase has
     * ended and no permission answer is pending.
     */
    private static final class LaunchState {
        boolean adFinished = false;
        boolean permissionPending = false;
    }

    @TargetApi(23)
    private void requestStartupPermissions() {
        List<String> listToRequest = new ArrayList<>();

        if (!AppConfig.getInstance().isLocationOnlyChannel()) {
            listToRequest.addAll(Arrays.asList(Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE));
        }
        if (AppConfig.getInstance().isQqChannel()) {
            listToRequest.add(Manifest.permission.ACCESS_FINE_LOCATION);
        } else if (AppConfig.getInstance().isLocationChannel()) {
            listToRequest.add(Manifest.permission.ACCESS_FINE_LOCATION);
        } else if (AppConfig.getInstance().isLocationOnlyChannel()) {
            listToRequest.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        List<String> needRequest = new ArrayList<>();
        for (String l : listToRequest) {
            if (checkSelfPermission(l) != PackageManager.PERMISSION_GRANTED) {
                needRequest.add(l);
            }
        }

        if (needRequest.size() == 0) {
            startAds();
        } else {
            String[] ss = new String[needRequest.size()];
            needRequest.toArray(ss);

            requestPermissions(ss, 1024);
        }
    }

    /**
     * Rebuilds the same list as requestStartupPermissions and returns true when a listed
     * permission is still missing and the platform reports that no rationale should be shown for
     * it.
     */
    private boolean needsSettingsRedirect() {
        List<String> listToRequest = new ArrayList<>();

        if (!AppConfig.getInstance().isLocationOnlyChannel()) {
            listToRequest.addAll(Arrays.asList(Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE));
        }
        if (AppConfig.getInstance().isQqChannel()) {
            listToRequest.add(Manifest.permission.ACCESS_FINE_LOCATION);
        } else if (AppConfig.getInstance().isLocationChannel()) {
            listToRequest.add(Manifest.permission.ACCESS_FINE_LOCATION);
        } else if (AppConfig.getInstance().isLocationOnlyChannel()) {
            listToRequest.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        for (String permission : listToRequest) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)
                    && !PermissionUtils.hasPermission(this, permission)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onConfirm() {
        openAppSettings();
    }

    @Override
    public void onCancel() {
        launchState.permissionPending = false;
        if (launchState.adFinished) {
            navigateToMain();
        }
    }

    void openAppSettings() {
        // The "package:" URI points the settings page at this app's own details.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
        finish();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The back key is consumed, so the splash cannot be left before navigation.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        launchState = new LaunchState();

        shimmerLayout = (ShimmerFrameLayout) findViewById(R.id.shimmer_layout);
        skipCounter = (SkipCounterView) findViewById(R.id.skipCounter1);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!AppConfig.getInstance().isLocationOnlyChannel()) {
                requestStartupPermissions();
            } else if (AppConfig.getInstance().isLocationOnlyChannel()) {
                boolean needRequest = false;

                // Marking the permission pending before startAds keeps a quickly finished ad from
                // opening MainActivity before the answer arrives.
                if (!PermissionUtils.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    launchState.permissionPending = true;
                    needRequest = true;
                }

                startAds();

                if (needRequest) {
                    // Request code 1025 is handled separately in onRequestPermissionsResult.
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            1025);
                }
            }
        } else {
            startAds();
        }
    }

    @Override
    protected void onDestroy() {
        // The queued navigation and ad timeout are removed and the listener is cleared, so nothing
        // queued by this instance reaches it after it is destroyed.
        cancelNavigate();
        cancelAdTimeout();
        if (adLoader != null) {
            adLoader.destroy();
            adLoader.setListener((AdLoader.AdLoaderListener) null);
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        shimmerLayout.stopShimmerAnimation();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 在请求权限结果的回调方法里面进行判断
        if (requestCode == 1024) {
            // Ads start only when every requested permission was granted; otherwise the screen
            // goes to settings or straight to MainActivity.
            if (allGranted(grantResults)) {
                startAds();
            } else if (needsSettingsRedirect()) {
                openAppSettings();
            } else {
                navigateToMain();
            }
        } else if (requestCode == 1025) {
            // A denied location permission shows PermissionDialog, whose buttons lead to onConfirm
            // or onCancel.
            if (!allGranted(grantResults)) {
                new PermissionDialog(this).show();
            } else {
                // Once granted, navigation happens now if the ad phase already ended, or later
                // from the ad callbacks.
                launchState.permissionPending = false;
                if (launchState.adFinished) {
                    navigateToMain();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with stopShimmerAnimation in onPause, so the placeholder animates only while
        // visible.
        shimmerLayout.startShimmerAnimation();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The application is notified only when it is a CoreApplication.
        if (getApplication() instanceof CoreApplication) {
            ((CoreApplication) getApplication()).onSplashStarted();
        }
    }
}
