/*
 * Robolectric tests drive SplashActivity from setup through its startup permission request and the
 * answer to it, checking which screen it opens next and that it finishes. The helpers build an
 * activity that is already set up, drain the main looper so queued work runs, and feed a scripted
 * answer to the last permission request through onRequestPermissionsResult. The cases are: all
 * granted, a denial without a rationale, a denial with one, nothing missing, a recreation while
 * the ad is pending, and a location-only channel whose denial shows a dialog. answer must follow
 * the activity's own request, because it reads the last recorded request.
 */
package com.lordavia.wordcloud.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;

import com.lordavia.core.config.AppConfig;
import com.lordavia.wordcloud.R;
import com.lordavia.wordcloud.WordCloudsApp;
import com.squareup.picasso.Picasso;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The start: the app's setup, the splash's startup permissions, its ad fallback and its hold on navigation. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * Short result codes so each answer call reads as one result per requested permission, in
     * request order.
     */
    private static final int G = PackageManager.PERMISSION_GRANTED, D = PackageManager.PERMISSION_DENIED;

    /**
     * setup() takes the activity through create, start and resume, so the startup permission
     * request has already been made when it returns.
     */
    private SplashActivity splash() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /**
     * Runs only the tasks that are due at the current clock; delayed ones stay queued, which is
     * why the recreation test advances time with idleFor instead.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Consumes the next recorded start, so a second call sees a later one; if nothing was started,
     * next is null and the assertion throws.
     */
    private static void assertOpened(SplashActivity splash, Class<?> activity) {
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(activity.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    /**
     * The permission screen that the request itself records is taken off first, so later reads see
     * only what the splash started in reply. results pair with requestedPermissions by position:
     * in the rationale test two permissions are already granted, so the request holds only the
     * phone permission and one D is enough.
     */
    private static void answer(SplashActivity splash, int requestCode, int... results) {
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(requestCode, request.requestCode);
        shadowOf(splash).getNextStartedActivity(); // the system's permission screen
        splash.onRequestPermissionsResult(requestCode, request.requestedPermissions, results);
    }

    @Test
    public void startAsksPermissionsThenFindsNoAdAndOpensTheMainScreen() {
        // Robolectric creates the application class from the manifest before each test, so the
        // app's setup has run and set the default channel checked next.
        assertTrue(RuntimeEnvironment.getApplication() instanceof WordCloudsApp);
        assertEquals("huawei_free", AppConfig.getInstance().getChannel());
        Picasso.with(RuntimeEnvironment.getApplication()); // the app's singleton is in place

        SplashActivity splash = splash();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        // huawei is a location channel: phone, storage and location
        assertEquals(3, request.requestedPermissions.length);
        // A true result while the splash keeps running shows that back is consumed while the
        // permission answer is pending.
        assertTrue(splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(splash.isFinishing());

        answer(splash, 1024, G, G, G);
        assertNull(shadowOf(splash).getNextStartedActivity()); // the ad is being asked for
        idle(); // the ad stand-in has none: onAdFailed goes on to the main screen
        assertOpened(splash, MainActivity.class);
    }

    @Test
    public void aDenialTheSystemWillNotAskAgainOpensTheAppSettings() {
        SplashActivity splash = splash();
        // The phone permission is denied and no rationale flag is set (the next test sets one), so
        // the splash sends the user to this package's details settings and finishes.
        answer(splash, 1024, D, G, G);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next.getAction());
        assertEquals("package:" + splash.getPackageName(), next.getDataString());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aDenialThatMayBeAskedAgainGoesOnToTheMainScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // With a rationale shown for the phone permission and the other two already granted, only
        // the phone permission is asked, and a single denial just moves on.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        SplashActivity splash = splash();
        answer(splash, 1024, D);
        assertOpened(splash, MainActivity.class);
    }

    @Test
    public void nothingMissingStartsTheAdAtOnce() {
        // With all three granted before creation, onCreate asks for nothing and goes straight to
        // the ad, so one idle is enough to reach the main screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        SplashActivity splash = splash();
        assertNull(shadowOf(splash).getLastRequestedPermission());
        idle();
        assertOpened(splash, MainActivity.class);
    }

    @Test
    public void aSplashRecreatedWhileWaitingForTheAdOpensTheMainScreenOnce() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        answer(controller.get(), 1024, G, G, G); // the ad and its timeout are queued
        // Granting before the recreation lets the new instance skip its request, so both instances
        // have ad work queued at once.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        controller.recreate(); // a rotation
        // Advancing the clock six seconds also runs the delayed timeout tasks, which a plain idle
        // would leave queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // Counts every start the application recorded from both instances; exactly one means the
        // queued ad and timeout callbacks together navigate only once.
        int opened = 0;
        while (shadowOf(app).getNextStartedActivity() != null) opened++;
        assertEquals(1, opened);
    }

    private SplashActivity locationOnlySplashDenied() {
        // Switches the global config to a location-only channel before the splash is built, so
        // onCreate reads that channel.
        AppConfig.init("oppo_location", "gdt");
        SplashActivity splash = splash();
        idle(); // the ad has failed, but the location answer holds the splash
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        // The location-only request uses code 1025 and holds the location permission, not the
        // startup set.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        answer(splash, 1025, D);
        // The denial starts nothing; the dialog keeps the splash open until a button is pressed.
        assertNull(shadowOf(splash).getNextStartedActivity());
        return splash;
    }

    @Test
    public void locationOnlyChannelDeniedCancelReleasesTheHold() {
        SplashActivity splash = locationOnlySplashDenied();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // it lists what was asked: location only
        assertEquals(1, ((RecyclerView) dialog.findViewById(R.id.list1)).getAdapter().getItemCount());
        // Cancel releases the hold; the idle lets the dismissal and the navigation it releases
        // both run before the checks.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertOpened(splash, MainActivity.class);
    }

    @Test
    public void locationOnlyChannelDeniedSetPermissionOpensTheAppSettings() {
        SplashActivity splash = locationOnlySplashDenied();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button leads to the app settings in place of the main screen, and the
        // splash still finishes.
        idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(splash).getNextStartedActivity().getAction());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void locationOnlyChannelGrantedOpensTheMainScreen() {
        AppConfig.init("oppo_location", "gdt");
        SplashActivity splash = splash();
        // The ad fails first, so only the location hold keeps the splash open until the grant
        // releases it.
        idle();
        answer(splash, 1025, G);
        assertOpened(splash, MainActivity.class);
    }
}
