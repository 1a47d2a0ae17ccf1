/*
 * Runs a Callback's compute on an AsyncTask worker thread and hands its result to onResult on the
 * main thread. With a null callback the task does nothing and yields null.
 */
package com.lordavia.wordcloud.task;

import android.os.AsyncTask;

/**
 * usage
 *  new BackgroundTask(new BackgroundTask.Callback<WordCloud>() {
 *    @Override public WordCloud compute() {
 *
 *    }
 *    @Override public void onResult(WordCloud result) {
 *
 *    }
 *  }).execute();
 */
public class BackgroundTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    private Callback callback;

    public BackgroundTask(Callback callback){
        this.callback = callback;
    }

    public static interface Callback<Result>{
        Result compute();
        void onResult(Result result);
    }

    @Override
    protected Result doInBackground(Params[] params) {
        // The cast is unchecked, since the callback field has a raw type.
        return callback == null?null: (Result) callback.compute();
    }

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);
        if(callback != null){
            callback.onResult(result);
        }
    }
}
