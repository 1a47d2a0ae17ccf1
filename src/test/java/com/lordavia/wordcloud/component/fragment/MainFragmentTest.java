/*
 * Clicks each button on MainActivity's main screen and checks the result. That result is either a
 * fragment added under a tag or an intent recorded by Robolectric's shadow activity. The click
 * helper idles the main looper so fragment transactions commit before the lookup, and it returns
 * null when given no tag, for buttons that only start an activity. PhotoTestSupport.setUp runs
 * before the activity is built, and the ad test rebuilds the activity after changing the
 * configuration.
 */
package com.lordavia.wordcloud.component.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.lordavia.watermark.component.edit.EditFragment;
import com.lordavia.wordcloud.R;
import com.lordavia.wordcloud.component.DrawCloudActivity;
import com.lordavia.wordcloud.component.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The main screen's buttons, each doing its job. */
@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        PhotoTestSupport.setUp();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Performs the click and drains the main looper so any fragment commit or startActivity has
     * happened, then looks the page up by tag.
     */
    private Fragment click(int button, String tag) {
        activity.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return tag == null ? null : activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void generateWordCloudOpensTheEditorWithTheStoredSetting() {
        click(R.id.btn_generate_word_cloud, null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DrawCloudActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.hasExtra("_data")); // the stored setting (none yet on a first start)
    }

    @Test
    public void myWorksOpensMyArtWorks() {
        Fragment page = click(R.id.btn_my_works, "PhotoFragment");
        assertTrue(page instanceof PhotoFragment2);
        // The my-works page carries request_type 11 in its arguments.
        assertEquals(11, page.getArguments().getInt("request_type"));
        assertEquals(activity.getString(R.string.my_art_works),
                ((TextView) page.getView().findViewById(R.id.action_title)).getText().toString());
    }

    @Test
    public void createYourOwnOpensTheWatermarkEditorOnABlankCanvas() {
        Fragment page = click(R.id.btn_create_your_own, "EditFragment");
        assertTrue(page instanceof EditFragment);
        // The blank canvas shows up as a fragment with no arguments at all.
        assertNull(page.getArguments());
        assertTrue(page.isVisible());
    }

    @Test
    public void moreOpensGetMore() {
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_more).getVisibility());
        assertTrue(click(R.id.btn_more, "GetMoreFragment") instanceof GetMoreFragment);
    }

    @Test
    public void helpOpensTheVideo() {
        click(R.id.btn_help, null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("vnd.youtube:pYGVP0qGdYM", intent.getDataString());
    }

    @Test
    public void helpFallsBackToTheBrowserWithoutTheVideoApp() {
        ComponentName browser = new ComponentName("org.browser", "org.browser.Browser");
        // Registers a browser activity whose filter accepts default-category view intents with
        // http data.
        IntentFilter http = new IntentFilter(Intent.ACTION_VIEW);
        http.addCategory(Intent.CATEGORY_DEFAULT);
        http.addDataScheme("http");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, http);
        // With checkActivities on, starting an intent that no activity resolves throws
        // ActivityNotFoundException. Only the registered browser handles http views, so the help
        // button must fall back to the http address.
        shadowOf(activity.getApplication()).checkActivities(true);
        click(R.id.btn_help, null);
        assertEquals("http://www.youtube.com/watch?v=pYGVP0qGdYM", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void shareSendsTheAppsLink() {
        click(R.id.btn_share, null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.lordavia.wordcloud",
                intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theAdButtonShowsOnlyOnAdChannels() {
        assertEquals(View.GONE, activity.findViewById(R.id.btn_ad).getVisibility()); // huawei_free
        // After the configuration changes, the activity is rebuilt and the field is replaced, so
        // the next assertion reads the new screen.
        com.lordavia.core.config.AppConfig.init("qq", "gdt");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_ad).getVisibility());
    }
}
