package com.lordavia.wordcloud;

import com.squareup.picasso.Picasso;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;

/**
 * Robolectric creates a new WordCloudsApp for every test in one process, but Picasso allows its
 * singleton to be set only once per process: clear it before each app after the first (in this
 * sandbox; Picasso's class can only be touched once the first app has initialised it).
 */
public class PicassoSingletonReset implements TestEnvironmentLifecyclePlugin {
    private static boolean appCreated;

    @Override
    public void onSetupApplicationState() {
        if (appCreated) {
            try {
                Field singleton = Picasso.class.getDeclaredField("singleton");
                singleton.setAccessible(true);
                singleton.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        appCreated = true;
    }
}
