/*
 * Opens the get-more page from MainActivity's more button and checks that each button starts the
 * expected activity intent, read back with Robolectric's getNextStartedActivity. setUp builds the
 * activity and idles the main looper so the fragment transaction commits before the page view is
 * read. The second test changes the app configuration and then calls setUp again, rebuilding the
 * page under the new setting.
 */
package com.lordavia.wordcloud.component.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.lordavia.wordcloud.R;
import com.lordavia.wordcloud.component.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** "Get more": download, more apps, rate and feedback, each sending its intent. */
@RunWith(RobolectricTestRunner.class)
public class GetMoreFragmentTest {
    private MainActivity activity;
    private View page;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.btn_more).performClick();
        // Idling the main looper lets the pending fragment transaction commit, so
        // findFragmentByTag can find the page.
        shadowOf(Looper.getMainLooper()).idle();
        page = activity.getSupportFragmentManager().findFragmentByTag("GetMoreFragment").getView();
    }

    /**
     * Checks that the button is visible before clicking it, so a hidden button fails the test
     * instead of passing on a stale intent. Returns the next started intent, or null if none was
     * started.
     */
    private Intent click(int button) {
        View view = page.findViewById(button);
        assertEquals(View.VISIBLE, view.getVisibility());
        view.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void eachEntrySendsItsIntent() {
        assertEquals(activity.getString(R.string.get_more),
                ((android.widget.TextView) page.findViewById(R.id.action_title)).getText().toString());

        Intent download = click(R.id.btn_download_directly);
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.lordavia.wordcloud.pro", download.getDataString());

        assertEquals("market://search?q=M.T%20Player", click(R.id.btn_get_more_app).getDataString());

        assertEquals("market://details?id=com.lordavia.wordcloud", click(R.id.btn_rate).getDataString());
        // Pressing rate also records is_commented in the rate preferences.
        assertTrue(activity.getSharedPreferences("rate", Context.MODE_PRIVATE).getBoolean("is_commented", false));

        // Feedback is wrapped in a chooser, and the mail intent sits in the chooser's
        // EXTRA_INTENT.
        Intent chooser = click(R.id.btn_feedback);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@app.example", mail.getDataString());
        assertEquals("Word Cloud 1.11 (12)", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void aChannelWithoutTheDownloadStillOffersMoreApps() {
        // The configuration changes after @Before has already run. Calling setUp a second time
        // rebuilds the activity so the page is read under the new setting.
        com.lordavia.core.config.AppConfig.init("qq", "gdt");
        setUp();
        assertEquals(View.GONE, page.findViewById(R.id.btn_download_directly).getVisibility());
        assertEquals("market://search?q=M.T%20Player", click(R.id.btn_get_more_app).getDataString());
    }
}
