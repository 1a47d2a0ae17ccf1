package com.lordavia.wordcloud.dblib;

import com.lordavia.wordcloud2.WordCloudGenerator;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric gives every test a new application with its own data directory, but DbHelper,
 * WordCloudDao and WordCloudGenerator (which holds the DAO) keep the first one's database in static
 * fields: drop them before each test's application is set up, so that every test starts on an
 * empty database of its own.
 */
public class DatabaseSingletonReset implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        ReflectionHelpers.setStaticField(DbHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(WordCloudDao.class, "instance", null);
        ReflectionHelpers.setStaticField(WordCloudGenerator.class, "instance", null);
    }
}
