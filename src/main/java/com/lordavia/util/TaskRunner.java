package com.lordavia.util;

import android.os.AsyncTask;

/**
 * Runs an AsyncTask on the shared thread pool, so a long task (a render) does not hold up the
 * others (a thumbnail, a database query).
 */
public class TaskRunner {

    @SuppressWarnings("unchecked")
    public static void execute(AsyncTask task) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The same, handing params to doInBackground.
     */
    @SuppressWarnings("unchecked")
    public static void execute(AsyncTask task, Object... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
