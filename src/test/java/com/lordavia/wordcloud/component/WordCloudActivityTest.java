/*
 * Robolectric tests exercise MainActivity as a host: back-key handling, the rate prompt, passing a
 * storage permission answer to the photo page, and sending a picked colour back to the edit page.
 * JUnit builds a new test instance for each test, so every test starts with its own set-up
 * activity. Clicks and fragment changes queue work on the main looper, so most steps are followed
 * by idle before anything is checked.
 */
package com.lordavia.wordcloud.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import com.github.danielnilsson9.colorpickerview.view.ColorPickerView;

import com.android.providers.media.MediaProvider;
import com.lordavia.core.rate.RateHelper;
import com.lordavia.watermark.component.ColorPickerActivity;
import com.lordavia.wordcloud.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.ref.WeakReference;

/** The host's exit, rate prompt and routing of permission answers and picked colours. */
@RunWith(RobolectricTestRunner.class)
public class WordCloudActivityTest {
    /**
     * Field initializer, so each test gets an activity already through create, start and resume.
     */
    private MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The idle after the key event commits any fragment change the back press caused before a test
     * checks the tags.
     */
    private void back() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    @Test
    public void backOnTheMainPageAsksToExitAndExitFinishes() {
        back();
        // The exit dialog is found by its fragment tag; its dialog must be showing before the exit
        // button is reached.
        DialogFragment exit = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("BottomExitDialogFragment");
        assertTrue(exit.getDialog().isShowing());
        exit.getDialog().findViewById(R.id.btn_exit).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backWithAPageOpenClosesThatPage() {
        // Opening the more page first means back should close that page and not offer the exit
        // dialog, so both tags come back null and the activity keeps running.
        activity.findViewById(R.id.btn_more).performClick();
        idle();
        back();
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("GetMoreFragment"));
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("BottomExitDialogFragment"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void ratePromptOpensTheStoreUntilRated() {
        // The prompt gets the activity through a weak reference; the second call below checks that
        // no new dialog is created once the store has been opened.
        RateHelper.showIfNeeded(new WeakReference<>(activity));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.goto_now), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button opens the store through a market URI carrying the app's package id.
        assertEquals("market://details?id=com.lordavia.wordcloud", shadowOf(activity).getNextStartedActivity().getDataString());
        RateHelper.showIfNeeded(new WeakReference<>(activity));
        assertEquals(dialog, ShadowDialog.getLatestDialog()); // rated: no new prompt
    }

    private RecyclerView openMyWorksWithoutStorage() {
        // Registers the media provider under the media authority so the photo page's query has a
        // provider to resolve against.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        activity.findViewById(R.id.btn_my_works).performClick();
        idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The photo page's storage request uses code 10, which the tests below pass back by hand.
        assertEquals(10, request.requestCode);
        shadowOf(activity).getNextStartedActivity(); // the system's permission screen
        return activity.getSupportFragmentManager().findFragmentByTag("PhotoFragment").getView().findViewById(R.id.list1);
    }

    @Test
    public void storageGrantedReloadsThePhotoList() throws InterruptedException {
        RecyclerView list = openMyWorksWithoutStorage();
        assertEquals(0, list.getAdapter().getItemCount());
        // The shadow grant comes first, so the permission state agrees with the granted answer
        // passed next.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(10, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The list loads asynchronously: this polls up to 200 times, 10 ms apart (about 2 s),
        // idling each time to deliver the result.
        for (int i = 0; i < 200 && list.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(list.getAdapter().getItemCount() > 0); // the (empty) list with its footer
    }

    @Test
    public void storageDeniedForGoodExplainsAndOpensTheSettings() {
        openMyWorksWithoutStorage();
        // A denial with no rationale set leads to the explanation dialog instead of a new request.
        activity.onRequestPermissionsResult(10, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent targets this app's own package.
        assertEquals("package:com.lordavia.wordcloud", settings.getDataString());
    }

    @Test
    public void aPickedColourReachesTheCallingPage() {
        activity.findViewById(R.id.btn_create_your_own).performClick();
        idle();
        activity.findViewById(R.id.btn_bitmap_color).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // Request code 20 together with the caller extra identify the edit page as the one waiting
        // for the colour.
        assertEquals(20, request.requestCode);
        assertEquals("EditFragment", request.intent.getStringExtra("_caller"));

        // The picker is built from the same intent, so it keeps the caller extra for its result.
        ColorPickerActivity picker = Robolectric.buildActivity(ColorPickerActivity.class, request.intent).setup().get();
        ((ColorPickerView) picker.findViewById(R.id.colorpickerview__color_picker_view)).setColor(Color.RED);
        picker.findViewById(R.id.btn_ok).performClick();
        // Passes the picker's result code and intent back to the host as the result of the
        // original request; the test then expects the edit page's colour button to show red.
        shadowOf(activity).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(Color.RED, ((ColorDrawable) activity.findViewById(R.id.btn_bitmap_color).getBackground()).getColor());
    }
}
